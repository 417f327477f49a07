package cn.dradaria.wear.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A text view whose letters take the colour set with setLetterColor (the detail page's intro). */
public class LetterColorTextView extends TextView {

    public LetterColorTextView(Context context) {
        super(context);
    }

    public LetterColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLetterColor(int color) {
        setTextColor(color);
    }
}
