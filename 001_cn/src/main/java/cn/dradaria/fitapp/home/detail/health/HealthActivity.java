/*
 * Hosts four pages (day, week, month and year) in a pager below a row of four tab labels, and
 * keeps the highlighted label in step with the page shown. onCreate builds the fragment list,
 * points each label's click at this activity and attaches a page-change listener. A click calls
 * setCurrentItem and restyles the labels, and the listener restyles them again whenever the pager
 * reports a new page. The page index used by both switches must match the order in which fragments
 * are added in onCreate.
 */
package cn.dradaria.fitapp.home.detail.health;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.home.detail.AppBarActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the click listener itself, so the four tab labels share one onClick that switches on
 * the view id.
 */
public class HealthActivity extends AppBarActivity implements View.OnClickListener{
    /**
     * Owned here and handed by reference to the adapter; indexes 0 to 3 hold day, week, month and
     * year.
     */
    private List<Fragment> fragments;
    private HealthFragmentPagerAdapter pagerAdapter;
    private MyViewPager viewPager;
    /**
     * Tab labels found in onCreate; they stay null until then, so onClick and the page listener
     * rely on onCreate having run.
     */
    private TextView dayText, weekText, monthText, yearText;

    /**
     * Starts this screen from any context. The intent names the class through the application
     * context. When the caller is not an Activity, FLAG_ACTIVITY_NEW_TASK is added, because
     * Android requires a new task for an activity started from outside an activity context.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), HealthActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Titles the custom bar found at health_actionbar and makes its back label close the screen.
     * If either view is missing from the layout, it returns and the bar stays as inflated.
     */
    private void initActionBar() {
        View baseLayout = findViewById(R.id.health_actionbar);
        if (baseLayout == null) {
            return;
        }

        TextView titleView = baseLayout.findViewById(R.id.tv_back);
        if (titleView == null) {
            return;
        }
        titleView.setText(R.string.state_sport_health);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Gives the same title string that initActionBar writes into the bar.
     */
    @Override
    public int getTitleRes() {
        return R.string.state_sport_health;
    }

    /**
     * Moves the pager to the tapped tab's page and restyles all four labels. The chosen label gets
     * white text and its background, and the others get a null background and secondary text.
     * Tapping the tab already shown still restyles here, because the pager's listener fires only
     * when the page actually changes.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_health_item_day:
                viewPager.setCurrentItem(0);
                dayText.setBackground(getDrawable(R.drawable.nubia_health_shape_left_corner));
                weekText.setBackground(null);
                monthText.setBackground(null);
                yearText.setBackground(null);
                dayText.setTextColor(getColor(R.color.color_white));
                weekText.setTextColor(getColor(R.color.text_color_secondary));
                monthText.setTextColor(getColor(R.color.text_color_secondary));
                yearText.setTextColor(getColor(R.color.text_color_secondary));

                break;
            case R.id.main_health_item_week:
                viewPager.setCurrentItem(1);
                dayText.setBackground(null);
                monthText.setBackground(null);
                yearText.setBackground(null);
                weekText.setBackgroundColor(getColor(R.color.nubia_health_shape_color));
                weekText.setTextColor(getColor(R.color.color_white));
                dayText.setTextColor(getColor(R.color.text_color_secondary));
                monthText.setTextColor(getColor(R.color.text_color_secondary));
                yearText.setTextColor(getColor(R.color.text_color_secondary));

                break;
            case R.id.main_health_item_month:
                viewPager.setCurrentItem(2);
                dayText.setBackground(null);
                weekText.setBackground(null);
                yearText.setBackground(null);
                monthText.setBackground(getDrawable(R.drawable.nubia_health_shape_right_corner));
                dayText.setTextColor(getColor(R.color.text_color_secondary));
                weekText.setTextColor(getColor(R.color.text_color_secondary));
                monthText.setTextColor(getColor(R.color.color_white));
                yearText.setTextColor(getColor(R.color.text_color_secondary));
                break;
            case R.id.main_health_item_year:
                viewPager.setCurrentItem(3);
                dayText.setBackground(null);
                weekText.setBackground(null);
                monthText.setBackground(null);
                yearText.setBackground(getDrawable(R.drawable.nubia_health_shape_right_corner));
                dayText.setTextColor(getColor(R.color.text_color_secondary));
                weekText.setTextColor(getColor(R.color.text_color_secondary));
                monthText.setTextColor(getColor(R.color.text_color_secondary));
                yearText.setTextColor(getColor(R.color.color_white));

                break;
        }
    }

    /**
     * Order matters here: the layout must be set before any findViewById, and the labels must be
     * found before a click or the page listener can style them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_health);

        initActionBar();

        // Fragment order fixes the page index (0 day, 1 week, 2 month, 3 year), which must match
        // the cases in onClick and onPageSelected.
        fragments = new ArrayList<Fragment>();
        fragments.add(new HealthPagerFragment());
        fragments.add(new HealthWeekPagerFragment());
        fragments.add(new HealthMonthPagerFragment());
        fragments.add(new HealthYearPagerFragment());

        pagerAdapter = new HealthFragmentPagerAdapter(getSupportFragmentManager(), fragments);

        viewPager = findViewById(R.id.main_health_viewpager);

        dayText = findViewById(R.id.main_health_item_day);
        weekText = findViewById(R.id.main_health_item_week);
        monthText = findViewById(R.id.main_health_item_month);
        yearText = findViewById(R.id.main_health_item_year);

        dayText.setOnClickListener(this);
        weekText.setOnClickListener(this);
        monthText.setOnClickListener(this);
        yearText.setOnClickListener(this);

        viewPager.setNoScroll(true);
        viewPager.addOnPageChangeListener(new MyPagerChangeListener());
        viewPager.setAdapter(pagerAdapter);
        // The pager already sits on the first page, so this call does not change the item and the
        // listener is not told. For that reason the day label gets its selected style by hand on
        // the next two lines.
        viewPager.setCurrentItem(0);
        dayText.setBackground(getDrawable(R.drawable.nubia_health_shape_left_corner));
        dayText.setTextColor(getColor(R.color.color_white));
    }

    /**
     * Repeats onClick's styling for each selected position, so a page change from any path updates
     * the labels. After a tab click that changes the page, the same styles are applied twice.
     */
    public class MyPagerChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Positions outside 0 to 3 fall through and leave the labels unchanged.
            switch (position) {
                case 0:
                    dayText.setBackground(getDrawable(R.drawable.nubia_health_shape_left_corner));
                    weekText.setBackground(null);
                    monthText.setBackground(null);
                    yearText.setBackground(null);
                    dayText.setTextColor(getColor(R.color.color_white));
                    weekText.setTextColor(getColor(R.color.text_color_secondary));
                    monthText.setTextColor(getColor(R.color.text_color_secondary));
                    yearText.setTextColor(getColor(R.color.text_color_secondary));

                    break;
                case 1:
                    dayText.setBackground(null);
                    monthText.setBackground(null);
                    yearText.setBackground(null);
                    weekText.setBackgroundColor(getColor(R.color.nubia_health_shape_color));
                    dayText.setTextColor(getColor(R.color.text_color_secondary));
                    weekText.setTextColor(getColor(R.color.color_white));
                    monthText.setTextColor(getColor(R.color.text_color_secondary));
                    yearText.setTextColor(getColor(R.color.text_color_secondary));

                    break;
                case 2:
                    dayText.setBackground(null);
                    weekText.setBackground(null);
                    yearText.setBackground(null);
                    monthText.setBackground(getDrawable(R.drawable.nubia_health_shape_right_corner));
                    dayText.setTextColor(getColor(R.color.text_color_secondary));
                    weekText.setTextColor(getColor(R.color.text_color_secondary));
                    monthText.setTextColor(getColor(R.color.color_white));
                    yearText.setTextColor(getColor(R.color.text_color_secondary));
                    break;
                case 3:
                    dayText.setBackground(null);
                    weekText.setBackground(null);
                    monthText.setBackground(null);
                    yearText.setBackground(getDrawable(R.drawable.nubia_health_shape_right_corner));
                    dayText.setTextColor(getColor(R.color.text_color_secondary));
                    weekText.setTextColor(getColor(R.color.text_color_secondary));
                    monthText.setTextColor(getColor(R.color.text_color_secondary));
                    yearText.setTextColor(getColor(R.color.color_white));
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
