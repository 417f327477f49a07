package cn.dradaria.wear.view.guide;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

/**
 * A circle of the guide page's star map: once started, it turns around its centre until released.
 * The radius is the circle's, set from the measured circle image.
 */
public class GuideAppLayout extends FrameLayout {

    private int radius;
    private ObjectAnimator rotation;

    public GuideAppLayout(Context context) {
        this(context, null);
    }

    public GuideAppLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void start() {
        release();
        rotation = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f).setDuration(30000);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.setRepeatCount(ValueAnimator.INFINITE);
        rotation.start();
    }

    public void release() {
        if (rotation != null) {
            rotation.cancel();
            rotation = null;
        }
    }
}
