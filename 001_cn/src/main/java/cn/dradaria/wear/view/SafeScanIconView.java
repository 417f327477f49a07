/*
 * An ImageView whose icon fades in and out once per play. playIconAnimation sets the drawable,
 * which forces alpha to 0, then runs a 500 ms alpha animation through 0, 1, 0.5 and back to 0. A
 * flag blocks replays until setIsStartAnimation(false) clears it.
 */
package cn.dradaria.wear.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SafeScanIconView extends ImageView {

    private ObjectAnimator mAlphaIn;
    private boolean isStartAnimation;
    
    public SafeScanIconView(Context context) {
        super(context);
        initAnimator();
    }

    public SafeScanIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimator();
    }

    public SafeScanIconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAnimator();
    }
    
    private void initAnimator() {
        if (mAlphaIn==null) {
            // The animation ends at alpha 0, so the icon is hidden again when it finishes.
            mAlphaIn = ObjectAnimator.ofFloat(this, "alpha", 0, 1, 0.5f, 0);
            mAlphaIn.setDuration(500);            
        }
    }
    
    public void playIconAnimation(Drawable resId) {
        if(isStartAnimation){
            return;
        }
        setImageDrawable(resId);
        initAnimator();
        mAlphaIn.start();
        isStartAnimation=true;
    }
    
    public boolean isAnimationStarted() {
        return isStartAnimation;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        setAlpha(0);
    }
    
    public void setIsStartAnimation(boolean isStart) {
        this.isStartAnimation = isStart;
    }
    
    
}
