/*
 * Forwards a click to onDebouncedClick only when more than 1000 ms have passed since the last
 * forwarded click, and drops closer clicks.
 */
package cn.dradaria.wear.view;

import android.view.View;

/**
 * 防抖点击
 */
public abstract class DebouncedClickListener implements View.OnClickListener {
    private long lastClickTime = 0;

    /**
     * 与上次回调间隔超过1秒的点击才会回调
     *
     * @param v 被点击的View
     */
    protected abstract void onDebouncedClick(View v);

    @Override
    public void onClick(View v) {
        long currentTimeMillis = System.currentTimeMillis();
        // The test is strictly greater-than, so a click exactly 1000 ms later is dropped, and
        // lastClickTime starting at 0 lets the first click pass.
        if (currentTimeMillis - lastClickTime > 1 * 1000) {
            lastClickTime = currentTimeMillis;
            onDebouncedClick(v);
        }
    }


}
