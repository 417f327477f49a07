/*
 * Provides small helpers for adding a support-library fragment and for checking whether an
 * activity can still be used.
 */
package cn.dradaria.wear.utils;

import android.app.Activity;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentUtils {

    /**
     * 添加fragemnt
     */
    public static void addFragment(FragmentManager fragmentManager, Fragment fragment, int frameId) {
        if (fragmentManager != null && fragment != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(frameId, fragment);
            // commitAllowingStateLoss avoids the exception a plain commit throws after the
            // activity has saved its state. The cost is that this addition can be lost if that
            // saved state is restored.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * 返回 true 表示 Activity 为空、正在结束或已销毁
     */
    public static boolean isActivityGone(Activity activity) {
        boolean flag = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity != null) {
            flag = activity.isDestroyed();
        }
        return activity == null || activity.isFinishing() || flag;
    }

}
