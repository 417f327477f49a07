/*
 * Shows one category's child pages in a ViewPager, with a GridView title strip that follows the
 * pager and can also move it. onCreate reads the intent into the position, typeIndex, resource and
 * hook fields. initViews then builds the page list, connects the grid and pager listeners, and
 * reports an exposure event. The pager wraps around by keeping a copy of the last child list at
 * the front and a second AppOrGameClassifySonFragment page at the end, and it jumps to the real
 * page whenever a copy is selected.
 */
package cn.dradaria.wear;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.dradaria.wear.base.BaseFragmentActivity;
import cn.dradaria.wear.contract.CountView;
import cn.dradaria.wear.data.CategoryBean;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.model.AppType;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.stat.ExhibitionStatUtils;
import cn.dradaria.wear.utils.stat.ExhibitionType;
import cn.dradaria.wear.viewadapter.CategoryTitleAdapter;
import cn.dradaria.wear.viewadapter.CommonPageAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppOrGameSonClassifyActivity extends BaseFragmentActivity<CountView> {

    /**
     * Child index to open first, taken from the intent; -1 when absent, which makes initViews
     * start on page 1, the AppOrGameClassifySonFragment page.
     */
    private int position = -1;
    private int typeIndex = 0;
    private String resource;

    /**
     * Builds the arguments for one child's AppListFragment; it reads the inherited hook field, so
     * it must run after readIntentData.
     */
    private Bundle fragmentArgs(CategoryBean bean) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("category_bean", bean);
        bundle.putInt("app_list_type", 1);
        bundle.putParcelable("hook", hook);
        return bundle;
    }

    private void readIntentData() {
        Intent intent = getIntent();
        position = intent.getIntExtra("position", -1);
        NeoStoreLog.infoWithTag("AppOrGameSonClassifyActivity", "getDataFromIntent->mPosition:" + position);
        AppType type = (AppType) intent.getSerializableExtra("type");
        typeIndex = type == AppType.GAME ? 1 : 0;
        resource = intent.getStringExtra("resource");
        // The intent must carry a type extra, because its name is joined to CATEGORY_DETAIL to
        // name the hook, which is reported as an exhibition immediately.
        hook = new Hook(ExhibitionType.CATEGORY_DETAIL.name() + type.name());
        ExhibitionStatUtils.reportExhibitionByName(this, hook.getName());
    }

    private void initViews() {
        setContentView(R.layout.app_or_game_activity_classify_son);
        final ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        CategoryBean bean = getIntent().getParcelableExtra("category_bean");
        setTitle(bean.getCategoryName());
        List<CategoryBean> categoryBeanList = bean.getChildren();
        List<Fragment> fragmentList = new ArrayList<>();
        // The first page duplicates the last child's list, so swiping back from the first real
        // page lands on a copy that onPageSelected swaps for the real page.
        if (categoryBeanList != null && categoryBeanList.size() > 0) {
            fragmentList.add(AppListFragment.newInstance(fragmentArgs(categoryBeanList
                    .get(categoryBeanList.size() - 1))));
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("hook", hook);
        bundle.putParcelable("category_bean", bean);
        bundle.putInt("type", typeIndex);
        // With n children the list becomes [copy of child n, this fragment, child 1 … child n,
        // this fragment again], n + 3 pages; with no children it holds only this page.
        fragmentList.add(AppOrGameClassifySonFragment.newInstance(bundle));
        if (categoryBeanList != null && categoryBeanList.size() > 0) {
            for (CategoryBean item : categoryBeanList) {
                fragmentList.add(AppListFragment.newInstance(fragmentArgs(item)));
            }
            fragmentList.add(AppOrGameClassifySonFragment.newInstance(bundle));
        }
        // Child i sits on page i + 2 because two pages come before it; for example, position 0
        // opens page 2, the first child.
        final int start = position + 2;
        CommonPageAdapter pagerAdapter = new CommonPageAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(start, false);
        final int pageCount = fragmentList.size();
        GridView gridView = (GridView) findViewById(R.id.category_title);
        CategoryTitleAdapter titleAdapter = new CategoryTitleAdapter(AppOrGameSonClassifyActivity.this, bean.getChildren());
        // Grid item p pairs with page p + 1, here and in the click handler below.
        titleAdapter.setSelectedPosition(start - 1);
        gridView.setAdapter(titleAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //点击顶部类型文字时, 跳到相应的子页面
                //在fragmentList中位置
                int index = position + 1;
                viewPager.setCurrentItem(index, false);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Example with 3 children (6 pages): page 0 jumps to page 4, the real last child,
                // and page 5 jumps to page 1; the jump reselects a real page, which then updates
                // the grid.
                if (position == 0) {
                    viewPager.setCurrentItem(pageCount - 2, false);
                } else if (position == pageCount - 1) {
                    viewPager.setCurrentItem(1, false);
                } else {
                    titleAdapter.setSelectedPosition(position - 1);
                    titleAdapter.notifyDataSetChanged();
                }
            }
        });

        // Exposure report carrying the resource extra from the intent and the parent category id.
        Map<String, Object> map = new HashMap<>();
        map.put("where", "\u5206\u7c7b\uff08\u6807\u7b7e\uff09\u5217\u8868");
        map.put("resource", resource);
        map.put("categoryId", bean.getCategoryId());
        BigDataReporter.reportPositionExposure(map);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // readIntentData must run first, because initViews uses the hook, position and typeIndex
        // it sets.
        readIntentData();
        initViews();
    }
}
