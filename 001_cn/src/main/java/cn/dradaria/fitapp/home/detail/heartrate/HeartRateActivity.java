/*
 * Shows heart-rate history in four pages (day, week, month and year) inside a MyViewPager, under a
 * row of four tab TextViews. onCreate builds the four pager fragments in that order, so a
 * fragment's list index is the page index used everywhere else: 0 day, 1 week, 2 month, 3 year. A
 * tab click moves the pager with setCurrentItem and restyles the tabs. The inner page-change
 * listener applies the same styling whenever a page is reported as selected, so the highlighted
 * tab follows the page shown. Both paths use the tab fields, which onCreate assigns before
 * registering either one.
 */
package cn.dradaria.fitapp.home.detail.heartrate;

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

public class HeartRateActivity  extends AppBarActivity implements View.OnClickListener {
    private MyViewPager viewPager;
    /**
     * Page fragments in tab order. The adapter is built from this list, so reordering it changes
     * which tab shows which page.
     */
    private List<Fragment> fragments;
    private HealthFragmentPagerAdapter pagerAdapter;
    /**
     * Tab labels. The selected tab gets a highlight background and white text; the other three get
     * no background and the secondary text color.
     */
    private TextView dayView;
    private TextView weekView;
    private TextView monthView;
    private TextView yearView;

