/*
 * Drives a theme detail screen: it loads a theme's server detail, its imported local copy and its
 * stored payment record, then decides what the screen shows and what each button does (download,
 * pause, resume, apply, trial, buy, update, download again). register starts the startup queries,
 * and three of them (two for non-online themes) report to a MultiTaskHandler. Once all have
 * reported, fillStateFromLocalTheme and loadAuthState merge the results into state, and a server
 * auth check may run before the view is drawn. Clicks enter through onButtonClick and
 * toggleFavorite and fan out into download, payment and apply chains; their server, file-check and
 * download replies arrive at the @Subscriber methods, which carry each chain on. state,
 * themeStatus, localTheme, authDbInfo, themeDetailResponse and downloadUrl are shared by all these
 * steps and fill in as replies arrive, and login interruptions are resumed from onLoginSuccess
 * through loginFrom.
 */
package cn.dradaria.thememanager.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import cn.dradaria.componentsdk.callback.Callback;
import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.download.DownloadComponent;
import cn.dradaria.thememanager.download.DownloadUtil;
import cn.dradaria.thememanager.download.model.DownloadBean;
import cn.dradaria.thememanager.download.model.DownloadDbManager;
import cn.dradaria.thememanager.download.model.DownloadProgress;
import cn.dradaria.thememanager.download.model.DownloadStatusEvent;
import cn.dradaria.thememanager.delete.DeleteManager;
import cn.dradaria.thememanager.model.business.CampaignReportBusiness;
import cn.dradaria.thememanager.model.business.LocalDatabaseManager;
import cn.dradaria.thememanager.model.business.ReportManager;
import cn.dradaria.thememanager.model.business.ResultCallback;
import cn.dradaria.thememanager.model.business.account.AccountManager;
import cn.dradaria.thememanager.model.business.localfile.FileManagerHelper;
import cn.dradaria.thememanager.model.business.localfile.LocalFileManager;
import cn.dradaria.thememanager.model.business.payment.AuthDbManager;
import cn.dradaria.thememanager.model.business.payment.PaymentManager;
import cn.dradaria.thememanager.model.business.payment.TrialManager;
import cn.dradaria.thememanager.model.business.request.ServerRequest;
import cn.dradaria.thememanager.model.data.AuthDbInfo;
import cn.dradaria.thememanager.model.data.AuthInfoBean;
import cn.dradaria.thememanager.model.data.AuthInfoCollection;
import cn.dradaria.thememanager.model.data.CouponCollection;
import cn.dradaria.thememanager.model.data.FavoriteCollection;
import cn.dradaria.thememanager.model.data.LocalTheme;
import cn.dradaria.thememanager.model.data.LocalThemeCollection;
import cn.dradaria.thememanager.model.data.MixThemeBean;
import cn.dradaria.thememanager.model.data.OrderData;
import cn.dradaria.thememanager.model.data.PayOrderModel;
import cn.dradaria.thememanager.model.data.ResourceEntry;
import cn.dradaria.thememanager.model.data.StateKeys;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.DownloadStatus;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.ThemeSource;
import cn.dradaria.thememanager.model.data.ThemeBean;
import cn.dradaria.thememanager.model.data.ThemeDetailIntentData;
import cn.dradaria.thememanager.model.data.ThemeDetailStatusBean;
import cn.dradaria.thememanager.model.data.ThemeVersion;
import cn.dradaria.thememanager.model.data.UpdateInfo;
import cn.dradaria.thememanager.model.data.UpdateInfoCollection;
import cn.dradaria.thememanager.model.data.WebThemeModel;
import cn.dradaria.thememanager.ui.activity.TrialEndActivity;
import cn.dradaria.thememanager.ui.view.ThemeDetailButton;
import cn.dradaria.thememanager.ui.viewinterface.ResourceDetailView;
import cn.dradaria.thememanager.util.BigDataReporter;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.DialogUtil;
import cn.dradaria.thememanager.util.DownloadStatusNames;
import cn.dradaria.thememanager.util.FailureCodes.ApplyFailureCode;
import cn.dradaria.thememanager.util.FailureCodes.BuyFailureCode;
import cn.dradaria.thememanager.util.FailureCodes.DownloadFailureCode;
import cn.dradaria.thememanager.util.FileHelper;
import cn.dradaria.thememanager.util.MultiTaskHandler;
import cn.dradaria.thememanager.util.NetworkUtils;
import cn.dradaria.thememanager.util.RepeatClickGuard;
import cn.dradaria.thememanager.util.StatisticsHelper;
import cn.dradaria.thememanager.util.SystemUtil;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.ThemePreferences;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.wear.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * Presenter for the theme detail screen. It serves online themes and local themes, and themeType
 * decides which requests run. Server and file replies come back as EventBus posts whose tags end
 * in this.toString(). All requests share the cancel tag TAG + this.toString(), which unregister
 * cancels.
 */
public class ThemeDetailPresenter implements StatePresenter {
    /**
     * Because TAG is joined with this.toString() for the cancel tag, two open detail screens get
     * different cancel tags, and unregistering one leaves the other's requests running.
     */
    private static final String TAG = "PayThemeDetailPresenter";

    private ResourceDetailView view;
    /**
     * Application context from the constructor, used for network checks, the download component,
     * resources and statistics; dialogs, login screens, activity results and finish() go through
     * activity instead.
     */
    private Context context;
    private Activity activity;
    /**
     * One object handed to the view on every refresh: enabled, locked, auth result (resSource),
     * paid flag (cached), trial flags and the two prices. Handlers change it in place and then
     * pass it to view.refreshState or showDetail.
     */
    private ThemeDetailStatusBean state;
    /**
     * Current button status. initState seeds it from themeType, updateStatus maps raw download
     * codes into it, fillStateFromLocalTheme forces APPLY_INIT when an imported copy exists, and
     * handleSingleButtonClick branches on it.
     */
    private ThemeDataTypes.DownloadStatus themeStatus;
    /**
     * ONLINE selects the server-detail path (three startup tasks, download-record lookup, coupon
     * query, favorites); any other value takes the local path.
     */
    private ThemeDataTypes.ThemeSource themeType;
    private DetailDownloadCallback downloadCallback;
    /**
     * Built lazily by getDownloadBean for non-online pause and resume; once built it keeps the
     * downloadUrl it was created with.
     */
    private DownloadBean downloadBean;
    /**
     * Set from outside through setPrepared; while it is true applyTheme starts no new apply and
     * reports IS_APPLYING.
     */
    private boolean isPrepared;
    /**
     * When true, onCheckPayFileVaild applies without the generation check, and
     * onEventBusDownloadStatus clears it once the download reaches APPLY_INIT, after stamping the
     * current generation onto localTheme.
     */
    private boolean updateDownloadMode;
    /**
     * Server detail, set only by GET_THEME_DETAIL or GET_DOWNLOAD_URL replies that carry a
     * version. It is null until then, and downloadOrUpdate, pauseDownload and resumeDownload read
     * it for online themes, so those must not run before the detail has arrived.
     */
    private WebThemeModel themeDetailResponse;
    /**
     * Used only by handleTrialClick, which returns early when isRepeatClick reports a repeat.
     */
    private RepeatClickGuard clickGuard;
    /**
     * Whether the user tried the theme before buying. A trial click or goToPay's lookups set it;
     * downloadOrUpdate copies it into the download bean's selected flag, and reportPaySuccess uses
     * it to pick the try-buy or no-try-buy report.
     */
    private boolean isTrialed;
    /**
     * MD5 of the theme file, taken from the imported copy, the download record or the server
     * version, and written into authDbInfo by syncAuthInfo.
     */
    private String fileMD5;
    /**
     * Records which action started a login: "0" buy, "1" apply, "2" trial, "3" trial apply, "4"
     * favorite. onLoginSuccess resumes the first four; "4" is set by toggleFavorite but has no
     * branch there.
     */
    private String loginFrom;
    /**
     * Server theme id, -1 until bindArgs overwrites it. Requests that need it check themeId > 0
     * first, and it is the key for matching imported themes, download records and progress events.
     */
    private int themeId;
    /**
     * Imported copy of this theme, found by requestImportedThemes. While it is null,
     * refreshDetailView shows non-online themes as off-shelf and applyTheme refuses.
     */
    private LocalTheme localTheme;
    /**
     * Id of the theme version, as distinct from themeId; authOnline sends it to the server and
     * syncAuthInfo stores it.
     */
    private int themeItemId;
    private ThemeDetailIntentData params;
    /**
     * Payment and auth record: loaded from the local database at startup or created by
     * syncAuthInfo, and saved by updateAuthInfo. applyTheme needs it for the file MD5 check, and
     * queryMixThemeModules and onCheckPayFileVaild take the key and iv from it.
     */
    private AuthDbInfo authDbInfo;
    private String themeName;
    /**
     * URL of the theme file. It keys the download listener and filters GET_DOWNLOAD_STATUS events,
     * so it must be set before registerDownloadListener runs and before any status event for this
     * theme is expected.
     */
    private String downloadUrl;
    /**
     * The value 2 enables the one-time trial action in handleTrialAction and the trial-end screen
     * in handlePayFailure; resetTrialState puts it back to 0.
     */
    private int srcType;
    /**
     * With srcType 2, the value 1 starts the trial and 2 opens payment when not yet paid.
     * handleTrialAction clears it to 0 whenever the trial branch does not run.
     */
    private int trialAction;
    private int rankListType;
    /**
     * A value in 1..50 makes a download click send a rank event instead of the detail, res-action
     * and search events.
     */
    private int position;
    /**
     * uploadSearchEvent sends events only when this is 2.
     */
    private int fromType;
    private String searchKeyWord;
    /**
     * Created by initHandler with a task count that depends on themeType, which is why initHandler
     * runs after bindArgs.
     */
    private MultiTaskHandler handler;
    private float hue;

    /**
     * bindArgs must run before initState and initHandler, because both read themeType from it; the
     * defaults assigned first are overwritten there. No request is sent here: register starts
     * them.
     */
    public ThemeDetailPresenter(ResourceDetailView pView, Activity pActivity, ThemeDetailIntentData data) {
        themeId = -1;
        srcType = 0;
        handler = null;
        downloadUrl = null;
        trialAction = 0;
        rankListType = 0;
        position = 0;
        state = new ThemeDetailStatusBean();
        view = pView;
        activity = pActivity;
        downloadCallback = new DetailDownloadCallback();
        context = pActivity.getApplicationContext();
        isPrepared = false;
        bindArgs(data);
        initState();
        initHandler();
        clickGuard = new RepeatClickGuard();
    }

    /**
     * 进行初始化.
     */
    private void initHandler() {
        // Online themes wait for three reports (server detail, imported-theme query, auth-record
        // query); other themes skip the server detail in loadOnlineThemeData, so they wait for
        // two. This count must match the number of notifyTaskFinished calls made at startup.
        int taskCount = ThemeSource.ONLINE == themeType ? 3 : 2;
        handler = new MultiTaskHandler(taskCount) {
            @Override
            public void onAllTasksFinished() {
                //通知View
                fillStateFromLocalTheme();
                // Runs after fillStateFromLocalTheme so the prices, item id and MD5 set there are
                // in place when the auth flow and the detail view use them.
                loadAuthState();
            }
        };
    }

    /**
     * Online themes render from the server detail, so themeDetailResponse must be set first; on
     * the startup path it is one of the awaited reports. Other themes render from the imported
     * copy, and a missing copy is shown as off-shelf.
     */
    private void refreshDetailView() {
        if (ThemeSource.ONLINE == themeType) {
            view.showDetail(state, themeDetailResponse.getThemeVersion());
        } else {
            if (null == localTheme) {
                view.showOffShelf();
                return;
            }
            view.showDetail(state, localTheme);
        }
    }

    /**
     * Keeps the first stored record for themeId and its trial flag. It reports to the startup
     * handler on success and on error, so a failed read still lets the screen load; a result that
     * isn't an AuthDbManager, or an empty list, leaves authDbInfo null.
     */
    private void queryAuthInfo() {
        ThemeLog.debug(TAG, "getAuthDbInfo");
        LocalDatabaseManager.getInstance().queryPaymentInfo(themeId, 1,
                new ResultCallback() {

                    @Override
                    public void onSuccess(Object resultObj) {
                        if (resultObj instanceof AuthDbManager) {
                            AuthDbManager authDbManager = (AuthDbManager) resultObj;
                            List<AuthDbInfo> authDbInfos = authDbManager.getAuthInfos();
                            if (authDbInfos != null && !authDbInfos.isEmpty()) {
                                authDbInfo = authDbInfos.get(0);
                                ThemeLog.debug(TAG, "getAuthDbInfo mAuthDbInfo " + authDbInfo.toString());
                                //处理免费试用的逻辑
                                boolean couldTrial = (1 == authDbInfo.getIsCouldTrial());
                                state.setCouldTrial(couldTrial);
                            }
                        }
                        notifyTaskFinished();
                    }

                    @Override
                    public void onError(ResultCode errorCode, String message) {
                        notifyTaskFinished();
                    }
                });
    }

    /**
     * Copies the stored auth result into state and marks the theme paid when the stored payResult
     * is 1; with no stored record, state keeps its defaults. The server check started in
     * dispatchAuthFlow may overwrite both afterwards.
     */
    private void loadAuthState() {
        if (authDbInfo != null) {
            //准备授权结果
            state.setResSource(authDbInfo.getAuthResult());
            if (1 == authDbInfo.getPayResult()) {
                state.setCached(true);
            }
        }
        dispatchAuthFlow();
    }

