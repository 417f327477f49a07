/*
 * Keeps a process-wide list of live activities so callers can finish them all, finish all but
 * HomeActivity, or ask whether a HomeActivity is present; it also adds or removes fragments
 * through immediate transactions. Activities enter by push and leave by pop or finishAll. The list
 * is static, so every caller of the singleton shares it.
 */
package cn.dradaria.thememanager.util;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.dradaria.thememanager.ui.activity.HomeActivity;

import java.util.Stack;

public class ActivityStack {

    private static ActivityStack instance;

    private static Stack<Activity> stack = new Stack<>();

    private ActivityStack() {}

    public static ActivityStack getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (ActivityStack.class) {
            if (instance == null) {
                instance = new ActivityStack();
            }
        }
        return instance;
    }

    public void push(Activity activity) {
        stack.add(activity);
    }

    public void removeFragment(FragmentManager manager, Fragment fragment) {
        Preconditions.requireNonNull(manager);
        Preconditions.requireNonNull(fragment);
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.remove(fragment);
        // Commits even after the host has saved its state, so the change can be lost if the
        // activity is later restored.
        transaction.commitAllowingStateLoss();
    }

    public void addFragment(FragmentManager supportFragmentManager,
            Fragment fragment, int layoutResId) {
        Preconditions.requireNonNull(supportFragmentManager);
        Preconditions.requireNonNull(fragment);
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.add(layoutResId, fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Calls finish on each stored activity, then empties the list; finish only requests
     * destruction, so clearing does not wait for it.
     */
    public void finishAll() {
        int size = stack.size();
        for (int i = 0; i < size; i++) {
            if (stack.get(i) != null) {
                stack.get(i).finish();
            }
        }
        stack.clear();
    }

    public void pop(Activity activity) {
        if (activity != null) {
            // Removes the first equal entry; an activity that was never pushed is ignored.
            stack.remove(activity);
        }
    }

    /**
     * Leaves every entry in the list, including the ones it finishes, so they stay until popped or
     * cleared.
     */
    public void finishAllExceptHome() {
        int size = stack.size();
        for (int i = 0; i < size; i++) {
            Activity activity = stack.get(i);
            if ((activity != null) && (!(activity instanceof HomeActivity))) {
                activity.finish();
            }
        }
    }

    public boolean hasHomeActivity() {
        int size = stack.size();
        for (int i = 0; i < size; i++) {
            Activity activity = stack.get(i);
            if ((activity != null) && (activity instanceof HomeActivity)) {
                return true;
            }
        }
        return false;
    }

}
