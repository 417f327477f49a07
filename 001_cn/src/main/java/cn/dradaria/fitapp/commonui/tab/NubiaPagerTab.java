/*
 * Horizontally scrolling tab strip driven by a ViewPager. setViewPager stores the pager and builds
 * one inflated tab per adapter page, each showing the page icon and title, inside a LinearLayout
 * whose child i belongs to page i. Clicking or long-clicking a tab moves the pager to its page.
 * The page-change callbacks move the selected state between tabs, which recolours the titles, and
 * scroll the strip to centre the chosen tab. These callbacks only run once the strip is registered
 * as a page-change listener on the pager, which setViewPager does not do.
 */
package cn.dradaria.fitapp.commonui.tab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.fitapp.R;

import java.util.ArrayList;

public class NubiaPagerTab extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    private Context context;
    private ArrayList<TextView> tabLabels;
    private Rect scratchRect = new Rect();


    /**
     * -1 means no tab is marked selected yet; onPageScrolled marks the first page it reports while
     * the value is still -1.
     */
    private int selectedIndex = -1;

    private ViewPager viewPager;
    private int pageCount = 0;

    private int tabWidth = 0;

    private int selectedColor;
    private int unselectedColor;
    private ColorStateList textColors;

    public NubiaPagerTab(Context context) {
        this(context, null);
        this.context = context;
        tabLabels = new ArrayList<>();
    }

    public NubiaPagerTab(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.nubiaPagerTabStyle);
        this.context = context;
        tabLabels = new ArrayList<>();
    }

    public NubiaPagerTab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.NubiaPagerTab, defStyle, 0);

        selectedColor = a.getColor(0, R.color.nubia_activated_red);
        unselectedColor = a.getColor(4, R.color.color_white_50);

        // Titles of selected tabs use selectedColor; the second entry covers every other state.
        textColors = new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected},
                        new int[]{0}},
                new int[]{selectedColor, unselectedColor}
        );

        // The TypedArray must not be read after recycle, so both colours are read before this
        // call.
        a.recycle();

        // Makes the scroll view measure its child at least as wide as itself when the tabs
        // together are narrower.
        setFillViewport(true);
        // Each tab gets a fixed width; for example, at density 2.0 this is 80 × 2.0 + 0.5,
        // truncated to 160 px.
        tabWidth = dpToPx(80);

        tabContainer = new LinearLayout(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;

        addView(tabContainer, lp);
    }

    private int toDisplayIndex(int index) {
        // Tabs are added in adapter order and the container itself mirrors them in right-to-left
        // layout, so child i is the tab of page i in either direction.
        return index;
    }

    /**
     * @param icon Drawable object used as the page icon.
     * @param title Title for the tab
     * @param index Index corresponding to the tab.
     */
    private void addTab(Drawable icon, CharSequence title, int index) {
        // Inflated without a parent; the layout params are supplied when the view is added to
        // tabContainer below.
        View tabView =  LayoutInflater.from(context).inflate(R.layout.commonui_tab_item, null);

        ImageView tab_image = (ImageView) tabView.findViewById(R.id.nubia_tab_image);
        TextView tab_title = (TextView) tabView.findViewById(R.id.nubia_tab_title);
        TextView tab_label = (TextView) tabView.findViewById((R.id.nubia_tab_label));
        tabLabels.add(tab_label);

        tab_image.setImageDrawable(icon);
        tab_title.setText(title);
        if(textColors != null) {
            tab_title.setTextColor(textColors);
        }

        tab_label.setText(tabLabels.get(index).getText());
        tab_label.setVisibility(tabLabels.get(index).getVisibility());

        // viewPager must already be set; setViewPager assigns it before populateTabs adds any tab.
        tabView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tabs are added in adapter order, so toDisplayIndex gives the tab's own page in
                // either layout direction.
                viewPager.setCurrentItem(toDisplayIndex(index));
            }
        });
        // Does the same as a click, and returning true consumes the long press.
        tabView.setOnLongClickListener(new TabLongClickListener(index));

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(tabWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        tabContainer.addView(tabView, lp);
    }

    private void populateTabs(PagerAdapterTab adapter) {
        // Clearing first means calling setViewPager again replaces the old tabs instead of
        // appending to them.
        tabContainer.removeAllViews();

        pageCount = adapter.getCount();
        for(int i = 0; i < pageCount; i++) {
            Drawable icon = adapter.getPageIcon(i);
            CharSequence title = adapter.getPageTitle(i);

            addTab(icon, title, i);
        }
    }

    public int dpToPx(float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel; for example, 10 dp at
        // density 1.33 gives 13.3 + 0.5 = 13.8, which becomes 13.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private class TabLongClickListener implements OnLongClickListener {
        final int position;

        public TabLongClickListener(int position) {
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v) {
            viewPager.setCurrentItem(toDisplayIndex(position));
            return true;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        position = toDisplayIndex(position);
        // The bounds check keeps getChildAt from returning null for a page that has no tab.
        if(selectedIndex == -1 && position >= 0 && position < tabContainer.getChildCount()) {
            selectedIndex = position;
            tabContainer.getChildAt(position).setSelected(true);
        }

        int childCount = tabContainer.getChildCount();
        if(childCount == 0 || position < 0 || position >= childCount) {
            return;
        }
    }

    @Override
    public void onPageSelected(int position) {
        position = toDisplayIndex(position);
        int childCount = tabContainer.getChildCount();
        // The previously selected tab is cleared only if it still exists after the strip was
        // rebuilt.
        if(selectedIndex >= 0 && childCount > selectedIndex) {
            tabContainer.getChildAt(selectedIndex).setSelected(false);
        }

        View selectedChild = tabContainer.getChildAt(position);
        // A position with no tab makes getChildAt return null; the old tab has then already been
        // cleared and selectedIndex keeps its old value.
        if(selectedChild != null) {
            selectedChild.setSelected(true);
            // Centres the tab; for example, left 400, tab width 160 and strip width 480 give 400 −
            // (480 − 160) / 2 = 240, and HorizontalScrollView limits the value to its scroll
            // range.
            int scrollAmount = selectedChild.getLeft() - (getWidth() - selectedChild.getWidth()) / 2;
            smoothScrollTo(scrollAmount, 0);
            selectedIndex = position;
        }
    }

    private LinearLayout tabContainer;


    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // The pager's adapter must be set beforehand and must be a PagerAdapterTab, or this cast
        // fails.
        populateTabs((PagerAdapterTab) this.viewPager.getAdapter());
    }

}
