/*
 * Two independent click throttles, each keeping the time of its last accepted click: isRepeatClick
 * rejects clicks within 1000 ms, and isFastRepeatClick rejects them within 500 ms.
 */
package cn.dradaria.thememanager.util;

public class RepeatClickGuard {
    private long lastClickTime;
    private long lastFastClickTime;
    public boolean isRepeatClick() {
        long currentTime = System.currentTimeMillis();
        long delta = currentTime - lastClickTime;
        // A rejected click does not move the stored time, so the window counts from the last
        // accepted click.
        if (delta > 0 && delta < 1000) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }
    public boolean isFastRepeatClick(){
        long currentTime = System.currentTimeMillis();
        long delta = currentTime - lastFastClickTime;
        if (delta > 0 && delta < 500) {
            return true;
        }
        lastFastClickTime = currentTime;
        return false;
    }
}
