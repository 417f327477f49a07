/*
 * Keeps a process-wide list of activities so callers can finish them one at a time, all at once,
 * or trim extras of one class, and can end the process through restartApp. pushActivity appends to
 * the list, and popActivity or finishActivity remove from it. trimActivities and
 * finishAllActivities work on that same static stack, which stays null until the first push.
 */
package cn.dradaria.wear;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.Stack;

public class ActivityStackManager {

    /**
     * Static and created lazily on the first push, so every caller shares one list whichever
     * instance it holds.
     */
    private static Stack<Activity> activityStack;
    private static ActivityStackManager instance;

    private ActivityStackManager() {
    }

    public static ActivityStackManager getInstance() {
        if (instance == null) {
            instance = new ActivityStackManager();
        }
        return instance;
    }

    public void pushActivity(Activity activityName) {
        if (activityStack == null) {
            activityStack = new Stack();
        }
        activityStack.add(activityName);
    }

    public void restartApp(Context md) {
        try {
            finishAllActivities();
            ActivityManager am = (ActivityManager) md.getSystemService(Context.ACTIVITY_SERVICE);
            // The process is then ended with System.exit; any exception on the way is swallowed.
            am.restartPackage(md.getPackageName());
            System.exit(0);
        } catch (Exception e) {
        }
    }

    public void finishAllActivities() {
        // The size is read once, each non-null entry is finished in push order, and the stack is
        // emptied only after the loop.
        int count = activityStack.size();
        for (int i = 0; i < count; i++) {
            if (activityStack.get(i) != null) {
                activityStack.get(i).finish();
            }
        }
        activityStack.clear();
    }

    /**
     * 移出堆栈中指定的页面
     *
     * @param childActivity
     */

    public void popActivity(Activity childActivity) {
        if (activityStack != null && childActivity != null) {
            activityStack.remove(childActivity);
        }

    }

    /**
     * 结束Activity
     *
     * @param activeValue Activity
     */

    public void finishActivity(Activity activeValue) {
        if (activeValue != null && activityStack != null) {
            activityStack.remove(activeValue);
            activeValue.finish();
        }
    }

    /**
     * 同名activity清理，保留5个
     *
     * @param activityName
     */
    public void trimActivities(Activity activityName) {
        // Entries are appended at the end, so the earliest matching indices are the oldest. The
        // loop finishes count - 5 of them and keeps the five newest. Example: matches at 1, 3, 4,
        // 6, 7, 8, 9 give count 7, so index 1 and then 3 - 1 = 2 are finished.
        if (activityName == null || activityName.isFinishing() || activityStack == null) return;
        int[] indexs = new int[activityStack.size()];
        int count = 0;
        for (int i = 0; i < activityStack.size(); i++) {
            if (activityStack.get(i).getClass().equals(activityName.getClass())) {
                indexs[count] = i;
                count++;
            }
        }
        if (count > 5) {
            for (int i = 0; i < count - 5; i++) {
                // 前面每移除一个，后面的下标都前移一位
                finishActivity(activityStack.get(indexs[i] - i));
            }
        }
    }

}
