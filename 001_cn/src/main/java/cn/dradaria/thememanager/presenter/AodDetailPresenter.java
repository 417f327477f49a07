/*
 * Presents the detail screen of one AOD item, either online or already installed, and turns the
 * single action button into download, pause, resume, re-download or apply steps based on the
 * current status. Detail, local-copy and download-URL lookups start here, and their results arrive
 * through EventBus subscriber methods, marked for the main thread, that fill aodDetail, localAod
 * and fileUrl. DownloadComponent callbacks go into an inner relay that reposts them on the bus,
 * where they are filtered by fileUrl and mapped to a status for the view. register has to run
 * before results can be received. unregister removes the subscriptions, cancels the pending server
 * request and detaches the download listener.
 */
package cn.dradaria.thememanager.presenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.delete.DeleteManager;
import cn.dradaria.thememanager.download.DownloadCallback;
import cn.dradaria.thememanager.download.DownloadComponent;
import cn.dradaria.thememanager.download.DownloadUtil;
import cn.dradaria.thememanager.download.model.DownloadBean;
import cn.dradaria.thememanager.download.model.DownloadDbManager;
import cn.dradaria.thememanager.download.model.DownloadProgress;
import cn.dradaria.thememanager.download.model.DownloadStatusEvent;
import cn.dradaria.thememanager.model.business.localfile.AodPackageParser;
import cn.dradaria.thememanager.model.business.localfile.FileManagerHelper;
import cn.dradaria.thememanager.model.business.request.ServerRequest;
import cn.dradaria.thememanager.model.data.AodBean;
import cn.dradaria.thememanager.model.data.AodDetailIntentData;
import cn.dradaria.thememanager.model.data.AodDetailParser;
import cn.dradaria.thememanager.model.data.ImageInfo;
import cn.dradaria.thememanager.model.data.LocalAod;
import cn.dradaria.thememanager.model.data.LocalAodCollection;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.ui.viewinterface.DialogView;
import cn.dradaria.thememanager.util.BigDataReporter;
import cn.dradaria.thememanager.util.FailureCodes;
import cn.dradaria.thememanager.util.NetworkUtils;
import cn.dradaria.thememanager.util.SystemUtil;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.ThemePreferences;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.wear.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class AodDetailPresenter implements Presenter {

    private static final String TAG = "AodDetailPresenter";
    /**
     * These bus tags route posts to the matching subscriber below. The relay posts the progress
     * and status tags, doDownloadAgain posts the prepare-finish tag, and the download-URL tag is
     * passed as a prefix to AodDetailParser.
     */
    private static final String EVENT_BUS_GET_DOWNLOAD_URL = "GET_DOWNLOAD_URL";
    private static final String EVENT_BUS_GET_DOWNLOAD_STATUS = "GET_DOWNLOAD_STATUS";
    private static final String EVENT_BUS_GET_DOWNLOAD_PROGRESS = "GET_DOWNLOAD_PROGRESS";
    private static final String EVENT_BUS_DOWNLOAD_AGAIN_PREPARE_FINISH = "DOWNLOAD_AGAIN_PREPARE_FINISH";
    /**
     * A single relay instance, so the object that addListener registers is the same one that
     * unregister removes.
     */
    private DownloadEventRelay downloadListener;
    private Activity activity;
    private DialogView view;

    /**
     * URL of the package file. It filters status events and keys the download listener. It is set
     * from the online detail, from a stored download bean, or from a download-URL lookup, and
     * stays null for a local item until one of these succeeds.
     */
    private String fileUrl;
    /**
     * Current button state. onActionClick branches on it, and statusFromCode, initDetailStatus,
     * handleInvalidFile and the local-detail subscriber rewrite it.
     */
    private ThemeDataTypes.DownloadStatus status;

    /**
     * Online detail used to build, pause and resume downloads. It stays null until the online
     * detail or a download-URL lookup succeeds.
     */
    private AodBean aodDetail;
    /**
     * Installed copy used by apply and delete. It stays null until the local query succeeds, and
     * every use checks for that first.
     */
    private LocalAod localAod;
    private AodDetailIntentData aodItem;
    private float progress;

    /**
     * The view must be ready before construction, because initDetailStatus pushes the first status
     * to it at once.
     */
    public AodDetailPresenter(Activity activity, DialogView view, AodDetailIntentData data) {
        this.activity = activity;
        this.view = view;
        this.aodItem = data;
        downloadListener = new DownloadEventRelay();
        initDetailStatus();
    }

    // Maps a status code from the download component to the button state; unknown codes keep the current state.
    private void statusFromCode(int errorCode) {
        // Example: code 8 sets DOWNLOAD_CONNECTING, code 205 sets DOWNLOAD_PAUSE, and a code such
        // as 9 falls to default and leaves status unchanged.
        switch(errorCode) {
            case 1:
                status = ThemeDataTypes.DownloadStatus.DOWNLOAD_INIT;
                break;
            case 2:
            case 8:
                status = ThemeDataTypes.DownloadStatus.DOWNLOAD_CONNECTING;
                break;
            case 3:
                status = ThemeDataTypes.DownloadStatus.DOWNLOADING;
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
                status = ThemeDataTypes.DownloadStatus.DOWNLOAD_PAUSE;
                break;
            case 7:
                status = ThemeDataTypes.DownloadStatus.IMPORTING;
                break;
            case 11:
                status = ThemeDataTypes.DownloadStatus.DOWNLOAD_EXIST;
                break;
            case 400:
                status = ThemeDataTypes.DownloadStatus.APPLY_INIT;
                break;
            case 401:
                status = ThemeDataTypes.DownloadStatus.IMPORT_FAILED;
                break;
            default:
                break;
        }
    }

    @Override
    public void register() {
        // Must be called before loadDetail, or the query results posted on the bus have no
        // receiver here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void unregister() {
        EventBus.getDefault().unregister(this);
        // Uses the same TAG plus toString string that queryLastDetail receives as its last
        // argument, so only this instance's requests are cancelled.
        ServerRequest.getInstance().cancelRequest(TAG + this.toString());
        DownloadComponent.getInstance(activity).removeListener(downloadListener, fileUrl);
    }

    public void loadDetail() {
        // The loading state is cleared later by a success subscriber, not here.
        view.showLoading();
        if (isOnlineAod()) {
            queryOnlineDetail();
        } else {
            queryLocalDetail();
        }
    }

    public void onActionClick() {
        // Passes false so the mobile-data confirmation can still appear for a first download.
        if (ThemeDataTypes.DownloadStatus.DOWNLOAD_INIT == status) {
            requestDownload(false);
        } else if (ThemeDataTypes.DownloadStatus.LOCAL_FILE_INVALID == status){
            handleApplyClick();
        } else if (status == ThemeDataTypes.DownloadStatus.DOWNLOADING) {
            ThemeLog.debug(TAG, "pauseDownload");
            pauseDownload();
        } else if (status == ThemeDataTypes.DownloadStatus.DOWNLOAD_PAUSE ||
                status == ThemeDataTypes.DownloadStatus.DOWNLOAD_EXIST) {
            ThemeLog.debug(TAG, status == ThemeDataTypes.DownloadStatus.DOWNLOAD_PAUSE ?
                    "resumeDownload" : "download exist");
            resumeOrStartDownload();
        } else if (status == ThemeDataTypes.DownloadStatus.IMPORTING) {
            ThemeLog.debug(TAG, "apply importing");
        } else if (status == ThemeDataTypes.DownloadStatus.DOWNLOAD_CONNECTING) {
            ThemeLog.debug(TAG, "download connecting");
        } else if (status == ThemeDataTypes.DownloadStatus.APPLY_INIT) {
            applyAod();
        }
    }

    /**
     * Also used for DOWNLOAD_EXIST. Both paths resume the bean built from aodDetail, and on mobile
     * data without the stored permission they wait for the user to confirm.
     */
    public void resumeOrStartDownload() {
        if (isMobileDataNoticeNeeded()) {
            view.showConfirmDialog(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    DownloadComponent.getInstance(activity.getApplicationContext()).resumeDownloadBean(
                            aodDetail);
                }
            });
        } else {
            DownloadComponent.getInstance(activity.getApplicationContext()).resumeDownloadBean(
                    aodDetail);
        }
    }

    public void pauseDownload() {
        DownloadComponent.getInstance(activity.getApplicationContext()).pauseDownloadBean(
                aodDetail);
    }

    /**
     * Applies only if the folder, a non-empty aodsource subfolder, description.xml and
     * id_info.extra all exist and the folder is non-empty. Otherwise the item is marked
     * LOCAL_FILE_INVALID.
     */
    public void applyAod() {
        BigDataReporter.reportResApplyClick(aodItem.getDataMap());
        if (localAod != null) {
            File folder = new File(localAod.getFilePath());
            File zipFile = new File(localAod.getFilePath() + File.separator + "aodsource");
            File descFile = new File(localAod.getFilePath() + File.separator + "description.xml");
            File idInfo = new File(localAod.getFilePath() + File.separator + "id_info.extra");
            if (folder.exists() && zipFile.exists()
                    && !FileManagerHelper.isEmptyFolder(localAod.getFilePath())
                    && !FileManagerHelper.isEmptyFolder(localAod.getFilePath() + File.separator + "aodsource")
                    && descFile.exists() && idInfo.exists()) {
                String aodSourceMD5 = localAod.getSourceMD5();
                AodPackageParser aodPackageParser = new AodPackageParser();
                String buildNewAodSourceMD5 = aodPackageParser.buildSourceMd5(localAod.getFilePath());
                ThemeLog.debug(TAG, "aodSourceMD5: " + aodSourceMD5);
                ThemeLog.debug(TAG, "currentAodSourceMD5: " + buildNewAodSourceMD5);
                // An empty stored MD5 skips the integrity check. Otherwise the MD5 rebuilt from
                // the folder must match the stored one exactly.
                if (TextUtils.isEmpty(aodSourceMD5) || TextUtils.equals(aodSourceMD5, buildNewAodSourceMD5)) {
                    // A time setting of 1 asks the user to pick a show time before applying. Any
                    // other value applies at once.
                    if (localAod.getAodTimeSetting() == 1) {
                        view.showSingleChoiceDialog(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The chosen row index selects the entry in
                                // SystemUtil.binaryFlags, so the dialog rows must match that
                                // array's order.
                                SystemUtil.setAodShowTime(activity, SystemUtil.binaryFlags[which]);
                                applyTheme();
                            }
                        });
                    } else {
                        applyTheme();
                    }
                } else {
                    ThemeLog.infoAlways(TAG, "applyAod failed 2 errorCode: " + FailureCodes.ApplyFailureCode.FILE_INVALID);
                    handleInvalidFile();
                }
            } else {
                ThemeLog.infoAlways(TAG, "applyAod failed 1 errorCode: " + FailureCodes.ApplyFailureCode.FILE_INVALID);
                handleInvalidFile();
            }
        } else {
            ThemeLog.infoAlways(TAG, "applyAod failed, LocalAod is null");
            // Reached when apply is clicked before the local query has filled localAod.
            BigDataReporter.reportResApplyFailed(aodItem.getDataMap(), FailureCodes.ApplyFailureCode.LOCAL_THEME_IS_NULL);
            ToastUtils.showToast(R.string.apply_theme_fail);
        }
    }

    public List<String> listLocalPreviewImages(LocalAod localAod) {
        List<String> res = new ArrayList<>();
        File folder = new File(localAod.getFilePath() + File.separator + "preview");
        if (!folder.exists()) {
            ThemeLog.infoAlways(TAG, "local aod images folder: " +
                    localAod.getFilePath() + File.separator +
                    "preview" + " not exists");
            return res;
        }
        File[] files = folder.listFiles();
        // File.listFiles returns null when the path is not a directory or cannot be read, so this
        // case also yields an empty list.
        if (files == null) {
            ThemeLog.infoAlways(TAG, "local aod images folder: " +
                    localAod.getFilePath() + File.separator +
                    "preview" + " empty");
            return res;
        }
        for (File file : files) {
            String filePath = file.getAbsolutePath();
            if (filePath.contains("preview_thumbnail")) {
                continue;
            }
            if (!(filePath.endsWith(".png") || filePath.endsWith(".jpg") || filePath.endsWith(".jpeg"))) {
                continue;
            }
            ThemeLog.debug(TAG, "file path = " + filePath);
            res.add("file://" + filePath);
        }
        return res;
    }

    /**
     * Returns one normal-size URL per screenshot, in list order, or an empty list when the version
     * or its screenshot list is null.
     */
    public List<String> listScreenShotUrls(AodBean aodBean) {
        List<String> urls = new ArrayList<>();
        if (aodBean.getAodVersion() == null || aodBean.getAodVersion().getScreenShotList() == null) {
            return urls;
        }

        List<ImageInfo> screenShotList = aodBean.getAodVersion().getScreenShotList();
        for (ImageInfo imageInfo : screenShotList) {
            urls.add(imageInfo.getNormalImageUrl());
        }
        return urls;
    }

    /**
     * Wraps the single localAod in a list for DeleteManager, which reports the outcome through the
     * listener.
     */
    private void deleteAod(DeleteManager.DeleteListener listener) {
        List<Object> objects = new ArrayList<>();
        objects.add(localAod);
        DeleteManager.getInstance(activity).deleteAodList(objects, listener);
    }

    /**
     * Online items start at DOWNLOAD_INIT and installed items start at APPLY_INIT. Later
     * download-status or local-query results can overwrite this.
     */
    private void initDetailStatus() {
        if (aodItem.getDetailType() == ThemeDataTypes.ThemeSource.ONLINE) {
            status = ThemeDataTypes.DownloadStatus.DOWNLOAD_INIT;
        } else {
            status = ThemeDataTypes.DownloadStatus.APPLY_INIT;
        }
        view.updateStatus(status);
    }

    /**
     * Looks up a stored download by URL first. If none is found, it falls back to a lookup by
     * theme id with the argument 4. A null from both leaves the status unchanged.
     */
    private void queryDownloadStatus(String url, final int themeId) {
        ThemeLog.debug(TAG, "queryDownloadStatus");
        DownloadDbManager.getInstance(activity).getDownloadBeanByUrl(url, new DownloadDbManager.DownloadBeanCallback() {
            @Override
            public void onResult(DownloadBean downloadBean) {
                if (downloadBean == null) {
                    DownloadDbManager.getInstance(activity).getDownloadBeanByThemeId(themeId, 4, new DownloadDbManager.DownloadBeanCallback() {
                        @Override
                        public void onResult(DownloadBean bean) {
                            initStatusByDownloadBean(bean);
                        }
                    });
                } else {
                    initStatusByDownloadBean(downloadBean);
                }
            }
        });
    }

    private void initStatusByDownloadBean(DownloadBean bean) {
        if (bean != null) {
            int status1 = bean.getStatus();
            // fileUrl is taken from the bean before status is mapped, so later status events for
            // this bean's URL pass the filter in onEventBusDownloadStatus.
            fileUrl = bean.getFileUrl();
            DownloadProgress progress = new DownloadProgress((long) bean.getFileSize(),
                    (long) bean.getDownloadedSize(), 0.0F, bean.getFileUrl());
            view.updateProgress(progress);
            ThemeLog.debug(TAG, "initStatusByDownloadBean " + bean.toString());
            statusFromCode(status1);
            view.updateStatus(status);
        } else {
            ThemeLog.debug(TAG, "initStatusByDownloadBean no downloading bean");
        }
    }

    private void queryLocalDetail() {
        ThemeLog.debug(TAG, "queryLocalAodDetail aodId = " + aodItem.getAodId());
        // The tag combines the query name with this instance's toString, so requests from
        // different presenter instances carry distinct strings.
        LocalAodCollection.loadLocalAod(aodItem.getAodId(), "queryLocalAodDetail" + toString());
    }

    private void queryOnlineDetail() {
        ThemeLog.debug(TAG, "queryOnlineAodDetail");
        // An online item still queries the local copy as well, so an installed version can switch
        // the button to APPLY_INIT.
        AodDetailParser.queryLastDetail(aodItem.getAodId(), "queryOnlineAodDetail" + toString(), TAG + toString());
        queryLocalDetail();
    }

    /**
     * For an installed item there is no aodDetail yet. This fetches the latest detail under the
     * download-URL tag, and onGetDownloadUrlSuccess then performs the re-download. Ids of 0 or
     * below are only logged.
     */
    private void requestDownloadUrl() {
        if (localAod != null) {
            ThemeLog.debug(TAG, "to getDownloadUrlWhenDownloadAgain: aod = " + localAod.getAodId());
            if (localAod.getAodId() > 0) {
                // Every failure path and both doDownloadAgain callbacks reset the second argument
                // to View.GONE, which closes what this call opens.
                view.setViewVisibility(View.VISIBLE, View.VISIBLE);
                AodDetailParser.queryLastDetail(aodItem.getAodId(), EVENT_BUS_GET_DOWNLOAD_URL + toString(), TAG + toString());
            } else {
                ThemeLog.infoAlways(TAG, "Can't get download url, because the aod id = " + localAod.getAodId());
            }
        }
    }

    /**
     * Re-download entry for a copy that failed validation. Online items already hold aodDetail and
     * can delete and download directly. Installed items must fetch a download URL first.
     */
    private void handleApplyClick() {
        if (!NetworkUtils.isNetworkConnected(activity)) {
            view.showNoNetwork();
        } else if (isMobileDataNoticeNeeded()) {
            view.showConfirmDialog(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (isOnlineAod()) {
                        doDownloadAgain();
                    } else {
                        requestDownloadUrl();
                    }
                }
            });
        } else {
            if (isOnlineAod()) {
                doDownloadAgain();
            } else {
                requestDownloadUrl();
            }
        }
    }

    /**
     * Deletes the current copy first and downloads only after the delete completes. If nothing was
     * deleted, it stops without downloading.
     */
    private void doDownloadAgain() {
        deleteAod(new DeleteManager.DeleteListener() {
            @Override
            public void onProgress(int count, int total) {}

            @Override
            public void onComplete() {
                view.setViewVisibility(View.VISIBLE, View.GONE);
                ThemeLog.infoAlways(TAG, "doDownloadAgain onDeleteSuccess, download again");
                BigDataReporter.reportResDownloadClick(aodItem.getDataMap());
                // Passes true because the mobile-data confirmation, when needed, was already shown
                // in handleApplyClick.
                requestDownload(true);
                // For online items the bus post reaches every registered presenter, including this
                // one, and onDownloadAgainFinish closes their screens. For installed items the
                // activity is finished directly.
                if (isOnlineAod()) {
                    ThemeLog.debug(TAG, "EventBus post");
                    EventBus.getDefault().post(true, EVENT_BUS_DOWNLOAD_AGAIN_PREPARE_FINISH);
                } else {
                    activity.finish();
                }

            }

            @Override
            public void onEmpty() {
                view.setViewVisibility(View.VISIBLE, View.GONE);
                ThemeLog.infoAlways(TAG, "doDownloadAgain onDeleteError, can't download again");
            }
        });
    }

    /**
     * The click is reported before the network check, so clicks made without a network are counted
     * and then also reported as failures.
     */
    public void requestDownload(boolean isConfirm) {
        BigDataReporter.reportResDownloadClick(aodItem.getDataMap());
        if (!NetworkUtils.isNetworkConnected(activity)) {
            BigDataReporter.reportResDownloadFailed(aodItem.getDataMap(), FailureCodes.DownloadFailureCode.NO_NETWORK);
            view.showNoNetwork();
        } else {
            if (!isConfirm && isMobileDataNoticeNeeded()) {
                view.showConfirmDialog(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        startDownloadTask();
                    }
                });
            } else {
                startDownloadTask();
            }
        }
    }

    private void startDownloadTask() {
        DownloadBean bean = DownloadUtil.createDownloadBean(aodDetail);
        // The hue is set only when DownloadUtil returned a bean.
        if (bean != null) {
            bean.setHue(progress);
        }
        DownloadComponent.getInstance(activity.getApplicationContext()).addDownload(bean);
    }

    private void handleInvalidFile() {
        BigDataReporter.reportResApplyFailed(aodItem.getDataMap(), FailureCodes.ApplyFailureCode.FILE_INVALID);
        ToastUtils.showToast(R.string.apply_failed_can_not_find_aod);
        // After this, the next action click goes to handleApplyClick and re-downloads instead of
        // applying.
        status = ThemeDataTypes.DownloadStatus.LOCAL_FILE_INVALID;
        view.updateStatus(status);
    }

    private void applyTheme() {
        ThemeLog.debug(TAG, "getAodTimeShow = " + SystemUtil.getAodShowTime(activity));
        // Stores the path and MD5, then reads the folder path back. The apply counts as successful
        // only if the read-back path equals this copy's path.
        SystemUtil.setAodOnlinePath(activity, localAod.getFilePath());
        SystemUtil.setAodSourceMd5(activity, localAod.getSourceMD5());
        String filesPath = SystemUtil.getAodFolderPath(activity);
        if (TextUtils.equals(localAod.getFilePath(), filesPath)) {
            BigDataReporter.reportResApplySuccess(aodItem.getDataMap());
            ToastUtils.showToast(R.string.apply_theme_success);
        } else {
            BigDataReporter.reportResApplyFailed(aodItem.getDataMap(), FailureCodes.ApplyFailureCode.APPLY_FAIL);
            ToastUtils.showToast(R.string.apply_theme_fail);
        }
    }

    /**
     * Refuses to delete the copy that is currently applied, which it detects by comparing paths.
     * Otherwise it asks for confirmation, then deletes and refreshes the view or reports the
     * failure.
     */
    public void deleteLocalAod() {
        if (localAod != null) {
            String filesPath = SystemUtil.getAodFolderPath(activity);
            if (TextUtils.equals(filesPath, localAod.getFilePath())) {
                ToastUtils.showToast(R.string.cannot_delete_using_aod);
                return;
            }
            view.showDeleteConfirmDialog(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    deleteAod(new DeleteManager.DeleteListener() {
                        @Override
                        public void onProgress(int current, int total) {}

                        @Override
                        public void onComplete() {
                            view.refreshAfterDelete();
                        }

                        @Override
                        public void onEmpty() {
                            view.showDeleteFailed();
                        }
                    });
                }
            });
        } else {
            ThemeLog.infoAlways(TAG, "LocalAod is null, can't delete");
        }
    }

    public boolean isOnlineAod() {
        return aodItem.getDetailType() == ThemeDataTypes.ThemeSource.ONLINE;
    }

    public boolean isMobileDataNoticeNeeded() {
        // A stored mobile_download_on_off of true suppresses the notice. If the preference is
        // absent, it defaults to false, so the notice shows on any mobile network.
        return !ThemePreferences.getInstance().getBoolean("mobile_download_on_off", false)
                && NetworkUtils.isMobileNetwork(activity);
    }

    /**
     * Builds a minimal bean from the intent data plus the local Chinese title. It returns null
     * when no local copy is loaded.
     */
    public AodBean buildAodDetail() {
        if (localAod != null) {
            AodBean bean = new AodBean();
            bean.setAodId(aodItem.getAodId());
            bean.setAodName(localAod.getTitleCn());
            bean.setResInfoBean(aodItem.getResInfo());
            bean.setResSetInfoBean(aodItem.getResSetInfo());
            bean.setResWhereBean(aodItem.getResWhere());
            return bean;
        }
        return null;
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = false, tag = EVENT_BUS_DOWNLOAD_AGAIN_PREPARE_FINISH)
    public void onDownloadAgainFinish(Boolean event) {
        ThemeLog.debug(TAG, "onDownloadAgainFinish");
        // Also runs in the presenter that posted the event, so an online re-download always closes
        // its own screen.
        activity.finish();
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = EVENT_BUS_GET_DOWNLOAD_URL)
    public void onGetDownloadUrlFailed(ResultCode errorCode) {
        view.setViewVisibility(View.VISIBLE, View.GONE);
        ThemeLog.infoAlways(TAG, "get download url failed, error code = " + errorCode.toString());
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = EVENT_BUS_GET_DOWNLOAD_URL)
    public void onGetDownloadUrlSuccess(AodBean aodBean) {
        ThemeLog.debug(TAG, "onGetDownloadUrlSuccess");
        // Without a version there is no file URL to download, so the flow ends here with only a
        // log.
        if (aodBean.getAodVersion() != null) {
            aodBean.setResInfoBean(aodItem.getResInfo());
            aodBean.setResSetInfoBean(aodItem.getResSetInfo());
            aodBean.setResWhereBean(aodItem.getResWhere());
            this.aodDetail = aodBean;
            fileUrl = aodBean.getAodVersion().getFileUrl();
            doDownloadAgain();
        } else {
            view.setViewVisibility(View.VISIBLE, View.GONE);
            ThemeLog.infoAlways(TAG, "get download url success, but detail bean is null");
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "queryOnlineAodDetail")
    public void onQueryOnlineAodDetailError(ResultCode errorCode) {
        ThemeLog.debug(TAG, "onQueryOnlineAodDetailError errorCode = " + errorCode);
        view.showError(errorCode);
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "queryOnlineAodDetail")
    public void onQueryOnlineAodDetailSuccess(AodBean aodBean) {
        // The resource info from the intent is attached before the bean is stored, so download
        // beans and reports built later carry it.
        ThemeLog.debug(TAG, "onQueryOnlineAodDetailSuccess " + aodBean.toString());
        aodBean.setResInfoBean(aodItem.getResInfo());
        aodBean.setResSetInfoBean(aodItem.getResSetInfo());
        aodBean.setResWhereBean(aodItem.getResWhere());
        this.aodDetail = aodBean;
        if (aodBean.getAodVersion() != null) {
            fileUrl = aodBean.getAodVersion().getFileUrl();
        }
        view.showAodDetail(aodBean);
        view.hideLoading();
        // The detail is still shown without a version, but no download listener or download-status
        // lookup is set up.
        if (aodBean.getAodVersion() == null) {
            ThemeLog.infoAlways(TAG, "onQueryOnlineAodDetailSuccess, but version is null");
            return;
        }
        // The listener is keyed by this URL. unregister removes it using whatever fileUrl holds
        // at that time.
        DownloadComponent.getInstance(activity).addListener(downloadListener, fileUrl);
        // Restores the button and progress from any download already recorded in the database for
        // this item.
        queryDownloadStatus(this.aodDetail.getAodVersion().getFileUrl(), this.aodDetail.getAodId());
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "queryLocalAodDetail")
    public void onQueryLocalAodDetailError(ResultCode errorCode) {
        ThemeLog.infoAlways(TAG, "onQueryLocalAodDetailError errorCode = " + errorCode);
        // For online items a missing local copy is normal, so the error is shown only on the
        // installed-item screen.
        if (!isOnlineAod()) {
            view.showError(errorCode);
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "queryLocalAodDetail")
    public void onQueryLocalAodDetailSuccess(LocalAod localAod) {
        ThemeLog.debug(TAG, "onQueryLocalAodDetailSuccess " + localAod.toString());
        this.localAod = localAod;
        if (!isOnlineAod()) {
            view.showLocalAod(localAod);
            view.hideLoading();
        } else {
            // On the online screen, finding a local copy switches the button to apply.
            status = ThemeDataTypes.DownloadStatus.APPLY_INIT;
            view.updateStatus(status);
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = false, tag = EVENT_BUS_GET_DOWNLOAD_PROGRESS)
    public void onEventBusDownloadProgress(DownloadProgress progress) {
        // The progress update reaches the view only when the value DownloadComponent returns for
        // the URL equals this item's id, and only once aodDetail is loaded.
        int taskId = DownloadComponent.getInstance(activity).getTaskStatus(progress.getUrl());

        if (aodDetail != null && taskId == aodDetail.getAodId()) {
            view.updateProgress(progress);
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = false, tag = EVENT_BUS_GET_DOWNLOAD_STATUS)
    public void onEventBusDownloadStatus(DownloadStatusEvent event) {
        // Events for other downloads are ignored. Until fileUrl is set, no event matches.
        if (event.getUrl().equals(fileUrl)) {
            statusFromCode(event.getStatus());
            view.updateStatus(status);

            // Code 400 maps to APPLY_INIT. The local copy is then reloaded so that localAod exists
            // when the user clicks apply.
            if (400 == event.getStatus()) {
                queryLocalDetail();
            }

        }
    }


    /**
     * Moves DownloadComponent callbacks onto the bus, so handling happens in the subscribers
     * marked for the main thread instead of in whatever thread invokes the callback.
     */
    private class DownloadEventRelay implements DownloadCallback {

        @Override
        public void onProgress(String url, float downloadedSize, float totalSize, long currentTime) {
            // The downloaded size goes first and the total second, with the callback time as the
            // third argument.
            EventBus.getDefault().post(new DownloadProgress((long)downloadedSize,
                    (long)totalSize, currentTime, url), EVENT_BUS_GET_DOWNLOAD_PROGRESS);
        }

        @Override
        public void onError(String url, int errorCode) {
            ThemeLog.debug(TAG, url + " onDownloadStatusChanged:" + errorCode);
            // Every code, including the ones that are not errors, is posted as a status event for
            // statusFromCode to map.
            EventBus.getDefault().post(new DownloadStatusEvent(url, errorCode), EVENT_BUS_GET_DOWNLOAD_STATUS);
        }
    }

}