    /**
     * Logged-in users on online themes get a fresh server auth check, whose reply handlers draw
     * the view; everyone else sees the detail at once. handleTrialAction runs right after either
     * branch and does not wait for that server reply.
     */
    private void dispatchAuthFlow() {
        if (AccountManager.getInstance().isUserFlagSet()
                && isOnlineTheme()) {
            checkFirstInAuth();
        } else {
            refreshDetailView();
        }

        handleTrialAction();
    }

    /**
     * Offline, an online theme shows the no-network state and saves the current ids and MD5 into
     * authDbInfo with no server data; the detail view is not drawn on that path. Online, the reply
     * arrives at onAuthFirstIn or onAuthFirstInError.
     */
    private void checkFirstInAuth() {
        ThemeLog.debug(TAG, "authOnLineFirstIn");
        if (!NetworkUtils.isNetworkConnected(context)) {
            if (ThemeSource.ONLINE != themeType) {
                //只有在线主题才会进行鉴权,不是在线主题的不往下进行
                refreshDetailView();
                return;
            }

            view.showNoNetwork();
            syncAuthInfo(null);
            return;
        }

        String firstEventTag = "event_tag_auth_first_in" + this.toString();
        authOnline(themeItemId, firstEventTag);
    }

    /**
     * When an update is pending for themeId, points downloadUrl at the update file and listens for
     * its progress. localTheme must be set when an update is pending, since its id is used for the
     * lookup.
     */
    private void loadLocalUpdateUrl() {
        if (UpdateInfoCollection.getInstance().hasThemeUpdate(themeId)) {
            UpdateInfo updateInfo = UpdateInfoCollection.getInstance().getThemeUpdate(localTheme.getThemeId());
            if (updateInfo == null) {
                return;
            }

            downloadUrl = updateInfo.getFileUrl();
            registerDownloadListener();
        }
    }

    /**
     * Merges the two sources. An imported copy sets enabled, the item id and MD5, its stored
     * prices and APPLY_INIT; the server detail supplies the name, trial flag and time, fresh
     * prices, and the item id and MD5 only when no copy exists. When both exist and the server pay
     * price isn't empty, the server prices win, because updateLocalThemePrice runs last and also
     * saves them to the local record.
     */
    private void fillStateFromLocalTheme() {
        if (null != localTheme) { // 本地主题
            state.setEnabled(true);
            themeItemId = localTheme.getThemeItemId();
            fileMD5 = localTheme.getFileMD5();
            // desc holds the pay price and thumbUrl the sale price, the same split
            // updateLocalThemePrice uses.
            state.setDesc(localTheme.getPrice());
            state.setThumbUrl(localTheme.getSalePrice());

            themeStatus = ThemeDataTypes.DownloadStatus.APPLY_INIT;
        }

        if (null != themeDetailResponse) { //网络主题

            ThemeBean themeDetailInfo = themeDetailResponse.getThemeVersion();
            if ((null == localTheme) && (null != themeDetailInfo.getVersion())) {
                fileMD5 = themeDetailInfo.getVersion().getFileMD5();
                themeItemId = themeDetailInfo.getVersion().getID();
            }

            themeName = themeDetailInfo.getThemeName();
            state.setCouldTrial(1 == themeDetailInfo.getIsCouldTrial());
            state.setTrialTime(themeDetailInfo.getTrialTime());
            updateLocalThemePrice(CommonUtil.formatPriceString(themeDetailInfo.getSalePrice()), CommonUtil.formatPriceString(themeDetailInfo.getPayPrice()));
        }
    }

    /**
     * Startup tasks report through here. After unregister the handler is null, so a callback that
     * arrives late is dropped instead of refreshing a view that is gone. Message 10000 is the same
     * one removed in unregister.
     */
    private void notifyTaskFinished() {
        if (null != handler) {
            ThemeLog.debug(TAG, "sendTaskFinishMsg");
            handler.sendEmptyMessage(10000);
        }
    }

    /**
     * Runs the trial action requested by the entry intent once: with srcType 2 and the done flag
     * unset, the flag is set first so a later call falls to the reset branch. Example: srcType 2,
     * trialAction 2 and cached false opens payment with source "1"; with cached true nothing
     * happens. In every other case trialAction is cleared to 0.
     */
    private void handleTrialAction() {
        ThemeLog.debug(TAG, "isDoTrialAction = " + state.isDoTrialAction());
        ThemeLog.debug(TAG, "SRC_TRIAL_END = " + srcType);
        ThemeLog.debug(TAG, "isAlreadyPay = " + state.isCached());
        ThemeLog.debug(TAG, "trialAction = " + trialAction);
        if (2 == srcType
                && !state.isDoTrialAction()) { //只做一次
            //第一次进来，设置下标记
            state.setDoTrialAction(true);
            if (1 == trialAction) {
                TrialManager.startTrialWithCallback(TrialManager.getTrialData(), view.getApplyListener());
            } else if (2 == trialAction
                    && !state.isCached()) {
                goToPay("1");
            }
        } else {
            //不满足条件，恢复初值
            trialAction = 0;
        }
    }

    /**
     * After a purchase, starts the download unless the screen is already enabled. It goes through
     * applyOrDownload, so on mobile data the confirm dialog may appear first.
     */
    private void refreshAfterPay() {
        if (state.isEnabled()) {
            return;
        }

        BigDataReporter.reportResDownloadClick(params.getDataMap());
        applyOrDownload(false, false);
    }

    /**
     * Acts only for the trial entry (srcType 2) with live trial data: opens the trial-end screen
     * for a result, passing the theme id, name and the intent's report beans. Other failures end
     * with the toasts their callers showed.
     */
    private void handlePayFailure() {
        ThemeLog.debug(TAG, "handPayFail mSrcType = " + srcType + "trial = " + TrialManager.getTrialData());
        if ((2 == srcType)
                && (TrialManager.getTrialData() != null)) {
            Intent intent = new Intent();
            intent.setClass(activity, TrialEndActivity.class);
            intent.putExtra("from", "fromThemeDetail");
            ResourceEntry resourceEntry = new ResourceEntry(themeId, 1, themeName);
            if (params != null) {
                resourceEntry.setResInfo(params.getResInfo());
                resourceEntry.setResSetInfo(params.getResSetInfo());
                resourceEntry.setResWhere(params.getResWhere());
            }

            intent.putExtra("trialData", resourceEntry);
            activity.startActivityForResult(intent, 20000);
        }
    }

    /**
     * Non-online path of download again: fetches the latest version so themeDetailResponse and
     * downloadUrl exist before doDownloadAgain starts a download from them. The reply reaches
     * onGetDownloadUrlSuccess or onGetDownloadUrlFailed; without a positive themeId nothing is
     * sent.
     */
    private void requestDownloadUrlAgain() {
        String tokenId = AccountManager.getInstance().getUserName();
        ThemeLog.debug(TAG, "to getDownloadUrlWhenDownloadAgain: themeId = " + themeId);
        if (themeId > 0) {
            WebThemeModel.queryLatestThemeVersion(tokenId, "GET_DOWNLOAD_URL" + this.toString(), themeId, TAG + this.toString());
        } else {
            ThemeLog.infoAlways(TAG, "Can't get download url, because the theme id = " + themeId);
        }

    }

    /**
     * Reached when the encrypted file's MD5 check fails: unlocks and clears showInList before
     * refreshing the view.
     */
    private void onPayFileFailed() {
        ThemeLog.debug(TAG, "checkPayFileFailed auth failed.");
        ToastUtils.showToast(R.string.apply_failed_can_not_find_theme);
        state.setLocked(false);

        state.setShowInList(false);
        view.refreshState(state);
    }

    /**
     * One button whose meaning follows themeStatus: start download, pause, resume, apply or
     * download again; while importing or connecting a click only logs. A download click reports
     * before the network check, so failed attempts are counted too.
     */
    private void handleSingleButtonClick() {
        ThemeLog.debug(TAG, "handleSingleBtnClick themeStatus = " + themeStatus);
        if (ThemeDataTypes.DownloadStatus.DOWNLOAD_INIT == themeStatus) {
            //没下载前
            BigDataReporter.reportResDownloadClick(params.getDataMap());

            if (!NetworkUtils.isNetworkConnected(context)) {
                BigDataReporter.reportResDownloadFailed(params.getDataMap(), DownloadFailureCode.NO_NETWORK);
                view.showNoNetwork();
                return;
            }

            // Example: position 12 sends rank_download with the rank params; position 0 or 51
            // sends the detail state, res-action and search events instead.
            if (position > 0 && position <= 50) {
                uploadRankEvent("rank_download", position, rankListType);
            } else {
                uploadStateEvent("TapThemeDetailDownload", "State_Start");

                reportResAction(1, "0");
                uploadSearchEvent("searchlist_downlaod", "download_click");
            }
            applyOrDownload(false, false);
        } else if (themeStatus == ThemeDataTypes.DownloadStatus.DOWNLOADING) {
            ThemeLog.debug(TAG, "pauseDownload");
            pauseDownload();
        } else if (themeStatus == ThemeDataTypes.DownloadStatus.DOWNLOAD_PAUSE) {
            ThemeLog.debug(TAG, "resumeDownload");
            // On mobile data with the preference off, the mobile-data dialog is shown instead of
            // resuming.
            if (shouldConfirmMobileDownload()) {
                view.showMobileDataDialog(true, false);
            } else {
                resumeDownload();
            }
        } else if (themeStatus == ThemeDataTypes.DownloadStatus.IMPORTING) {
            ThemeLog.debug(TAG, "apply importing");
        } else if (themeStatus == ThemeDataTypes.DownloadStatus.DOWNLOAD_EXIST) {
            //应用下载好的主题
            ThemeLog.debug(TAG, "download exist");
            // isExist only reaches the mobile-data dialog; without the dialog this runs
            // downloadOrUpdate(false), the same as a first download.
            applyOrDownload(true, false);
        } else if (themeStatus == ThemeDataTypes.DownloadStatus.DOWNLOAD_CONNECTING) {
            ThemeLog.debug(TAG, "download connecting");
        } else if (themeStatus == ThemeDataTypes.DownloadStatus.APPLY_INIT) {
            ThemeLog.debug(TAG, "handleSingleBtnClick APPLY_INIT ");
            //直接运行主题
            handleApplyClick(false);
        } else if (themeStatus == ThemeDataTypes.DownloadStatus.LOCAL_FILE_INVALID) {
            downloadAgain();
        }
    }

    /**
     * isTrialed is set before anything else so the download bean and a later purchase are marked
     * as tried. Logged-out users go to login with loginFrom "2", and onLoginSuccess calls this
     * method again.
     */
    private void handleTrialClick() {
        if (clickGuard.isRepeatClick()) {
            ThemeLog.debug(TAG, "防止多次调用download");
            return;
        }
        isTrialed = true;
        HashMap<String, Object> paramsMap = new HashMap<String, Object>(params.getDataMap());
        paramsMap.put("tryClickType", "0");
        BigDataReporter.reportResTryClick(paramsMap);

        BigDataReporter.reportResDownloadClick(params.getDataMap());


        ThemeLog.debug(TAG, "handleLeftBtnClick click trial");
        StatisticsHelper.onEvent(context.getApplicationContext(), "TapThemeDetailTrail");

        if (!AccountManager.getInstance().isUserFlagSet()) { //用户未登录
            BigDataReporter.reportResDownloadFailed(params.getDataMap(), DownloadFailureCode.NOT_LOGIN);
            loginFrom = "2";
            AccountManager.getInstance().login(activity, "0", loginFrom);
        } else {
            applyOrDownload(false, false);
        }
    }

    /**
     * Also the fallback for any right-button label that isn't apply or download again, and the
     * resume point for a buy interrupted by login.
     */
    private void handleBuyClick() {
        StatisticsHelper.onEvent(context.getApplicationContext(), "TapThemeDetailBuy");
        uploadSearchEvent("searchlist_buy", "buy_click");
        goToPay("0");
    }

    /**
     * Reached from onCheckApplyAuth when the server result is none of the known auth states but
     * the theme is marked paid. For a trial apply with no active trial it first notifies the trial
     * status, then shows the in-progress toast and unlocks.
     */
    private void handleAlreadyPaid() {
        if (state.isTrialApply()
                && TrialManager.getTrialData() == null) {
            LocalFileManager.getInstance().notifyTrialStatusWithPayment(14, 1, false, null);
        }
        ToastUtils.showToast(R.string.pay_process);
        state.setLocked(false);
        view.refreshState(state);
    }

    /**
     * Built once from downloadUrl and the intent's report beans; because it is cached, set
     * downloadUrl before the first pause or resume of a non-online theme.
     */
    private DownloadBean getDownloadBean() {
        if (null == downloadBean) {
            downloadBean = new DownloadBean();
            downloadBean.setFileUrl(downloadUrl);
            downloadBean.setResInfoBean(params.getResInfo());
            downloadBean.setResSetInfoBean(params.getResSetInfo());
            downloadBean.setResWhereBean(params.getResWhere());
        }
        return downloadBean;
    }

    /**
     * The view switches to paused before the download component is asked. Online themes are paused
     * through their server bean, others through the cached download bean.
     */
    private synchronized void pauseDownload() {
        view.updateDownloadStatus(ThemeDataTypes.DownloadStatus.DOWNLOAD_PAUSE);
        if (themeType == ThemeDataTypes.ThemeSource.ONLINE) {
            DownloadComponent.getInstance(context).pauseDownloadBean(themeDetailResponse.getThemeVersion());
        } else {
            DownloadComponent.getInstance(context).pauseDownloadBean(getDownloadBean());
        }
    }


