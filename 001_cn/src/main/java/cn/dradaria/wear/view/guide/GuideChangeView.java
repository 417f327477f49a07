package cn.dradaria.wear.view.guide;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The "change" button of the guide page: each change turns it once around.
 */
public class GuideChangeView extends ImageView {

    private ObjectAnimator spin;

    public GuideChangeView(Context context) {
        this(context, null);
    }

    public GuideChangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startChange() {
        release();
        spin = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f).setDuration(500);
        spin.start();
    }

    /** Back on screen, a spin cut short while away is ended at rest. */
    public void resume() {
        if (spin == null || !spin.isRunning()) {
            setRotation(0f);
        }
    }

    public void release() {
        if (spin != null) {
            spin.cancel();
            spin = null;
        }
    }
}
