package cn.dradaria.thememanager.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Switch;

/**
 * On/off switch of the settings rows. The listener hears only the user's taps and drags; setChecked from
 * code changes the state without calling it.
 */
public class NubiaSwitch extends Switch {

    public interface OnChangedListener {
        void onSwitchChanged(NubiaSwitch view, boolean checked);
    }

    private OnChangedListener listener;

    private boolean toggled;

    public NubiaSwitch(Context context) {
        super(context);
    }

    public NubiaSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnChangedListener(OnChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean before = isChecked();
        toggled = false;
        boolean handled = super.onTouchEvent(ev);
        if (!toggled && isChecked() != before && listener != null) {
            listener.onSwitchChanged(this, isChecked());
        }
        return handled;
    }

    @Override
    public void toggle() {
        toggled = true;
        super.toggle();
        if (listener != null) {
            listener.onSwitchChanged(this, isChecked());
        }
    }
}
