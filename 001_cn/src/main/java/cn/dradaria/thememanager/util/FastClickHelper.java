/*
 * Reports whether less than 1.5 seconds have passed since markClick.
 */
package cn.dradaria.thememanager.util;

public class FastClickHelper {
    private long lastClickTime = 0;
    public void markClick() {
        lastClickTime = System.currentTimeMillis();
        ThemeLog.info("PairedFastClickHelper", "prepare time:" + lastClickTime);
    }

    public boolean isFastClick() {
        long now = System.currentTimeMillis();
        long gap = now - lastClickTime;
        // Before any markClick the gap is huge, giving false.
        return 0 < gap && gap < 1500;
    }
}