    /**
     * The position parameter shadows the field; handleSingleButtonClick passes the field.
     */
    public void uploadRankEvent(String eventName, int position, int rankType) {
        StatisticsHelper.onEventWithParams(context, eventName, buildRankParams(position, rankType));
    }

    /**
     * Sends a single key, tag, whose value is "ThemeName:" plus the name; for a theme named Ocean,
     * TapThemeBuyInfo carries "ThemeName:Ocean".
     */
    public void uploadEvent(String eventName, String tag) {
        HashMap<String, String> map = new HashMap<>();
        map.put(tag, "ThemeName:" + themeName);
        StatisticsHelper.onEventWithParams(context.getApplicationContext(), eventName, map);
    }

    /**
     * Removes the pending update record, then deletes the installed copy through DeleteManager
     * with no completion callback; with no imported copy it only logs.
     */
    private void deleteOldLocalTheme() {
        if (localTheme == null) {
            ThemeLog.infoAlways(TAG, "update delete old theme error, localTheme is null !");
            return;
        }
        UpdateInfoCollection.getInstance().removeThemeUpdate(localTheme.getThemeId());
        List<Object> delList = new ArrayList<>();
        delList.add(localTheme);
        DeleteManager.getInstance(context).deleteThemesAndFonts(delList);
    }

    /**
     * The listener is keyed by downloadUrl, so set downloadUrl before calling. unregister removes
     * the listener using the value downloadUrl holds at that time.
     */
    private void registerDownloadListener() {
        DownloadComponent.getInstance(context).addListener(downloadCallback, downloadUrl);
    }

    /**
     * Before an update download, points downloadUrl and themeItemId at the new version and asks
     * the server for auth on that item. Both reply handlers go on to delete the old copy and queue
     * the update, so the reply only decides what is recorded, not whether the update runs. Without
     * an update record nothing happens.
     */
    private void checkAuthBeforeUpdate() {
        if (!NetworkUtils.isNetworkConnected(context)) {
            view.showNoNetwork();
            return;
        }

        UpdateInfo updateInfo = UpdateInfoCollection.getInstance().getThemeUpdate(localTheme.getThemeId());
        if (updateInfo == null) {
            return;
        }
        downloadUrl = updateInfo.getFileUrl();
        themeItemId = updateInfo.getItemID();
        String updateCheckAuthTag = "event_tag_check_auth_when_update" + this.toString();
        authOnline(updateInfo.getItemID(), updateCheckAuthTag);
    }

    /**
     * Used for every isPredefinedSource refusal and for an order reply with code 5003 is handled
     * separately with a toast; the confirm button has no listener.
     */
    private void showAuthFullDialog() {
        DialogUtil.showResDialog(activity, R.string.cannot_use_theme_title, R.string.cannot_use_theme_message_auth_full, R.string.confirm, null);
    }

    /**
     * Reports the purchase to the coupon side under this presenter's tag, then picks the try-buy
     * or no-try-buy report from isTrialed, which goToPay may have set from download or database
     * records.
     */
    private void reportPaySuccess() {
        CouponCollection.reportAfterPurchase(ThemeDataTypes.ResourceType.THEME.getType(), params.getThemeId(), null, this.toString());

        ThemeLog.debug("BigDataManager", "statisticsPaySuccess");
        if (isTrialed) {
            ThemeLog.debug("BigDataManager", "mIsTrialed is true");
            BigDataReporter.reportResTryBuy(params.getDataMap());
        } else {
            ThemeLog.debug("BigDataManager", "mIsTrialed is false");
            BigDataReporter.reportResNoTryBuy(params.getDataMap());
        }
    }

