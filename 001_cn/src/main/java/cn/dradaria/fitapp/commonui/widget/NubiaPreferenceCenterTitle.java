/*
 * Declares a category title group that cannot be selected and is drawn with the
 * nubia_preference_centertitle layout. The two-argument constructor passes a default style of zero
 * to the three-argument one.
 */
package cn.dradaria.fitapp.commonui.widget;

import android.content.Context;
import android.preference.PreferenceGroup;
import android.util.AttributeSet;
import android.view.View;

import cn.dradaria.fitapp.R;

/**
 * 中心化的Prefrence分类标题
 */
public class NubiaPreferenceCenterTitle extends PreferenceGroup {

    public NubiaPreferenceCenterTitle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NubiaPreferenceCenterTitle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSelectable(false);
        setLayoutResource(R.layout.nubia_preference_centertitle);
    }

    @Override
    protected void onBindView(View view) {
        // Adds no binding of its own, so the row shows only what the layout and the base group
        // binding supply.
        super.onBindView(view);
    }
}
