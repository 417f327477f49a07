/*
 * Hosts the user's coupons as tabbed pages. The tab titles come from the R.array.coupon string
 * array, which is handed to MyCouponPagerAdapter, and the tab strip is bound to the ViewPager.
 */
package cn.dradaria.wear.ui.usercenter;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import cn.dradaria.wear.R;
import cn.dradaria.wear.base.BaseFragmentActivity;
import cn.dradaria.thememanager.ui.view.PagerSlidingTabStrip;
import cn.dradaria.wear.viewadapter.MyCouponPagerAdapter;

public class MyCouponActivity extends BaseFragmentActivity {

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;

    private MyCouponPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coupon);
        initViews();
    }

    private void initViews() {
        setTitleRes(R.string.gui_coupon);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.my_coupon_tabs);
        viewPager = (ViewPager) findViewById(R.id.my_coupon_viewpager);
        pagerAdapter = new MyCouponPagerAdapter(getSupportFragmentManager(), getResources().getStringArray(R.array.coupon));
        viewPager.setAdapter(pagerAdapter);
        // Bound after setAdapter so that the strip can read the pager's pages and titles.
        tabStrip.setViewPager(viewPager);
    }

}
