package cn.dradaria.wear.view;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * The comment box: an input that takes at most the layout's android:maxLength characters (no
 * limit when none is given) and hands its text out as a plain String.
 */
public class LenLimitedEditText extends FrameLayout {
    private final EditText editText;

    public LenLimitedEditText(Context context) {
        this(context, null);
    }

    public LenLimitedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new EditText(context);
        int maxLength = attrs == null ? -1
                : attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLength", -1);
        if (maxLength > 0) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }
}
