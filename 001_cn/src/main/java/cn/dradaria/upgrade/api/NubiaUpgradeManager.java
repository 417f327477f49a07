package cn.dradaria.upgrade.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Process;
import android.text.TextUtils;

import cn.dradaria.upgrade.http.DownloadRequest;
import cn.dradaria.upgrade.http.HttpRequestManager;
import cn.dradaria.upgrade.http.IDownLoadListener;
import cn.dradaria.upgrade.http.IGetVersionListener;
import cn.dradaria.upgrade.model.VersionData;
import cn.dradaria.upgrade.service.DownloadBinderProxy;
import cn.dradaria.upgrade.service.UpgradeService;
import cn.dradaria.upgrade.util.CommonUtils;
import cn.dradaria.upgrade.util.NuLog;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Entry of the upgrade SDK: checks the server for a new version, and downloads and installs it
 * through UpgradeService, reporting to the download listeners on the main thread.
 */
public class NubiaUpgradeManager {
    private static NubiaUpgradeManager instance;

    private final Context context;
    private final String appKey;
    private final String appSecret;
    private final HttpRequestManager requestManager = new HttpRequestManager();
    private final List<IDownLoadListener> listeners = new CopyOnWriteArrayList<IDownLoadListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private NubiaUpdateConfiguration configuration = new NubiaUpdateConfiguration.Builder().build();

    private final DownloadBinderProxy.Stub binderProxy = new DownloadBinderProxy.Stub() {
        @Override
        public void onStartDownload() {
            post(new Event() {
                public void send(IDownLoadListener listener) {
                    listener.onStartDownload();
                }
            });
        }

        @Override
        public void onResumeDownload() {
            post(new Event() {
                public void send(IDownLoadListener listener) {
                    listener.onResumeDownload();
                }
            });
        }

        @Override
        public void onDownloadProgress(final int progress) {
            post(new Event() {
                public void send(IDownLoadListener listener) {
                    listener.onDownloadProgress(progress);
                }
            });
        }

        @Override
        public void onDownloadPause() {
            post(new Event() {
                public void send(IDownLoadListener listener) {
                    listener.onDownloadPause();
                }
            });
        }

        @Override
        public void onDownloadError(int errorCode) {
            reportError(errorCode);
        }

        @Override
        public void onDownloadComplete(final String filePath, boolean isPatch) {
            post(new Event() {
                public void send(IDownLoadListener listener) {
                    listener.onDownloadComplete(filePath);
                }
            });
        }

        @Override
        public int onDownloadCallingPid() {
            return Process.myPid();
        }
    };

    private interface Event {
        void send(IDownLoadListener listener);
    }

    private NubiaUpgradeManager(Context context, String appKey, String appSecret) {
        this.context = context.getApplicationContext();
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    public static synchronized NubiaUpgradeManager getInstance(Context context, String appKey,
            String appSecret) {
        if (instance == null) {
            instance = new NubiaUpgradeManager(context, appKey, appSecret);
        }
        return instance;
    }

    public void debug(boolean enabled) {
        NuLog.debug(enabled);
    }

    public void setConfiguration(NubiaUpdateConfiguration configuration) {
        this.configuration = configuration;
    }

    public void addDownLoadListener(IDownLoadListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    private void reportError(final int errorCode) {
        post(new Event() {
            public void send(IDownLoadListener listener) {
                listener.onDownloadError(errorCode);
            }
        });
    }

    private void post(final Event event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (IDownLoadListener listener : listeners) {
                    event.send(listener);
                }
            }
        });
    }

    public void getVersion(Context context, IGetVersionListener listener) {
        requestManager.getVersion(context, appKey, appSecret, listener);
    }

    private DownloadRequest toRequest(VersionData data) {
        DownloadRequest request = new DownloadRequest();
        request.setApkUrl(data.getApkUrl());
        boolean patch = !TextUtils.isEmpty(data.getCheckSumPatch());
        request.setIsPatch(patch);
        if (patch) {
            request.setCheckSumPatch(data.getCheckSumPatch());
        }
        request.setCheckSumNew(data.getCheckSumNew());
        request.setDstVersion(data.getToVersionCode());
        request.setFromVersion(data.getFromVersionCode());
        request.setAppName(configuration.getAppName());
        request.setFileSize(data.getFileSize());
        File dir = context.getExternalFilesDir("upgrade");
        request.setDownLoadPath((dir != null ? dir : new File(context.getFilesDir(), "upgrade")).getPath());
        return request;
    }

    /**
     * True when the new version's package is already downloaded and passes its MD5 check.
     */
    public boolean isApkExist(VersionData data) {
        return data != null && CommonUtils.getInstance().isNewVersionApkExist(toRequest(data));
    }

    public void startDownload(Context context, VersionData data) {
        CommonUtils utils = CommonUtils.getInstance();
        boolean wifi = utils.isWifiConnected(context);
        if (!wifi && !(configuration.isAllowMobileNetwork() && utils.isMobileConnected(context))) {
            reportError(1000);
            return;
        }
        if (data == null || TextUtils.isEmpty(data.getApkUrl())) {
            reportError(1003);
            return;
        }
        Bundle extras = new Bundle();
        extras.putByteArray("ConfigurationData", marshall(configuration));
        extras.putByteArray("downloadRequest", marshall(toRequest(data)));
        extras.putBinder("downLoadBinderProxy", binderProxy);
        extras.putString("authid", appKey);
        extras.putString("authkey", appSecret);
        Intent intent = new Intent(context, UpgradeService.class);
        intent.putExtras(extras);
        context.startService(intent);
    }

    private static byte[] marshall(android.os.Parcelable parcelable) {
        Parcel parcel = Parcel.obtain();
        parcelable.writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }
}
