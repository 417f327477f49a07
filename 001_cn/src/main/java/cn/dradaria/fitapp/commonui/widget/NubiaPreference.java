package cn.dradaria.fitapp.commonui.widget;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * A plain settings row: title, summary, and the intent or click listener that the screen gives it.
 */
public class NubiaPreference extends Preference {

    public NubiaPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NubiaPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
