/*
 * Abstract base for the animated light effects: a RelativeLayout whose subclasses supply start,
 * stop, the running flag and setters for width, speed, brightness and colors. It holds an
 * EffectState that callers replace through setBaseEffectState before starting. The start and stop
 * wrappers check isRunning first, so repeated calls do nothing.
 */
package cn.dradaria.fitapp.home.settings.marquee.shape.effect;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import cn.dradaria.fitapp.home.settings.marquee.shape.a.EffectState;

public abstract class BaseEffect extends RelativeLayout {
    /**
     * Starts as a fresh EffectState, so subclasses that read it from their own constructors never
     * see null.
     */
    protected EffectState effectState = new EffectState();

    public BaseEffect(Context context) {
        this(context, null);
    }

    public BaseEffect(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseEffect(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract boolean isRunning();

    public abstract void setWidth(int w);

    public abstract void setSpeed(int w);

    public abstract void setBrightness2(int w);

    public abstract void start2();

    public abstract void stop();

    public abstract void setColors(int[] w);

    public EffectState getBaseEffectState() {
        return effectState;
    }

    /**
     * 同时刷新所有子View
     */
    @Override
    public void invalidate() {
        // Only direct children are invalidated here; deeper descendants depend on each child's own
        // invalidate.
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            getChildAt(i).invalidate();
        }
        super.invalidate();
    }

    public void setBaseEffectState(EffectState effectState) {
        this.effectState = effectState;
    }

    public void startIfStopped() {
        if (!isRunning()) {
            start2();
        }
    }

    public void stopIfRunning() {
        if (isRunning()) {
            stop();
        }
    }
}
