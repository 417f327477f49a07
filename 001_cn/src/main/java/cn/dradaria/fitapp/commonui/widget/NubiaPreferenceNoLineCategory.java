/*
 * Declares a category header group that cannot be selected and is drawn with the
 * nubia_preference_no_line_category layout. The two-argument constructor delegates with a default
 * style of zero.
 */
package cn.dradaria.fitapp.commonui.widget;

import android.content.Context;
import android.preference.PreferenceGroup;
import android.util.AttributeSet;

import cn.dradaria.fitapp.R;

public class NubiaPreferenceNoLineCategory extends PreferenceGroup {

    public NubiaPreferenceNoLineCategory(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NubiaPreferenceNoLineCategory(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSelectable(false);
        setLayoutResource(R.layout.nubia_preference_no_line_category);
    }

}
