/*
 * Shows sleep data in three pages (day, week and month) inside a pager, with three text tabs above
 * it that act as a segmented switch. A tab click moves the pager to that tab's index and restyles
 * the tabs. The page-change listener applies the same styling whenever the pager reports a new
 * selection, so both paths end with the same highlight. Both switches rely on the fragment list
 * order built in onCreate, where index 0 is day, 1 is week and 2 is month. onCreate must set the
 * layout and find the tab views before any click or page event can reach them.
 */
package cn.dradaria.fitapp.home.detail.sleep;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.home.detail.AppBarActivity;
import cn.dradaria.fitapp.home.detail.health.HealthFragmentPagerAdapter;
import cn.dradaria.fitapp.home.detail.health.MyViewPager;

import java.util.ArrayList;
import java.util.List;

public class SleepActivity extends AppBarActivity implements View.OnClickListener {

    private MyViewPager viewPager;
    /**
     * Pager pages in index order: 0 day, 1 week, 2 month. onClick and onPageSelected hard-code
     * these indices, so reordering this list means updating both switches.
     */
    private List<Fragment> fragments;
    private HealthFragmentPagerAdapter pagerAdapter;

    private TextView dayTab;
    private TextView weekTab;
    private TextView monthTab;

    /**
     * Launches this screen. The intent names the class through the application context, while the
     * caller's context performs the start.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), SleepActivity.class);
        context.startActivity(intent);
    }

    /**
     * Relabels the back text view in the included action bar with the sleep title and makes a tap
     * close the screen. If either view is absent from the layout, it returns without changing
     * anything.
     */
    private void initActionBar() {
        View actionBar = findViewById(R.id.sleep_actionbar);
        if (actionBar == null) {
            return;
        }

        TextView tvBack = (TextView) actionBar.findViewById(R.id.tv_back);
        if (tvBack == null) {
            return;
        }
        tvBack.setText(R.string.state_sleep);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public int getTitleRes() {
        return R.string.state_sleep;
    }

    @Override
    public void onClick(View v) {
        // Maps each tab to its page index and restyles all three tabs. The chosen tab gets white
        // text and a highlight: a left-corner drawable for day, a solid color for week and month.
        // The other two lose their background and take the secondary text color. When the index
        // actually changes, the pager listener applies the same styling again.
        switch (v.getId()) {
            case R.id.main_sleep_item_day:
                viewPager.setCurrentItem(0);
                dayTab.setBackground(getDrawable(R.drawable.nubia_health_shape_left_corner));
                weekTab.setBackground(null);
                monthTab.setBackground(null);
                dayTab.setTextColor(getColor(R.color.color_white));
                weekTab.setTextColor(getColor(R.color.text_color_secondary));
                monthTab.setTextColor(getColor(R.color.text_color_secondary));
                break;
            case R.id.main_sleep_item_week:
                viewPager.setCurrentItem(1);
                weekTab.setBackgroundColor(getColor(R.color.nubia_health_shape_color));
                dayTab.setBackground(null);
                monthTab.setBackground(null);
                dayTab.setTextColor(getColor(R.color.text_color_secondary));
                weekTab.setTextColor(getColor(R.color.color_white));
                monthTab.setTextColor(getColor(R.color.text_color_secondary));
                break;
            case R.id.main_sleep_item_month:
                viewPager.setCurrentItem(2);
                monthTab.setBackgroundColor(getColor(R.color.nubia_health_shape_color));
                dayTab.setBackground(null);
                weekTab.setBackground(null);
                dayTab.setTextColor(getColor(R.color.text_color_secondary));
                weekTab.setTextColor(getColor(R.color.text_color_secondary));
                monthTab.setTextColor(getColor(R.color.color_white));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because initActionBar and the findViewById calls below
        // look up views in it.
        setContentView(R.layout.activity_main_sleep);
        initActionBar();

        // 构造适配器
        fragments = new ArrayList<>();
        fragments.add(new SleepPagerFragment());
        fragments.add(new SleepWeekPagerFragment());
        fragments.add(new SleepMonthPagerFragment());
        pagerAdapter = new HealthFragmentPagerAdapter(getSupportFragmentManager(), fragments);

        viewPager = findViewById(R.id.main_sleep_viewpager);
        dayTab = findViewById(R.id.main_sleep_item_day);
        weekTab = findViewById(R.id.main_sleep_item_week);
        monthTab = findViewById(R.id.main_sleep_item_month);

        dayTab.setOnClickListener(this);
        monthTab.setOnClickListener(this);
        weekTab.setOnClickListener(this);

        viewPager.setNoScroll(true);
        // The listener is attached before the adapter, so any selection the pager reports from
        // here on restyles the tabs.
        viewPager.addOnPageChangeListener(new MyPagerChangeListener());
        viewPager.setAdapter(pagerAdapter);

        // ViewPager reports no selection when the requested item is already current, and a new
        // pager starts at 0, so onPageSelected does not run here. The day tab is therefore styled
        // by hand just below.
        viewPager.setCurrentItem(0);
        dayTab.setBackground(getDrawable(R.drawable.nubia_health_shape_left_corner));
        dayTab.setTextColor(getColor(R.color.color_white));
    }

    /** 页卡切换监听器 */
    public class MyPagerChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Scroll progress and scroll state are not used; these empty bodies exist only because the
         * interface requires them.
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Applies the same per-index styling as onClick; positions outside 0 to 2 fall through and
         * leave the tabs unchanged. Because it is an inner class, the listener reaches the
         * activity's tab views directly.
         */
        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    dayTab.setBackground(getDrawable(R.drawable.nubia_health_shape_left_corner));
                    weekTab.setBackground(null);
                    monthTab.setBackground(null);
                    dayTab.setTextColor(getColor(R.color.color_white));
                    weekTab.setTextColor(getColor(R.color.text_color_secondary));
                    monthTab.setTextColor(getColor(R.color.text_color_secondary));
                    break;
                case 1:
                    weekTab.setBackgroundColor(getColor(R.color.nubia_health_shape_color));
                    dayTab.setBackground(null);
                    monthTab.setBackground(null);
                    dayTab.setTextColor(getColor(R.color.text_color_secondary));
                    weekTab.setTextColor(getColor(R.color.color_white));
                    monthTab.setTextColor(getColor(R.color.text_color_secondary));
                    break;
                case 2:
                    monthTab.setBackgroundColor(getColor(R.color.nubia_health_shape_color));
                    dayTab.setBackground(null);
                    weekTab.setBackground(null);
                    dayTab.setTextColor(getColor(R.color.text_color_secondary));
                    weekTab.setTextColor(getColor(R.color.text_color_secondary));
                    monthTab.setTextColor(getColor(R.color.color_white));
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
