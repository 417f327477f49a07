package cn.dradaria.wear.view.guide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A recommended app on the guide page: its icon above its name.
 */
public class GuideAppView extends LinearLayout {

    private final ImageView iconView;
    private final TextView nameView;
    /** Place on its orbit in degrees; kept for the guide page, which lays the views out itself. */
    private float angle;

    public GuideAppView(Context context) {
        this(context, null);
    }

    public GuideAppView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        iconView = new ImageView(context);
        addView(iconView, new LayoutParams(size, size));
        nameView = new TextView(context);
        nameView.setSingleLine(true);
        addView(nameView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public ImageView getGuideAppIconView() {
        return iconView;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setGuideAppName(String name) {
        nameView.setText(name);
    }
}