    /**
     * The dialog listener repeats the no-dialog branch. Online themes already hold the server
     * detail and are deleted and downloaded again at once; other themes fetch the server detail
     * first, because downloadOrUpdate reads themeDetailResponse.
     */
    private void downloadAgain() {
        if (!NetworkUtils.isNetworkConnected(context)) {
            view.showNoNetwork();
            return;
        }

        if (shouldConfirmMobileDownload()) {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The second argument 0 equals View.VISIBLE; doDownloadAgain or the
                    // download-URL handlers hide the loading view again.
                    view.setLoadingVisibility(0, 0);
                    if (ThemeSource.ONLINE == themeType) {
                        doDownloadAgain();
                    } else {
                        requestDownloadUrlAgain();
                    }
                }
            };
            DialogUtil.showMobileNetDialog(activity, listener);
        } else {
            view.setLoadingVisibility(0, 0);
            if (ThemeSource.ONLINE == themeType) {
                doDownloadAgain();
            } else {
                requestDownloadUrlAgain();
            }
        }
    }

    /**
     * Type 1 gives popular_rank and any other value, 2 included, gives new_rank. Example: pos 3,
     * type 1, themeId 42 gives rank_res_id "42", pos "3", rank_ID popular_rank, rank_type
     * rank_theme.
     */
    private HashMap<String, String> buildRankParams(int pos, int type) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("rank_res_id", String.valueOf(themeId));
        paramsMap.put("pos", pos + "");

        String typeId = "new_rank";

        if (type == 1) {
            typeId = "popular_rank";
        } else if (type == 2) {
            typeId = "new_rank";
        }

        paramsMap.put("rank_ID", typeId);

        paramsMap.put("rank_type", "rank_theme");
        return paramsMap;
    }

    /**
     * Registers the listener first, under whatever downloadUrl holds. Status 400, which
     * updateStatus maps to APPLY_INIT, is kept only when an imported copy exists; otherwise it
     * becomes 1 (DOWNLOAD_INIT). Progress is pushed only for other codes, so a paused record at 40
     * of 100 bytes shows its bar and status at once.
     */
    private void initDownloadStatus(int downloadStatus, DownloadProgress downloadProgress) {
        registerDownloadListener();

        ThemeLog.debug(TAG, "initStatus = " + downloadStatus);
        if (downloadStatus == 400) {
            boolean isLocalTheme = false;
            if (null != localTheme) {
                isLocalTheme = true;
                ThemeLog.debug(TAG, "is local theme,can apply");
            }
            if (!isLocalTheme) {
                ThemeLog.debug(TAG, "initStatus, not found theme in local theme");
                downloadStatus = 1;
            }
        }

        updateStatus(downloadStatus);
        if (downloadProgress != null && downloadStatus != 1
                && downloadStatus != 400) {
            ThemeLog.debug(TAG, "initStatus total = " + downloadProgress.getTotal() + "; recv = " + downloadProgress.getReceived());
            view.updateProgress(downloadProgress);
            view.updateDownloadStatus(themeStatus);
        }
    }

    /**
     * Common exit for a failed apply: releases the lock set in checkApplyAuthResult, shows
     * theme_not_exist only for NOT_FOUND and auth_failed otherwise (null included), then
     * refreshes. For a trial apply with no active trial it first notifies the trial status.
     */
    private void applyAuthFailed(ResultCode errorCode) {
        if (state.isTrialApply()
                && TrialManager.getTrialData() == null) {
            LocalFileManager.getInstance().notifyTrialStatusWithPayment(14, 1, false, null);
        }

        state.setLocked(false);
        ThemeLog.debug(TAG, "applyAuthAndCheckVaildFail auth failed, errorCode = " + errorCode);
        if ((errorCode != null && errorCode == ResultCode.NOT_FOUND)) {
            ToastUtils.showToast(R.string.theme_not_exist);
        } else {
            ToastUtils.showToast(R.string.auth_failed);
        }
        view.refreshState(state);
    }

    /**
     * Copies MD5, item id and URL from the stored record before initDownloadStatus registers the
     * listener, so the listener is keyed by the record's URL. A null record gives status 1 and no
     * progress, leaving the three fields unchanged.
     */
    private void initStatusByDownloadBean(DownloadBean downloadBean) {
        int status = 1;
        DownloadProgress downloadProgress = null;
        if (downloadBean != null) {
            fileMD5 = downloadBean.getFileMd5();
            themeItemId = (int) downloadBean.getNetItemId();
            status = downloadBean.getStatus();
            downloadUrl = downloadBean.getFileUrl();
            downloadProgress = new DownloadProgress((long) downloadBean.getFileSize(), (long) downloadBean.getDownloadedSize(), 0, downloadBean.getFileUrl());
            ThemeLog.debug(TAG, "initStatusByDownloadBean: total = " + downloadBean.getFileSize() + "; recv = " + downloadBean.getDownloadedSize());
        }
        initDownloadStatus(status, downloadProgress);
    }

    /**
     * Hands the order's params to the payment component; its result code comes back through
     * handlePayResult. A null order is only reported.
     */
    private void startPayComponent(OrderData order) {
        if (null == order) {
            BigDataReporter.reportResBuyFailed(params.getDataMap(), BuyFailureCode.GET_ORDER_NULL);
            return;
        }
        ThemeLog.debug(TAG, "startPayComponent payMap = " + order.getParams());
        PaymentManager.doPay(activity, order.getParams(), new Callback<String>() {

            @Override
            public void callback(int resultCode, String msg) {
                ThemeLog.infoAlways(TAG, "doPay callBack code = " + resultCode);
                handlePayResult(resultCode);
            }

        });
    }

    /**
     * The whole intent data is kept in params because report maps and the res info, set and where
     * beans are read from it throughout.
     */
    private void bindArgs(ThemeDetailIntentData data) {
        params = data;
        srcType = data.getSrcType();
        themeId = data.getThemeId();
        themeName = data.getThemeName();
        themeType = data.getThemeType();
        trialAction = data.getTrialAction();
        rankListType = data.getRankListType();
        position = data.getPosition();
        fromType = data.getFromType();
        searchKeyWord = data.getSearchKeyWord();
    }

    /**
     * Builds a minimal server bean from the update record (MD5, URL, icon, item id, name, id, pay
     * type, price), flags it as an update, and marks it purchased when the theme is authorised or
     * paid. It also clears state's visible flag, which initState set from whether an update is
     * pending. updateInfo must not be null.
     */
    private void addUpdateDownload(UpdateInfo updateInfo) {
        ThemeLog.debug(TAG, "addUpdateDownload updateInfo " + updateInfo.toString());

        ThemeBean detailInfo = new ThemeBean();
        ThemeVersion themeItem = new ThemeVersion();
        themeItem.setFileMD5(updateInfo.getFileMD5());
        themeItem.setFileUrl(updateInfo.getFileUrl());
        themeItem.setIconUrl(updateInfo.getIconUrl());
        themeItem.setID(updateInfo.getItemID());
        detailInfo.setVersion(themeItem);
        detailInfo.setThemeName(updateInfo.getResName());
        detailInfo.setID(updateInfo.getID());
        detailInfo.setPayType(updateInfo.getPayType());
        detailInfo.setIsUpdateDownload(1); //1 的意思表标识为更新
        detailInfo.setPayPrice(String.valueOf(updateInfo.getPrice()));
        if (state.isDefaultSource() || state.isCached()) {
            detailInfo.setAlreadyPurchase(1);
        }
        state.setVisible(false);
        detailInfo.setResInfoBean(params.getResInfo());
        detailInfo.setResSetInfoBean(params.getResSetInfo());
        detailInfo.setResWhereBean(params.getResWhere());
        DownloadComponent.getInstance(context).addDownload(detailInfo);
    }


    /**
     * Creates the record on first use, overwrites its ids, MD5 and type from the current fields,
     * then passes the server bean, or null when there is no server data, to
     * AuthDbManager.fillAuthInfo. It does not save; updateAuthInfo does.
     */
    private void syncAuthInfo(AuthInfoBean authInfoBean) {
        if (authDbInfo == null) {
            authDbInfo = new AuthDbInfo();
        }
        authDbInfo.setResId(themeId);
        authDbInfo.setResItemId(themeItemId);
        authDbInfo.setResMD5(fileMD5);
        authDbInfo.setResType(ThemeDataTypes.ResourceType.THEME.getType());
        ThemeLog.debug(TAG, "syncAuthInfo authDbInfo: " + authDbInfo.toString());
        AuthDbManager.fillAuthInfo(authDbInfo, authInfoBean);
    }

    /**
     * Each -1 leaves that field as synced. Example: (null, -1, -1, 1, -1) after a payment syncs
     * ids with no server data, sets payResult to 1 and inserts the record; onGetOrderInfo's (null,
     * -1, 2, -1, -1) stores authResult 2 instead. The themeItemId parameter shadows the field.
     */
    private void updateAuthInfo(AuthInfoBean authInfo,int themeItemId,int authResult ,int payResult,int trail ) {
        syncAuthInfo(authInfo);
        if (-1 != themeItemId) {
            authDbInfo.setResItemId(themeItemId);
        }

        if (-1 != authResult) {
            authDbInfo.setAuthResult(authResult);
        }

        if (-1 != payResult) {
            authDbInfo.setPayResult(payResult);
        }

        if (-1 != trail) {
            authDbInfo.setIsCouldTrial(trail);
        }

        LocalDatabaseManager.getInstance().insertAuthInfo(authDbInfo);
    }

    /**
     * isExist only reaches the mobile-data dialog; what starts depends on isUpdate.
     */
    private void applyOrDownload(boolean isExist, boolean isUpdate) {
        applyOrDownloadOnCondition(isExist, isUpdate, false);
    }

    // skipConfirm 为 true 时不再弹出移动网络下载确认
    private void applyOrDownloadOnCondition(boolean isExist, boolean isUpdate, boolean skipConfirm) {
        // On mobile data with the preference off and skipConfirm false, only the dialog is shown;
        // otherwise downloadOrUpdate starts at once. doDownloadAgain passes true because
        // downloadAgain has already asked.
        if (!skipConfirm && shouldConfirmMobileDownload()) {
            view.showMobileDataDialog(isExist, isUpdate);
            return;
        }
        downloadOrUpdate(isUpdate);
    }

    //非在线主题不用查询
    private void requestInitStatus(String url, final int themeId) {
        if (ThemeSource.ONLINE != themeType) {
            return;
        }

        // An imported copy settles the state without a database lookup.
        if (null != localTheme) {
            ThemeLog.debug(TAG, "requestInitStatus null != mLocalTheme");
            initDownloadStatus(400, null);
            return;
        }

        // When no record matches the URL, the theme id is tried next; a miss on both ends at
        // status 1 through initStatusByDownloadBean(null).
        DownloadDbManager.getInstance(context).getDownloadBeanByUrl(url, new DownloadDbManager.DownloadBeanCallback() {
            @Override
            public void onResult(DownloadBean downloadBean) {
                if (downloadBean != null) {
                    initStatusByDownloadBean(downloadBean);
                } else { //通过 url 查询不到时，再使用ID查询
                    DownloadDbManager.getInstance(context).getDownloadBeanByThemeId(themeId, 0, new DownloadDbManager.DownloadBeanCallback() {
                        @Override
                        public void onResult(DownloadBean downloadBean) {
                            initStatusByDownloadBean(downloadBean);
                        }
                    });
                }
            }
        });
    }

    /**
     * Deletes the installed copy, then starts a fresh download with the mobile confirm skipped and
     * hides the loading view. Online themes post DOWNLOAD_AGAIN_PREPARE_FINISH, which
     * onDownloadAgainFinish answers by finishing the activity; other themes finish directly. When
     * the delete reports onEmpty, no download starts.
     */
    private void doDownloadAgain() {
        List<Object> delList = new ArrayList<Object>();
        delList.add(localTheme);
        DeleteManager.getInstance(context).deleteThemes(delList, new DeleteManager.DeleteListener() {
            @Override
            public void onComplete() {
                ThemeLog.infoAlways(TAG, "doDownloadAgain onDeleteSuccess, download again");

                BigDataReporter.reportResDownloadClick(params.getDataMap());
                applyOrDownloadOnCondition(false, false, true);
                view.setLoadingVisibility(0, View.GONE);

                ThemeLog.debug(TAG, "isFromOnline = " + isOnlineTheme());
                if (isOnlineTheme()) {
                    ThemeLog.debug(TAG, "EventBus post");
                    EventBus.getDefault().post(true, "DOWNLOAD_AGAIN_PREPARE_FINISH");
                } else {
                    activity.finish();
                }
            }

            @Override
            public void onProgress(int i, int i1) {

            }

            @Override
            public void onEmpty() {
                view.setLoadingVisibility(0, View.GONE);
                ThemeLog.infoAlways(TAG, "doDownloadAgain onDeleteError, can't download again");
            }
        });
    }

    /**
     * On success the theme is marked paid; online themes store payResult 1 at once, non-online
     * ones ask the server for auth first. The screen then refreshes, reports, starts the download
     * if not enabled and calls applyTrialTheme when this theme is the current trial. Campaign pay
     * reports go out for non-online themes and for online ones whose server bean is a lottery.
     */
    private void handlePayResult(int code) {
        switch (code) {
            case 0: //支付成功
                ToastUtils.showToast(R.string.pay_success);
                queryMyCouponList();
                state.setCached(true);
                if (isOnlineTheme()) {
                    updateAuthInfo(null,-1,-1,1,-1);
                    // Passing true when this theme is the current trial lets queryMixThemeModules
                    // update the description's module flags for a bought trial.
                    if (themeId == TrialManager.getCurrentTrialResId()) {
                        queryMixThemeModules(true);
                    } else {
                        queryMixThemeModules(false);
                    }
                } else {
                    String authJudgeTag = "event_tag_auth_when_pay_success" + this.toString();
                    authOnline(themeItemId, authJudgeTag);
                }
                view.refreshState(state);
                reportPaySuccess();
                refreshAfterPay();
                if (themeId == TrialManager.getCurrentTrialResId()) {
                    TrialManager.applyTrialTheme(themeId, ThemeDataTypes.ResourceType.THEME.getType(), themeName);
                }

                if (isOnlineTheme()) {
                    if ((null != themeDetailResponse)
                            && themeDetailResponse.getThemeVersion().isLottery()) {
                        ThemeLog.debug(TAG, "Online CampaignReportBusiness.reportPayCampaign themeId = " + themeId);
                        CampaignReportBusiness.reportPay(themeId, ThemeDataTypes.ResourceType.THEME.getType());
                    }
                } else {
                    ThemeLog.debug(TAG, "Local CampaignReportBusiness.reportPayCampaign themeId = " + themeId);
                    CampaignReportBusiness.reportPay(themeId, ThemeDataTypes.ResourceType.THEME.getType());
                }
                uploadEvent("TapThemeDetailBuySuccess", "TapThemeBuyInfo");

                uploadSearchEvent("searchlist_buy", "buy_success");
                break;
            case 10001: //支付取消
                BigDataReporter.reportResBuyFailed(params.getDataMap(), BuyFailureCode.getType(code));
                ToastUtils.showToast(R.string.pay_cancel);
                handlePayFailure();
                break;

            // These codes count as plain failures: report, pay_failed toast, then the trial-end
            // screen when handlePayFailure's conditions hold.
            case -1:
            case 10002:
            case 10005:
            case 10006:
            case 10007:
            case 10008:
                BigDataReporter.reportResBuyFailed(params.getDataMap(), BuyFailureCode.getType(code));
                ToastUtils.showToast(R.string.pay_failed);
                ThemeLog.warnAlways(TAG, "handlePayResult pay failed, error code is " + code);
                handlePayFailure();
                break;

            case 10004: // Service is upgrade.
                // No toast for this code, unlike the plain failures.
                BigDataReporter.reportResBuyFailed(params.getDataMap(), BuyFailureCode.getType(code));
                handlePayFailure();
                ThemeLog.infoAlways(TAG, "handlePayResult service is upgrade, pay failed");
                break;

            case 10003: // 支付过程中
                // handlePayFailure is not called for this code.
                BigDataReporter.reportResBuyFailed(params.getDataMap(), BuyFailureCode.getType(code));
                ToastUtils.showToast(R.string.pay_process);
                break;

            default:
                // Unlisted codes are reported as UNKNOWN with no toast and no failure handling.
                BigDataReporter.reportResBuyFailed(params.getDataMap(), BuyFailureCode.UNKNOWN);
        }
    }

    /**
     * Last of goToPay's trial lookups: the first imported record for themeId decides the trial
     * value, "0" when it was trialed (also setting isTrialed) and "1" otherwise, including on a
     * database error. It continues into gotoPay in every case.
     */
    private void reportPaySuccessFromLocalDb(final String tag) {
        ThemeLog.debug("BigDataManager", "statisticsPaySuccessFromLocalThemeDb");
        LocalDatabaseManager.getInstance().queryWebThemeById(themeId, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                List<LocalTheme> localThemes = ((LocalThemeCollection) data).getDataCollection();
                LocalTheme firstTheme;
                if (localThemes != null && !localThemes.isEmpty()
                        && (firstTheme = localThemes.get(0)) != null && firstTheme.isTrialed()) {
                    ThemeLog.debug("BigDataManager", "localTheme.isTrialed() is true");
                    isTrialed = true;
                    gotoPay(tag, "0");
                } else {
                    gotoPay(tag, "1");
                }
            }

            @Override
            public void onError(ResultCode errorCode, String error) {
                ThemeLog.debug("BigDataManager", "statisticsPaySuccessFromLocalThemeDb onError");
                gotoPay(tag, "1");
            }
        });
    }

    /**
     * The key for stateValue comes from StateKeys for the action id, so each action can use its
     * own key; res_md5 is sent as null.
     */
    private HashMap<String, String> buildResMap(int stateId, String stateValue) {
        HashMap<String, String> resMap = new HashMap<>();
        resMap.put("res_id", String.valueOf(themeId));
        resMap.put("res_name", themeName);
        resMap.put("variety_type", "1");
        resMap.put(StateKeys.getStateKey(stateId), stateValue);
        resMap.put("res_item_id", "" + themeItemId);
        resMap.put("res_md5", null);
        return resMap;
    }

    /**
     * Writes the favorite value from a refresh into the server bean so the next toggleFavorite
     * reads it; with no online detail nothing is kept.
     */
    private void setFavoriteStatus(int isFavo) {
        if (ThemeSource.ONLINE == themeType
                && null != themeDetailResponse
                && null != themeDetailResponse.getThemeVersion()) {
            themeDetailResponse.getThemeVersion().setIsFavorite(isFavo);
        } else {
            ThemeLog.infoAlways(TAG, "setFavoStatus error, mWebTheme is null");
        }
    }

    /**
     * Matches the visible label against string resources, so the action depends on the text the
     * view set; an unmatched label does nothing. theme_trial_now applies as a trial, theme_trial
     * starts the trial download.
     */
    private void handleLeftButtonText(String strText) {
        ThemeLog.debug(TAG, "handleLeftBtnClick text = " + strText);
        if (activity.getResources().getString(R.string.theme_trial_now).equals(strText)) {
            handleApplyClick(true);
        } else if (activity.getResources().getString(R.string.theme_trial).equals(strText)) {
            handleTrialClick();
        } else if (activity.getResources().getString(R.string.updateinfo).equals(strText)) {
            handleUpdate();
        } else if (activity.getResources().getString(R.string.download_again).equals(strText)) {
            downloadAgain();
        }
    }

    private void initState() {
        // Online themes start at DOWNLOAD_INIT; others start at APPLY_INIT and enabled. The
        // visible flag records whether an update is pending for themeId.
        if (ThemeSource.ONLINE == themeType) {
            themeStatus = ThemeDataTypes.DownloadStatus.DOWNLOAD_INIT;
            ThemeLog.debug(TAG, "init online theme,id = " + themeId);
        } else {
            themeStatus = ThemeDataTypes.DownloadStatus.APPLY_INIT;
            ThemeLog.debug(TAG, "init local theme,id = " + themeId);
            state.setEnabled(true);
        }
        state.setResWhereBean(themeStatus);

        state.setVisible(UpdateInfoCollection.getInstance().hasThemeUpdate(themeId));
    }

    private boolean isOnlineTheme() {
        return ThemeSource.ONLINE == themeType;
    }

    /**
     * Maps raw download codes to button states: 1 init, 2 and 8 connecting, 3 downloading, 4, 5,
     * 6, 12 and 200 to 205 paused, 7 importing, 11 exists, 401 import failed. 400 gives APPLY_INIT
     * and also enables the screen. An unknown code leaves themeStatus as it was but still mirrors
     * it into state.
     */
    private void updateStatus(int status) {

        switch (status) {
            case 1:
                themeStatus = ThemeDataTypes.DownloadStatus.DOWNLOAD_INIT;
                break;
            case 2:
            case 8:
                themeStatus = ThemeDataTypes.DownloadStatus.DOWNLOAD_CONNECTING;
                break;
            case 3:
                themeStatus = ThemeDataTypes.DownloadStatus.DOWNLOADING;
                break;
            case 4:
            case 5:
            case 6:
            case 12:
                themeStatus = ThemeDataTypes.DownloadStatus.DOWNLOAD_PAUSE;
                break;
            case 200:
            case 201:
            case 202:
            case 203:
            case 204:
            case 205:
                themeStatus = ThemeDataTypes.DownloadStatus.DOWNLOAD_PAUSE;
                break;
            case 7:
                themeStatus = ThemeDataTypes.DownloadStatus.IMPORTING;
                break;
            case 11:
                themeStatus = ThemeDataTypes.DownloadStatus.DOWNLOAD_EXIST;
                break;
            case 400:
                themeStatus = ThemeDataTypes.DownloadStatus.APPLY_INIT;
                state.setEnabled(true);
                state.setResWhereBean(themeStatus);
                return;
            case 401:
                themeStatus = ThemeDataTypes.DownloadStatus.IMPORT_FAILED;
                break;
            default:
                state.setResWhereBean(themeStatus);
                return;
        }
        state.setResWhereBean(themeStatus);
    }

    /**
     * Any label other than apply or download again is treated as buy.
     */
    private void handleRightButtonText(String strText) {
        if (context.getResources().getString(R.string.apply_theme).equals(strText)) { //应用
            handleApplyClick(false);
        } else if (context.getResources().getString(R.string.download_again).equals(strText)) {
            downloadAgain();
        } else { //支付
            handleBuyClick();
        }
    }

    /**
     * Reports the buy click with its source and trial value ("0" tried, "1" not) before any check,
     * so failed attempts are counted. Logged-in users get a pay-order request answered at
     * onGetOrderInfo; others go to login with loginFrom "0", which resumes at handleBuyClick.
     */
    private void gotoPay(String tag, String trail) {
        HashMap<String, Object> paramsMap = new HashMap<String, Object>(params.getDataMap());
        paramsMap.put("buyClickFrom ", tag);
        paramsMap.put("buyClickTrial", trail);
        BigDataReporter.reportResBuyClick(paramsMap);
        if (!NetworkUtils.isNetworkConnected(context)) {
            BigDataReporter.reportResBuyFailed(params.getDataMap(), BuyFailureCode.NO_NETWORK);
            view.showNoNetwork();
            return;
        }

        if (AccountManager.getInstance().isUserFlagSet()) {
            // The loading view shown with first argument 2 is hidden by onGetOrderInfo or
            // onGetOrderInfoError.
            view.setLoadingVisibility(2, View.VISIBLE);
            String tokenId = AccountManager.getInstance().getUserName();
            ThemeLog.debug(TAG, "gotoPay");
            PaymentManager.getPayInfo(tokenId, "ThemeDetailPresenter_GET_PAY_ORDER_INFO" + this.toString(), TAG
                    + this.toString(), themeId, ThemeDataTypes.ResourceType.THEME);
        } else {
            BigDataReporter.reportResBuyFailed(params.getDataMap(), BuyFailureCode.NOT_LOGIN);
            loginFrom = "0";
            AccountManager.getInstance().login(activity, "0", loginFrom);
        }
    }


    /**
     * Used by uploadStateEvent; variety_type is "Theme" here but "1" in buildResMap.
     */
    private HashMap<String, String> buildStateMap(String stateId) {
        HashMap<String, String> stateMap = new HashMap<>();
        stateMap.put("res_id", String.valueOf(themeId));
        stateMap.put("res_name", themeName);
        stateMap.put("variety_type", "Theme");
        stateMap.put("STATE", stateId);
        stateMap.put("res_item_id", "" + themeItemId);
        return stateMap;
    }

    /**
     * The status key follows the event: buy_status for searchlist_buy, download_status for
     * searchlist_downlaod, none for others. Example: ("searchlist_buy", "buy_click") gives
     * buy_status buy_click, res_id, res_type res_theme and the search keyword.
     */
    private HashMap<String, String> buildSearchMap(String type, String value) {
        HashMap<String, String> paramsMap = new HashMap<>();
        if ("searchlist_buy".equals(type)) {
            paramsMap.put("buy_status", value);
        } else if ("searchlist_downlaod".equals(type)) {
            paramsMap.put("download_status", value);
        }
        paramsMap.put("res_id", String.valueOf(themeId));
        paramsMap.put("res_type", "res_theme");
        paramsMap.put("keyword", searchKeyWord);
        return paramsMap;
    }

    // 从 LocalDatabaseManager里面读取模块 localTheme
    private void requestImportedThemes(final boolean prepareToUse) {
        // Two modes. At startup (prepareToUse false) it finds this theme's imported copy and
        // reports to the startup handler on success or error; when applying (true) it refreshes
        // localTheme and goes on to applyTheme instead of reporting. A match replaces localTheme;
        // no match keeps the previous value.
        if (prepareToUse) {
            ThemeLog.debug(TAG, "online theme to apply ,request imported again");
        }
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                List<LocalTheme> localThemes = ((LocalThemeCollection) data).getDataCollection();
                if (localThemes != null) {
                    for (LocalTheme item : localThemes) {
                        // Matched by server id; the first match wins.
                        if (themeId == item.getThemeId()) {
                            localTheme = item;
                            break;
                        }
                    }
                    if (prepareToUse) {
                        ThemeLog.infoAlways(TAG, "requestImportedThemeList online theme to apply.");
                        StatisticsHelper.onEvent(context, "TapOnlineThemeDetailApply");
                        // The return below skips notifyTaskFinished, so an apply-time query never
                        // counts as a startup task.
                        applyTheme();
                        return;
                    }
                } else {
                    ThemeLog.debug(TAG, "no any themes imported");
                }

                // Also reached when the list is null in startup mode, so the handler still gets
                // its report.
                if (!prepareToUse) {
                    notifyTaskFinished();
                }
            }

            @Override
            public void onError(ResultCode errorCode, String error) {
                ThemeLog.warnAlways(TAG, "requestImportedThemeList error: "
                    + error + ", prepareToUse: " + prepareToUse);

                if (!prepareToUse) {
                    notifyTaskFinished();
                    return;
                }

                // In apply mode an error ends the apply with only a failure report.
                BigDataReporter.reportResApplyFailed(params.getDataMap(), ApplyFailureCode.QUERY_LOCAL_THEME_ERROR);
            }
        };
        LocalDatabaseManager.getInstance().queryWebThemes(callback);
    }

    /**
     * Skips entirely when the pay price is empty, so an empty server price never blanks the shown
     * prices. With an imported copy, the new prices are also set on it and saved to the database.
     */
    private void updateLocalThemePrice(String price, String payPrice) {
        if (TextUtils.isEmpty(payPrice)) {
            return;
        }
        ThemeLog.debug(TAG, "updateLocalThemePrice salePrice = " + price + ", payPrice = " + payPrice);
        state.setThumbUrl(price);
        state.setDesc(payPrice);
        if (localTheme != null) {
            localTheme.setPrice(payPrice);
            localTheme.setSalePrice(price);
            LocalDatabaseManager.getInstance().updateThemePrice(themeId, price, payPrice);
        }
    }

    /**
     * Keeps the server bean's flag (1 or 0) in step with a successful toggle so the next click
     * sends the opposite request.
     */
    private void updateFavoriteStatus(boolean isFavo) {
        if (ThemeSource.ONLINE == themeType
                && null != themeDetailResponse
                && null != themeDetailResponse.getThemeVersion()) {
            themeDetailResponse.getThemeVersion().setIsFavorite(isFavo ? 1 : 0);
        } else {
            ThemeLog.infoAlways(TAG, "updateFavoriteStatus error, webTheme is null or themeBean is null");
        }
    }

    /**
     * An imported copy that fails CommonUtil.checkThemeGeneration gets the part-apply dialog
     * instead; with no imported copy the check is skipped.
     */
    private void handleApplyClick(boolean isTrialApply) {
        ThemeLog.infoAlways(TAG, "handleApplyClick isTrialApply = " + isTrialApply);
        if (null != localTheme && !CommonUtil.checkThemeGeneration(localTheme)) {
            view.showPartApplyDialog(isTrialApply);
            return;
        }

        applyThemeWithLockCheck(isTrialApply);
    }

    /**
     * Reports the apply click (trial or normal), stores the trial flag in state, where
     * applyAuthFailed and handleAlreadyPaid read it, then starts the auth check.
     */
    private void applyThemeWithState(boolean isTrialApply) {
        if (isTrialApply) {
            HashMap<String, Object> paramsMap = new HashMap<>(params.getDataMap());
            paramsMap.put("tryClickType", "1");
            BigDataReporter.reportResTryClick(paramsMap);

            BigDataReporter.reportResApplyClick(params.getDataMap());
            StatisticsHelper.onEvent(context.getApplicationContext(), "TapThemeDetailTrail");
            uploadStateEvent("TapThemeDetailApply", "State_Start");

            state.setTrialApply(true);
        } else {
            BigDataReporter.reportResApplyClick(params.getDataMap());
            uploadStateEvent("TapThemeDetailApply", "State_Start");

            reportResAction(3, "0");
            if (themeType == ThemeDataTypes.ThemeSource.DOWNLOAD) {
                ThemeLog.info(TAG, "download theme data collect");
                StatisticsHelper.onEvent(context, "TapLocalThemeDetailApply");
            }
        }

        state.setTrialApply(isTrialApply);
        checkApplyAuthResult(isTrialApply);
    }

    /**
     * Decides from the cached auth result: authorised goes straight to the apply path through
     * requestImportedThemes(true); refused (isPredefinedSource) fails with the dialog; anything
     * else needs the server, which requires login and network. The lock set before the server call
     * is released by applyAuthFailed, onPayFileFailed, handleAlreadyPaid, the no-auth branch or
     * onCheckPayFileVaild.
     */
    private void checkApplyAuthResult(boolean isTrialApply) {
        ThemeLog.infoAlways(TAG, "applyAndCheckAuthResult button isTrialApply = " + isTrialApply);
        if (state.isDefaultSource()) {
            ThemeLog.infoAlways(TAG, "applyAndCheckAuthResult local has auth.");
            requestImportedThemes(true);
        } else if (state.isPredefinedSource()) {
            BigDataReporter.reportResApplyFailed(params.getDataMap(), ApplyFailureCode.AUTH_FULL);
            ThemeLog.infoAlways(TAG, "applyAndCheckAuthResult is auth full, auth failed.");
            applyAuthFailed(null);
            showAuthFullDialog();
        } else {
            ThemeLog.infoAlways(TAG, "local has no auth");
            if (AccountManager.getInstance().isUserFlagSet()) {
                ThemeLog.infoAlways(TAG, "applyAndCheckAuthResult local has no auth, user is login.");
                if (NetworkUtils.isNetworkConnected(context)) {
                    state.setLocked(true);
                    view.refreshState(state);

                    if (isTrialApply) {
                        ThemeLog.infoAlways(TAG, "applyAndCheckAuthResult trial apply, requestImportedThemeList");
                        String trialCheckAuthTag = "event_tag_check_auth_when_trial_apply" + this.toString();
                        authOnline(themeItemId, trialCheckAuthTag);
                    } else {
                        ThemeLog.infoAlways(TAG, "applyAndCheckAuthResult apply, authOnline");
                        String applyCheckAuthTag = "event_tag_check_auth_when_apply" + this.toString();
                        authOnline(themeItemId, applyCheckAuthTag);
                    }
                } else {
                    BigDataReporter.reportResApplyFailed(params.getDataMap(), ApplyFailureCode.NO_NETWORK);
                    view.showNoNetwork();
                }
            } else {
                ThemeLog.infoAlways(TAG, "applyAndCheckAuthResult local has no auth, user is not login, got to login.");
                loginFrom = isTrialApply ? "3" : "1";
                AccountManager.getInstance().login(activity, "0", loginFrom);
            }
        }
    }

    /**
     * Loads the supported module types for the imported copy using the record's key and iv, stores
     * them on localTheme and saves it; with isPayTrialedTheme the description's module flags are
     * updated for a bought trial. Skipped with no imported copy or when its module types already
     * contain "2".
     */
    private void queryMixThemeModules(final boolean isPayTrialedTheme) {
        if (localTheme == null || localTheme.getModuleTypes().contains(String.valueOf(2))) {
            ThemeLog.infoAlways(TAG, "queryMixThemeSupportModuleList localTheme is null");
            return;
        }
        ThemeLog.debug(TAG, "queryMixThemeSupportModuleList localTheme uniqueFlag = " + localTheme.getIdetifyTag());
        if (authDbInfo != null) {
            localTheme.setKey(authDbInfo.getKey());
            localTheme.setIv(authDbInfo.getIv());
        }
        LocalFileManager.getInstance().queryMixThemeSupportModule(localTheme, new LocalFileManager.MixThemeSupportListener() {
            @Override
            public void onModulesLoaded(List<MixThemeBean> mixThemeBean) {
                ThemeLog.infoAlways(TAG, "after auth success, queryMixThemeSupportModuleList onGetComplete");
                if (mixThemeBean != null && !mixThemeBean.isEmpty()) {
                    String moduleTypes = mixThemeBean.get(0).getModuleTypes();
                    ThemeLog.infoAlways(TAG, "after auth success, queryMixThemeSupportModuleList onGetComplete moduleTypes = " + moduleTypes);
                    localTheme.setModuleTypes(moduleTypes);
                    if (isPayTrialedTheme) {
                        localTheme.getDescriptionXML().updateMixThemeModuleFlagAfterTrialBuy(mixThemeBean.get(0));
                    }
                    LocalDatabaseManager.getInstance().insertImportedTheme(localTheme, new ResultCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            ThemeLog.debug(TAG, "insertImportedTheme onSuccess");
                        }

                        @Override
                        public void onError(ResultCode errorCode, String error) {
                            ThemeLog.infoAlways(TAG, "insertImportedTheme onError errorCode = " + errorCode);
                        }
                    });
                } else {
                    ThemeLog.infoAlways(TAG, "after auth success, queryMixThemeSupportModuleList onGetComplete mixThemeBean is null");

                }
            }
        });

    }

    @Override
    public void register() {
        ThemeLog.debug(TAG, "presenter init");
        // EventBus registration comes first so replies to the requests below are delivered. The
        // first three calls report to the startup handler; the coupon query does not, and runs
        // only for online themes.
        EventBus.getDefault().register(this);
        loadOnlineThemeData();
        requestImportedThemes(false);
        queryAuthInfo();
        queryMyCouponList();
    }

    /**
     * The reply arrives at onEventBusLoadThemeLatestVersion or its error handler under
     * GET_THEME_DETAIL. The parameter shadows the field.
     */
    public void requestLatestVersion(int themeId) {
        String sessionId = AccountManager.getInstance().getUserName();
        ThemeLog.debug(TAG, "to requestThemeLatestVersion: themeId = " + themeId);
        WebThemeModel.queryLatestThemeVersion(sessionId, "GET_THEME_DETAIL" + this.toString(), themeId, TAG + this.toString());
    }

    /**
     * The reply is posted under eventTag. The shared cancel tag lets unregister cancel it.
     */
    public void authOnline(int itemId, String eventTag) {
        ThemeLog.debug(TAG, "authOnline eventTag = " + eventTag);
        PaymentManager.getProductPrice(eventTag, TAG + this.toString(), themeId, itemId, ThemeDataTypes.ResourceType.THEME);
    }

    /**
     * Sets the status without mirroring it into state, unlike updateStatus.
     */
    public void setStatus(ThemeDataTypes.DownloadStatus status) {
        themeStatus = status;
    }

    /**
     * Synchronized on the presenter, like pauseDownload. btnText matters only for LEFT and RIGHT,
     * whose action follows the label.
     */
    public synchronized void onButtonClick(ThemeDetailButton.ButtonPosition position, String btnText) {
        switch (position) {
            case SINGLE:
                handleSingleButtonClick();
                break;
            case LEFT:
                handleLeftButtonText(btnText);
                break;
            case RIGHT:
                handleRightButtonText(btnText);
                break;
            default:
                break;

        }
    }

    /**
     * Works out whether the user tried the theme before reporting the buy click: isTrialed, then
     * whether this theme is the current trial, then the download record's selected flag (set from
     * isTrialed in downloadOrUpdate), then the imported record. The first two continue here; the
     * lookups continue in callbacks, hence the early return. Example: no flag, not the current
     * trial, record selected gives isTrialed true and gotoPay(from, "0").
     */
    public void goToPay(final String from) {
        if (isTrialed) {
            ThemeLog.debug("BigDataManager", "goToPay mIsTrialed is true");
        } else if (themeId == TrialManager.getCurrentTrialResId()) {
            ThemeLog.debug("BigDataManager", "goToPay mThemeId == TrialManager.getTrialResId()");
            isTrialed = true;
        } else {
            DownloadDbManager.getInstance(context).getDownloadBeanByThemeId(themeId, 0, new DownloadDbManager.DownloadBeanCallback() {
                @Override
                public void onResult(DownloadBean downloadBean) {
                    if (downloadBean != null) {
                        ThemeLog.debug(TAG, downloadBean.toString());
                        if (downloadBean.isSelected()) { //使用了试用
                            ThemeLog.debug("BigDataManager", "goToPay bean.isTrialed() is true");
                            isTrialed = true;
                            gotoPay(from, "0");
                        } else {
                            ThemeLog.debug("BigDataManager", "goToPay bean.isTrialed() is false");
                            reportPaySuccessFromLocalDb(from);
                        }
                    } else {
                        ThemeLog.debug("BigDataManager", "goToPay bean is null");
                        reportPaySuccessFromLocalDb(from);
                    }
                }
            });
            return;
        }
        gotoPay(from, "0");
    }

    public void applyThemeWithLockCheck(final boolean isTrialApply) {
        // When SystemUtil.isSupportApply is false, a toast is shown and nothing is applied.
        if (!SystemUtil.isSupportApply(context)) {
            ToastUtils.showToast(R.string.apply_theme_need_close_multi_screen);
            return;
        }
        if (SystemUtil.isUsingGalleryLockScreen(activity)) {
            ThemeLog.infoAlways(TAG, "is using gallery style lock screen, confirm");
            // With a gallery-style lock screen that can be retained, the user is asked first:
            // choice 0 stores 1 and choice 1 stores 0, both then apply; any other choice applies
            // nothing.
            if (SystemUtil.isRetainGalleryStyle(activity)) {
                ThemeLog.infoAlways(TAG, "is support retain gallery style lock screen");
                DialogUtil.showGalleryStyleDialog(activity, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                ThemeLog.infoAlways(TAG, "is using gallery style lock screen, retain, apply");
                                SystemUtil.setRetainGalleryStyle(activity, 1);
                                applyThemeWithState(isTrialApply);
                                break;
                            case 1:
                                ThemeLog.infoAlways(TAG, "is using gallery style lock screen, not retain, apply");
                                SystemUtil.setRetainGalleryStyle(activity, 0);
                                applyThemeWithState(isTrialApply);
                                break;
                            default:
                                break;
                        }
                    }
                }, null);
                return;
            } else {
                ThemeLog.infoAlways(TAG, "is not support retain gallery style lock screen, apply");
            }
        } else {
            ThemeLog.infoAlways(TAG, "is not using gallery style lock screen, apply");
        }
        applyThemeWithState(isTrialApply);
    }

    @Override
    public void unregister() {
        ThemeLog.debug(TAG, "presenter clear");
        // EventBus is unregistered first so no reply handler runs during teardown; pending
        // requests are then cancelled, the listener is removed under the current downloadUrl, and
        // a queued startup message is dropped before the handler is released.
        EventBus.getDefault().unregister(this);
        ServerRequest.getInstance().cancelRequest(TAG + this.toString());
        DownloadComponent.getInstance(context).removeListener(downloadCallback, downloadUrl);
        if (handler != null) {
            handler.removeMessages(10000);
            handler = null;
        }
    }

    /**
     * Callers pass 1 for a download click, 2 for update and 3 for apply, each with value "0".
     */
    public void reportResAction(int action, String value) {
        ReportManager.report(action, buildResMap(action, value), false, context);
    }

    public void uploadStateEvent(String eventName, String stateValue) {
        StatisticsHelper.onEventWithParams(context, eventName, buildStateMap(stateValue));
    }

    /**
     * Update: resets the button to DOWNLOAD_INIT and continues through checkAuthBeforeUpdate.
     * Download: stops on an auth-full refusal; otherwise flags the server bean as a plain
     * download, marks it purchased when authorised or paid, and queues a bean carrying isTrialed
     * as its selected flag. Needs themeDetailResponse set.
     */
    public void downloadOrUpdate(boolean isUpdate) {
        if (!NetworkUtils.isNetworkConnected(context)) {
            BigDataReporter.reportResDownloadFailed(params.getDataMap(), DownloadFailureCode.NO_NETWORK);
            view.showNoNetwork();
            return;
        }

        if (isUpdate) {
            resetStatusToInit();
            checkAuthBeforeUpdate();
        } else {
            if (state.isPredefinedSource()) {
                BigDataReporter.reportResDownloadFailed(params.getDataMap(), DownloadFailureCode.AUTH_FULL);
                showAuthFullDialog();
                return;
            }

            themeDetailResponse.getThemeVersion().setIsUpdateDownload(0); //0 的意思表非更新
            ThemeLog.info(TAG, "startDownload " +
                    "  hasAuth: " + state.isDefaultSource() + ", isAlreadyPay: " + state.isCached() + ", hue: " + hue);
            if (state.isDefaultSource() || state.isCached()) {
                themeDetailResponse.getThemeVersion().setAlreadyPurchase(1);
            }
            DownloadBean downloadBean = DownloadUtil.createDownloadBean(themeDetailResponse.getThemeVersion());
            if (downloadBean != null) {
                downloadBean.setSelected(isTrialed);
                downloadBean.setHue(hue);
            }
            DownloadComponent.getInstance(context).addDownload(downloadBean);
        }
    }

    /**
     * Offline or with a non-positive id no request is sent, so the detail report to the startup
     * handler is never sent either; offline the view shows its disconnected state.
     */
    public void loadOnlineThemeData() {
        if (!isOnlineTheme()) {
            return;
        }
        if (!NetworkUtils.isNetworkConnected(ThemeApplication.getApplication())) {
            view.onNetworkDisconnected();
            return;
        }

        if (themeId > 0) {
            requestLatestVersion(themeId);
        } else {
            ThemeLog.infoAlways(TAG, "getOnLineThemeData error themeId = 0");
        }
    }

    public void uploadSearchEvent(String type, String value) {
        if (2 == fromType) {
            ThemeLog.info(TAG, "onThemeEventUploadBySearch: click from search eventId = " + type + ", status = " + value);
            StatisticsHelper.onEventWithParams(ThemeApplication.getApplication(), type, buildSearchMap(type, value));
        }
    }

    /**
     * Read by applyTheme through isPrepareToUse.
     */
    public void setPrepared(boolean ready) {
        isPrepared = ready;
    }

    public ThemeDetailStatusBean getState() {
        return state;
    }

    public void setUpdateDownloadMode(boolean updateDownloadMode) {
        this.updateDownloadMode = updateDownloadMode;
    }

    /**
     * Looks up the download record (online only) and then the pending update URL; each may change
     * downloadUrl and register the listener under it.
     */
    public void refreshThemeData() {
        if (ThemeSource.ONLINE == themeType) {
            requestInitStatus(downloadUrl, themeId);
        }

        loadLocalUpdateUrl();
    }

    public void clearLoginToken() {
        AccountManager.getInstance().autoLogin();
    }

    /**
     * Only online themes with server detail can be toggled. The stored flag picks the request: 1
     * removes, 0 adds, any other value sends nothing. Logged-out users go to login with loginFrom
     * "4"; replies arrive under ADD_THEME_TO_FAVORITE or CANCEL_THEME_TO_FAVORITE.
     */
    public void toggleFavorite() {
        if (!NetworkUtils.isNetworkConnected(context)) {
            view.showNoNetwork();
            return;
        }

        if (ThemeSource.ONLINE == themeType
                && null != themeDetailResponse
                && null != themeDetailResponse.getThemeVersion()) {

            ThemeBean themeBean = themeDetailResponse.getThemeVersion();


            if (!AccountManager.getInstance().isUserFlagSet()) {
                ThemeLog.debug(TAG, "collectOrNot toAccountLoginActivity");
                uploadEvent("TapFavoriteAddDetail", "TapFavoriteAddThemeInfo");

                loginFrom = "4";
                AccountManager.getInstance().login(activity, "0", loginFrom);
                return;
            }

            List<Integer> themeIds = new ArrayList<>();
            themeIds.add(themeBean.getID());
            int isFavorite = themeBean.getIsFavorite();
            ThemeLog.debug(TAG, "collectOrNot  isFavorite: " + isFavorite);
            if (1 == isFavorite) {
                ThemeLog.debug(TAG, "collectOrNot  FavoriteCollection.unCollectRes()");
                FavoriteCollection.unCollectRes("CANCEL_THEME_TO_FAVORITE" + this.toString(), AccountManager.getInstance().getUserName(), themeIds, ThemeDataTypes.ResourceType.THEME, TAG + this.toString());
                uploadEvent("TapFavoriteDeleteDetail", "TapFavoriteDeleteThemeInfo");
            } else if (0 == isFavorite) {
                ThemeLog.debug(TAG, "collectOrNot  FavoriteCollection.collectRes()");
                FavoriteCollection.collectRes("ADD_THEME_TO_FAVORITE" + this.toString(), AccountManager.getInstance().getUserName(), themeIds, ThemeDataTypes.ResourceType.THEME, TAG + this.toString());
                uploadEvent("TapFavoriteAddDetail", "TapFavoriteAddThemeInfo");
            } else {
                return;
            }
        } else {
            ThemeLog.infoAlways(TAG, "collectOrNoterror, mType: " + themeType
                    + ", mWebTheme: " + themeDetailResponse);
        }
    }

    /**
     * Needs an imported copy, no apply in progress and an auth record; it then checks the
     * encrypted file's MD5 against the record asynchronously, and onCheckPayFileVaild carries out
     * the apply. Each refusal is reported with its own failure code.
     */
    public void applyTheme() {
        if (localTheme != null && !isPrepareToUse()) {
            ThemeLog.debug(TAG, "applyTheme pay theme, check file valid");
            if (authDbInfo != null) {
                ThemeLog.infoAlways(TAG, "applyTheme auth db info is not null");
                // The file checked is neo.theme inside the theme's info folder.
                FileHelper.checkFileMd5Async(authDbInfo.getEncryptFileMD5(), localTheme.getThemeInfosPath() + File.separator + "neo.theme", "ThemeDetailPresenter_CHECK_PAY_FILE_VAILD" + this.toString());
            } else {
                BigDataReporter.reportResApplyFailed(params.getDataMap(), ApplyFailureCode.NO_AUTH);
                ThemeLog.infoAlways(TAG, "applyTheme auth db info is null, apply failed");
            }
        } else {
            if (localTheme == null) {
                ThemeLog.infoAlways(TAG, "applyTheme local theme is null, apply failed");
                BigDataReporter.reportResApplyFailed(params.getDataMap(), ApplyFailureCode.LOCAL_THEME_IS_NULL);
            } else {
                ThemeLog.infoAlways(TAG, "applyTheme is applying theme, apply failed");
                BigDataReporter.reportResApplyFailed(params.getDataMap(), ApplyFailureCode.IS_APPLYING);
            }
        }
    }

    /**
     * Re-reads imported themes first: when a record with the same id (id 0 skipped) has a
     * different path, localTheme takes that path so the delete targets it. Deletion reports to the
     * view's listener, and the screen is marked not enabled at once.
     */
    public void deleteLocalTheme() {
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                List<LocalTheme> localThemes = ((LocalThemeCollection) data).getDataCollection();
                if (localThemes != null) {
                    for (LocalTheme item : localThemes) {
                        if (item != null && item.getThemeId() != 0) {
                            if (localTheme != null && localTheme.getThemeId() == item.getThemeId() && !localTheme.getThemeInfosPath().equals(item.getThemeInfosPath())) {
                                localTheme.setThemeInfosPath(item.getThemeInfosPath());
                                break;
                            }
                        }
                    }
                }
                List<Object> list = new ArrayList<>();
                list.add(localTheme);
                DeleteManager.getInstance(context).deleteThemes(list, view.getDeleteListener());
                state.setEnabled(false);
            }

            @Override
            public void onError(ResultCode errorCode, String error) {
                ThemeLog.debug(TAG, "deleteLocalTheme error: " + error);
            }
        };
        LocalDatabaseManager.getInstance().queryWebThemes(callback);
    }

    /**
     * Same request as the detail load but under REFRESH_THEME_FAVORITE_STATE, so only
     * onRefreshThemeLatestVersion reads the reply and the stored detail is untouched.
     */
    public void refreshFavoriteState() {
        String sessionId = AccountManager.getInstance().getUserName();
        ThemeLog.debug(TAG, "to requestThemeLatestVersion: mThemeId = " + themeId);
        WebThemeModel.queryLatestThemeVersion(sessionId, "REFRESH_THEME_FAVORITE_STATE" + this.toString(), themeId, TAG + this.toString());
    }

    /**
     * The reply reaches onQueryMyCouponListSuccess. It runs at startup, after login and after a
     * successful payment.
     */
    public void queryMyCouponList() {
        if (isOnlineTheme()) {
            ThemeLog.debug(TAG, "queryCouponList");
            CouponCollection.queryCouponList(2, 1, 100, "DETAIL_QUERY_MY_COUPON" + this.toString(), TAG + this.toString());
        }
    }

    /**
     * Reports the update click, then goes through applyOrDownload so the mobile-data confirm
     * applies; the update itself starts in downloadOrUpdate(true).
     */
    public void handleUpdate() {
        BigDataReporter.reportResUpdateClick(params.getDataMap());
        uploadStateEvent("TapThemeDetailUpdate", "State_Start");
        reportResAction(2, "0");
        applyOrDownload(false, true);
    }

    /**
     * Mirrors pauseDownload's choice of bean but does not touch the view, leaving it to the
     * download status events.
     */
    public void resumeDownload() {
        if (themeType == ThemeDataTypes.ThemeSource.ONLINE) {
            DownloadComponent.getInstance(context).resumeDownloadBean(themeDetailResponse.getThemeVersion());
        } else {
            DownloadComponent.getInstance(context).resumeDownloadBean(getDownloadBean());
        }
    }

    public List<String> getPreviewImages() {
        List<String> previewImages = new ArrayList<String>();
        if (localTheme != null) {
            String themeImagePath = localTheme.getThemeInfosPath() + File.separator + "preview";
            File file = new File(themeImagePath);
            if (file.exists()) {
                File[] imageFiles = file.listFiles();
                if (imageFiles != null) {
                    for (File imageFile : imageFiles) {
                        String filePath = imageFile.getAbsolutePath();

                        if (filePath.contains("preview_thumbnail")) {
                            continue;
                        }

                        if (filePath.endsWith(".png") || filePath.endsWith(".jpg") || filePath.endsWith(".jpeg")) {
                            ThemeLog.debug(TAG, "file path = " + filePath);
                            previewImages.add("file://" + filePath);
                        }
                    }
                } else {
                    ThemeLog.debug(TAG, "local theme image file: " + themeImagePath + " empty");
                }
            } else {
                ThemeLog.debug(TAG, "local theme images folder: " + themeImagePath + " not exists");
            }
        }
        return previewImages;
    }

    /**
     * Null without an imported copy; otherwise a bean with id, name, pay type 1 and the intent's
     * report beans, but no version or URL.
     */
    public ThemeBean buildTmpThemeBean() {
        if (localTheme != null) {
            ThemeBean themeBean = new ThemeBean();
            themeBean.setID(themeId);
            themeBean.setThemeName(themeName);
            themeBean.setPayType(1);
            themeBean.setResInfoBean(params.getResInfo());
            themeBean.setResSetInfoBean(params.getResSetInfo());
            themeBean.setResWhereBean(params.getResWhere());
            ThemeLog.info(TAG, "buildTmpThemeBean, id = " + themeId);
            return themeBean;
        }
        return null;
    }


    /**
     * Both handlers on ADD_THEME_TO_FAVORITE differ by parameter type: a ResultCode post reaches
     * this one, a Boolean post the success handler.
     */
    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "ADD_THEME_TO_FAVORITE")
    public void onAddFavoriteError(ResultCode errorCode) {
        ThemeLog.infoAlways(TAG, "onAddFavoriteError code: " + errorCode.toString());
        view.onFavoriteResult(true, false);
    }

    /**
     * Tells other lists to refresh, shows the result and sets the local flag to 1 so the next
     * toggle removes it.
     */
    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "ADD_THEME_TO_FAVORITE")
    public void onAddFavoriteSuccess(Boolean result) {
        ThemeLog.debug(TAG, "onAddFavoriteSuccess");
        EventBus.getDefault().post(new Object(), "refresh_list_for_cancel_favorite");
        view.onFavoriteResult(true, true);
        updateFavoriteStatus(true);
    }

    /**
     * Non-online counterpart of the online success path: stores payResult 1 together with the
     * server auth, then loads mix modules, treating it as a trial purchase when this theme is the
     * current trial.
     */
    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "event_tag_auth_when_pay_success")
    public void onAuthAfterPaySuccess(AuthInfoCollection collection) {
        if (collection != null) {
            ThemeLog.infoAlways(TAG, "onAuthAfterPaySuccess queryMixThemeSupportModuleList");
            updateAuthInfo(collection.getAuthInfoBean(), -1, -1, 1, -1);
            queryMixThemeModules(themeId == TrialManager.getCurrentTrialResId());
        } else {
            ThemeLog.infoAlways(TAG, "onAuthAfterPaySuccess auth info is null");
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "event_tag_auth_when_pay_success")
    public void onAuthAfterPaySuccessError(ResultCode errorCode) {
        ThemeLog.infoAlways(TAG, "onAuthAfterPaySuccessError auth info is null, errorCode = " + errorCode);
    }

    /**
     * Startup server auth: the record is synced, and for auth result 1 it is also saved and mix
     * modules are loaded. The result and prices then go into state, and the detail view is drawn
     * in every case, a null reply included.
     */
    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "event_tag_auth_first_in")
    public void onAuthFirstIn(AuthInfoCollection collection) {
        if (null != collection) {
            AuthInfoBean authInfoBean = collection.getAuthInfoBean();
            ThemeLog.debug(TAG, "onAuthFirstIn auth = " + authInfoBean.getAuthResult());
            syncAuthInfo(authInfoBean);
            if (authInfoBean.getAuthResult() == 1) {
                updateAuthInfo(authInfoBean, -1, -1, -1, -1);
                queryMixThemeModules(false);
            }

            state.setResSource(authInfoBean.getAuthResult());
            updateLocalThemePrice(CommonUtil.formatPriceString(authInfoBean.getSalePrice()), CommonUtil.formatPriceString(authInfoBean.getPayPrice()));
        } else {
            ThemeLog.debug(TAG, "authOnLineFirstIn has no auth");
        }
        refreshDetailView();
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "event_tag_auth_first_in")
    public void onAuthFirstInError(ResultCode errorCode) {
        ThemeLog.infoAlways(TAG, "onAuthFirstInError auth info is null, errorCode = " + errorCode);
        refreshDetailView();
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "CANCEL_THEME_TO_FAVORITE")
    public void onCancelFavoriteError(ResultCode errorCode) {
        ThemeLog.infoAlways(TAG, "onCancelFavoriteError code: " + errorCode.toString());
        view.onFavoriteResult(false, false);
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "CANCEL_THEME_TO_FAVORITE")
    public void onCancelFavoriteSuccess(Boolean result) {
        ThemeLog.debug(TAG, "onCancelFavoriteSuccess");
        EventBus.getDefault().post(new Object(), "refresh_list_for_cancel_favorite");
        view.onFavoriteResult(false, true);
        updateFavoriteStatus(false);
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "event_tag_check_auth_when_apply")
    public void onCheckApplyAuth(AuthInfoCollection collection) {
        String tips = "";
        if (null != collection) {
            AuthInfoBean authInfoBean = collection.getAuthInfoBean();
            ThemeLog.infoAlways(TAG, "onCheckApplyAuth local has no auth, auth online, syncAuthInfo");
            syncAuthInfo(authInfoBean);
            state.setResSource(authInfoBean.getAuthResult());
            int isTrial = authInfoBean.getIsCouldTrial();
            state.setCouldTrial(1 == isTrial);

            updateAuthInfo(authInfoBean, -1, -1, -1, isTrial);
            updateLocalThemePrice(CommonUtil.formatPriceString(authInfoBean.getSalePrice()), CommonUtil.formatPriceString(authInfoBean.getPayPrice()));
            if (state.isDefaultSource()) {
                ThemeLog.infoAlways(TAG, "onCheckApplyAuth online has auth.");
                requestImportedThemes(true);
                return;
            } else if (state.isPredefinedSource()) {
                BigDataReporter.reportResApplyFailed(params.getDataMap(), ApplyFailureCode.AUTH_FULL);
                tips = "onCheckApplyAuth is auth full, auth failed.";
                ThemeLog.infoAlways(TAG, tips);
                applyAuthFailed(ResultCode.UNKNOWN_ERROR);
                showAuthFullDialog();
                return;
            } else if (state.isNoSource()) {
                tips = "onCheckApplyAuth is not auth";
                ThemeLog.infoAlways(TAG, tips);
                ToastUtils.showToast(R.string.current_user_has_no_auth);
                state.setLocked(false);
                view.refreshState(state);
                return;
            } else if (state.isCached()) {
                tips = "onCheckApplyAuth online is already pay";
                ThemeLog.infoAlways(TAG, tips);
                handleAlreadyPaid();
                return;
            } else {
                tips = "onCheckApplyAuth online auth is else, auth failed.";
                BigDataReporter.reportResApplyFailed(params.getDataMap(), ApplyFailureCode.UNKNOWN);
            }
        } else {
            tips = "onCheckApplyAuth online auth is null, auth failed";
        }

        ThemeLog.infoAlways(TAG, tips);
        applyAuthFailed(ResultCode.UNKNOWN_ERROR);
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "event_tag_check_auth_when_apply")
    public void onCheckApplyAuthError(ResultCode errorCode) {
        ThemeLog.infoAlways(TAG, "onCheckApplyAuthError online auth is null, auth failed, errorCode = " + errorCode);
        if (errorCode == ResultCode.SUCCESS) {
            BigDataReporter.reportResApplyFailed(params.getDataMap(), ApplyFailureCode.GEt_AUTH_NULL);
        } else if (errorCode == ResultCode.SESSION_INVAILD){
            BigDataReporter.reportResApplyFailed(params.getDataMap(), ApplyFailureCode.SESSION_INVALID);
            loginFrom = "1";
        } else {
            BigDataReporter.reportResApplyFailed(params.getDataMap(), ApplyFailureCode.GEt_AUTH_ERROR);
        }
        applyAuthFailed(errorCode);
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "event_tag_check_auth_when_update")
    public void onCheckAuthWhenUpdate(AuthInfoCollection collection) {
        ThemeLog.debug(TAG, "onCheckAuthWhenUpdate themeId = " + localTheme.getThemeId());
        UpdateInfo updateInfo = UpdateInfoCollection.getInstance().getThemeUpdate(localTheme.getThemeId());
        if (null != collection) {
            ThemeLog.debug(TAG, "onCheckAuthWhenUpdate info is not null");
            AuthInfoBean authInfoBean = collection.getAuthInfoBean();

            updateAuthInfo(authInfoBean, updateInfo.getItemID(), -1, -1, authInfoBean.getIsCouldTrial());

            state.setCouldTrial(authInfoBean.getIsCouldTrial() == 1);
        }
        deleteOldLocalTheme();
        addUpdateDownload(updateInfo);
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "event_tag_check_auth_when_update")
    public void onCheckAuthWhenUpdateError(ResultCode errorCode) {
        ThemeLog.infoAlways(TAG, "onCheckAuthWhenUpdateError auth info is null, errorCode = " + errorCode);
        UpdateInfo updateInfo = UpdateInfoCollection.getInstance().getThemeUpdate(localTheme.getThemeId());
        deleteOldLocalTheme();
        addUpdateDownload(updateInfo);
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "ThemeDetailPresenter_CHECK_PAY_FILE_VAILD")
    public void onCheckPayFileVaild(Boolean ok) {
        if (ok) {
            ThemeLog.infoAlways(TAG, "onCheckPayFileVaild check file valid success");
            localTheme.setKey(authDbInfo.getKey());
            localTheme.setIv(authDbInfo.getIv());

            localTheme.setAuthStatus(state.getResSource());
            state.setLocked(false);
            state.setShowInList(true);
            view.refreshState(state);

            if (updateDownloadMode) {
                LocalFileManager.getInstance().applyThemeIgnoreGn(localTheme, view, context);
            } else {
                LocalFileManager.getInstance().applyTheme(localTheme, view, context);
            }

            if (authDbInfo.getAuthResult() == 1) {
                queryMixThemeModules(false);
            }
        } else {
            BigDataReporter.reportResApplyFailed(params.getDataMap(), ApplyFailureCode.FILE_INVALID);
            ThemeLog.infoAlways(TAG, "onCheckPayFileVaild check file valid failed, auth failed, and download again");
            onPayFileFailed();
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "event_tag_check_auth_when_trial_apply")
    public void onCheckTrialApplyAuth(AuthInfoCollection collection) {
        if (null != collection) {
            AuthInfoBean authInfoBean = collection.getAuthInfoBean();
            ThemeLog.infoAlways(TAG, "onCheckTrialApplyAuth local has no auth, auth online, syncAuthInfo");
            syncAuthInfo(authInfoBean);
            state.setResSource(authInfoBean.getAuthResult());
            int isTrial = authInfoBean.getIsCouldTrial();
            state.setCouldTrial(1 == isTrial);

            updateAuthInfo(authInfoBean, -1, -1, -1, isTrial);
            updateLocalThemePrice(CommonUtil.formatPriceString(authInfoBean.getSalePrice()), CommonUtil.formatPriceString(authInfoBean.getPayPrice()));
            requestImportedThemes(true);
        } else {
            ThemeLog.infoAlways(TAG, "onCheckTrialApplyAuth online auth is null, auth failed");
            applyAuthFailed(ResultCode.UNKNOWN_ERROR);
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "event_tag_check_auth_when_trial_apply")
    public void onCheckTrialApplyAuthError(ResultCode errorCode) {
        ThemeLog.infoAlways(TAG, "onCheckTrialApplyAuthError online auth is null, auth failed, errorCode = " + errorCode);
        BigDataReporter.reportResApplyFailed(params.getDataMap(), ApplyFailureCode.GEt_AUTH_ERROR);
        applyAuthFailed(errorCode);
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = false, tag = "DOWNLOAD_AGAIN_PREPARE_FINISH")
    public void onDownloadAgainFinish(Boolean res) {
        ThemeLog.debug(TAG, "onDownloadAgainFinish");
        activity.finish();
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = false, tag = "GET_DOWNLOAD_PROGRESS")
    public void onEventBusDownloadProgress(DownloadProgress progress) {
        long id = DownloadComponent.getInstance(context).getTaskStatus(progress.getUrl());
        if (id == themeId) {
            view.updateProgress(progress);
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = false, tag = "GET_DOWNLOAD_STATUS")
    public void onEventBusDownloadStatus(DownloadStatusEvent status) {
        if (status.getUrl().equals(downloadUrl)) {
            updateStatus(status.getStatus());

            ThemeLog.debug(TAG, "flag2 = " + status.getStatus() + "; status = " + DownloadStatusNames.toStatusName(status.getStatus()) + "; show status = " + themeStatus.toString());
            view.updateDownloadStatus(themeStatus);

            if (isUpdateDownloadMode() && themeStatus == DownloadStatus.APPLY_INIT) {
                localTheme.getDescriptionXML().setThemeGeneration(String.valueOf(CommonUtil.getThemeGeneration()));
                updateDownloadMode = false;
            }
        }
    }

    /**
     * 收到由线上请求返回的主题数据，告诉所有控件进行主题数据的刷新
     */
    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "GET_THEME_DETAIL")
    public void onEventBusLoadThemeLatestVersion(WebThemeModel response) {
        ThemeLog.debug(TAG, "recv theme detail data, then show");
        // A reply without a version counts as off-shelf and sends no startup report; with one, the
        // intent's report beans are attached and downloadUrl is taken from the version before the
        // handler is told.
        if ((null != response.getThemeVersion().getVersion())) {
            themeDetailResponse = response;
            themeDetailResponse.getThemeVersion().setResInfoBean(params.getResInfo());
            themeDetailResponse.getThemeVersion().setResSetInfoBean(params.getResSetInfo());
            themeDetailResponse.getThemeVersion().setResWhereBean(params.getResWhere());
            ThemeLog.info(TAG, "getPayPrice = " + response.getThemeVersion().getPayPrice()
                    + ", type = " + response.getThemeVersion().getPayType());
            downloadUrl = themeDetailResponse.getThemeVersion().getVersion().getFileUrl();
            notifyTaskFinished();
        } else { //返回的数据异常，判定为资源已下架
            view.showOffShelf();
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "GET_THEME_DETAIL")
    public void onEventBusLoadThemeLatestVersionError(ResultCode errorCode) {
        ThemeLog.debug(TAG, "get theme detail error, code = " + errorCode.toString());
        if (errorCode == ResultCode.NOT_FOUND       //已经删除
                || errorCode == ResultCode.OUT_OF_STOCK //已下架
                || errorCode == ResultCode.LAST_ITEM_NOT_EXIST) { //版本已被删除
            view.showOffShelf();
        } else { // 请求失败
            view.onNetworkDisconnected();
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "GET_DOWNLOAD_URL")
    public void onGetDownloadUrlFailed(ResultCode errorCode) {
        view.setLoadingVisibility(0, View.GONE);
        ThemeLog.infoAlways(TAG, "get download url failed, error code = " + errorCode.toString());
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "GET_DOWNLOAD_URL")
    public void onGetDownloadUrlSuccess(WebThemeModel response) {
        ThemeLog.debug(TAG, "onGetDownloadUrlSuccess");

        if ((null != response.getThemeVersion().getVersion())) {
            themeDetailResponse = response;
            themeDetailResponse.getThemeVersion().setResInfoBean(params.getResInfo());
            themeDetailResponse.getThemeVersion().setResSetInfoBean(params.getResSetInfo());
            themeDetailResponse.getThemeVersion().setResWhereBean(params.getResWhere());
            downloadUrl = themeDetailResponse.getThemeVersion().getVersion().getFileUrl();
            doDownloadAgain();
        } else {
            view.setLoadingVisibility(0, View.GONE);
            ThemeLog.infoAlways(TAG, "get download url success, but detail bean is null");
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "ThemeDetailPresenter_GET_PAY_ORDER_INFO")
    public void onGetOrderInfo(PayOrderModel model) {
        view.setLoadingVisibility(2, View.GONE);
        if (model.getOrder() == null) {
            ThemeLog.infoAlways(TAG, "onGetOrderInfo order is null,  pay failed.");
            BigDataReporter.reportResBuyFailed(params.getDataMap(), BuyFailureCode.GET_ORDER_NULL);
            ToastUtils.showToast(R.string.pay_failed);
            return;
        }
        ThemeLog.debug(TAG, "onGetOrderInfo order code = " + model.getOrder().getCode());
        switch (model.getOrder().getCode()) {
            case 0:
                startPayComponent(model.getOrder());
                break;
            case 5003:
                BigDataReporter.reportResBuyFailed(params.getDataMap(), BuyFailureCode.AUTH_FULL);
                ThemeLog.debug(TAG, "onGetOrderInfo auth full, auth failed.");
                ToastUtils.showToast(R.string.cannot_use_theme_message_auth_full);
                updateAuthInfo(null,-1,2, -1,-1);
                view.refreshState(state);
                refreshAfterPay();
                break;
            case 5004:
                break;
            case 5002: // order success
                //状态变更
                state.setCached(true);
                ThemeLog.debug(TAG, "themeDetailType = " + themeType);

                if (isOnlineTheme()) {
                    updateAuthInfo(null,-1,-1,1,-1);
                    if (themeId == TrialManager.getCurrentTrialResId()) {
                        queryMixThemeModules(true);
                    } else {
                        queryMixThemeModules(false);
                    }
                } else {
                    String authJudgeTag = "event_tag_auth_when_pay_success" + this.toString();
                    authOnline(themeItemId, authJudgeTag);
                }

                view.refreshState(state);
                reportPaySuccess();
                refreshAfterPay();
                if (themeId == TrialManager.getCurrentTrialResId()) {
                    TrialManager.applyTrialTheme(themeId, ThemeDataTypes.ResourceType.THEME.getType(), themeName);
                }
                break;
            default:
                BigDataReporter.reportResBuyFailed(params.getDataMap(), BuyFailureCode.UNKNOWN);
                break;
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "ThemeDetailPresenter_GET_PAY_ORDER_INFO")
    public void onGetOrderInfoError(ResultCode errorCode) {
        if (errorCode == ResultCode.SESSION_INVAILD) {
            BigDataReporter.reportResBuyFailed(params.getDataMap(), BuyFailureCode.SESSION_INVALID);
            loginFrom = "0";
        } else {
            BigDataReporter.reportResBuyFailed(params.getDataMap(), BuyFailureCode.GET_ORDER_ERROR);
        }
        ThemeLog.warnAlways(TAG, "onGetOrderInfoError errorCode: " + errorCode + ", pay failed");
        view.setLoadingVisibility(2, View.GONE);
        ToastUtils.showToast((errorCode == ResultCode.NOT_FOUND) ? R.string.theme_not_exist : R.string.pay_failed);
        handlePayFailure();
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = false, tag = "request_check_login_success")
    public void onLoginSuccess(Object event) {
        ThemeLog.debug(TAG, "onLoginSuccess   refresh favorite state");
        refreshFavoriteState();
        queryMyCouponList();
        ThemeLog.debug(TAG, "onLoginSuccess loginFrom: " + loginFrom);
        if ("2".equals(loginFrom)) {
            handleTrialClick();
        } else if ("0".equals(loginFrom)) {
            handleBuyClick();
        } else if ("1".equals(loginFrom)) {
            handleApplyClick(false);
        } else if ("3".equals(loginFrom)) {
            handleApplyClick(true);
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = false, tag = "account_already_logout_success")
    public void onLogoutMessage(Boolean res) {
        ThemeLog.debug(TAG, "onLogoutMessage   res: " + res);
        refreshFavoriteState();
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "DETAIL_QUERY_MY_COUPON")
    public void onQueryMyCouponListSuccess(CouponCollection collection) {
        ThemeLog.debug(TAG, "onQueryMyCouponListSuccess");
        if (collection != null && collection.getCoupons() != null && !collection.getCoupons().isEmpty()) {
            ThemeLog.debug(TAG, "onQueryMyCouponListSuccess size: " + collection.getCoupons().size());
            view.showValidCouponCount(collection.getCoupons().size());
        } else {
            ThemeLog.infoAlways(TAG, "onQueryMyCouponListSuccess size: 0");
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "REFRESH_THEME_FAVORITE_STATE")
    public void onRefreshThemeLatestVersion(WebThemeModel response) {
        ThemeLog.debug(TAG, "onRefreshThemeLatestVersion, then show");
        if ((null != response.getThemeVersion().getVersion())) {
            int isFavorite = response.getThemeVersion().getIsFavorite();
            view.updateFavoriteState(isFavorite);
            setFavoriteStatus(isFavorite);
        } else { //返回的数据异常，判定为资源已下架
            view.showOffShelf();
        }
    }

    /**
     * True only when the mobile_download_on_off preference is off (missing counts as off) and the
     * device is on mobile data; otherwise downloads start without asking.
     */
    public boolean shouldConfirmMobileDownload() {
        boolean result = !ThemePreferences.getInstance().getBoolean("mobile_download_on_off", false);
        result = result && NetworkUtils.isMobileNetwork(context);
        return result;
    }

    public boolean isPrepareToUse() {
        return isPrepared;
    }

    /**
     * Turns off both entry-driven trial behaviours, since handleTrialAction and handlePayFailure
     * check for srcType 2.
     */
    public void resetTrialState() {
        srcType = 0;
        trialAction = 0;
    }

    /**
     * True when the imported copy's unique flag is non-empty and equals the flag of the theme in
     * use; false with no copy or no description.
     */
    public boolean isThemeUniqueMatched() {
        if (localTheme == null || localTheme.getDescriptionXML() == null) {
            return false;
        }
        String uniqueFlag = localTheme.getDescriptionXML().getThemeUniqueFlag();
        return !TextUtils.isEmpty(uniqueFlag) && uniqueFlag.equals(LocalFileManager.getInstance().getUsingThemeFlag());

    }

    /**
     * Code 1 maps to DOWNLOAD_INIT in updateStatus, which also mirrors it into state; the view is
     * then told.
     */
    public void resetStatusToInit() {
        updateStatus(1);
        view.updateDownloadStatus(themeStatus);
    }

    /**
     * Returns 0 at APPLY_INIT when any of authorised, refused or paid holds; 2 when none holds; 1
     * when one holds but the status is not APPLY_INIT. Example: paid at DOWNLOAD_INIT gives 1;
     * unpaid at APPLY_INIT gives 2.
     */
    public int getApplyState() {
        boolean hasAuthOrAuthFullOrPay = state.isDefaultSource() || state.isPredefinedSource() || state.isCached();
        ThemeLog.debug(TAG, "hasAuth: " + state.isDefaultSource());
        ThemeLog.debug(TAG, "isAuthFull: " + state.isPredefinedSource());
        ThemeLog.debug(TAG, "isAlreadyPay: " + state.isCached());
        ThemeLog.debug(TAG, "hasAuthOrAuthFullOrPay: " + hasAuthOrAuthFullOrPay);
        if (themeStatus == DownloadStatus.APPLY_INIT && hasAuthOrAuthFullOrPay) {
            return 0;
        } else if (!hasAuthOrAuthFullOrPay) {
            return 2;
        }
        return 1;
    }

    public boolean isUpdateDownloadMode() {
        return updateDownloadMode;
    }

    public boolean isGenerationMatched() {
        // A missing or non-numeric stored generation counts as not matched. localTheme and its
        // description must both exist.
        ThemeLog.infoAlways(TAG, "generation: " + localTheme.getDescriptionXML().getThemeGeneration()
                + ", supportGeneration: " + CommonUtil.getThemeGeneration());
        return CommonUtil.checkThemeGeneration(localTheme);
    }

    /**
     * Clears the current theme directory and both mix directories, in-use and backup, through
     * LocalFileManager; no field of this presenter changes.
     */
    public void clearCachedKeys() {
        String cachedThemePath = FileManagerHelper.currentThemeDir;
        LocalFileManager.getInstance().clearThemeDirectories(cachedThemePath);

        String mixThemeUsingPath = FileManagerHelper.getThemeMixUsingPath();
        String mixBackupPath = FileManagerHelper.getThemeMixBackupPath();
        LocalFileManager.getInstance().clearThemeDirectories(mixThemeUsingPath);
        LocalFileManager.getInstance().clearThemeDirectories(mixBackupPath);
    }


    /**
     * Bridges download component callbacks to EventBus posts on shared tags, so the MAIN-mode
     * subscribers above handle them on the main thread and filter them by id or URL.
     */
    private class DetailDownloadCallback implements cn.dradaria.thememanager.download.DownloadCallback {
        @Override
        public void onProgress(String url, float fileSize, float downloadSize, long speed) {
            ThemeLog.debug(TAG, "onDownloadProgressChanged url = " + url + ", fileSize = " + fileSize + ", downloadSize = " + downloadSize);
            // File and received sizes arrive as floats and are cast to long for the progress
            // event.
            EventBus.getDefault().post(new DownloadProgress((long) fileSize, (long) downloadSize, speed, url), "GET_DOWNLOAD_PROGRESS");
        }

        @Override
        public void onError(String url, int flag2) {
            ThemeLog.debug(TAG, "onDownloadStatusChanged url = " + url + ", status = " + flag2);
            // The code is forwarded as a status event, which onEventBusDownloadStatus maps through
            // updateStatus.
            DownloadStatusEvent evt = new DownloadStatusEvent(url, flag2);
            EventBus.getDefault().post(evt, "GET_DOWNLOAD_STATUS");
        }
    }

}
