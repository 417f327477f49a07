/*
 * Horizontally scrolling row of capsule-shaped tabs built as a RadioGroup of RadioButtons, so one
 * tab is checked at a time and checked text takes the activated color. Text size and colors come
 * from the NubiaPagerTab styleable attributes, with resource values as fallbacks. setTabTitles
 * rebuilds every tab and uses each tab's index as its view id. That id is what setTabChecked
 * checks and what TabSelectListener receives on a click.
 */
package cn.dradaria.thememanager.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.dradaria.wear.R;

/**
 * <p>
 * 胶囊样式标签
 * </p>
 *
 */
public class CapsuleTabView extends HorizontalScrollView {
    private ColorStateList textColors;
    private int tabTextSize;
    private int activatedColor;
    private int normalColor;
    private Context context;
    private RadioGroup tabGroup;
    private int tabCount = 0;
    private TabSelectListener tabListener;

    public interface TabSelectListener {
        void  onTabSelected(int tabId);
    }

    public CapsuleTabView(Context context) {
        this(context, null);
    }

    public CapsuleTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CapsuleTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NubiaPagerTab, defStyle, 0);
        tabTextSize = typedArray.getDimensionPixelSize(R.styleable.NubiaPagerTab_themeTabTextSize,
                getResources().getDimensionPixelSize(R.dimen.theme_14sp));
        activatedColor = typedArray.getColor(R.styleable.NubiaPagerTab_themeTabActivatedColor,
                getResources().getColor(R.color.nt_black_57));
        normalColor = typedArray.getColor(R.styleable.NubiaPagerTab_themeTabNormalColor,
                getResources().getColor(R.color.rank_tab_textNormal));
        // The checked state is listed first because ColorStateList takes the first matching state
        // set, and the empty set matches every state, so this order leaves the normal color for
        // unchecked tabs.
        textColors = new ColorStateList(new int[][] { new int[] { android.R.attr.state_checked }, new int[] {} },
                new int[] { activatedColor, normalColor });
        typedArray.recycle();

        // Fill viewport stretches the group to the full width when the tabs are narrower than the
        // view.
        setFillViewport(true);
        tabGroup = new RadioGroup(context);
        tabGroup.setOrientation(RadioGroup.HORIZONTAL);
        addView(tabGroup);
    }

    private RadioButton createTab(CharSequence text, int id) {
        RadioButton tab = new RadioButton(context);
        tab.setId(id);
        tab.setText(text);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
        tab.setTextColor(textColors);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine(true);
        tab.setEllipsize(TruncateAt.END);
        tab.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.nubia_tab_textview_max_width));

        // A null button drawable removes the radio circle, so only the capsule background and text
        // show.
        tab.setButtonDrawable(null);
        // The first tab gets the left cap, the last the right cap and the rest middle pieces; a
        // single title gets the left cap, because the id == 0 test runs first.
        if(id == 0){
            tab.setBackground(context.getDrawable(R.drawable.ic_capsule_tab_left));
        }
        else if(id == tabCount - 1){
            tab.setBackground(context.getDrawable(R.drawable.ic_capsule_tab_right));
        }
        else{
            tab.setBackground(context.getDrawable(R.drawable.ic_capsule_tab_middle));
        }
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener only reports the clicked id; the RadioGroup keeps the checked state
                // on its own.
                if(tabListener != null){
                    int id = view.getId();
                    tabListener.onTabSelected(id);
                }
            }
        });
        return tab;
    }

    private void setupTabs(String[] titles) {
        // tabCount has to be set before createTab runs, because createTab compares each id with
        // tabCount - 1 to choose the right cap.
        tabCount = titles.length;
        // Old tabs are cleared first, so calling setTabTitles again replaces the row instead of
        // appending to it.
        tabGroup.removeAllViews();

        for (int i = 0; i < tabCount; i++) {
            RadioButton tab = createTab(titles[i], i);
            tabGroup.addView(tab);
        }
    }

    /**
     * Takes a position from 0 to title count - 1, matching the ids setupTabs assigned;
     * RadioGroup.check(-1) clears the selection.
     */
    public void setTabChecked(int position) {
        tabGroup.check(position);
    }

    public void setTabTitles(String[] titles){
        setupTabs(titles);
    }
}
