/*
 * Shows toasts on the main thread while keeping one shared Toast, so a new message cancels the one
 * on screen. Every call first drops all pending runnables on the shared main-looper handler, then
 * posts its own. In a burst of calls made before the main thread runs, only the last is shown. The
 * one-argument overloads use the application context and LENGTH_SHORT.
 */
package cn.dradaria.thememanager.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.dradaria.thememanager.ThemeApplication;

/** Toast延迟显示类
 * 
 * 
 */
public class ToastUtils {
    /**
     * Bound to the main looper, so the posted runnables run on the UI thread whatever thread calls
     * showToast.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    private static Toast toast;
    private static Object lock = new Object();

    public ToastUtils() {
    }

    public static void showToast(final int strId) {
        showToast(ThemeApplication.getApplication(), strId, Toast.LENGTH_SHORT);
    }

    public static void showToast(final String str) {
        showToast(ThemeApplication.getApplication(), str, Toast.LENGTH_SHORT);
    }

    @Deprecated
    public static void showToast(final Context context, final int strId) {
        // The application context is used rather than the caller's, because the runnable and the
        // static toast can outlive an Activity.
        showToast(context.getApplicationContext(), strId, Toast.LENGTH_SHORT);
    }

    @Deprecated
    public static void showToast(final Context context, final String str) {
        showToast(context.getApplicationContext(), str, Toast.LENGTH_SHORT);
    }

    public static void showToast(final Context context, final int strId, final int duration) {
        // Passing null removes every pending callback on this handler, including ones queued by
        // the String overload.
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            public void run() {
                synchronized (lock) {
                    if (toast != null) {
                        // The old toast is cancelled before being replaced, so the new text does
                        // not wait behind the old one.
                        toast.cancel();
                        toast = Toast.makeText(context, strId, duration);
                    } else {
                        toast = Toast.makeText(context, strId, duration);
                    }

                    toast.show();
                }

            }
        });
    }

    public static void showToast(final Context context, final String str, final int duration) {
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            public void run() {
                synchronized (lock) {
                    if (toast != null) {
                        toast.cancel();
                        toast = Toast.makeText(context, str, duration);
                    } else {
                        toast = Toast.makeText(context, str, duration);
                    }

                    toast.show();
                }

            }
        });
    }
}
