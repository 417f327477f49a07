package cn.dradaria.fitapp.commonui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Switch preference whose row can be dimmed, for an option that only matters while another
 * switch is on.
 */
public class BrightScreenSwitchPreference extends SwitchPreference {
    private float alpha = 1.0f;

    public BrightScreenSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
        notifyChanged();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        view.setAlpha(alpha);
    }
}
