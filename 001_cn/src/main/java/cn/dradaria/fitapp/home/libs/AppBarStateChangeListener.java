/*
 * Turns AppBarLayout offset callbacks into three states and a scroll fraction. onStateChanged
 * fires only when the state differs from the last one, while onOffsetFraction fires on every
 * offset. The fraction is |offset| / total scroll range: 0 when expanded, 1 when fully collapsed.
 */
package cn.dradaria.fitapp.home.libs;

import android.support.design.widget.AppBarLayout;

public abstract class AppBarStateChangeListener implements
        AppBarLayout.OnOffsetChangedListener {

    /**
     * 1 means expanded (offset 0), 2 fully collapsed, 3 in between; it starts at 3, so the first
     * expanded or collapsed offset is reported.
     */
    private int  state = 3;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int newState;
        if (verticalOffset == 0) {
            newState = 1;
            if (state != 1) {
                onStateChanged(appBarLayout, newState);
            }
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            newState = 2;
            if (state != 2) {
                onStateChanged(appBarLayout, newState);
            }
        } else {
            newState = 3;
            if (state != 3) {
                onStateChanged(appBarLayout, newState);
            }
        }
        state = newState;
        onOffsetFraction(state, Math.abs((float)verticalOffset / (appBarLayout.getTotalScrollRange())));
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, int state);
    public abstract void onOffsetFraction(int state, float offsetFraction);
}
