/*
 * Drives a single install button. It maps an app's install status and download status to an
 * InstallAction, draws it through the attached view, and on click starts, pauses, resumes or
 * completes the download, or opens the app. onAttach registers the broadcast receiver and the
 * download listener and recomputes the state; onDetach removes both and drops the view, so the two
 * calls must be paired. Download progress, download state changes and package broadcasts all lead
 * to a redraw through setLoading. The constructors differ only in how appData gets bound: from an
 * app bean's version, from a bare version, or from an existing task.
 */
package cn.dradaria.wear.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.IllegalUpdateActivity;
import cn.dradaria.wear.R;
import cn.dradaria.wear.adapter.VersionClickListener;
import cn.dradaria.wear.api.ApiCallback;
import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.data.VersionBean;
import cn.dradaria.wear.model.AccountManager;
import cn.dradaria.wear.model.AppDownloadTask;
import cn.dradaria.wear.model.AppStoreModel;
import cn.dradaria.wear.model.DownloadManager;
import cn.dradaria.wear.model.DownloadStatus;
import cn.dradaria.wear.model.ScoreManager;
import cn.dradaria.wear.model.TaskListener;
import cn.dradaria.wear.model.UpdateItem;
import cn.dradaria.wear.model.UpdateStatus;
import cn.dradaria.wear.model.stats.ScanCounter;
import cn.dradaria.wear.contract.AppListView;
import cn.dradaria.wear.utils.AppException;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.ConnectionType;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.PackageUtils;
import cn.dradaria.wear.utils.tencent.TencentAppTracker;
import cn.dradaria.wear.view.ToastUtils;
import cn.dradaria.wear.viewinterface.InstallPresenterView;

import org.simple.eventbus.EventBus;

/**
 * 在状态改变时, 显示做出响应的操作
 */
public class InstallButtonPresenter extends BasePresenter implements AppListView {

    /**
     * Local broadcast action. The receiver is registered in onAttach and unregistered in
     * onDetach.
     */
    private final IntentFilter installFilter = new IntentFilter("app_install_update");
    /**
     * Passes the broadcast's packageName extra to onPackageChanged.
     */
    private final InstallReceiver installReceiver = new InstallReceiver();
    /**
     * Set by setListHeader and cleared on detach; redraws and tag lookups skip while it is null.
     */
    protected InstallPresenterView view;
    /**
     * Null until a task is bound, and setLoading draws nothing while it is null.
     */
    protected InstallAction buttonState;
    protected AppInfoBean appBean;
    /**
     * Null when no version or task was bound; clicks then return at once.
     */
    protected AppDownloadTask appData;
    InstallEventReporter eventReporter = new InstallEventReporter();
    private VersionClickListener clickListener;
    /**
     * In this class it only blocks the INSTALL_NEWEST branch, through installPackage; other
     * actions still run.
     */
    private boolean clickLocked;
    /**
     * Set through setEmpty. When true, clicks need a verified account and opening the app records
     * a score first.
     */
    private boolean needScore; //是否需要上传积分
    /**
     * Set through setListCount and used only in the score success toast.
     */
    private int score; //总的积分
    /**
     * Gates exposure and click reporting in bindVersion. Only the two-argument constructor changes
     * it, and only after its tracking-id check passes.
     */
    private boolean reportEnabled = true;
    /**
     * Every click rebinds appData from this wrapper.
     */
    private UpdateItem versionWrapper;
    /**
     * Download callbacks, registered with the task in onAttach and removed in onDetach.
     */
    private TaskListener downloadListener = new TaskListener() {

        @Override
        public void onProgress(int progress, long size) {
            // Each progress tick redraws with loading on, without recomputing the state.
            InstallButtonPresenter.this.setLoading(true);
            NeoStoreLog.debugWithTag("InstallButtonPresenter", "onPackageDownloadProgressChange: =%s", progress);
        }

        @Override
        public void onTaskChanged(DownloadStatus state) {
            // Recomputes the state from the task's install state and the new download state before
            // the redraw.
            if (appData != null) {
                buttonState = getDownloadButtonState(appData.getInstallState(), state);
            }
            InstallButtonPresenter.this.setLoading(true);
            NeoStoreLog.debugWithTag("InstallButtonPresenter", "onPackageDownloadStatusChange: =%s", state);
        }
    };

