/*
 * Shows toasts from any thread by posting the work to a Handler on the main looper, keeping one
 * shared Toast that each new request cancels and replaces. Each call first clears everything
 * queued on that handler, so a pending show or hide from an earlier call is dropped and only the
 * newest request runs. The toast shown is cancelled 1000 ms later whatever duration is passed.
 */
package cn.dradaria.wear.view;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.dradaria.wear.AppContext;

public class ToastUtils {
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private static Toast toast;
    private static Object lock = new Object();

    public static void showToast(final int resId, final int duration) {
        // Clearing with a null token removes every callback on mainHandler, including the delayed
        // hide of the previous toast; the cancel inside run hides that toast instead.
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (toast != null) {
                        toast.cancel();
                    }
                    toast = Toast.makeText(AppContext.getApplication(), AppContext.getApplication().getResources().getString(resId), duration);
                    toast.show();

                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // 不管忙不忙，到了时候就隐藏
                            toast.cancel();
                        }
                    }, 1000);
                }
            }
        });
    }

    public static void showToastText(final String text, final int duration) {
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (toast != null) {
                        toast.cancel();
                    }
                    toast = Toast.makeText(AppContext.getApplication(), text, duration);
                    toast.show();

                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // 不管忙不忙，到了时候就隐藏
                            if (toast != null) {
                                toast.cancel();
                            }
                        }
                    }, 1000);
                }
            }
        });
    }
}
