/*
 * LinearLayout subclass that only holds the resource ids of a normal and a selected indicator
 * drawable; each constructor just passes its arguments on to LinearLayout.
 */
package cn.dradaria.thememanager.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cn.dradaria.wear.R;

public class ThemeIndicatorView extends LinearLayout {

    private int normalIndicator = R.drawable.ic_mix_theme_detail_indicator_normal;

    private int selectedIndicator = R.drawable.ic_mix_theme_detail_indicator_selected;

    public ThemeIndicatorView(Context context) {
        super(context);
    }

    public ThemeIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemeIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
