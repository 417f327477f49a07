package cn.dradaria.fitapp.commonui.widget;

import android.content.Context;
import android.preference.PreferenceGroup;
import android.util.AttributeSet;

/**
 * Category group with a title row; like the no-line category it is set non-selectable so tapping
 * its row does nothing.
 */
public class NubiaPreferenceCategory extends PreferenceGroup {

    public NubiaPreferenceCategory(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NubiaPreferenceCategory(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSelectable(false);
    }

}