    /**
     * Binds nothing, so appData and buttonState stay null unless a subclass sets them.
     */
    protected InstallButtonPresenter() {
    }

    /**
     * Reporting is enabled by default.
     */
    public InstallButtonPresenter(AppInfoBean bean) {
        this(bean, true);
    }

    public InstallButtonPresenter(AppInfoBean bean, boolean enableReport) {
        // Binding needs a bean whose version has a non-empty tracking id; otherwise appData stays
        // null and the button never draws. getVersion() must not be null once bean is non-null.
        if (bean != null && !TextUtils.isEmpty(bean.getVersion().getTrackingId())) {
            reportEnabled = enableReport;
            appBean = bean;
            bindVersion(bean.getVersion());
        }
    }

    /**
     * appBean stays null here, so there is no apk url override, no beauty entry, and reporting
     * stays on.
     */
    public InstallButtonPresenter(VersionBean ver, VersionClickListener listener) {
        bindVersion(ver);
        clickListener = listener;
    }

    /**
     * task must not be null; the state is computed right away from its loaded install state and
     * current status.
     */
    public InstallButtonPresenter(AppDownloadTask task) {
        appData = task;
        buttonState = getDownloadButtonState(appData.loadInstallState(), appData.getStatus());
    }

    /**
     * Also stores the result in buttonState. Example: STATUS_NEED_UPDATE gives INSTALL_UPDATE, and
     * any status not listed, such as not installed, gives UNINSTALL.
     */
    private InstallAction getButtonState(final UpdateStatus state) {
        switch (state) {
            case STATUS_NEWEST:
                buttonState = InstallAction.INSTALL_NEWEST;
                break;
            case STATUS_NEED_UPDATE:
                buttonState = InstallAction.INSTALL_UPDATE;
                break;
            case STATUS_ILLEGAL_APPLICATION:
                buttonState = InstallAction.INSTALL_UPDATE_ILLEGAL;
                break;
            default:
                buttonState = InstallAction.UNINSTALL;
                break;
        }
        return buttonState;
    }

    /**
     * The download status decides first. The install status only matters for idle with no bytes,
     * success without a local file, and discard; install finish reloads the install status.
     */
    private InstallAction getDownloadButtonState(UpdateStatus installStatus, final DownloadStatus downloadState) {
        switch (downloadState) {
            case STATUS_IDL:
                // An idle task that already has bytes shows as DOWNLOAD_IDL, while an empty one
                // falls back to the install status.
                if (appData.getCurrentSize() > 0L) {
                    return InstallAction.DOWNLOAD_IDL;
                } else {
                    return getButtonState(installStatus);
                }
            case STATUS_WAITING:
                return InstallAction.DOWNLOAD_WAIT;
            case STATUS_CONNECT:
                return InstallAction.DOWNLOAD_CONNECT;
            case STATUS_SUCCESS:
                // Example: success with STATUS_NEWEST gives INSTALL_NEWEST. Otherwise an existing
                // local file gives DOWNLOAD_COMPLETE, and a missing file falls back to the install
                // status.
                return installStatus == UpdateStatus.STATUS_NEWEST ? InstallAction.INSTALL_NEWEST : appData.hasLocalFile() ?
                        InstallAction.DOWNLOAD_COMPLETE : getButtonState(installStatus);
            case STATUS_DOWNLOADING:
                return InstallAction.DOWNLOADING;
            case STATUS_PAUSE:
                return InstallAction.DOWNLOAD_PAUSE;
            case STATUS_IN_INSTALLTION:
                return InstallAction.INSTALLING;
            case STATUS_INSTALL_FINISH:
                // Reloads the install state after installation finishes, instead of using the
                // passed-in one.
                return getButtonState(appData.loadInstallState());
            case STATUS_DISCARD:
                return getButtonState(installStatus);
            case STATUS_APPOINT:
                return InstallAction.DOWNLOAD_APPOINT;
            default:
                return InstallAction.DOWNLOAD_IDL;
        }
    }