    /**
     * Opens this screen with an explicit intent for this class. The intent is built from the
     * application context, and the caller's context starts it.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), HeartRateActivity.class);
        context.startActivity(intent);
    }

    /**
     * Inner, non-static class so it can reach the activity's tab fields and resource getters. Only
     * onPageSelected does any work.
     */
    public class MyPagerChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Position is the fragment list index. The end tabs 0 and 3 get the left- and
            // right-corner drawables, while the middle tabs 1 and 2 get a plain fill color. Every
            // case resets the other three tabs, so the result never depends on which tab was
            // selected before.
            switch (position) {
                case 0:
                    dayView.setBackground(getDrawable(R.drawable.nubia_health_shape_left_corner));
                    monthView.setBackground(null);
                    yearView.setBackground(null);
                    weekView.setBackground(null);
                    dayView.setTextColor(getColor(R.color.color_white));
                    monthView.setTextColor(getColor(R.color.text_color_secondary));
                    yearView.setTextColor(getColor(R.color.text_color_secondary));
                    weekView.setTextColor(getColor(R.color.text_color_secondary));
                    break;
                case 1:
                    weekView.setBackgroundColor(getColor(R.color.nubia_health_shape_color));
                    dayView.setBackground(null);
                    monthView.setBackground(null);
                    yearView.setBackground(null);
                    weekView.setTextColor(getColor(R.color.color_white));
                    dayView.setTextColor(getColor(R.color.text_color_secondary));
                    monthView.setTextColor(getColor(R.color.text_color_secondary));
                    yearView.setTextColor(getColor(R.color.text_color_secondary));
                    break;
                case 2:
                    monthView.setBackgroundColor(getColor(R.color.nubia_health_shape_color));
                    dayView.setBackground(null);
                    yearView.setBackground(null);
                    weekView.setBackground(null);
                    dayView.setTextColor(getColor(R.color.text_color_secondary));
                    monthView.setTextColor(getColor(R.color.color_white));
                    yearView.setTextColor(getColor(R.color.text_color_secondary));
                    weekView.setTextColor(getColor(R.color.text_color_secondary));
                    break;
                case 3:
                    yearView.setBackground(getDrawable(R.drawable.nubia_health_shape_right_corner));
                    dayView.setBackground(null);
                    weekView.setBackground(null);
                    monthView.setBackground(null);
                    dayView.setTextColor(getColor(R.color.text_color_secondary));
                    monthView.setTextColor(getColor(R.color.text_color_secondary));
                    yearView.setTextColor(getColor(R.color.color_white));
                    weekView.setTextColor(getColor(R.color.text_color_secondary));
                    break;
                // Positions outside 0 to 3 leave the tabs as they are. Only four pages exist.
                default:
                    break;
            }
        }
    }
    /**
     * Title resource reported to the base AppBarActivity. It is the same string that initActionBar
     * puts on the back view.
     */
    @Override
    public int getTitleRes() {
        return R.string.state_heart_rate;
    }
    /**
     * Labels the custom bar's back view with the screen title and makes a tap on it close the
     * activity. It returns without doing anything if the layout has no such bar or back view.
     */
    private void initActionBar() {
        View actionBar = findViewById(R.id.rate_actionbar);
        if (actionBar == null) {
            return;
        }
        TextView backView = (TextView) actionBar.findViewById(R.id.tv_back);
        if (backView == null) {
            return;
        }
        backView.setText(R.string.state_heart_rate);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * Handles clicks from the four tabs registered in onCreate. Each case selects the matching
     * page and restyles the tabs exactly as onPageSelected does. Moving to a different page also
     * triggers onPageSelected, so the styling runs twice with the same result. Any change to one
     * copy of the styling must be made in the other.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_rate_item_day:
                viewPager.setCurrentItem(0);
                dayView.setBackground(getDrawable(R.drawable.nubia_health_shape_left_corner));
                monthView.setBackground(null);
                yearView.setBackground(null);
                weekView.setBackground(null);
                dayView.setTextColor(getColor(R.color.color_white));
                monthView.setTextColor(getColor(R.color.text_color_secondary));
                yearView.setTextColor(getColor(R.color.text_color_secondary));
                weekView.setTextColor(getColor(R.color.text_color_secondary));
                break;
            case R.id.main_rate_item_week:
                viewPager.setCurrentItem(1);
                weekView.setBackgroundColor(getColor(R.color.nubia_health_shape_color));
                dayView.setBackground(null);
                monthView.setBackground(null);
                yearView.setBackground(null);
                weekView.setTextColor(getColor(R.color.color_white));
                dayView.setTextColor(getColor(R.color.text_color_secondary));
                monthView.setTextColor(getColor(R.color.text_color_secondary));
                yearView.setTextColor(getColor(R.color.text_color_secondary));
                break;
            case R.id.main_rate_item_month:
                viewPager.setCurrentItem(2);
                monthView.setBackgroundColor(getColor(R.color.nubia_health_shape_color));
                dayView.setBackground(null);
                yearView.setBackground(null);
                weekView.setBackground(null);
                dayView.setTextColor(getColor(R.color.text_color_secondary));
                monthView.setTextColor(getColor(R.color.color_white));
                yearView.setTextColor(getColor(R.color.text_color_secondary));
                weekView.setTextColor(getColor(R.color.text_color_secondary));
                break;
            case R.id.main_rate_item_year:
                viewPager.setCurrentItem(3);
                yearView.setBackground(getDrawable(R.drawable.nubia_health_shape_right_corner));
                dayView.setBackground(null);
                weekView.setBackground(null);
                monthView.setBackground(null);
                dayView.setTextColor(getColor(R.color.text_color_secondary));
                monthView.setTextColor(getColor(R.color.text_color_secondary));
                yearView.setTextColor(getColor(R.color.color_white));
                weekView.setTextColor(getColor(R.color.text_color_secondary));
                break;
            default:
                break;
        }
    }
    /**
     * Order matters here. The layout must be set before findViewById, and the tab fields must be
     * assigned before the click handler or the page listener can run. The listener is added before
     * the adapter is attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_rate);
        initActionBar();
        fragments = new ArrayList<>();
        fragments.add(new HeartRatePagerFragment());
        fragments.add(new HeartRateWeekPagerFragment());
        fragments.add(new HeartRateMonthPagerFragment());
        fragments.add(new HeartRateYearPagerFragment());

        // The adapter gets the activity's support FragmentManager and the four-fragment list as it
        // stands.
        pagerAdapter = new HealthFragmentPagerAdapter(getSupportFragmentManager(), fragments);

        viewPager = (MyViewPager) findViewById(R.id.main_rate_viewpager);
        dayView = (TextView) findViewById(R.id.main_rate_item_day);
        weekView = (TextView) findViewById(R.id.main_rate_item_week);
        monthView = (TextView) findViewById(R.id.main_rate_item_month);
        yearView = (TextView) findViewById(R.id.main_rate_item_year);
        dayView.setOnClickListener(this);
        weekView.setOnClickListener(this);
        monthView.setOnClickListener(this);
        yearView.setOnClickListener(this);

        // Set on MyViewPager before the adapter is attached. The page changes this class makes
        // come from setCurrentItem in onClick.
        viewPager.setNoScroll(true);
        viewPager.addOnPageChangeListener(new MyPagerChangeListener());
        viewPager.setAdapter(pagerAdapter);
        // Page 0 is already current on a freshly attached adapter, so selecting it need not report
        // a page change to the listener. For that reason the day tab is styled directly below, and
        // the other tabs keep their look from the layout.
        viewPager.setCurrentItem(0);
        dayView.setBackground(getDrawable(R.drawable.nubia_health_shape_left_corner));
        dayView.setTextColor(getColor(R.color.color_white));
    }
}
