package cn.dradaria.fitapp.commonui.widget;

import android.content.Context;
import android.preference.PreferenceGroup;
import android.util.AttributeSet;

/**
 * A divider category between preference groups; like the other categories it is set
 * non-selectable so tapping its row does nothing.
 */
public class NubiaDivCategory extends PreferenceGroup {

    public NubiaDivCategory(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NubiaDivCategory(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSelectable(false);
    }
}