    /**
     * Binds a task through the wrapper and applies the bean's apk url when present. It then
     * computes the state and, when reporting, records exposure with an update flag set for any
     * installed state.
     */
    private void bindVersion(VersionBean ver) {
        if (ver != null) {
            versionWrapper = new UpdateItem(ver);
            appData = versionWrapper.bindDownloadInfo();
            // appBean must be set before this call for the url override; the two-argument
            // constructor sets it first.
            if (appBean != null && appBean.getAppBean() != null) {
                appData.setDownloadUrl(appBean.getAppBean().getApkUrl());
            }
            buttonState = getDownloadButtonState(appData.loadInstallState(), appData.getStatus());
            if (reportEnabled) {
                boolean isUpdate = appData.getInstallState() != UpdateStatus.STATUS_NO_INSTALLED;
                TencentAppTracker.collectExposure(ver.getTrackingId(), appData.getExternal(), isUpdate);
                eventReporter.reportInstallClick(versionWrapper, appData);
            }
        }
    }

    /**
     * Only broadcasts for this task's package trigger a recompute and a redraw with loading off. A
     * null packageName fails the equals check.
     */
    private void onPackageChanged(String packageName) {
        if (appData != null && appData.getPackageName().equals(packageName)) {
            buttonState = getDownloadButtonState(appData.loadInstallState(), appData.getStatus());
            setLoading(false);
        }
    }

