/*
 * Shows appointment pages in a ViewPager. The pager adapter takes its tab titles from the appoint
 * string array, and a tab strip is bound to the pager.
 */
package cn.dradaria.wear.ui.usercenter;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import cn.dradaria.wear.R;
import cn.dradaria.wear.base.BaseFragmentActivity;
import cn.dradaria.thememanager.ui.view.PagerSlidingTabStrip;
import cn.dradaria.wear.viewadapter.MyAppointPagerAdapter;

public class MyAppointmentActivity extends BaseFragmentActivity {
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private MyAppointPagerAdapter pagerAdapter;

    private void initViews() {
        setTitleRes(R.string.gui_appoint);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.my_appoint_tabs);
        viewPager = (ViewPager) findViewById(R.id.my_appoint_viewpager);
        pagerAdapter = new MyAppointPagerAdapter(getSupportFragmentManager(),
                getResources().getStringArray(R.array.appoint));
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view has to be set before initViews, which looks up the tab strip and pager
        // in this layout.
        setContentView(R.layout.activity_my_appointment);
        initViews();
    }
}
