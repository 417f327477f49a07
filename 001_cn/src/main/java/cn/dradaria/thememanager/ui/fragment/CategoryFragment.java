/*
 * Shows first-level categories in a grid with spacer header and footer, and opens the second-level
 * screen for a tapped category. onCreateView hands view building to LazyViewLoader, which calls
 * createContent to bind views, create the adapter and start loadFirstCategories. The presenter
 * answers through setItems and the loading and empty callbacks, which swap the grid with an
 * EmptyErrorView. The where value "21" is shared by the adapter, the reporter's common fields and
 * the launched intent.
 */
package cn.dradaria.thememanager.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.dradaria.thememanager.base.BaseFragmentBigDataObj;
import cn.dradaria.thememanager.presenter.FirstCategoryPresenter;
import cn.dradaria.thememanager.util.BigDataReporter;
import cn.dradaria.thememanager.util.LazyViewLoader;
import cn.dradaria.thememanager.util.StatisticsHelper;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.model.data.Category;
import cn.dradaria.thememanager.ui.activity.SecondCategoryActivity;
import cn.dradaria.thememanager.ui.adapter.CategoryAdapter;
import cn.dradaria.thememanager.ui.view.EmptyErrorView;
import cn.dradaria.thememanager.ui.view.GridViewWithHeaderAndFooter;
import cn.dradaria.thememanager.ui.viewinterface.ListLoadView;
import cn.dradaria.wear.R;

import java.util.HashMap;
import java.util.List;

/**
 * First-level category grid whose layout is built through LazyViewLoader. categoryPresenter lives from
 * onCreate to onDestroy, so it survives the view being recreated.
 */
public class CategoryFragment extends
        BaseFragmentBigDataObj<FirstCategoryPresenter>
        implements LazyViewLoader.ViewProvider, ListLoadView {

    public static final String TAG = "CategoryFragment";

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private FirstCategoryPresenter categoryPresenter;
    private EmptyErrorView emptyView;
    private GridViewWithHeaderAndFooter gridView;
    /**
     * Set in onAttach; createContent and openCategoryDetail both use it.
     */
    private Context context;
    private CategoryAdapter categoryAdapter;

    /**
     * categoryAdapter exists only after createContent runs, so items must not arrive before the
     * view is built.
     */
    @Override
    public void setItems(List<Category> items) {
        categoryAdapter.setCategories(items, "21");
    }

    @Override
    public View createContent(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_first_category,
                container, false);
        emptyView = (EmptyErrorView) root.findViewById(R.id.empty_view);
        // The retry button simply repeats the first-level load.
        emptyView.setRefreshListener(new EmptyErrorView.RefreshListener() {
            @Override
            public void onRefresh() {
                categoryPresenter.loadFirstCategories();
            }
        });
        gridView = (GridViewWithHeaderAndFooter) root
                .findViewById(R.id.category_gridview);

        // Header and footer are inflated without a parent and act only as spacers above and below
        // the grid.
        View headerView = LayoutInflater.from(context).inflate(
                R.layout.theme_empty_view, null);
        View footerView = LayoutInflater.from(context).inflate(
                R.layout.theme_empty_view, null);
        gridView.addHeaderView(headerView);
        gridView.addFooterView(footerView);

        categoryAdapter = new CategoryAdapter(context);
        categoryAdapter.setDataTracker(dataTracker);
      // Common report fields are set before dispatchData attaches tracking to the adapter.
      BigDataReporter.putCommonFields(BigDataReporter.buildWhereMap("21"));
        dispatchData(categoryAdapter);
        gridView.setAdapter(categoryAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                openCategoryDetail(position);
            }
        });
        // Loading starts last, after the adapter is attached, so results have somewhere to go.
        categoryPresenter.loadFirstCategories();
        return root;
    }

    /**
     * Positions at or past the adapter count are logged and ignored; with 8 categories, position 8
     * only logs an error.
     */
    private void openCategoryDetail(int positon) {
        if (positon < categoryAdapter.getCount()) {
            Category category = (Category) categoryAdapter.getItem(positon);
            final int id = category.getID();
            final String catName = category.getName();
            Intent intent = new Intent();
            intent.setClass(context, SecondCategoryActivity.class);
            intent.putExtra("ID", id);
            intent.putExtra("TITLE", catName);
            intent.putExtra("intent_from", "21");
            // This changes the category's own set-info bean before it is put into the intent.
            category.getResSetInfoBean().setResWhere("21");
            intent.putExtra("intent_res_set_bean", category.getResSetInfoBean());
            HashMap<String, String> mapParams = new HashMap<String, String>();
            mapParams.put("TapCategoryThemeInfo", "Theme  " + "CategoryName:"
                    + catName);
            StatisticsHelper.onEventWithParams(
                    context.getApplicationContext(),
                    "TapCategoryDetail",
                    mapParams);
            context.startActivity(intent);
          // The click is reported after the activity is launched.
          BigDataReporter.reportResSetClick(category.putResWhereAndResSetInfo2Map());
        } else {
            ThemeLog.infoAlways(TAG, "goCategoryDetailActivity  index error: "
                    + positon);
        }
    }

    @Override
    public void onEmptyState() {
        gridView.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.VISIBLE);
        // Uses state 3, unlike showEmpty, which uses state 2.
        emptyView.setState(3);
    }

    @Override
    public void showLoading() {
        gridView.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setState(EmptyErrorView.LOADING);
    }

    @Override
    public void hideLoading() {
        emptyView.setVisibility(View.GONE);
        gridView.setVisibility(View.VISIBLE);
    }

    /**
     * No-op: the grid has no load-more footer.
     */
    @Override
    public void hideLoadMore() {

    }

    @Override
    public void showEmpty() {
        gridView.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setState(2);
    }

    @Override
    public void hideContent() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        categoryPresenter = new FirstCategoryPresenter(this);
        categoryPresenter.register();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // A new LazyViewLoader is made per view, with this fragment supplying the content through
        // createContent.
        return new LazyViewLoader().createView(getContext(), inflater,
                container, savedInstanceState, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        categoryPresenter.unregister();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
