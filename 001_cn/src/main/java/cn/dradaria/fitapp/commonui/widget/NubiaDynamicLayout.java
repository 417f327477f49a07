package cn.dradaria.fitapp.commonui.widget;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.dradaria.fitapp.R;

/**
 * A progress button: its label lies over a bar that fills from the left with the progress (0 to
 * 100). Music import and picture export/delete drive it through their bindings.
 */
public class NubiaDynamicLayout extends FrameLayout {
    private static final int MAX = 100;
    private final TextView textView;
    private final ClipDrawable fill;
    private int progress;

    public NubiaDynamicLayout(Context context) {
        this(context, null);
    }

    public NubiaDynamicLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        fill = new ClipDrawable(new ColorDrawable(context.getColor(R.color.progress_button_fill)), Gravity.START,
                ClipDrawable.HORIZONTAL);
        setBackground(new LayerDrawable(new android.graphics.drawable.Drawable[]{
                new ColorDrawable(context.getColor(R.color.progress_button_track)), fill}));
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setMinHeight((int) (48 * context.getResources().getDisplayMetrics().density));
        textView.setTextColor(context.getColor(R.color.text_color));
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public static void applyAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        fill.setLevel(this.progress * 10000 / MAX);
    }

    public int getProgress() {
        return progress;
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public CharSequence getText() {
        return textView.getText();
    }

    public void setColor(int color) {
        textView.setTextColor(color);
    }
}
