/*
 * A horizontally scrolling tab strip tied to a ViewPager. setViewPager installs an internal page
 * listener and calls populateTabs, which builds one tab per page. A tab is either the adapter's
 * own view, when the adapter implements TabViewProvider, or a title TextView, and each sits in a
 * centered LinearLayout inside tabsContainer. Page events update currentPosition and
 * positionOffset, scroll the strip, recolor the tabs and trigger a redraw. onDraw then paints an
 * indicator between the current tab and the next one, plus an underline. Tab clicks and
 * populateTabs use viewPager, so setViewPager must come first.
 */
package cn.dradaria.thememanager.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.wear.R;

import java.util.Locale;

public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Called only when the clicked tab already belongs to the current page, that is on a reselect;
     * the page itself is still set afterwards.
     */
    public interface TabClickListener {
        void onTabClick(int position);
    }

    /**
     * An adapter that implements this supplies whole tab views in place of page titles.
     */
    public interface TabViewProvider {

        View getTabView(int position);
    }

    /**
     * Registered on the pager by setViewPager; it keeps the strip in step with the pager, then
     * passes each callback on to pageChangeListener when one is set.
     */
    private class PageChangeForwarder implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(final int state) {
            // Once scrolling stops, snap to the settled page with zero offset, so the scroll
            // position and tab colors match the final page.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToChild(viewPager.getCurrentItem(), 0, 0f);
            }

            if (null != pageChangeListener) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageScrolled(final int position, final float positionOffset,
                                   final int positionOffsetPixels) {
            // position is the page at the left and positionOffset is the fraction from 0 to 1
            // toward the next page; onDraw reads both fields.
            currentPosition = position;
            PagerSlidingTabStrip.this.positionOffset = positionOffset;

            // The pixel offset scales with the current tab's width: a 200px tab at offset 0.25
            // scrolls 50px past its left edge.
            scrollToChild(
                    position,
                    (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()),
                    positionOffset);

            // Redraw so onDraw moves the indicator to the new offset.
            invalidate();

            if (null != pageChangeListener) {
                pageChangeListener.onPageScrolled(position, positionOffset,
                        positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(final int position) {
            // The chosen page's tab is marked at once; a slide toward it moves the mark on.
            currentPosition = position;
            PagerSlidingTabStrip.this.positionOffset = 0f;
            scrollToChild(position, 0, 0f);
            invalidate();
            if (null != pageChangeListener) {
                pageChangeListener.onPageSelected(position);
            }
        }
    }

    /**
     * Keeps currentPosition across a save and restore; the parcel constructor must read fields in
     * the same order writeToParcel writes them, super state first and then the int.
     */
    static class SavedState extends BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new Creator<SavedState>() {

            @Override
            public SavedState createFromParcel(final Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(final int size) {
                return new SavedState[size];
            }
        };
        int position;

        private SavedState(final Parcel in) {
            super(in);
            position = in.readInt();
        }

        public SavedState(final Parcelable state) {
            super(state);
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(position);
        }
    }

    private LinearLayout tabsContainer;
    private ViewPager viewPager;
    private int tabCount;
    private int currentPosition = 0;
    private float positionOffset = 0;
    private final PageChangeForwarder pageListener = new PageChangeForwarder();
    /**
     * Outside listener that receives every page callback after the strip has handled it.
     */
    public ViewPager.OnPageChangeListener pageChangeListener;
    private LinearLayout.LayoutParams defaultTabLayoutParams;
    private LinearLayout.LayoutParams expandTabLayoutParams;
    private Paint paint;
    /**
     * Colors are ARGB ints; attributes given in XML override them.
     */
    private int indicatorColor = 0xFF19C1B5;
    private int underlineColor = 0;
    private int selectedTextColor = 0xFF19C1B5;
    private int textColor = 0xFF797D7D;
    private TabClickListener tabClickListener;
    /**
     * indicatorHeight, underlineHeight, scrollOffset, tabPaddingLeftRight and indicatorWidth start
     * in dp and textSize in sp; the constructor converts all of them to pixels.
     */
    private int indicatorHeight = 2;
    private int underlineHeight = 1;
    private int textSize = 16;
    private boolean shouldExpand = true;
    private boolean textAllCaps = false;
    private int scrollOffset = 52;
    private int tabPaddingLeftRight = 18;
    private Typeface tabTypeface = null;
    private int tabTypefaceStyle = Typeface.NORMAL;
    /**
     * Last scrollX sent to scrollTo; it avoids repeat scrolls and sets scrollingRight.
     */
    private int lastScrollX = 0;
    private int tabBackground = 0;
    /**
     * Read as an int from the same styled attribute as textAllCaps; onDraw uses it to choose the
     * indicator motion: 0 stretches, 1 slides, anything else leaves the indicator under the
     * current tab.
     */
    private int textAllCapsStyle;
    private Locale locale;
    /**
     * Fixed indicator width, centered under the tab.
     */
    private int indicatorWidth = 14;
    /**
     * 0 means text tabs get no em cap.
     */
    private int tabTextMaxEms = 0;
    /**
     * In sp; 0 means the selected tab keeps the normal text size.
     */
    private int selectedTextSize = 0;

    public PagerSlidingTabStrip(final Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(final Context context, final AttributeSet attrs,
                                final int defStyle) {
        super(context, attrs, defStyle);
        // Fill-viewport stretches tabsContainer to at least the strip's width, so weighted tabs
        // share the whole width. setWillNotDraw(false) is needed because a ViewGroup skips onDraw
        // by default.
        setFillViewport(true);
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        addView(tabsContainer);
        final DisplayMetrics dm = getResources().getDisplayMetrics();
        // Defaults are converted to pixels first, because they serve as the fallbacks for the
        // pixel sizes read from the styled attributes below.
        scrollOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scrollOffset,
                dm);
        indicatorWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                indicatorWidth, dm);
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                indicatorHeight, dm);
        underlineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                underlineHeight, dm);
        tabPaddingLeftRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                tabPaddingLeftRight, dm);
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, dm);

        final TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.PagerSlidingTabStrip);
        indicatorColor = array.getColor(
                R.styleable.PagerSlidingTabStrip_pstsIndicatorColor, indicatorColor);
        underlineColor = array.getColor(
                R.styleable.PagerSlidingTabStrip_pstsUnderlineColor, underlineColor);
        textColor = array.getColor(
                R.styleable.PagerSlidingTabStrip_pstsTabTextDefaultColor, textColor);
        selectedTextColor = array.getColor(
                R.styleable.PagerSlidingTabStrip_pstsTabTextIndicatorColor, selectedTextColor);
        indicatorWidth = array.getDimensionPixelSize(
                R.styleable.PagerSlidingTabStrip_pstsIndicatorWidth, indicatorWidth);
        indicatorHeight = array.getDimensionPixelSize(
                R.styleable.PagerSlidingTabStrip_pstsIndicatorHeight, indicatorHeight);
        underlineHeight = array.getDimensionPixelSize(
                R.styleable.PagerSlidingTabStrip_pstsUnderlineHeight, underlineHeight);
        tabPaddingLeftRight = array.getDimensionPixelSize(
                R.styleable.PagerSlidingTabStrip_pstsTabPaddingLeftRight, tabPaddingLeftRight);
        tabBackground = array.getResourceId(
                R.styleable.PagerSlidingTabStrip_pstsTabBackground, tabBackground);
        shouldExpand = array.getBoolean(
                R.styleable.PagerSlidingTabStrip_pstsShouldExpand, shouldExpand);
        scrollOffset = array.getDimensionPixelSize(
                R.styleable.PagerSlidingTabStrip_pstsScrollOffset, scrollOffset);
        textAllCaps = array.getBoolean(
                R.styleable.PagerSlidingTabStrip_pstsTextAllCaps, textAllCaps);
        textAllCapsStyle = array.getInt(R.styleable.PagerSlidingTabStrip_pstsTextAllCaps, 0);
        textSize = array.getDimensionPixelSize(
                R.styleable.PagerSlidingTabStrip_pstsTabTextSize, textSize);
        ThemeLog.debug("PagerSlidingTabStrip", "shouldExpand: " + shouldExpand);
        array.recycle();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // Wrapped tabs take their content width; expanded tabs have width 0 and weight 1, so the
        // container splits its width evenly among them.
        defaultTabLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        expandTabLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
        if (null == locale) {
            locale = getResources().getConfiguration().locale;
        }
    }

    private boolean scrollingRight;

    private void updateTabColors(final int position, final float positionOffset) {
        // Rounding moves the highlight past the halfway point: position 2 with offset 0.6
        // highlights tab 3.
        final int selectedPosition = Math.round(position + positionOffset);
        for (int i = 0; i < tabsContainer.getChildCount(); ++i) {
            TextView tab = null;
            // A tab's TextView is the container's first child, or the first child of that child
            // when the container holds a custom view group.
            View child = ((ViewGroup) tabsContainer.getChildAt(i)).getChildAt(0);
            if (child instanceof TextView) {
                tab = (TextView) child;
            } else if (child instanceof ViewGroup) {
                View itemView = ((ViewGroup) child).getChildAt(0);
                if (itemView instanceof TextView) {
                    tab = (TextView) itemView;
                }
            }
            if (null == tab) {
                // The loop stops at the first tab without a reachable TextView, so the tabs after
                // it keep their old style.
                return;
            }
            if (selectedPosition == i) {
                tab.setTextColor(selectedTextColor);
                tab.setSelected(true);
                // The selected size is applied in sp and the normal size in px, matching the units
                // of selectedTextSize and textSize.
                if (selectedTextSize > 0) {
                    tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, selectedTextSize);
                }
            } else {
                tab.setTextColor(textColor);
                tab.setSelected(false);
                if (selectedTextSize > 0) {
                    tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                }
            }
        }
    }

    /**
     * Scrolls the strip so the tab at position, shifted by offset pixels, sits scrollOffset from
     * the left edge, and recolors the tabs on every call.
     */
    private void scrollToChild(final int position, final int offset, final float positionOffset) {
        // With no tabs, getChildAt would return null.
        if (tabCount == 0) {
            return;
        }
        View childAt = tabsContainer.getChildAt(position);
        int newScrollXPre = childAt.getLeft() + offset;
        // The shift is skipped only at the very start, so the first tab stays flush left. For
        // example, a left of 300, an offset of 50 and a scrollOffset of 104 give 246.
        if (position > 0 || offset > 0) {
            newScrollXPre -= scrollOffset;
        }
        updateTabColors(position, positionOffset);
        final int newScrollX = newScrollXPre;
        // scrollingRight records the direction of the last real scroll, for the stretch motion in
        // onDraw.
        if (newScrollX != lastScrollX) {
            scrollingRight = newScrollX > lastScrollX;
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    /**
     * Wraps a provider's view in a centered container, matching the layout updateTabColors
     * expects.
     */
    private void addTabView(final int position, final View tabView) {
        LinearLayout container = new LinearLayout(getContext());
        container.setGravity(Gravity.CENTER);
        container.addView(tabView);
        addTab(position, container);
    }

    /**
     * The title is single-line with a marquee. A marquee runs only on a selected or focused
     * TextView, and updateTabColors sets selection on the current tab.
     */
    private void addTextTab(final int position, final String title) {
        LinearLayout container = new LinearLayout(getContext());
        container.setGravity(Gravity.CENTER);

        TextView textView = new TextView(getContext());
        textView.setText(title);
        textView.setGravity(Gravity.CENTER);
        textView.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.nubia_tab_textview_max_width));
        if (tabTextMaxEms > 0) {
            textView.setMaxEms(tabTextMaxEms);
        }
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView.setFocusable(true);
        textView.setFocusableInTouchMode(true);

        container.addView(textView);
        addTab(position, container);
    }

    /**
     * Resets background, pixel text size, typeface and normal color on every tab; the highlight is
     * reapplied on the next updateTabColors.
     */
    private void updateTabStyles() {
        for (int i = 0; i < tabCount; ++i) {
            View v = tabsContainer.getChildAt(i);
            v.setBackgroundResource(tabBackground);
            if (v instanceof LinearLayout) {
                v = ((LinearLayout) v).getChildAt(0);
            }
            if (v instanceof TextView) {
                final TextView tab = (TextView) v;
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                tab.setTypeface(tabTypeface, tabTypefaceStyle);
                tab.setTextColor(textColor);
            }
        }
    }

    /**
     * position is captured by the click handler, so tabs must be rebuilt whenever the page set
     * changes.
     */
    private void addTab(final int position, final View tabView) {
        tabView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (viewPager.getCurrentItem() == position) {
                    if (null != tabClickListener) {
                        tabClickListener.onTabClick(position);
                    }
                }
                // The page is set even on a reselect; ViewPager makes that a no-op when the item
                // is already current.
                viewPager.setCurrentItem(position);
            }
        });
        tabView.setPadding(tabPaddingLeftRight, 0, tabPaddingLeftRight, 0);
        // The layout params object is chosen by shouldExpand at this moment, so changing
        // shouldExpand later affects only tabs added afterwards.
        tabsContainer.addView(tabView, position, shouldExpand ? expandTabLayoutParams
                : defaultTabLayoutParams);
    }

    /**
     * Rebuilds every tab from the pager's adapter. When the adapter is not a TabViewProvider,
     * getPageTitle must return non-null for each page, since toString is called on it.
     */
    public void populateTabs() {
        tabsContainer.removeAllViews();
        tabCount = viewPager.getAdapter().getCount();
        TabViewProvider tabViewProvider = null;
        View tabView;
        String title;
        for (int i = 0; i < tabCount; ++i) {
            if (viewPager.getAdapter() instanceof TabViewProvider) {
                tabViewProvider = (TabViewProvider) viewPager.getAdapter();
                tabView = tabViewProvider.getTabView(i);
                addTabView(i, tabView);
            } else {
                title = viewPager.getAdapter().getPageTitle(i).toString();
                addTextTab(i, title);
            }
        }
        updateTabStyles();
        // Tab positions are known only after layout, so the first scroll waits for a global layout
        // pass. The listener removes itself on its first call, using the older method name before
        // API 16.
        getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT < 16) {
                            getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }

                        currentPosition = viewPager.getCurrentItem();
                        scrollToChild(currentPosition, 0, 0f);
                    }
                });

    }

    public int getIndicatorColor() {
        return indicatorColor;
    }

    public int getIndicatorHeight() {
        return indicatorHeight;
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    public boolean getShouldExpand() {
        return shouldExpand;
    }

    public int getTabBackground() {
        return tabBackground;
    }

    public int getTabPaddingLeftRight() {
        return tabPaddingLeftRight;
    }

    public int getTextSize() {
        return textSize;
    }

    public int getUnderlineColor() {
        return underlineColor;
    }

    public int getUnderlineHeight() {
        return underlineHeight;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // With no tabs, getChildAt(currentPosition) would be null.
        if (isInEditMode() || tabCount == 0) {
            return;
        }
        final int height = getHeight();
        // draw indicator line
        paint.setColor(indicatorColor);
        // default: line below current tab
        View currentTab = tabsContainer.getChildAt(currentPosition);
        // The indicator is centered under the tab. For example, a tab at left 0 with width 200 and
        // an indicatorWidth of 28 gives left 86 and right 114.
        float lineLeft = currentTab.getLeft()
                + (currentTab.getWidth() / 2 - indicatorWidth / 2);
        float lineRight = lineLeft + indicatorWidth;

        // if there is an offset, start interpolating left and right coordinates between current
        // and next tab
        if (positionOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            final float nextTabLeft = nextTab.getLeft()
                    + (nextTab.getWidth() / 2 - indicatorWidth / 2);
            final float nextTabRight = nextTabLeft + indicatorWidth;

            switch (textAllCapsStyle) {
                case 0:
                    // Stretch motion. When not scrolling right, the right edge reaches the next
                    // tab by the halfway point while the left edge follows linearly.
                    if (!scrollingRight) {
                        if (positionOffset <= 0.5) {
                            lineRight = (1 - positionOffset * 2) * lineRight
                                    + positionOffset * 2 * nextTabRight;
                        } else {
                            lineRight = nextTabRight;
                        }
                        lineLeft = (1 - positionOffset) * lineLeft + positionOffset * nextTabLeft;
                    } else {
                        // When scrolling right, the right edge moves linearly and the left edge
                        // waits until halfway, then catches up. At offset 0.75, the left edge is
                        // midway and the right edge is three quarters of the way across.
                        if (positionOffset >= 0.5) {
                            lineLeft = (1 - (positionOffset * 2 - 1)) * lineLeft + (positionOffset * 2 - 1)
                                    * (nextTabLeft);
                        }
                        lineRight = (1 - positionOffset) * lineRight + positionOffset * (nextTabRight);
                    }
                    break;
                case 1:
                    // Both edges move linearly, so the indicator slides at a fixed width.
                    lineLeft = (1 - positionOffset) * lineLeft + positionOffset * nextTabLeft;
                    lineRight = (1 - positionOffset) * lineRight + positionOffset * nextTabRight;
                    break;
                default:
                    break;
            }

        }

        // The indicator sits midway in the space below the text. For example, a height of 100,
        // text size 32 and indicator height 4 give a margin of 15 and a bar from y 81 to 85.
        int underNormalMargin = (int) ((height - getTextSize()) / 2 - indicatorHeight) / 2;

        int top = height - underNormalMargin;

        // A corner radius of half the height gives the bar rounded ends.
        canvas.drawRoundRect(lineLeft, top - indicatorHeight, lineRight, height
                - underNormalMargin, indicatorHeight / 2, indicatorHeight / 2, paint);

        // draw underline
        paint.setColor(underlineColor);
        // The underline spans the full container width along the bottom edge.
        canvas.drawRect(0, height - underlineHeight,
                tabsContainer.getWidth(), height, paint);
    }

    @Override
    public void onRestoreInstanceState(final Parcelable state) {
        // The cast assumes state came from onSaveInstanceState; only the page index is restored,
        // not the scroll offset.
        final SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        currentPosition = savedState.position;
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState savedState = new SavedState(superState);
        savedState.position = currentPosition;
        return savedState;
    }

    public void setAllCaps(final boolean textAllCaps) {
        this.textAllCaps = textAllCaps;
    }

    public void setIndicatorColor(final int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    public void setIndicatorColorResource(final int resId) {
        this.indicatorColor = getResources().getColor(resId);
        invalidate();
    }

    public void setIndicatorHeight(final int indicatorLineHeightPx) {
        this.indicatorHeight = indicatorLineHeightPx;
        invalidate();
    }

    public void setOnPageChangeListener(final ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setOnTabClickListener(final TabClickListener tabClickListener) {
        this.tabClickListener = tabClickListener;
    }

    /**
     * The new offset takes effect on the next scrollToChild; invalidate alone does not scroll.
     */
    public void setScrollOffset(final int scrollOffsetPx) {
        this.scrollOffset = scrollOffsetPx;
        invalidate();
    }

    public void setShouldExpand(final boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        requestLayout();
    }

    public void setTabBackground(final int tabBackgroundResId) {
        // Applied to existing tabs only at the next updateTabStyles, which populateTabs, setTabs,
        // setTextSize and setTabPaddingLeftRight run.
        this.tabBackground = tabBackgroundResId;
    }

    public void setTabPaddingLeftRight(final int paddingPx) {
        this.tabPaddingLeftRight = paddingPx;
        updateTabStyles();
    }

    /** Caps the width of text tabs added after this call to maxEms characters. */
    public void setTabTextMaxEms(final int maxEms) {
        tabTextMaxEms = maxEms;
    }

    /** The selected tab's text is shown at sizeSp, the others at the normal text size. */
    public void setTabTextSizeOfSelected(final int sizeSp) {
        selectedTextSize = sizeSp;
        // Reapplied at once with zero offset, so the current tab changes size without waiting for
        // a scroll.
        updateTabColors(currentPosition, 0f);
    }

    public void setTabs(final String[] titles) {
        tabsContainer.removeAllViews();
        // Builds text tabs from titles alone; scrollToChild runs at once, so currentPosition must
        // be below titles.length when titles is non-empty.
        tabCount = titles.length;
        for (int i = 0; i < tabCount; i++) {
            addTextTab(i, titles[i]);
        }
        updateTabStyles();
        scrollToChild(currentPosition, 0, 0);
    }

    /**
     * textSize is in pixels and is reapplied to every tab through updateTabStyles.
     */
    public void setTextSize(final int textSizePx) {
        this.textSize = textSizePx;
        updateTabStyles();
    }

    public void setUnderlineColor(final int underlineColor) {
        this.underlineColor = underlineColor;
        invalidate();
    }

    public void setUnderlineColorResource(final int resId) {
        this.underlineColor = getResources().getColor(resId);
        invalidate();
    }

    public void setUnderlineHeight(final int underlineHeightPx) {
        this.underlineHeight = underlineHeightPx;
        invalidate();
    }

    public void setViewPager(final ViewPager pager) {
        this.viewPager = pager;
        // The adapter must be set on the pager before this call, because populateTabs reads its
        // page count and titles.
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        // setOnPageChangeListener replaces any listener already on the pager, so outside code
        // should register through this class's setOnPageChangeListener instead.
        pager.setOnPageChangeListener(pageListener);
        populateTabs();
    }
}
