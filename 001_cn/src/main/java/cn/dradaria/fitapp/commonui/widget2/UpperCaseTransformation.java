/*
 * Upper-cases displayed text in the locale read from the context's configuration at construction.
 * It does so only after setLengthChangesAllowed(true); until then text passes through unchanged
 * and a warning is logged on every call.
 */
package cn.dradaria.fitapp.commonui.widget2;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import cn.dradaria.fitapp.utils.LogUtils;

import java.util.Locale;

public class UpperCaseTransformation implements LengthAwareTransformation {

    /**
     * Read once in the constructor, so a later configuration change does not alter the casing
     * locale.
     */
    private Locale locale;
    private boolean lengthChangesAllowed;

    public UpperCaseTransformation(Context context) {
        locale = context.getResources().getConfiguration().locale;
    }

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        if (lengthChangesAllowed) {
            // Locale-aware upper-casing can change length, for example German ß becomes SS, which
            // is why the flag gates it; toString also drops any spans in the source.
            return source != null ? source.toString().toUpperCase(locale) : null;
        } else {
            LogUtils.warn("NubiaWidget", "Caller did not enable length changes; not transforming text");
            return source;
        }
    }

    @Override
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction,
            Rect previouslyFocusedRect) {

    }

    @Override
    public void setLengthChangesAllowed(boolean allowLengthChanges) {
        lengthChangesAllowed = allowLengthChanges;
    }

}
