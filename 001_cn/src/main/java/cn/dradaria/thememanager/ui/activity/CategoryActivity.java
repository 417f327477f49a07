/*
 * Shows a grid of categories for the category type given in the intent and opens the matching
 * detail screen when one is tapped. onCreate first reads the type and sets the title. It then
 * creates and registers CategoryPresenter with that type, builds the views and requests the
 * categories. The presenter calls back through showData and the loading and empty methods, which
 * switch between the grid and the EmptyErrorView. Judging by the titles chosen, types 0 to 3 stand
 * for theme, font, wallpaper and ringtone, and the same type picks the source code written into
 * intents, resource beans and reports.
 */
package cn.dradaria.thememanager.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import cn.dradaria.thememanager.base.BaseFragmentActivityBigData;
import cn.dradaria.thememanager.model.data.Category;
import cn.dradaria.thememanager.presenter.CategoryPresenter;
import cn.dradaria.thememanager.ui.adapter.CategoryAdapter;
import cn.dradaria.thememanager.ui.view.EmptyErrorView;
import cn.dradaria.thememanager.ui.view.GridViewWithHeaderAndFooter;
import cn.dradaria.thememanager.ui.viewinterface.PagedView;
import cn.dradaria.thememanager.util.BigDataReporter;
import cn.dradaria.thememanager.util.StatisticsHelper;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.wear.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryActivity extends BaseFragmentActivityBigData<CategoryPresenter>
        implements PagedView {

    /**
     * The presenter reference used for every call in this class; created in onCreate and
     * unregistered in onDestroy.
     */
    private CategoryPresenter categoryPresenter;
    private CategoryAdapter adapter;
    private GridViewWithHeaderAndFooter gridView;
    private EmptyErrorView emptyErrorView;
    /**
     * Set from the category_type_param extra in showError; going by the titles set there, 0 is
     * theme, 1 font, 2 wallpaper and 3 ringtone.
     */
    private int categoryType;

    /**
     * Starts this screen for one category type; showError reads the value back.
     */
    public static void start(Context context, int categoryType) {
        Intent intent = new Intent(context, CategoryActivity.class);
        intent.putExtra("category_type_param", categoryType);
        context.startActivity(intent);
    }

    /**
     * Opens the theme subcategory screen with the id, name and source code 21, records a tap
     * event, then reports the click.
     */
    private void openSecondCategory(Category category) {
        int categoryId = category.getID();
        String categoryName = category.getName();

        Intent intent = new Intent();
        intent.setClass(this, SecondCategoryActivity.class);
        intent.putExtra("ID", categoryId);
        intent.putExtra("TITLE", categoryName);
        intent.putExtra("intent_from", "21");
        // Set on the bean before the bean is put in the intent, so both the extra and the later
        // report carry 21.
        category.getResSetInfoBean().setResWhere("21");
        intent.putExtra("intent_res_set_bean",
                category.getResSetInfoBean());


        HashMap<String, String> eventParams = new HashMap<String, String>();
        eventParams.put("TapCategoryThemeInfo",
                "Theme  CategoryName:" + categoryName);
        StatisticsHelper.onEventWithParams(getApplicationContext(),
                "TapCategoryDetail", eventParams);

        startActivity(intent);
        BigDataReporter.reportResSetClick(category.putResWhereAndResSetInfo2Map());
    }

    /**
     * index is the grid position; a position at or past the adapter count is only logged, and
     * nothing opens.
     */
    private void openCategoryDetail(int index) {
        ThemeLog.info("CategoryActivity", "goCategoryDetailActivity  index : " + index + "   "
                + gridView.getCount());

        if (index < adapter.getCount()) {
            Category category = (Category) adapter.getItem(index);

            int categoryId = category.getID();
            String categoryName = category.getName();

            // Type 0 goes to the theme subcategories, type 3 to the ring list, 1 to font details,
            // and any other value, 2 included, to wallpaper details.
            if (categoryType == 0) {
                openSecondCategory(category);
            } else if (3 == categoryType) {
                // 跳转到二级分类界面
                RingListActivity.start(this, categoryName,
                        2, categoryId, category);
            } else {
                Intent intent = new Intent();
                if (1 == categoryType) {
                    intent.setClass(this, FontCategoryDetailActivity.class);
                    intent.putExtra("intent_from", "22");
                    category.getResSetInfoBean().setResWhere("22");
                } else {
                    intent.setClass(this, WallpaperCategoryDetailActivity.class);
                    intent.putExtra("intent_from", "23");
                    category.getResSetInfoBean().setResWhere("23");
                }
                intent.putExtra("intent_res_set_bean",
                        category.getResSetInfoBean());
                intent.putExtra("category_detail_id",
                        categoryId);
                intent.putExtra("category_detail_title",
                        categoryName);
                startActivity(intent);
            }
            // Reported for every type once a category is found, including the ring list path,
            // which sets no source code here.
            BigDataReporter.reportResSetClick(category.putResWhereAndResSetInfo2Map());
        } else {
            ThemeLog.infoAlways("CategoryActivity", "goCategoryDetailActivity  index error: "
                    + index);
        }
    }

    /**
     * Reads the category type and sets the screen title from it; onCreate calls it before creating
     * the presenter, because the presenter is given categoryType.
     */
    private void showError() {
        Intent intent = getIntent();
        // Without an intent the activity is finished and categoryType keeps its default of 0.
        if (intent == null) {
            finish();
            return;
        }
        int textResId = 0;
        // Defaults to 1, the font type, when the extra is absent.
        categoryType = intent.getIntExtra("category_type_param", 1);
        if (1 == categoryType) {
            textResId = R.string.font_category;
        } else if (2 == categoryType) {
            textResId = R.string.wallpaper_category;
        } else if (3 == categoryType) {
            textResId = R.string.ringtone_category;
        } else if (0 == categoryType) {
            textResId = R.string.nt_category_theme;
        } else {
            // A type outside 0 to 3 leaves the title unchanged.
            return;
        }
        setTitle(textResId);
    }

    private void initViews() {
        setContentView(R.layout.category_activity_layout);

        emptyErrorView = (EmptyErrorView) findViewById(R.id.empty_view);
        emptyErrorView.setRefreshListener(new EmptyErrorView.RefreshListener() {
            @Override public void onRefresh() {
                // Retry from the empty or error view requests the categories again.
                categoryPresenter.loadCategories();
            }
        });
        gridView = (GridViewWithHeaderAndFooter) findViewById(R.id.category_gridview);
        gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        adapter = new CategoryAdapter(this);
        adapter.setDataTracker(dataTracker);
        attachAdapter(adapter);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // The grid position is used directly as the adapter index.
                openCategoryDetail(position);
            }
        });
    }

    @Override
    public void showData(List<Category> categories) {
        // Maps the type to its source code: 1 gives 22, 2 gives 23, 3 gives 24 and 0 gives 21; any
        // other type gives an empty string.
        String intentFrom = "";
        if (1 == categoryType) {

            intentFrom = "22";
        } else if (2 == categoryType) {
            intentFrom = "23";
        } else if (3 == categoryType) {
            intentFrom = "24";
        } else if (0 == categoryType) {
            intentFrom = "21";
        }
        adapter.setCategories(categories, intentFrom);
        final Map<String, Object> map = BigDataReporter.buildWhereMap(intentFrom);
        BigDataReporter.putCommonFields(map);
    }

    @Override
    public String getPageName() {
        // Only type 1 is named FontCategory; every other type, theme and ringtone included,
        // reports WallpaperCategory.
        if (1 == categoryType) {
            return "FontCategory";
        } else {
            return "WallpaperCategory";
        }
    }

    public void onDataLoaded() {

    }

    public void onLoadMoreFailed() {

    }

    @Override
    public void showNoData() {
        gridView.setVisibility(View.INVISIBLE);
        emptyErrorView.setVisibility(View.VISIBLE);
        // Uses state 3, while showEmpty uses state 2.
        emptyErrorView.setState(3);
    }

    @Override
    public void showLoading() {
        // The grid is made INVISIBLE rather than GONE, so it keeps its space in the layout.
        gridView.setVisibility(View.INVISIBLE);
        emptyErrorView.setVisibility(View.VISIBLE);
        emptyErrorView.setState(EmptyErrorView.LOADING);
    }

    @Override
    public void hideLoading() {
        emptyErrorView.setVisibility(View.GONE);
        gridView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showEmpty() {
        gridView.setVisibility(View.INVISIBLE);
        emptyErrorView.setVisibility(View.VISIBLE);
        emptyErrorView.setState(2);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showError();

        // Created after showError so it receives the type read from the intent, and registered
        // before loadCategories is called.
        categoryPresenter = new CategoryPresenter(this, categoryType);
        categoryPresenter.register();

        initViews();

        categoryPresenter.loadCategories();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        categoryPresenter.unregister();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
