/*
 * Lazily created singleton that uploads feedback JSON on a new background thread for each submit
 * call and reports the result to a weakly held activity.
 */
package cn.dradaria.thememanager.feedback.upload;

import android.content.Context;

import cn.dradaria.thememanager.feedback.info.DeviceInfo;
import cn.dradaria.thememanager.ui.activity.ThemeUserFeedbackActivity;

import java.lang.ref.WeakReference;

public class FeedbackSubmitter {

    private WeakReference<ThemeUserFeedbackActivity> activityRef;
    private static FeedbackSubmitter instance;

    /**
     * Creates the instance once under the class lock; later calls return it directly.
     */
    public static FeedbackSubmitter getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        synchronized (FeedbackSubmitter.class) {
            if (instance == null) {
                instance = new FeedbackSubmitter();
            }
        }
        return instance;
    }

    /**
     * onResult runs on the worker thread, not the main thread. The held activity must implement
     * FeedbackCallback or the cast fails. Clearing the reference afterwards means only one result
     * is delivered per setActivityRef call.
     */
    public void submit(final DeviceInfo info) {
        new Thread() {
            @Override
            public void run() {
                String request = info.toJsonString();
                FeedbackUploader uploader = new FeedbackUploader();
                int result = uploader.upload(request);

                if (null != activityRef && null != activityRef.get()) {
                    ((FeedbackCallback) activityRef.get()).onResult(result);
                    activityRef.clear();
                }
            }
        }.start();
    }

    public void setActivityRef(WeakReference<ThemeUserFeedbackActivity> activity) {
        activityRef = activity;
    }



}
