/*
 * Shows a gift screen with tabs: the layout supplies a tab strip and a ViewPager, a
 * MyGiftPagerAdapter is built from the support fragment manager and the R.array.gift titles, and
 * the strip is bound to the pager only after the pager has its adapter.
 */
package cn.dradaria.wear.ui.gift;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import cn.dradaria.wear.R;
import cn.dradaria.wear.base.BaseFragmentActivity;
import cn.dradaria.thememanager.ui.view.PagerSlidingTabStrip;
import cn.dradaria.wear.viewadapter.MyGiftPagerAdapter;

public class MyGiftActivity extends BaseFragmentActivity {

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private MyGiftPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_gift);
        initViews();
    }

    private void initViews() {
        setTitleRes(R.string.my_gift);
        tabStrip = findViewById(R.id.my_gift_tabs);
        viewPager = findViewById(R.id.my_gift_viewpager);
        // The adapter is given one title per entry of R.array.gift, so the order of that array
        // sets the order of the tabs.
        pagerAdapter = new MyGiftPagerAdapter(getSupportFragmentManager(), getResources().getStringArray(R.array.gift));
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
    }

}
