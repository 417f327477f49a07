package cn.dradaria.wear.utils;

import android.content.Context;

import cn.dradaria.wear.api.ApiCallback;
import cn.dradaria.wear.api.RequestProxy;
import cn.dradaria.wear.model.InstallTask;
import cn.dradaria.wear.service.SilentDistributeJobService;

import java.util.List;

/**
 * Silent distribution: the server's list of apps to put on the phone (requestSilentSoft), each
 * downloaded and installed by its InstallTask. The job service asks for the list when an
 * unmetered network is there.
 */
public class SilentDistributeHelper {

    public interface SoftListCallback {
        void onSoftListEmpty();
    }

    private static final SilentDistributeHelper instance = new SilentDistributeHelper();

    public static SilentDistributeHelper getInstance() {
        return instance;
    }

    public void startSilentService(Context context) {
        SilentDistributeJobService.scheduleJob(context);
    }

    /** Starts the listed installs; callback (may be null) hears when there is nothing to do. */
    public void requestSoftList(final SoftListCallback callback) {
        RequestProxy.getInstance().requestSilentSoft(null, new ApiCallback<Object>() {
            @Override
            public void onSuccess(Object data, String tag) {
                List<InstallTask> tasks = (List<InstallTask>) data;
                if (tasks == null || tasks.isEmpty()) {
                    if (callback != null) {
                        callback.onSoftListEmpty();
                    }
                    return;
                }
                for (InstallTask task : tasks) {
                    task.startDownload();
                }
            }

            @Override
            public void onError(AppException error, String tag) {
                if (callback != null) {
                    callback.onSoftListEmpty();
                }
            }
        });
    }
}