    /**
     * 上传积分
     */
    private void reportUserScore2(String path) {
        NeoStoreLog.debugWithTag("InstallButtonPresenter", "reportUserScore(" + path + ")");
        ScoreManager.INSTANCE.recordUserScore(2, String.valueOf(appBean.getAppId()), new ApiCallback() {
            @Override
            public void onError(AppException e, String msg) {
                ToastUtils.showToast(R.string.get_score_failed, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(Object obj, String msg) {
                ScanCounter data = (ScanCounter) obj;
                // The event and the success toast follow only when the returned count is zero; the
                // toast text uses the score from setListCount.
                if (data.getCount() == 0) {
                    EventBus.getDefault().post(data, "recordUserScoreOpen");
                    ToastUtils.showToastText(String.format(AppContext.getResources().getString(R.string.get_score_succeed), score),
                            Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * These interface methods act as setters: count becomes score, the adapter becomes the click
     * listener, app info becomes appBean, the header becomes the view, and empty becomes
     * needScore.
     */
    @Override
    public void setListCount(int count) {
        score = count;
    }

    @Override
    public void setListAdapter(VersionClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void showAppInfo(AppInfoBean info) {
        appBean = info;
    }

    @Override
    public void setListHeader(InstallPresenterView v) {
        view = v;
    }

    /**
     * Launches the installed app with the task's activity bundle, recording a score first when
     * needScore is set. Subclasses override it to change what INSTALL_NEWEST does.
     */
    protected void installPackage(String packageName) {
        if (clickLocked) {
            return;
        }
        if (needScore) {
            reportUserScore2(packageName);
        }
        PackageUtils.launchAppWithReport(packageName, appData.getActivityBundle());
    }

    @Override
    public void setLoading(boolean isLoading) {
        // Nothing draws until both a view and a state exist.
        if (view != null && buttonState != null) {
            boolean hasBeauty = appBean == null ? false : appBean.hasBeauty();
            view.showInstallPresenter(this, buttonState, appData, hasBeauty, isLoading);
        }
    }

    /**
     * With no network it shows a long toast and returns false, and callers then skip the download
     * call.
     */
    protected boolean checkNetwork() {
        if (CommonUtils.getNetworkType(AppContext.getApplication()) == ConnectionType.TYPE_NONE) {
            ToastUtils.showToast(R.string.no_net_download, Toast.LENGTH_LONG);
            return false;
        }
        return true;
    }

    @Override
    public InstallPresenterView getListHeader() {
        return view;
    }

    @Override
    public void setEmpty(boolean empty) {
        needScore = empty;
    }

    public void setClickLocked(boolean lock) {
        clickLocked = lock;
    }

    @Override
    public void onDetach() {
        // Undoes onAttach; view is cleared last, so redraws that come after detach are skipped.
        LocalBroadcastManager.getInstance(AppContext.getApplication()).unregisterReceiver(installReceiver);
        if (appData != null) {
            DownloadManager.getInstance().revokeTaskAction(appData, downloadListener);
        }
        view = null;
    }

    @Override
    public void onAttach() {
        LocalBroadcastManager.getInstance(AppContext.getApplication()).registerReceiver(installReceiver,
                installFilter);
        if (appData != null) {
            // No callbacks arrive while detached, so the state is recomputed on every attach.
            buttonState = getDownloadButtonState(appData.getInstallState(), appData.getStatus());
            DownloadManager.getInstance().applyTaskAction(appData, downloadListener);
        }
    }

    @Override
    public void onClick(final Hook mHook) {
        // Rebinds appData from the wrapper and reapplies the apk url. buttonState is not
        // recomputed here, so the switch below uses the last computed state.
        if (versionWrapper != null) {
            appData = versionWrapper.bindDownloadInfo();
            if (appBean != null && appBean.getAppBean() != null) {
                appData.setDownloadUrl(appBean.getAppBean().getApkUrl());
            }
        }
        if (appData == null) {
            return;
        }
        if (!appData.isValid()) {
            return;
        }

        // With scoring on, an unverified user gets a login prompt carrying the task, and the click
        // stops.
        if (needScore && !AccountManager.getInstance().isVerified()) {
            CommonUtils.showLoginDialogWithBean(AppContext.getInstance().getCurrentActivity(),
                    AppContext.getResources().getString(R.string.login_to_get_score), appData);
            return;
        }
        NeoStoreLog.infoWithTag("InstallButtonPresenter", "installButton click appName = %s appStatus = %s thisObject = %s",
                appData.getAppName(), buttonState, this);
        // The listener sees the action before it runs.
        if (clickListener != null && versionWrapper != null) {
            clickListener.onClick(buttonState, versionWrapper.getVersionBean());
        }
        switch (buttonState) {
            // Both states add and start the task when online. The store-source history record runs
            // even when the network check fails.
            case DOWNLOAD_IDL:
            case UNINSTALL:
                if (checkNetwork()) {
                    DownloadManager.getInstance().addAndStartTask(appData);
                }
                //应用商店来源的统计上报
                if (CommonUtils.isFromStoreSource(appBean)) {
                    AppStoreModel.getInstance().getHistoryRecordManager().onAppInstalled(appBean);
                }
                break;
            case INSTALL_UPDATE:
                if (checkNetwork()) {
                    DownloadManager.getInstance().addAndStartTask(appData);
                }
                break;
            case DOWNLOAD_APPOINT:
                if (checkNetwork()) {
                    DownloadManager.getInstance().restartTask(appData);
                }
                break;
            case DOWNLOAD_PAUSE:
                if (checkNetwork()) {
                    DownloadManager.getInstance().retryTask(appData);
                }
                break;
            case DOWNLOAD_COMPLETE:
                //校验是否是非法应用
                if (appData.getInstallState() == UpdateStatus.STATUS_ILLEGAL_APPLICATION) {
                    IllegalUpdateActivity.start(AppContext.getApplication(), appData.getAppId(),
                            appData.getVersionCode(), appData.getPackageName(), appData.getSource());
                    break;
                }
                DownloadManager.getInstance().startTaskIfReady(appData);
                break;
            case DOWNLOADING:
                DownloadManager.getInstance().restoreAndPauseTask(appData);
                break;
            case INSTALL_NEWEST:
                installPackage(appData.getPackageName());
                break;
            case INSTALL_UPDATE_ILLEGAL:
                if (checkNetwork()) {
                    IllegalUpdateActivity.start(AppContext.getApplication(), appData.getAppId(),
                            appData.getVersionCode(), appData.getPackageName(), appData.getSource());
                }
                break;
            default:
                break;
        }
        Object tag = null;
        // The view must be a View for this cast; its tag goes into the action report.
        if (view != null) {
            tag = ((View) view).getTag();
        }
        // The action report runs for every click that passed the checks above, whatever the
        // action, and reportEnabled does not gate it.
        eventReporter.reportInstallAction(appData, versionWrapper, mHook, buttonState, tag);
    }

    /**
     * Registered only while attached, so package changes that happen during detach are caught by
     * the recompute in onAttach.
     */
    private class InstallReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String packageName = intent.getStringExtra("packageName");
                onPackageChanged(packageName);
            }
        }
    }
}
