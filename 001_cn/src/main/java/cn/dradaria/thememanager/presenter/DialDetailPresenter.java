/*
 * Drives a detail screen for one dial, which comes either from the server or from local storage,
 * and maps its state onto a single action button and the wearable. Server, database and download
 * results come back as tagged EventBus events. The subscriber methods fill in localDial,
 * onlineDial, fileUrl and detailStatus, and onActionClick and onTransferClick then read those
 * fields to choose the next step. Watch replies arrive as local broadcasts handled by
 * DialTransferReceiver, which updates wearConnected and applied. register must run before
 * loadDetail so that the subscribers are in place when results are posted, and unregister undoes
 * each registration.
 */
package cn.dradaria.thememanager.presenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.delete.DeleteManager;
import cn.dradaria.thememanager.download.DownloadCallback;
import cn.dradaria.thememanager.download.DownloadComponent;
import cn.dradaria.thememanager.download.DownloadUtil;
import cn.dradaria.thememanager.download.model.DownloadBean;
import cn.dradaria.thememanager.download.model.DownloadDbManager;
import cn.dradaria.thememanager.download.model.DownloadProgress;
import cn.dradaria.thememanager.download.model.DownloadStatusEvent;
import cn.dradaria.thememanager.model.business.LocalDatabaseManager;
import cn.dradaria.thememanager.model.business.request.ServerRequest;
import cn.dradaria.thememanager.model.data.DialDetailIntentData;
import cn.dradaria.thememanager.model.data.DialDetailModel;
import cn.dradaria.thememanager.model.data.DialInfo;
import cn.dradaria.thememanager.model.data.ImageInfo;
import cn.dradaria.thememanager.model.data.LocalDial;
import cn.dradaria.thememanager.model.data.LocalDialCollection;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.ui.viewinterface.ManagerView;
import cn.dradaria.thememanager.util.BigDataReporter;
import cn.dradaria.thememanager.util.FailureCodes;
import cn.dradaria.thememanager.util.NetworkUtils;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.ThemePreferences;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.wear.R;
import cn.dradaria.wearstore.WearTransferManager;
import cn.dradaria.wearstore.WearTransferReceiver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class DialDetailPresenter implements Presenter {
    private static final String TAG = "DialDetailPresenter";

    private Activity activity;
    private ManagerView view;

    /**
     * Download URL used both to filter status events and as the key for adding and removing the
     * download listener. It is null until an online detail, a download-URL result or a stored
     * download bean supplies it.
     */
    private String fileUrl;
    /**
     * Set to true only when the watch answers the current-dial request; no method of this class
     * sets it back to false.
     */
    private boolean wearConnected;
    /**
     * True when the watch reports this dial as its current one, or after an apply succeeds;
     * onTransferClick then refuses to remove the dial from the watch.
     */
    private boolean applied;
    /**
     * Null until the local query result arrives, which is why most users of this field check it
     * first.
     */
    private LocalDial localDial;
    /**
     * Server copy of the dial, taken from either the online-detail or the download-URL result;
     * download start, pause and resume all pass this object to the download component.
     */
    private DialInfo onlineDial;
    private DialDetailIntentData dialSource;
    /**
     * Current button state; onActionClick dispatches on it and the view is told of every change.
     */
    private ThemeDataTypes.DownloadStatus detailStatus;
    private DownloadEventPoster downloadListener;
    private DialTransferReceiver transferReceiver;
    private float downloadProgress;
    /**
     * Records that the user asked to remove the dial from the watch while it was not connected, so
     * onGetCurrentDialResult can replay onTransferClick once the watch answers.
     */
    private boolean pendingTransfer;

    /**
     * The listener and receiver are created once here so that register and unregister work on the
     * same instances; initDetailType pushes a first status to the view before anything is loaded.
     */
    public DialDetailPresenter(Activity activity, ManagerView view, DialDetailIntentData dialSource) {
        this.activity = activity;
        this.view = view;
        this.dialSource = dialSource;
        this.downloadListener = new DownloadEventPoster();
        this.transferReceiver = new DialTransferReceiver();
        initDetailType();
    }

    /**
     * DeleteManager only takes lists, so the single local dial is wrapped in a one-element list.
     */
    private void deleteLocalDial(DeleteManager.DeleteListener listener) {
        List<Object> localList = new ArrayList<Object>();
        localList.add(localDial);
        DeleteManager manager = DeleteManager.getInstance(activity);
        manager.deleteDialList(localList, listener);
    }

    /**
     * An online source starts with the download action, and any other source starts with the apply
     * action.
     */
    private void initDetailType() {
        if (dialSource.getDetailType() == ThemeDataTypes.ThemeSource.ONLINE) {
            detailStatus = ThemeDataTypes.DownloadStatus.DOWNLOAD_INIT;
        } else {
            detailStatus = ThemeDataTypes.DownloadStatus.APPLY_INIT;
        }
        view.updateStatus(detailStatus);
    }

    private void queryOnlineDetail() {
        ThemeLog.infoAlways(TAG, "queryOnlineDialDetail");
        // The third argument is the cancel tag. It must stay equal to TAG + toString(), the value
        // unregister cancels.
        DialDetailModel.queryDialDetail(dialSource.getDialId(), "queryOnlineDialDetail" + this.toString(), TAG + this.toString());
        // The local copy is queried as well, because a successful local result switches an online
        // screen to the apply action when the dial is already on the device.
        queryLocalDetail();
    }

    private void queryLocalDetail() {
        ThemeLog.infoAlways(TAG, "queryLocalDialDetail dialId = " + dialSource.getDialId());
        LocalDialCollection.loadLocalDial(dialSource.getDialId(), "queryLocalDialDetail" + this.toString());
    }

    /**
     * Returns the normal-size screenshot URLs in list order, or an empty list, never null, when
     * the version or its screenshot list is missing; detailInfo itself must not be null.
     */
    public List<String> collectScreenShotUrls(DialInfo detailInfo) {
        List<String> list = new ArrayList<String>();
        if (detailInfo.getDialVersion() == null
                || detailInfo.getDialVersion().getScreenShotList() == null)
            return list;

        for (ImageInfo image : detailInfo.getDialVersion().getScreenShotList()) {
            list.add(image.getNormalImageUrl());
        }
        return list;
    }

    public List<String> listLocalPreviewImages(LocalDial localDial) {
        List<String> list = new ArrayList<String>();
        String folderPath = localDial.getFilePath() + File.separator + "preview";
        File folder = new File(folderPath);
        if (folder.exists()) {
            File[] fileList = folder.listFiles();
            // File.listFiles returns null when the path is not a readable directory, so this
            // branch also covers that case, not only an empty folder.
            if (fileList != null) {
                for (File file : fileList) {
                    String path = file.getAbsolutePath();
                    // The test checks the whole absolute path, so a parent folder whose name
                    // contains this text would exclude every image.
                    if(path.contains("dialplate_thumbnail"))
                        continue;
                    if (path.endsWith(".png")
                            || path.endsWith(".jpg")
                            || path.endsWith(".jpeg")) {
                        ThemeLog.infoAlways(TAG, "file path = " + path);
                        String uri = "file://" + path;
                        list.add(uri);
                    }
                }
            } else {
                ThemeLog.infoAlways(TAG, "local dial images folder: " + folderPath + " empty");
            }
        } else {
            ThemeLog.infoAlways(TAG, "local dial images folder: " + folderPath + " not exists");
        }
        return list;
    }

    /**
     * Subscribes to events and to the two watch broadcast actions before asking the watch for its
     * current dial, so the reply cannot arrive while nothing is listening.
     */
    @Override
    public void register() {
        EventBus.getDefault().register(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.WEAR_TRANSFER_RESULT");
        filter.addAction("android.intent.action.WEAR_EVENT");
        LocalBroadcastManager.getInstance(activity).registerReceiver(transferReceiver, filter);
        WearTransferManager.getInstance().getCurrentDial(activity);
    }

    @Override
    public void unregister() {
        EventBus.getDefault().unregister(this);
        // Uses the same TAG + toString() value that both queryDialDetail calls pass as their third
        // argument.
        ServerRequest.getInstance().cancelRequest(TAG + this.toString());
        DownloadComponent component = DownloadComponent.getInstance(activity);
        // fileUrl may still be null here when no online detail or download bean has set it.
        component.removeListener(downloadListener, fileUrl);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(transferReceiver);
    }

    public boolean isWearConnected() {
        return wearConnected;
    }

    public boolean isApplied() {
        return applied;
    }

    public LocalDial getLocalDial() {
        return localDial;
    }

    /**
     * The loading state shown here is hidden by the detail success handlers.
     */
    public void loadDetail() {
        view.showLoading();
        if (isOnline()) {
            queryOnlineDetail();
        } else {
            queryLocalDetail();
        }
    }

    // Status codes not listed here leave the current status unchanged
    public void setStatusFromCode(int code) {
        // Worked cases: codes 2 and 8 both give DOWNLOAD_CONNECTING, any of 4-6, 12 or 200-205
        // gives DOWNLOAD_PAUSE, and 400 gives APPLY_INIT, while an unlisted code such as 9 keeps
        // the previous value.
        switch (code) {
            case 1:
                detailStatus = ThemeDataTypes.DownloadStatus.DOWNLOAD_INIT;
                break;
            case 2:
            case 8:
                detailStatus = ThemeDataTypes.DownloadStatus.DOWNLOAD_CONNECTING;
                break;
            case 3:
                detailStatus = ThemeDataTypes.DownloadStatus.DOWNLOADING;
                break;
            case 4:
            case 5:
            case 6:
            case 12:
            case 200:
            case 201:
            case 202:
            case 203:
            case 204:
            case 205:
                detailStatus = ThemeDataTypes.DownloadStatus.DOWNLOAD_PAUSE;
                break;
            case 7:
                detailStatus = ThemeDataTypes.DownloadStatus.IMPORTING;
                break;
            case 11:
                detailStatus = ThemeDataTypes.DownloadStatus.DOWNLOAD_EXIST;
                break;
            case 400:
                detailStatus = ThemeDataTypes.DownloadStatus.APPLY_INIT;
                break;
            case 401:
                detailStatus = ThemeDataTypes.DownloadStatus.IMPORT_FAILED;
                break;
        }
    }

    /**
     * IMPORTING and DOWNLOAD_CONNECTING only log, DOWNLOAD_EXIST resumes in the same way as
     * DOWNLOAD_PAUSE, and any status not tested here, such as IMPORT_FAILED, makes a click do
     * nothing.
     */
    public void onActionClick() {
        if (ThemeDataTypes.DownloadStatus.DOWNLOAD_INIT == detailStatus) {
            startDownload(false);
        } else if (ThemeDataTypes.DownloadStatus.LOCAL_FILE_INVALID == detailStatus) {
            handleDownloadAgain();
        } else if (detailStatus == ThemeDataTypes.DownloadStatus.DOWNLOADING) {
            ThemeLog.infoAlways(TAG, "pauseDownload");
            pauseDownload();
        } else if (detailStatus == ThemeDataTypes.DownloadStatus.DOWNLOAD_PAUSE) {
            ThemeLog.infoAlways(TAG, "resumeDownload");
            startDownloadTask();
        } else if (detailStatus == ThemeDataTypes.DownloadStatus.IMPORTING) {
            ThemeLog.infoAlways(TAG, "apply importing");
        } else if (detailStatus == ThemeDataTypes.DownloadStatus.DOWNLOAD_EXIST) {
            ThemeLog.infoAlways(TAG, "download exist");
            startDownloadTask();
        } else if (detailStatus == ThemeDataTypes.DownloadStatus.DOWNLOAD_CONNECTING) {
            ThemeLog.infoAlways(TAG, "download connecting");
        } else if (detailStatus == ThemeDataTypes.DownloadStatus.APPLY_INIT) {
            applyToWatch();
        }
    }

    /**
     * Checks for a network first, then asks for confirmation on mobile data. An online source
     * deletes and downloads again at once, while a local source must first fetch a download URL
     * from the server.
     */
    private void handleDownloadAgain() {
        if (!NetworkUtils.isNetworkConnected(activity)) {
            view.showNoNetwork();
        } else {
            if (isMobileDataBlocked()) {
                view.showMobileDataDialog(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isOnline()) {
                            downloadAgain();
                        } else {
                            requestDownloadUrl();
                        }
                    }
                });
            } else {
                if (isOnline()) {
                    downloadAgain();
                } else {
                    requestDownloadUrl();
                }
            }
        }
    }

    /**
     * Only runs with a local dial whose id is above zero, although the query itself uses the id
     * from dialSource. The result arrives under the GET_DOWNLOAD_URL tag. The visibility values 0
     * here and 8 in the handlers equal Android's View.VISIBLE and View.GONE.
     */
    private void requestDownloadUrl() {
        if (localDial != null) {
            ThemeLog.infoAlways(TAG, "to getDownloadUrlWhenDownloadAgain: dial = " + localDial.getDialId());
            if (localDial.getDialId() > 0) {
                view.setViewVisibility(0, 0);
                DialDetailModel.queryDialDetail(dialSource.getDialId(), "GET_DOWNLOAD_URL" + this.toString(), TAG + this.toString());
            } else {
                ThemeLog.infoAlways(TAG, "Can't get download url, because the dial id = " + localDial.getDialId());
            }
        }
    }

    /**
     * The local copy must be deleted successfully before the new download starts. startDownload
     * receives true because every caller has already passed the network and mobile-data checks.
     */
    private void downloadAgain() {
        deleteLocalDial(new DeleteManager.DeleteListener() {
            @Override
            public void onProgress(int dialCount, int deletedDialCount) {

            }

            @Override
            public void onComplete() {
                view.setViewVisibility(0, 8);
                ThemeLog.infoAlways(TAG, "doDownloadAgain onDeleteSuccess, download again");
                BigDataReporter.reportResDownloadClick(dialSource.getDataMap());
                startDownload(true);
                if (isOnline()) {
                    ThemeLog.infoAlways(TAG, "EventBus post");
                    // Every registered presenter that subscribes to this tag, this one included,
                    // finishes its activity on receiving this event.
                    EventBus.getDefault().post(Boolean.valueOf(true), "DOWNLOAD_AGAIN_PREPARE_FINISH");
                } else {
                    activity.finish();
                }
            }

            @Override
            public void onEmpty() {
                // onEmpty counts as a failed delete, so no download is started.
                view.setViewVisibility(0, 8);
                ThemeLog.infoAlways(TAG, "doDownloadAgain onDeleteError, can't download again");
            }
        });
    }

    /**
     * A dial already on the watch is applied by name. Otherwise it is added first, and
     * onAddDialResult applies it when the watch confirms. The progress shown here is hidden by the
     * apply, add-failure or disconnect callbacks.
     */
    private void applyToWatch() {
        if (localDial != null) {
            view.showApplyProgress();
            if (localDial.isTransferred()) {
                WearTransferManager.getInstance().applyDial(activity, localDial.getName());
            } else {
                cn.dradaria.wearstore.model.WearDialInfo dialInfo = cn.dradaria.wearstore.model.WearDialInfo.creatDialInfo(localDial);
                WearTransferManager.getInstance().addDial(activity, dialInfo);
            }
        }
    }

    /**
     * There are four outcomes. A dial not on the watch is deleted only from the phone. An applied
     * dial is refused. With no connection the request is parked in pendingTransfer. Otherwise the
     * watch is asked to delete it, and onDeleteDialResult then deletes the local copy. Requires
     * getLocalDial() to be non-null.
     */
    public void onTransferClick() {
        if (!getLocalDial().isTransferred()) {
            deleteDial();
        } else {
            if (isApplied()) {
                view.hideTransferProgress();
                ToastUtils.showToast(R.string.wws_delete_using_dial_error);
            } else {
                if (!isWearConnected()) {
                    view.showWearConnecting();
                    pendingTransfer = true;
                    return;
                } else {
                    cn.dradaria.wearstore.model.WearDialInfo dialInfo = cn.dradaria.wearstore.model.WearDialInfo.creatDialInfo(localDial);
                    WearTransferManager.getInstance().deleteDial(activity, dialInfo);
                    // On a replay from onGetCurrentDialResult the connecting view is already
                    // showing, so it is shown only on a direct click.
                    if (!pendingTransfer) {
                        view.showWearConnecting();
                    }
                }
            }
            // Reached on every path except the parked one, so a replayed request runs once and is
            // then cleared.
            pendingTransfer = false;
        }
    }

    /**
     * The application context is used so that the download component is not tied to this activity.
     */
    private void enqueueDownload() {
        DownloadBean downloadBean = DownloadUtil.createDownloadBean(onlineDial);
        if (downloadBean != null) {
            downloadBean.setHue(downloadProgress);
        }
        DownloadComponent component = DownloadComponent.getInstance(activity
                .getApplicationContext());
        component.addDownload(downloadBean);
    }

    /**
     * The click is reported before the network check, so a failure produces both a click report
     * and a failure report. With ignoreMobileNetwork set to false on blocked mobile data, nothing
     * is queued until the dialog calls its listener.
     */
    public void startDownload(boolean ignoreMobileNetwork) {
        BigDataReporter.reportResDownloadClick(dialSource.getDataMap());
        if (!NetworkUtils.isNetworkConnected(activity)) {
            BigDataReporter.reportResDownloadFailed(dialSource.getDataMap(), FailureCodes.DownloadFailureCode.NO_NETWORK);
            view.showNoNetwork();
            return;
        }

        if (!ignoreMobileNetwork && isMobileDataBlocked()) {
            view.showMobileDataDialog(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    enqueueDownload();
                }
            });
        } else {
            enqueueDownload();
        }
    }

    /**
     * Resumes using the same mobile-data rule as startDownload, but does not check whether any
     * network is connected.
     */
    public void startDownloadTask() {
        if (isMobileDataBlocked()) {
            view.showMobileDataDialog(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DownloadComponent component = DownloadComponent
                            .getInstance(activity.getApplicationContext());
                    component.resumeDownloadBean(onlineDial);
                }
            });
        } else {
            DownloadComponent component = DownloadComponent
                    .getInstance(activity.getApplicationContext());
            component.resumeDownloadBean(onlineDial);
        }
    }

    public void pauseDownload() {
        DownloadComponent component = DownloadComponent.getInstance(activity
                .getApplicationContext());
        component.pauseDownloadBean(onlineDial);
    }

    /**
     * Deletes only the phone's copy; the view is told whether the delete failed (onEmpty) or
     * completed.
     */
    public void deleteDial() {
        if (localDial != null) {
            deleteLocalDial(new DeleteManager.DeleteListener() {
                @Override
                public void onProgress(int dialCount,int deletedDialCount) {

                }

                @Override
                public void onEmpty() {
                    view.showDeleteError();
                }

                @Override
                public void onComplete() {
                    view.showDeleteSuccess();
                }
            });
        } else {
            ThemeLog.infoAlways(TAG, "LocalDial is null, can't delete");
        }
    }

    public boolean isOnline() {
        return dialSource.getDetailType() == ThemeDataTypes.ThemeSource.ONLINE;
    }

    /**
     * The preference defaults to false. On Wi-Fi this returns false whatever the setting, and on
     * mobile it returns true unless the user turned the setting on.
     */
    public boolean isMobileDataBlocked() {
        boolean mobileAutoDownload = ThemePreferences.getInstance().getBoolean("mobile_download_on_off", false);
        return !mobileAutoDownload && NetworkUtils.isMobileNetwork(activity);
    }

    /**
     * Builds a minimal server-style record from the local title and the source's beans. It has no
     * version, so it carries no file URL, and it is null when no local dial is loaded.
     */
    public DialInfo buildOnlineDial() {
        if (localDial != null) {
            DialInfo dialInfo = new DialInfo();
            dialInfo.setDialId(dialSource.getDialId());
            dialInfo.setDialName(localDial.getTitle());
            dialInfo.setResInfoBean(dialSource.getResInfo());
            dialInfo.setResSetInfoBean(dialSource.getResSetInfo());
            dialInfo.setResWhereBean(dialSource.getResWhere());
            return dialInfo;
        } else {
            return null;
        }
    }

    /**
     * Re-posts download component callbacks onto EventBus so that the MAIN-mode subscribers below
     * handle them. Every registered subscriber receives every download, which is why the handlers
     * filter by URL or dial id.
     */
    private class DownloadEventPoster implements DownloadCallback {

        @Override
        public void onProgress(String url, float totalSize, float downloadSize,
                               long transferSpeed) {
            // Sizes arrive as floats and are cut to whole numbers here.
            DownloadProgress eventBusProgress = new DownloadProgress((long) totalSize,
                    (long) downloadSize, transferSpeed, url);
            EventBus.getDefault().post(eventBusProgress, "GET_DOWNLOAD_PROGRESS");
        }

        @Override
        public void onError(String url, int ret) {
            ThemeLog.infoAlways(TAG, url + " onDownloadStatusChanged:" + ret);
            // ret is carried as the status code that onEventBusDownloadStatus maps through
            // setStatusFromCode.
            DownloadStatusEvent event = new DownloadStatusEvent(url, ret);
            EventBus.getDefault().post(event, "GET_DOWNLOAD_STATUS");
        }
    }

    /**
     * Takes the stored bean's URL as fileUrl, which matters when the bean was found by dial id
     * rather than by URL. It shows the saved progress with a speed of 0 and maps the saved status.
     * A null bean leaves the status unchanged.
     */
    private void initStatusFromDownload(DownloadBean downloadBean) {
        if (downloadBean != null) {
            int status = downloadBean.getStatus();
            fileUrl = downloadBean.getFileUrl();
            DownloadProgress eventBusProgress = new DownloadProgress(
                    (long) downloadBean.getFileSize(), (long) downloadBean.getDownloadedSize(), 0.0F,
                    downloadBean.getFileUrl());

            view.updateProgress(eventBusProgress);
            ThemeLog.infoAlways(TAG, "initStatusByDownloadBean " + downloadBean.toString());
            setStatusFromCode(status);
            view.updateStatus(detailStatus);
        } else {
            ThemeLog.infoAlways(TAG, "initStatusByDownloadBean no downloading bean");
        }
    }

    /**
     * Looks up a stored download by URL first and falls back to a lookup by dial id only when
     * nothing matches.
     */
    private void queryDownloadStatus(final String url, final int dialId) {
        ThemeLog.infoAlways(TAG, "queryDownloadStatus");
        DownloadDbManager.getInstance(this.activity).getDownloadBeanByUrl(url, new DownloadDbManager.DownloadBeanCallback() {
            @Override
            public void onResult(DownloadBean downloadBean) {
                if (downloadBean == null) {
                    DownloadDbManager.getInstance(DialDetailPresenter.this.activity).getDownloadBeanByThemeId(dialId, 5, new DownloadDbManager.DownloadBeanCallback() {
                        @Override
                        public void onResult(DownloadBean downloadBean) {
                            DialDetailPresenter.this.initStatusFromDownload(downloadBean);
                        }
                    });
                } else {
                    DialDetailPresenter.this.initStatusFromDownload(downloadBean);
                }
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // Events listener below
    ///////////////////////////////////////////////////////////////////////////

    @Subscriber(tag = "GET_DOWNLOAD_STATUS", mode = ThreadMode.MAIN, singlePost = false)
    public void onEventBusDownloadStatus(DownloadStatusEvent downloadEvent) {
        // Ignores events for other downloads. Code 400 maps to APPLY_INIT and reloads the local
        // detail so that localDial is filled in before apply is clicked.
        if (downloadEvent.getUrl().equals(fileUrl)) {
            setStatusFromCode(downloadEvent.getStatusCode());
            view.updateStatus(detailStatus);
            if (400 == downloadEvent.getStatusCode()) {
                queryLocalDetail();
            }
        }
    }

    @Subscriber(tag = "GET_DOWNLOAD_PROGRESS", mode = ThreadMode.MAIN, singlePost = false)
    public void onEventBusDownloadProgress(DownloadProgress progress) {
        DownloadComponent component = DownloadComponent.getInstance(activity);
        // The int returned for the URL is compared with onlineDial's id, so progress from other
        // downloads, or progress arriving before onlineDial is set, is dropped.
        int dialId =  component.getTaskStatus(progress.getUrl());
        if (onlineDial != null
                && dialId == onlineDial.getDialId()) {
            view.updateProgress(progress);
        }
    }

    @Subscriber(tag = "queryOnlineDialDetail", mode = ThreadMode.MAIN, singlePost = true)
    public void onQueryOnlineDialDetailSuccess(DialInfo dialDetailInfo) {
        // Requires getDialVersion() to be non-null, because fileUrl and the status lookup both
        // read it.
        ThemeLog.infoAlways(TAG, "onQueryOnlineDialDetailSuccess " + dialDetailInfo.toString());
        // The source's reporting beans are copied onto the server result so that downloads built
        // from onlineDial carry them.
        dialDetailInfo.setResInfoBean(dialSource.getResInfo());
        dialDetailInfo.setResSetInfoBean(dialSource.getResSetInfo());
        dialDetailInfo.setResWhereBean(dialSource.getResWhere());
        onlineDial = dialDetailInfo;
        fileUrl = onlineDial.getDialVersion().getFileUrl();
        view.showOnlineDetail(dialDetailInfo);
        view.hideLoading();
        DownloadComponent component = DownloadComponent.getInstance(activity);
        // The listener is attached only now, once fileUrl is known, and unregister removes it
        // under the same URL.
        component.addListener(downloadListener, fileUrl);
        queryDownloadStatus(onlineDial.getDialVersion().getFileUrl(), onlineDial.getDialId());
    }

    @Subscriber(tag = "queryLocalDialDetail", mode = ThreadMode.MAIN, singlePost = true)
    public void onQueryLocalDialDetailSuccess(LocalDial localDial) {
        ThemeLog.infoAlways(TAG, "onQueryLocalDialDetailSuccess " + localDial.toString());
        this.localDial = localDial;
        // On an online screen a local hit means the dial is already downloaded, so apply replaces
        // the download action. If initStatusFromDownload runs later, its status wins.
        if (!isOnline()) {
            view.showLocalDetail(localDial);
            view.hideLoading();
        } else {
            detailStatus = ThemeDataTypes.DownloadStatus.APPLY_INIT;
            view.updateStatus(detailStatus);
        }
    }

    @Subscriber(tag = "GET_DOWNLOAD_URL", mode = ThreadMode.MAIN, singlePost = true)
    public void onGetDownloadUrlSuccess(DialInfo dialDetailInfo) {
        ThemeLog.infoAlways(TAG, "onGetDownloadUrlSuccess");
        // Two subscribers share this tag and are told apart by parameter type, DialInfo for
        // success and ResultCode for failure.
        if (dialDetailInfo.getDialVersion() != null) {
            dialDetailInfo.setResInfoBean(dialSource.getResInfo());
            dialDetailInfo.setResSetInfoBean(dialSource.getResSetInfo());
            dialDetailInfo.setResWhereBean(dialSource.getResWhere());
            onlineDial = dialDetailInfo;
            fileUrl = onlineDial.getDialVersion().getFileUrl();
            // downloadAgain deletes the local copy and restarts the download with the URL just
            // set.
            downloadAgain();
        } else {
            view.setViewVisibility(0, 8);
            ThemeLog.infoAlways(TAG, "get download url success, but detail bean is null");
        }
    }

    @Subscriber(tag = "GET_DOWNLOAD_URL", mode = ThreadMode.MAIN, singlePost = true)
    public void onGetDownloadUrlFailed(ResultCode errorBean) {
        view.setViewVisibility(0, 8);
        ThemeLog.infoAlways(TAG, "get download url failed, error code = " + errorBean.toString());
    }

    @Subscriber(tag = "queryOnlineDialDetail", mode = ThreadMode.MAIN, singlePost = true)
    public void onQueryOnlineDialDetailError(ResultCode errorBean) {
        ThemeLog.infoAlways(TAG, "onQueryOnlineDialDetailError errorCode = " + errorBean);
        view.showLoadError(errorBean);
    }

    @Subscriber(tag = "queryLocalDialDetail", mode = ThreadMode.MAIN, singlePost = true)
    public void onQueryLocalDialDetailError(ResultCode errorBean) {
        ThemeLog.infoAlways(TAG, "onQueryLocalDialDetailError errorCode = " + errorBean);
        // On an online screen the local copy is optional, so a local error shows nothing.
        if (!isOnline()) {
            view.showLoadError(errorBean);
        }
    }

    @Subscriber(tag = "DOWNLOAD_AGAIN_PREPARE_FINISH", mode = ThreadMode.MAIN, singlePost = false)
    public void onDownloadAgainFinish(Boolean b) {
        ThemeLog.infoAlways(TAG, "onDownloadAgainFinish");
        // Fires for any post under this tag, including the one this presenter sends from
        // downloadAgain.
        activity.finish();
    }

    /**
     * Receives the watch replies for the two broadcast actions registered in register.
     */
    private class DialTransferReceiver extends WearTransferReceiver {

        @Override
        public void onSocketDisconnected() {
            super.onSocketDisconnected();
            // A disconnect ends any apply or transfer in progress, so both progress views are
            // hidden.
            view.hideApplyProgress();
            view.hideTransferProgress();
            ToastUtils.showToast(R.string.wws_disconnect);
        }

        @Override
        public void onGetCurrentDialResult(String dialName) {
            super.onGetCurrentDialResult(dialName);
            // Any reply counts as a live connection, even one with an empty dial name.
            wearConnected = true;
            if (TextUtils.isEmpty(dialName)) {
                ToastUtils.showToast(R.string.wws_disconnect);
            }

            // If this reply arrives before the local query result, localDial is still null and
            // applied stays false.
            if (localDial != null && localDial.getName().equals(dialName)) {
                applied = true;
            }
            // Replays a removal that onTransferClick parked while the watch was not connected.
            if (pendingTransfer) {
                onTransferClick();
            }
        }

        @Override
        public void onAddDialResult(ArrayList<cn.dradaria.wearstore.model.WearDialInfo> dialInfoList) {
            // A non-empty list means the watch accepted the dial. The dial is marked as
            // transferred and saved so that later applies skip the add step, then it is applied
            // under the name the watch returned.
            if (dialInfoList != null && !dialInfoList.isEmpty()) {
                localDial.setTransferred(true);
                ThemeLog.infoAlways(TAG, "onAddDialResult success");
                LocalDatabaseManager.getInstance().insertDial(localDial, null);
                WearTransferManager.getInstance().applyDial(activity, dialInfoList.get(0).getDialName());
            } else {
                view.hideApplyProgress();
                ThemeLog.infoAlways(TAG, "onAddDialResult empty");
                ToastUtils.showToast(R.string.wss_apply_failed);
            }
        }

        @Override
        public void onApplyDialResult(boolean isSuccess) {
            view.hideApplyProgress();
            // Both results hide the apply progress that applyToWatch showed, but only success sets
            // applied.
            if (isSuccess) {
                applied = true;
                ToastUtils.showToast(R.string.wss_apply_success);
            } else {
                ToastUtils.showToast(R.string.apply_failed_version_error);
            }
        }

        @Override
        public void onDeleteDialResult(ArrayList<cn.dradaria.wearstore.model.WearDialInfo> list) {
            super.onDeleteDialResult(list);
            view.hideTransferProgress();
            // A non-empty list means the watch removed the dial, so the phone copy is deleted
            // next; list must not be null.
            if (!list.isEmpty()) {
                deleteDial();
            } else {
                ToastUtils.showToast(R.string.wws_delete_try_again);
            }
        }
    }
}
