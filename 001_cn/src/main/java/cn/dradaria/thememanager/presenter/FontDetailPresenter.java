/*
 * Drives a font detail screen: it gathers data on one font into a shared FontDetailStatus and
 * turns button presses into pay, download, pause, resume, re-download and apply flows whose
 * results go to FontDetailView. register subscribes to EventBus and starts loads of the server
 * data (online fonts only), the local database row and the stored auth record. Each load reports
 * to a MultiTaskHandler built for 3 finishes for online fonts and 2 otherwise, after which the
 * state is rebuilt and auth is settled. Server replies come back through the @Subscriber methods,
 * and download and apply progress through FontActionCallback. Download events are matched on the
 * file URL kept in resTitle.
 */
package cn.dradaria.thememanager.presenter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import cn.dradaria.componentsdk.callback.Callback;
import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.delete.DeleteManager;
import cn.dradaria.thememanager.download.DownloadCallback;
import cn.dradaria.thememanager.download.DownloadComponent;
import cn.dradaria.thememanager.download.DownloadUtil;
import cn.dradaria.thememanager.download.model.DownloadBean;
import cn.dradaria.thememanager.download.model.DownloadDbManager;
import cn.dradaria.thememanager.download.model.DownloadProgress;
import cn.dradaria.thememanager.download.model.DownloadStatusEvent;
import cn.dradaria.thememanager.model.business.CampaignReportBusiness;
import cn.dradaria.thememanager.model.business.LocalDatabaseManager;
import cn.dradaria.thememanager.model.business.ReportManager;
import cn.dradaria.thememanager.model.business.ResultCallback;
import cn.dradaria.thememanager.model.business.account.AccountManager;
import cn.dradaria.thememanager.model.business.localfile.LocalFileManager;
import cn.dradaria.thememanager.model.business.payment.AuthDbManager;
import cn.dradaria.thememanager.model.business.payment.PaymentManager;
import cn.dradaria.thememanager.model.business.request.ServerRequest;
import cn.dradaria.thememanager.model.data.AuthDbInfo;
import cn.dradaria.thememanager.model.data.AuthInfoBean;
import cn.dradaria.thememanager.model.data.AuthInfoCollection;
import cn.dradaria.thememanager.model.data.CouponCollection;
import cn.dradaria.thememanager.model.data.FavoriteCollection;
import cn.dradaria.thememanager.model.data.FontDetailIntentData;
import cn.dradaria.thememanager.model.data.FontDetailStatus;
import cn.dradaria.thememanager.model.data.FontInfo;
import cn.dradaria.thememanager.model.data.FontModel;
import cn.dradaria.thememanager.model.data.LocalFont;
import cn.dradaria.thememanager.model.data.LocalFontCollection;
import cn.dradaria.thememanager.model.data.OrderData;
import cn.dradaria.thememanager.model.data.PayOrderModel;
import cn.dradaria.thememanager.model.data.ProductInfo;
import cn.dradaria.thememanager.model.data.StateKeys;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.model.data.UpdateInfo;
import cn.dradaria.thememanager.model.data.UpdateInfoCollection;
import cn.dradaria.thememanager.ui.view.ThemeDetailButton;
import cn.dradaria.thememanager.ui.viewinterface.FontDetailView;
import cn.dradaria.thememanager.util.BigDataReporter;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.DialogUtil;
import cn.dradaria.thememanager.util.FailureCodes;
import cn.dradaria.thememanager.util.FileHelper;
import cn.dradaria.thememanager.util.MultiTaskHandler;
import cn.dradaria.thememanager.util.NetworkUtils;
import cn.dradaria.thememanager.util.StatisticsHelper;
import cn.dradaria.thememanager.util.SystemUtil;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.ThemePreferences;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.thememanager.util.TrackManager;
import cn.dradaria.wear.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * This class handle the logic of font detail page.
 *
 */
public class FontDetailPresenter implements Presenter {

    /**
     * Besides logging, TAG + this.toString() is the group tag that most server requests here are
     * sent with, so unregister can cancel all of this instance's requests at once.
     */
    private static final String TAG = "FontDetailPresenter";
    private static final String EVENT_TAG_AUTH_FIRST_IN = "event_tag_auth_first_in";
    private static final String EVENT_TAG_CHECK_APPLY_AUTH = "event_tag_check_apply_auth";
    private static final String TO_GET_DOWNLOAD_URL_WHEN_DOWNLOAD_AGAIN = "GET_DOWNLOAD_URL";
    private static final String GET_ONLINE_FAV_STATUS = "FontDetailPresenter_GET_ONLINE_FAV_STATUS";
    private static final String REQUSET_ONLINE_FONT_DATA = "FontDetailPresenter_REQUEST_ONLINE_FONT_DATA";
    private static final String DOWNLOAD_AGAIN_PREPARE_FINISH = "DOWNLOAD_AGAIN_PREPARE_FINISH";
    private static final String CANCEL_FONT_TO_FAVORITE = "CANCEL_FONT_TO_FAVORITE";
    private static final String ADD_FONT_TO_FAVORITE = "ADD_FONT_TO_FAVORITE";
    /**
     * Posted with an empty Object payload after a favorite is added or removed; no subscriber for
     * it is in this class.
     */
    private static final String REFRESH_LIST_FOR_CANCEL_FONT_TO_FAVORITE = "refresh_list_for_cancel_favorite";
    private static final String REQUSET_GET_MY_COUPON = "DETAIL_QUERY_MY_COUPON";
    private static final String GET_ORDER = "ThemeDetailPresenter_GET_PAY_ORDER_INFO";
    private static final String CHECK_FILE_VALID = "FontDetailPresenter_CHECK_FILE_VAILD";
    /**
     * The what code of every message sent to taskHandler; unregister removes pending ones by this
     * value.
     */
    private static final int TASK_FINISHED = 10000;
    /**
     * First argument of view.onProgress, choosing which indicator to show or hide:
     * MODE_DOWNLOAD_AGAIN around a re-download, MODE_DATA_LOAD around applying, MODE_PAY while the
     * order is fetched.
     */
    private static final int MODE_DOWNLOAD_AGAIN = 0;
    private static final int MODE_DATA_LOAD = 1;
    private static final int MODE_PAY = 2;

    private FontDetailView view;
    private Context context;
    private Activity activity;
    /**
     * The one mutable status shared by every flow here and handed to the view through onItem and
     * onItemChanged; its resTitle holds the file URL that download listeners and download events
     * are keyed on.
     */
    private FontDetailStatus state;

    /**
     * Counts the finish messages of the startup loads; unregister sets it to null so that late
     * callbacks cannot reach onAllTasksFinished.
     */
    private MultiTaskHandler taskHandler;
    private FontDetailIntentData intentData;
    /**
     * Server detail of the font, assigned only by reply handlers that first checked that
     * getVersion() is non-null. startDownload, pauseDownload and cancelDownload use it without a
     * null check.
     */
    private FontInfo onlineDetail;
    /**
     * Local database copy of the font, null until a lookup finds exactly one matching row; set by
     * loadLocalData and again by applyLocalFont.
     */
    private LocalFont localFont;
    /**
     * One object serving as delete, download and apply listener, so every flow reports through the
     * same callbacks.
     */
    private FontActionCallback downloadCallback;
    /**
     * rankListType and position come from the intent; a position from 1 to 50 makes startDownload
     * log a rank event instead of the detail events.
     */
    private int rankListType = 0;
    private int position = 0;
    /**
     * The value 2 marks an entry from search, which enables uploadSearchEvent.
     */
    private int fromType;
    private String searchKeyWord;
    /**
     * Copied into the download bean through setHue in startDownload.
     */
    private float downloadProgress;

    /**
     * Which action to resume after login: "0" pay, "1" apply, "4" favorite. onLoginSuccess acts on
     * "0" and "1" only, and nothing here resets the value.
     */
    private String loginFrom;
    /**
     * Only logged, by register.
     */
    private boolean isRecreateAfterApply;
    /**
     * Display name used in the statistics maps; filled by refreshLocalFont from the local
     * description or from the server detail.
     */
    private String fontName;
    /**
     * Built lazily by getDownloadBean for pausing and resuming fonts that are not online.
     */
    private DownloadBean downloadBean;

    /**
     * Nothing is requested here. register starts the loads, and unregister has to be called to
     * drop the listeners, pending finish messages and requests.
     */
    public FontDetailPresenter(Activity activity, FontDetailView view, FontDetailIntentData data,
                               boolean isRecreateAfterApply) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.view = view;
        this.intentData = data;
        this.isRecreateAfterApply = isRecreateAfterApply;

        // The null check guards only these copies: initMultiHandler reads intentData through
        // isOnlineFont at the end of this constructor, and most methods read it unchecked, so
        // intentData is in effect required.
        if (intentData != null) {
            rankListType = intentData.getRankListType();
            position = intentData.getPosition();
            fromType = intentData.getFromType();
            searchKeyWord = intentData.getSearchKeyWord();
        }
        // Created before any listener is registered, so that adding and removing use the same
        // instance.
        downloadCallback = new FontActionCallback(view);
        // initData must come first: the state object it creates is read by every callback and by
        // the finish step of the MultiTaskHandler.
        initData();
        initMultiHandler();
    }

    /**
     * Decided by the intent's resource type, not by the auth state; such fonts skip all auth and
     * file checks in applyFont.
     */
    private boolean isSystemFont() {
        return ThemeDataTypes.ThemeSource.DEFAULT == intentData.getResType()
            || ThemeDataTypes.ThemeSource.PREDEFINED == intentData.getResType();
    }

    private void showAuthFullError() {
        DialogUtil.showResDialog(activity, R.string.cannot_use_theme_title,
                R.string.cannot_use_font_message_auth_full, R.string.confirm, null);
    }

    private void deleteOldFont() {
        // Without a local font there is nothing to delete, and the pending update entry is also
        // left in place.
        if (localFont == null) {
            ThemeLog.infoAlways(TAG, "delete old font error, mLocalFont is null !");
            return;
        }
        // The update entry is removed here, so callers must read it first, as downloadOnline does.
        UpdateInfoCollection.getInstance().removeUpdate(intentData.getFontId(),
                ThemeDataTypes.ResourceType.FONT.getType());
        final List<Object> deleteList = new ArrayList<Object>();
        deleteList.add(localFont);
        // No delete listener is passed, so nothing here learns when the delete finishes.
        DeleteManager.getInstance(context).deleteThemesAndFonts(deleteList);
    }

    /**
     * Takes the file url of a pending update of this font, if there is one.
     */
    private void refreshFileUrl() {
        UpdateInfo updateBean = UpdateInfoCollection.getInstance().getUpdate(
                intentData.getFontId(), ThemeDataTypes.ResourceType.FONT.getType());
        // resTitle is the key for download listeners and events, so a pending update redirects
        // them to the update's URL; an empty or missing URL leaves the current value.
        if (updateBean != null && !TextUtils.isEmpty(updateBean.getFileUrl())) {
            state.setResTitle(updateBean.getFileUrl());
        }
    }

    private void addDownloadListener() {
        // Keyed by the current resTitle, so it has to be called again after that URL changes, as
        // handleDownloadBean does.
        DownloadComponent.getInstance(activity).addListener(downloadCallback,
                state.getResTitle());
    }

    private void removeDownloadListener() {
        // Uses resTitle as it is now, so it only detaches a listener that was added under the same
        // URL.
        DownloadComponent.getInstance(activity).removeListener(downloadCallback,
                state.getResTitle());
    }

    private void queryOnlineFavoriteStatus() {
        // Skipped when logged out; onLoginSuccess calls it again. The reply reaches
        // onGetOnlineFavorite.
        if (AccountManager.getInstance().isUserFlagSet()) {
            FontModel.getFontLatestVersion(AccountManager.getInstance()
                    .getUserName(), GET_ONLINE_FAV_STATUS, intentData.getFontId(), TAG
                    + this.toString());
        }
    }

    private void getDownloadUrlAgain() {
        final String userName = AccountManager.getInstance().getUserName();
        ThemeLog.debug(TAG, "to getDownloadUrlWhenDownloadAgain: themeId = "
                + intentData.getFontId());
        // An id of zero or less is not requested. Otherwise the reply reaches
        // onGetDownloadUrlSuccess, which stores the new online detail and continues with
        // downloadAgain, or onGetDownloadUrlFailed.
        if (intentData.getFontId() <= 0) {
            ThemeLog.infoAlways(TAG, "Can't get download url, because the theme id = "
                    + intentData.getFontId());
            return;
        }
        // The group tag TAG + this.toString() is what unregister cancels.
        FontModel
                .getFontLatestVersion(userName, TO_GET_DOWNLOAD_URL_WHEN_DOWNLOAD_AGAIN + this.toString(),
                intentData.getFontId(), TAG + this.toString());
    }

    /**
     * Runs after all startup loads finish. Example: an online paid font whose state has neither
     * the default nor the predefined source goes to authOnlineFirstIn; a free font, a font that is
     * not online or an already authorized font goes straight to loadData.
     */
    private void getAuthInfo() {
        ThemeLog.debug(TAG, "getAuthInfo");
        boolean hasSystemAuth = state.isDefaultSource() || state.isPredefinedSource();
        if (isOnlineFont() && !state.isFreeType() && !hasSystemAuth) {
            // online and not free, without auth yet: ask the server
            ThemeLog.debug(TAG, "getAuthInfo authOnlineFirstIn");
            authOnlineFirstIn();
        } else {
            ThemeLog.debug(TAG, "getAuthInfo loadData");
            loadData();
        }
    }

    private void getAuthDbInfo() {
        // One of the startup loads: reads the stored auth record for this font id and the font
        // resource type.
        ThemeLog.debug(TAG, "getAuthDbInfo");
        LocalDatabaseManager.getInstance().queryPaymentInfo(intentData.getFontId(),
                ThemeDataTypes.ResourceType.FONT.getType(), new ResultCallback() {

                    @Override
                    public void onError(ResultCode errorCode, String errorDes) {
                        sendTaskFinishMsg();
                        ThemeLog.debug(TAG, "getAuthDbInfo onError");
                    }

                    @Override
                    public void onSuccess(final Object result) {
                        // Only the first record counts. updateDb is false because the values were
                        // just read from that database.
                        if (result != null && result instanceof AuthDbManager) {
                            List<AuthDbInfo> authList = ((AuthDbManager) result).getAuthInfos();
                            if (authList != null && !authList.isEmpty()) {
                                AuthDbInfo auth = authList.get(0);
                                ThemeLog.debug(TAG, "getAuthDbInfo：" + auth.toString());
                                ThemeLog.debug(TAG,
                                        "getAuthDbInfo getAuthResult = " + auth.getAuthResult());
                                syncAuthInfo(auth.getAuthResult(), auth.getPayResult(), false);
                            }

                        }
                        // Sent whether or not a record was found, so an empty result still
                        // completes the startup count.
                        sendTaskFinishMsg();
                    }

                });
    }

    private void authOnlineFirstIn() {
        // Without login or network the server cannot be asked, so the view gets the data as it is;
        // otherwise the reply lands in onAuthFirstIn or onAuthFirstInError, and both end in
        // loadData.
        if (!AccountManager.getInstance().isUserFlagSet()) {
            loadData();
        } else if (!NetworkUtils.isNetworkConnected(activity)) {
            loadData();
        } else {
            authOnline(EVENT_TAG_AUTH_FIRST_IN + this.toString());
        }
    }

    private void gotoPay() {
        // Logged in: show the pay indicator and fetch an order; onGetOrderInfo and
        // onGetOrderInfoError hide it again. Logged out: report and start login, after which
        // onLoginSuccess calls gotoPay again.
        if (AccountManager.getInstance().isUserFlagSet()) {
            view.onProgress(MODE_PAY, View.VISIBLE, 0);
            ThemeLog.debug(TAG, "gotoPay");
            PaymentManager.getPayInfo(AccountManager.getInstance().getUserName(), GET_ORDER
                    + this.toString(), TAG + this.toString(), intentData.getFontId(),
                    ThemeDataTypes.ResourceType.FONT);
            uploadSearchEvent("searchlist_buy", "download_click");
        } else {
            BigDataReporter.reportResBuyFailed(intentData.getDataMap(),
                    FailureCodes.BuyFailureCode.NOT_LOGIN);
            loginFrom = "0"; // 0 for pay
            AccountManager.getInstance().login(activity, "0", loginFrom);
        }
    }

    private void applyAuth() {
        // A predefined source in the state counts as auth full here: the apply is refused, and the
        // lock is cleared before the dialog.
        if (state.isPredefinedSource()) {
            BigDataReporter.reportResApplyFailed(intentData.getDataMap(),
                    FailureCodes.ApplyFailureCode.AUTH_FULL);
            resetApplyState();
            showAuthFullError();
            ThemeLog.infoAlways(TAG,"applyAuth is auth full, auth failed.");
        } else {
            applyLocalFont();
        }
    }

    private void applyLocalFont() {
        // The indicator stays until a later step hides it: a failure branch, the file check, or
        // the apply callbacks.
        view.onProgress(MODE_DATA_LOAD, View.VISIBLE, 0);
        // Reloads the font from the database instead of using the cached localFont, so the state
        // is rebuilt from the current row.
        getLocalFontSync(new LocalFontCallback() {

            @Override
            public void onLocalFontLoaded(final LocalFont font) {
                if (font != null) {
                    localFont = font;
                    refreshLocalFont();
                    // The font file checked is a fixed file name inside the font's info folder;
                    // onCheckApplyAuth rebuilds the same path.
                    String fontPath = localFont.getFontInfosPath() + File.separator
                            + "NotoSansHans-Regular.otf";
                    ThemeLog.debug(TAG, "isConfirm " + state.isSpecialType());
                    // free or authorized font: check the local file directly
                    if (!state.isSpecialType()) {
                        ThemeLog.debug(TAG, "isFreeFont " + state.isFreeType());
                        ThemeLog.debug(TAG, "hasAuth " + state.isDefaultSource());
                        if (state.isFreeType() || state.isDefaultSource()) {
                            checkApplyAuthResult(state.getFontResMd5(), fontPath);
                            return;
                        }
                    }
                    // otherwise check the auth with the server
                    checkApplyAuth(fontPath);
                } else {
                    // the local font could not be found
                    BigDataReporter.reportResApplyFailed(intentData.getDataMap(),
                            FailureCodes.ApplyFailureCode.QUERY_LOCAL_THEME_ERROR);
                    ThemeLog.warnAlways(TAG,"getLocalFontSync failed, apply failed.");
                    view.onProgress(MODE_DATA_LOAD, View.GONE, 0);
                    // Clears the applying flag that FontActionCallback.onProgress sets.
                    state.setApplying(false);
                    ToastUtils.showToast(R.string.apply_theme_fail);
                }
            }
        });
    }

    /**
     * Unlocks the state and pushes it to the view; the apply failure paths call this before
     * control goes back to the user.
     */
    private void resetApplyState() {
        state.setLocked(false);
        view.onItem(state);
    }

    private void applyFontNow() {
        // The result arrives in FontActionCallback: onProgress marks applying, while onSuccess and
        // onError clear it and hide the indicator.
        LocalFileManager.getInstance().applyFont(localFont, downloadCallback);
    }

    private void handleUpdateClick() {
        // Reached from the LEFT button; the update path of startDownload still applies the mobile
        // and network checks.
        ThemeLog.debug(TAG, "enter handle Update click!!");
        BigDataReporter.reportResUpdateClick(intentData.getDataMap());
        startDownload(true, false);
    }

    private void handleApplyOrDownloadClick() {
        // Each status gives the main button one action. Example: DOWNLOADING pauses,
        // DOWNLOAD_PAUSE resumes, APPLY_INIT applies and LOCAL_FILE_INVALID re-downloads, while
        // the listed states such as APPLYING and IMPORT_FAILED ignore the click.
        switch (state.getResWhereBean()) {
            case DOWNLOAD_INIT:
                // An initial state with no source turns the click into a purchase, and the break
                // below keeps it from also downloading.
                if (state.isNoSource()) {
                    ThemeLog.debug(TAG, intentData.toString());
                    BigDataReporter.reportResBuyClick(intentData.getDataMap());
                    if (NetworkUtils.isNetworkConnected(context)) {
                        gotoPay();
                    } else {
                        view.showError();
                        BigDataReporter.reportResBuyFailed(intentData.getDataMap(),
                                FailureCodes.BuyFailureCode.NO_NETWORK);
                    }
                    break;
                } else {
                    BigDataReporter.reportResDownloadClick(intentData.getDataMap());
                }

                // check network
                if (NetworkUtils.isNetworkConnected(context)) {
                    startDownload(false, false);
                } else {
                    BigDataReporter.reportResDownloadFailed(intentData.getDataMap(),
                            FailureCodes.DownloadFailureCode.NO_NETWORK);
                    view.showError();
                }
                break;
            case DOWNLOAD_PAUSE:
                //paused
                if (NetworkUtils.isMobileDownloadBlocked(activity)) {
                    view.updateFlags(false, true);
                } else {
                    cancelDownload();
                }
                break;
            case DOWNLOADING:
                pauseDownload();
                break;
            case APPLY_INIT:
                applyFont();
                break;
            case DOWNLOAD_EXIST:
                // DOWNLOAD_EXIST downloads again without the network check that the DOWNLOAD_INIT
                // branch runs first; startDownload checks the network itself.
                startDownload(false, false);
                break;
            case DOWNLOAD_CONNECTING:
            case IMPORTING:
            case IMPORT_FAILED:
            case APPLYING:
            case APPLY_COMPLETE:
                // do nothing
                break;
            case LOCAL_FILE_INVALID:
                handleLocalFileInvalid();
                break;
            default:
                break;
        }
    }

    private void updateFont() {
        // Status 1 maps to DOWNLOAD_INIT in updateDownloadState, so the button resets before the
        // update download is queued.
        ThemeLog.debug(TAG, "doFontUpdate");
        updateDownloadState(1);
        view.onInfo(state.getResWhereBean());
    }

    private void handleLocalFileInvalid() {
        // No network gives only an error. With blocked mobile data (preference off on a mobile
        // network), confirming the dialog runs the same steps as the last branch.
        if (!NetworkUtils.isNetworkConnected(context)) {
            view.showError();
        } else if (isMobileDownloadBlocked()) {
            DialogUtil.showMobileNetDialog(activity, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    view.onProgress(MODE_DOWNLOAD_AGAIN, View.VISIBLE, 0);
                    if (isOnlineFont()) {
                        downloadAgain();
                    } else {
                        getDownloadUrlAgain();
                    }
                }
            });
        } else {

            // online fonts download again directly, local ones get the download url first
            view.onProgress(MODE_DOWNLOAD_AGAIN, View.VISIBLE, 0);
            if (isOnlineFont()) {
                downloadAgain();
            } else {
                // startDownload, reached after the delete, reads onlineDetail, which only this
                // server reply supplies for fonts that are not online.
                getDownloadUrlAgain();
            }
        }
    }

    private void downloadAgain() {
        // The current local copy is deleted first; the new download starts only from onComplete,
        // so a failed delete leaves the old files in place and hides the indicator.
        final List<Object> deletelist = new ArrayList<Object>();
        deletelist.add(localFont);
        DeleteManager.getInstance(context).deleteFonts(deletelist,
                new DeleteManager.DeleteListener() {

                    @Override
                    public void onProgress(final int percent, final int total) {
                    }

                    @Override
                    public void onEmpty() {
                        view.onProgress(MODE_DOWNLOAD_AGAIN, View.GONE, 0);
                        ThemeLog.infoAlways(TAG,"doDownloadAgain onDeleteError, can't download again");
                    }

                    @Override
                    public void onComplete() {
                        ThemeLog.infoAlways(TAG,"doDownloadAgain onDeleteSuccess, download again");
                        BigDataReporter.reportResDownloadClick(intentData.getDataMap());
                        // ignoreMobileCheck is true because the mobile check was already passed or
                        // confirmed in handleLocalFileInvalid.
                        startDownload(false, true);
                        view.onProgress(MODE_DOWNLOAD_AGAIN, View.GONE, 0);
                        ThemeLog.debug(TAG, "isFromOnline = " + isOnlineFont());
                        if (isOnlineFont()) {
                            ThemeLog.debug(TAG, "EventBus post");
                            // Online fonts close the page through onDownloadAgainFinish, which
                            // this instance also subscribes to.
                            EventBus.getDefault().post(true, DOWNLOAD_AGAIN_PREPARE_FINISH);
                        } else {
                            // Fonts that are not online close the page directly after queueing.
                            activity.finish();
                        }
                    }
                });
    }

    /**
     * Example: buildRankMap(5, 3) gives rank_ID popular_rank with pos 5; rankType 2 and every
     * other value give new_rank.
     */
    private HashMap<String, String> buildRankMap(final int pos, final int rankType) {
        final HashMap<String, String> eventMap = new HashMap<String, String>();
        eventMap.put("rank_res_id",
                String.valueOf(intentData.getFontId()));
        eventMap.put("pos", pos + "");
        String rankIdValue;
        if (rankType == 3) {
            rankIdValue = "popular_rank";
        } else if (rankType == 2) {
            rankIdValue = "new_rank";
        } else {
            rankIdValue = "new_rank";
        }
        eventMap.put("rank_ID", rankIdValue);
        eventMap.put("rank_type", "rank_font");
        return eventMap;
    }

    /**
     * Maps the pay component's result code. Example: 0 reports success and grants the state; 10001
     * only reports and shows the cancel toast; 10002 falls through to the generic failure toast;
     * an unlisted code such as 99 is reported as UNKNOWN with no toast.
     */
    private void handlePayResult(final int result) {
        switch (result) {
            case 0: // pay success
                ToastUtils.showToast(R.string.pay_success);
                queryCouponList();
                // syncAuthInfo(0, 1, true) sets source 0, marks the font paid, and writes it to
                // the auth database if the font is a paid type.
                syncAuthInfo(0, 1, true);
                view.onItem(state);
                onPaySuccess();
                return;
            // These codes leave the switch and share the generic failure report and toast below.
            case -1:
            case 10002:
            case 10005:
            case 10006:
            case 10007:
            case 10008:
                break;
            case 10001: // pay cancel
                BigDataReporter.reportResBuyFailed(intentData.getDataMap(),
                        FailureCodes.BuyFailureCode.getType(result));
                ToastUtils.showToast(R.string.pay_cancel);
                return;
            case 10003: // pay on processing
                BigDataReporter.reportResBuyFailed(intentData.getDataMap(),
                        FailureCodes.BuyFailureCode.getType(result));
                ToastUtils.showToast(R.string.pay_process);
                return;
            // Only reported and logged; no toast is shown for this code.
            case 10004: // pay service upgrade
                BigDataReporter.reportResBuyFailed(intentData.getDataMap(),
                        FailureCodes.BuyFailureCode.getType(result));
                ThemeLog.infoAlways(TAG,"handlePayResult service is upgrade, pay failed");
                return;
            default:
                BigDataReporter.reportResBuyFailed(intentData.getDataMap(), FailureCodes.BuyFailureCode.UNKNOWN);
                return;
        }

        BigDataReporter.reportResBuyFailed(intentData.getDataMap(),
                FailureCodes.BuyFailureCode.getType(result));
        ToastUtils.showToast(R.string.pay_failed);
        ThemeLog.warnAlways(TAG,"handlePayResult pay failed, error code is " + result);
    }

    /**
     * Writes the auth result into the state's source, marks the font cached when hasPay is 1, and
     * persists the pair only when updateDb is set and the font is a paid type. Example:
     * syncAuthInfo(2, 1, true) on a paid font sets source 2 and cached true, and inserts an auth
     * record.
     */
    private void syncAuthInfo(final int authResult, final int hasPay,
            final boolean updateDb) {
        ThemeLog.debug(TAG, "syncAuthInfo authResult = " + authResult);
        state.setResSource(authResult);
        if (1 == hasPay) {
            // buy the current font means has the authority
            state.setCached(true);
        }

        if (updateDb && state.isPaidType()) {
            updateAuthDb(authResult);
        }
    }

    private void getLocalFontSync(final LocalFontCallback listener) {
        // A null listener returns at once, before any query.
        if (listener == null) {
            ThemeLog.infoAlways(TAG,"getLocalFontSync listener is null");
            return;
        }
        // Looked up by id or by file path, so a font can be found through its path as well.
        LocalDatabaseManager.getInstance().queryFontByIdOrPath(intentData.getFontId(),
                intentData.getFilePath(), new ResultCallback() {

                    @Override
                    public void onError(final ResultCode errorCode, final String errorDes) {
                        ThemeLog.infoAlways(TAG,"getLocalData onError errorCode = " + errorCode);
                        if (listener != null) {
                            listener.onLocalFontLoaded(null);
                        }
                    }

                    @Override
                    public void onSuccess(final Object result) {
                        ThemeLog.debug(TAG, "getLocalData onSuccess");
                        // A result of another type gives the listener no callback at all, unlike
                        // the empty and error cases, which pass null.
                        if (result != null && result instanceof LocalFontCollection) {
                            List<LocalFont> localList = ((LocalFontCollection) result)
                                    .getDataCollection();
                            // Exactly one match is required; zero matches and several matches both
                            // yield null.
                            if (localList != null && !localList.isEmpty() && 1 == localList.size()) {
                                listener.onLocalFontLoaded((localList.get(0)));
                            } else {
                                ThemeLog.infoAlways(TAG,"getLocalData onSuccess null");
                                listener.onLocalFontLoaded(null);
                            }
                        }
                    }
                });
    }

    private void handleDownloadBean(final DownloadBean downloadBean) {
        // A null bean leaves the state and the view untouched.
        if (downloadBean != null) {
            // The item id is narrowed to int by the cast.
            state.setFontItemId((int) downloadBean.getNetItemId());
            // The record's URL becomes resTitle before the listener is added, so the listener is
            // keyed on the URL this download actually uses.
            state.setResTitle(downloadBean.getFileUrl());
            int downloadStatus = downloadBean.getStatus();
            ThemeLog.debug(TAG, "status");
            updateDownloadState(downloadStatus);
            addDownloadListener();
            ThemeDataTypes.DownloadStatus gotStatus = state.getResWhereBean();
            // update progress
            if (ThemeDataTypes.DownloadStatus.DOWNLOAD_PAUSE == gotStatus
                    || ThemeDataTypes.DownloadStatus.DOWNLOADING == gotStatus) {
                // Progress is rebuilt from the stored sizes with speed 0, so a paused or running
                // download shows its last known fraction when the page opens.
                DownloadProgress progress = new DownloadProgress((long) downloadBean.getFileSize(),
                        (long) downloadBean.getDownloadedSize(), 0f, downloadBean.getFileUrl());
                // Only logs; the view gets the progress either way.
                if (progress.getReceived() < progress.getTotal()
                        && downloadStatus != 1
                        && downloadStatus != 400) {
                    ThemeLog.debug(TAG, "init progress, total = " + progress.getTotal()
                            + "; recv = " + progress.getReceived());
                }
                view.onDownloadTask(progress);
            }
            view.onInfo(state.getResWhereBean());
        }

    }

    /**
     * Builds the map for ReportManager: action picks the status key through StateKeys, and result
     * fills it. Callers use action 1 for download, 2 for update and 3 for apply, with result 0 on
     * click and 1 on apply success.
     */
    private HashMap<String, String> buildResMap(int action, String result) {
        final HashMap<String, String> baseMap = new HashMap<String, String>();
        baseMap.put("res_id", String.valueOf(intentData.getFontId()));
        baseMap.put("variety_type", "3");
        baseMap.put("res_md5",
                null);
        baseMap.put("res_name", fontName);
        baseMap.put(StateKeys.getStateKey(action), result);
        // res_item_id prefers the server version id for online fonts, then the local item id, then
        // an empty string.
        if (isOnlineFont() && onlineDetail != null) {
            ProductInfo version = onlineDetail.getVersion();
            baseMap.put("res_item_id", (version != null) ? version
                    .getId() + "" : "");
        } else if (localFont != null) {
            baseMap.put("res_item_id",
                    String.valueOf(localFont.getFontItemId()));
        } else {
            baseMap.put("res_item_id", "");
        }
        return baseMap;
    }

    private void startPayComponent(OrderData order) {
        // A null order is only reported; no toast is shown here.
        if (order == null) {
            BigDataReporter.reportResBuyFailed(intentData.getDataMap(), FailureCodes.BuyFailureCode.GET_ORDER_NULL);
            return;
        }
        ThemeLog.debug(TAG, "startPayComponent payMap = " + order.getParams());
        // The pay component's result code goes to handlePayResult.
        PaymentManager.doPay(activity, order.getParams(), new Callback<String>() {

            @Override
            public void callback(final int code, final String message) {
                ThemeLog.debug(TAG, "doPay callBack code = " + code);
                handlePayResult(code);
            }
        });
    }

    private void dispatchDownloadEvent(final Object info) {
        // Download callbacks are re-posted to the main looper, so the state and the view are
        // touched on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                if (info == null) {
                    return;
                }
                if (info instanceof DownloadStatusEvent) {
                    DownloadStatusEvent progress = (DownloadStatusEvent) info;
                    // Events for any other URL are dropped, which makes resTitle the filter for
                    // which download this page shows.
                    if (TextUtils.equals(progress.getUrl(), state.getResTitle())) {
                        // The status event's code goes through the same numeric mapping as the
                        // stored download records.
                        updateDownloadState(progress.getStatus());
                        view.onInfo(state.getResWhereBean());
                    }
                } else if (info instanceof DownloadProgress) {
                    DownloadProgress progress = (DownloadProgress) info;
                    if (TextUtils.equals(progress.getUrl(), state.getResTitle())) {
                        view.onDownloadTask(progress);
                    }
                }
            }
        });
    }

    private void authOnline(String action) {
        // The action tag decides which reply handlers run: EVENT_TAG_AUTH_FIRST_IN on page load,
        // EVENT_TAG_CHECK_APPLY_AUTH before applying.
        ThemeLog.debug(TAG, "authOnline " + action);
        PaymentManager.getProductPrice(action, TAG + this.toString(),
                intentData.getFontId(), state.getFontItemId(), ThemeDataTypes.ResourceType.FONT);
    }

    private void updateAuthDb(final int authResult) {
        // Records the auth result for this font so that getAuthDbInfo can restore it on a later
        // visit without asking the server.
        ThemeLog.debug(TAG, "updateAuthDb");
        AuthDbInfo authDbInfo = new AuthDbInfo();
        authDbInfo.setResId(intentData.getFontId());
        authDbInfo.setResType(ThemeDataTypes.ResourceType.FONT.getType());
        authDbInfo.setAuthResult(authResult);
        // payResult is written only when the state is cached; otherwise the field keeps the
        // default of AuthDbInfo.
        if (state.isCached()) {
            authDbInfo.setPayResult(1);
        }
        authDbInfo.setResMD5(state.getMd5());
        LocalDatabaseManager.getInstance().insertAuthInfo(authDbInfo);
    }

    /**
     * Applies the server's pay type and encrypted md5 to the database row, the state and
     * localFont, only when state.isEnabled(); localFont is dereferenced, so that path expects it
     * to be loaded.
     */
    private void updatePayType(int payType, String encryptMd5) {
        if (state.isEnabled()) {
            ContentValues info = new ContentValues();
            info.put("pay_type", payType);
            info.put("font_res_md5", encryptMd5);
            LocalDatabaseManager.getInstance().updateLocalFont(
                    intentData.getFontId(), info);
            state.setPayType(payType);
            localFont.setPayType(payType);
            localFont.setFontResMD5(encryptMd5);
        }

    }

    private void checkApplyAuth(String filePath) {
        // Checks run in order: network, then login, then the server. Each failure hides the
        // loading indicator, and the login path stores apply in loginFrom so that onLoginSuccess
        // restarts applyFont.
        ThemeLog.debug(TAG, "checkApplyAuth path: " + filePath);
        if (!NetworkUtils.isNetworkConnected(activity)) {
            BigDataReporter.reportResApplyFailed(intentData.getDataMap(),
                    FailureCodes.ApplyFailureCode.NO_NETWORK);
            view.onProgress(MODE_DATA_LOAD, View.GONE, 0);

            view.showError();
        } else if (!AccountManager.getInstance().isUserFlagSet()) {
            BigDataReporter.reportResApplyFailed(intentData.getDataMap(),
                    FailureCodes.ApplyFailureCode.NOT_LOGIN);
            view.onProgress(MODE_DATA_LOAD, View.GONE, 0);
            ThemeLog.infoAlways(TAG,"checkApplyAuth not login");
            loginFrom = "1"; // 1 for apply
            AccountManager.getInstance().login(activity, "0", loginFrom);
        } else {
            // The state stays locked until resetApplyState runs in one of the reply or file-check
            // handlers.
            state.setLocked(true);
            view.onItem(state);
            authOnline(EVENT_TAG_CHECK_APPLY_AUTH + this.toString());
        }
    }

    /**
     * Checks the auth before applying, then checks the font file.
     *
     * @param encryptMd5 encrypted md5 of the font file
     * @param fontPath path of the font file
     */
    private void checkApplyAuthResult(String encryptMd5, String fontPath) {
        // Only a default source or a free font may go on. Otherwise the messages differ: a
        // predefined source shows the auth-full dialog, no source says the user lacks auth, and a
        // cached but unauthorized font shows the processing toast.
        if (!state.isDefaultSource() && !state.isFreeType()) {
            BigDataReporter.reportResApplyFailed(intentData.getDataMap(),
                    FailureCodes.ApplyFailureCode.NO_AUTH);
            view.onProgress(MODE_DATA_LOAD, View.GONE, 0);
            ThemeLog.infoAlways(TAG, "checkApplyAuthResult has no auth, auth failed");
            resetApplyState();
            ToastUtils.showToast(R.string.auth_failed);
            if (state.isPredefinedSource()) {
                showAuthFullError();
                return;
            }
            if (state.isNoSource()) {
                ToastUtils.showToast(R.string.current_user_has_no_auth_font);
            } else if (state.isCached()) {
                ToastUtils.showToast(R.string.pay_process);
            }
            return;
        }
        // The md5 comparison runs asynchronously and answers on CHECK_FILE_VALID, handled by
        // onCheckFileVaild.
        FileHelper.checkFileMd5Async(encryptMd5, fontPath, CHECK_FILE_VALID + this.toString());
    }

    /**
     * create event map for searchlist
     *
     * @param eventId event id
     * @param value buy or download status
     * @return the event map
     */
    private HashMap<String, String> buildSearchEventMap(String eventId, String value) {
        // Example: ("searchlist_buy", "buy_success") gives buy_status buy_success. The download id
        // must be spelled searchlist_downlaod, as the callers do, to get download_status, and any
        // other id gets neither status key.
        ThemeLog.info(TAG, "createSearchEventMap: searchkeyword = " + searchKeyWord);
        HashMap<String, String> eventMap = new HashMap<String, String>();
        if ("searchlist_buy".equals(eventId)) {
            eventMap.put("buy_status", value);
        } else if ("searchlist_downlaod".equals(eventId)) {
            eventMap.put("download_status", value);
        }
        eventMap.put("res_id",
                String.valueOf(intentData.getFontId()));
        eventMap.put("res_type", "res_font");
        eventMap.put("keyword", searchKeyWord);

        return eventMap;
    }

    private void initData() {
        // Fresh defaults until the loads fill them: not applying, not cached, pay type 0, source
        // 0, status DOWNLOAD_INIT and no URL.
        state = new FontDetailStatus();
        state.setResSource(0);
        state.setApplying(false);
        state.setCached(false);
        state.setPayType(0);
        state.setThumbUrl(null);
        state.setDesc(null);
        state.setResWhereBean(ThemeDataTypes.DownloadStatus.DOWNLOAD_INIT);
        state.setResTitle(null);
    }

    private void updateDownloadState(int downloadStatus) {
        // Translates a numeric download status into the button state. Example: 2 or 8 give
        // DOWNLOAD_CONNECTING, 205 gives DOWNLOAD_PAUSE, and 400 gives APPLY_INIT and marks the
        // font cached; an unknown value such as 9 keeps the current status.
        ThemeDataTypes.DownloadStatus gotStatus = state.getResWhereBean();
        switch (downloadStatus) {
            case 1:
                gotStatus = ThemeDataTypes.DownloadStatus.DOWNLOAD_INIT;
                break;
            case 2:
            case 8:
                gotStatus = ThemeDataTypes.DownloadStatus.DOWNLOAD_CONNECTING;
                break;
            case 3:
                gotStatus = ThemeDataTypes.DownloadStatus.DOWNLOADING;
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
                gotStatus = ThemeDataTypes.DownloadStatus.DOWNLOAD_PAUSE;
                break;
            case 7:
                gotStatus = ThemeDataTypes.DownloadStatus.IMPORTING;
                break;
            case 11:
                gotStatus = ThemeDataTypes.DownloadStatus.DOWNLOAD_EXIST;
                break;
            case 400:
                gotStatus = ThemeDataTypes.DownloadStatus.APPLY_INIT;
                state.setCached(true);
                break;
            case 401:
                gotStatus = ThemeDataTypes.DownloadStatus.IMPORT_FAILED;
                break;
            default:
                break;
        }
        state.setResWhereBean(gotStatus);
    }

    private void loadData() {
        // Hands the view the state together with either the server detail or the local font; this
        // is the last step of the startup and auth sequence.
        if (isOnlineFont()) {
            ThemeLog.debug(TAG, "loadData online");
            view.onItemChanged(state, onlineDetail);
        } else {
            ThemeLog.debug(TAG, "loadData local");
            view.onItemChanged(state, localFont);
        }
    }

    public final boolean isOnlineFont() {
        // Compared with the intent's source only, so a font opened from a local source is not
        // online even when server data exists.
        return ThemeDataTypes.ThemeSource.ONLINE == intentData.getResType();
    }

    private void initMultiHandler() {
        // 3 finishes for online fonts (server data, local row, auth record) and 2 for the others,
        // matching the loaders that call sendTaskFinishMsg.
        final int taskCount = isOnlineFont() ? 3 : 2;
        ThemeLog.debug(TAG, "initMultiHandler taskCount = " + taskCount);
        taskHandler = new MultiTaskHandler(taskCount) {

            @Override
            public void onAllTasksFinished() {
                ThemeLog.debug(TAG, "initMultiHandler allTaskFinish");
                // refreshLocalFont must come before getAuthInfo, because the auth decision reads
                // the state that refreshLocalFont fills in.
                refreshLocalFont();
                getAuthInfo();
            }

        };
    }

    private void sendTaskFinishMsg() {
        // After unregister this does nothing, so late callbacks do not start the auth step.
        if (taskHandler != null) {
            ThemeLog.debug(TAG, "sendTaskFinishMsg");
            taskHandler.sendEmptyMessage(TASK_FINISHED);
        }
    }

    @Override
    public void register() {
        ThemeLog.debug(TAG, "init mIsRecreateAfterApply = " + isRecreateAfterApply);
        // subscribe to the request, login and payment events
        EventBus.getDefault().register(this);
        // Each load reports through sendTaskFinishMsg, so the order of these three calls does not
        // decide when the auth step starts.
        loadOnlineData();
        loadLocalData();
        getAuthDbInfo();
    }

    /**
     * get font data from database
     */
    public void loadLocalData() {
        // The finish message is sent even when no font is found, which leaves localFont null.
        ThemeLog.debug(TAG, "getLocalData...");
        getLocalFontSync(new LocalFontCallback() {

            @Override
            public void onLocalFontLoaded(final LocalFont font) {
                ThemeLog.debug(TAG, "getLocalData onGetFont");
                localFont = font;
                sendTaskFinishMsg();
            }

        });
    }

    /**
     * Registers the listener under the current URL. For an online font without a local copy it
     * then reads the download record, so the button reflects a running or paused download.
     */
    public void refreshDownloadState() {
        addDownloadListener();
        if (isOnlineFont()) {
            if (localFont != null) {
                return;
            }
            // The result goes through handleDownloadBean, which also re-keys the listener on the
            // record's URL.
            DownloadDbManager.getInstance(activity).getDownloadBeanByThemeId(
                    intentData.getFontId(), 2,
                    new DownloadDbManager.DownloadBeanCallback() {

                        @Override
                        public void onResult(final DownloadBean downloadBean) {
                            handleDownloadBean(downloadBean);
                        }
                    });
        }
    }

    /**
     * request the latest font data from the server
     */
    public void loadOnlineData() {
        // Only online fonts ask the server; the reply goes to onGetFontDataSuccess or
        // onGetFontDataError.
        if (isOnlineFont()) {
            ThemeLog.debug(TAG, "mIntentData.getFontId() = " + intentData.getFontId());
            final String userName = AccountManager.getInstance().getUserName();
            if (!NetworkUtils.isNetworkConnected(activity)) {
                // Offline, the view switches to tab 2 and no finish message is sent here.
                view.setTab(2);
            } else {
                ThemeLog.debug(TAG, "getOnlineData...");
                FontModel.getFontLatestVersion(userName, REQUSET_ONLINE_FONT_DATA + this.toString(),
                        intentData.getFontId(), TAG + this.toString());
            }
        }
    }

    @Override
    public void unregister() {
        // Undoes register: stop events, detach the download listener, drop pending finish messages
        // and null the handler, then cancel every request sent with this instance's group tag.
        EventBus.getDefault().unregister(this);
        removeDownloadListener();
        if (taskHandler != null) {
            taskHandler.removeMessages(TASK_FINISHED);
            taskHandler = null;
        }
        ServerRequest.getInstance().cancelRequest(TAG + this.toString());
    }
    
    /**
     * report resource event
     *
     * @param action
     *            event
     * @param result
     *            result
     */
    public void reportResourceEvent(int action, String result){
        // Reports with the map that buildResMap builds for the same action and result.
        ReportManager.report(action, buildResMap(action, result),false,context);
    }
    
    public void setDownloadState(ThemeDataTypes.DownloadStatus downloadStatus){
        // Changes only the stored status; the view is not told.
        state.setResWhereBean(downloadStatus);
    }
    
    public void onButtonClick(final ThemeDetailButton.ButtonPosition pos) {
        // LEFT is the update button; RIGHT and SINGLE share the main action, which the current
        // status chooses.
        switch (pos) {
            case LEFT:
                handleUpdateClick();
                break;
            case RIGHT:
            case SINGLE:
                handleApplyOrDownloadClick();
                break;
            default:
                break;
        }
    }
    
    public void trackRankEvent(String event, int pos, int rankType) {
        // Sends the map from buildRankMap under the given event id.
        StatisticsHelper.onEventWithParams(context, event, buildRankMap(pos, rankType));
    }
    
    /**
     * track font event 
     * @param event event id
     * @param key key of the font info attribute
     */
    public void trackFontEvent(String event,String key){
        // The caller's key gets a label followed by the font name; res_item_id follows the same
        // online-then-local order as buildResMap.
        final HashMap<String, String> eventMap = new HashMap<String, String>();
        eventMap.put(key, "\u5b57\u4f53 FontName:" + fontName);
        eventMap.put("res_id", intentData.getFontId() + "");
        eventMap.put("variety_type", "3");
        eventMap.put("res_name", fontName);
        if (isOnlineFont() && onlineDetail != null) {
            ProductInfo version = onlineDetail.getVersion();
            eventMap.put("res_item_id", (version != null) ? version
                    .getId() + "" : "");
        } else {
            eventMap.put("res_item_id", (this.localFont != null) ? this.localFont.getFontItemId()+ "" : "");
        }
        StatisticsHelper.onEventWithParams(context, event, eventMap);
    }    
    
    /**
     * start the download process
     *
     * @param isUpdate
     *            is update download
     * @param ignoreMobileCheck
     *            skip the mobile network check
     */
    public void startDownload(final boolean isUpdate, boolean ignoreMobileCheck) {
        // When ignoreMobileCheck is false and isMobileDownloadBlocked is true, the choice goes to
        // the view through updateFlags and nothing is queued here.
        if(!ignoreMobileCheck && NetworkUtils.isMobileDownloadBlocked(activity)) {
            // The first argument tells the view whether an update or a new download was blocked.
            view.updateFlags(isUpdate, false);
        } else if (!NetworkUtils.isNetworkConnected(context)) {
            BigDataReporter.reportResDownloadFailed(intentData.getDataMap(),
                    FailureCodes.DownloadFailureCode.NO_NETWORK);
            view.showError();
            ThemeLog.infoAlways(TAG,"startDownload: no net");
        } else {
            if (!isUpdate) {
                // Positions 1 to 50 come from a rank list and log only the rank event; all others
                // log the detail, resource and search events.
                if (position > 0 && position <= 50){
                    trackRankEvent("rank_download", position, rankListType);
                } else {
                    trackFontEvent("TapFontDetailDownload", "TapFontDetailInfo");
                    reportResourceEvent(1, "0");
                    uploadSearchEvent("searchlist_downlaod", "download_click");
                }
                // Checked after the tracking, so a refused download is still counted as a click.
                if (state.isPredefinedSource()) {
                    BigDataReporter.reportResDownloadFailed(intentData.getDataMap(),
                            FailureCodes.DownloadFailureCode.AUTH_FULL);
                    showAuthFullError();
                    return;
                }
                ThemeLog.debug(TAG, "startDownload");
                // onlineDetail is read without a null check from here on, so this path needs the
                // server detail; for fonts that are not online, downloadAgain fetches it first.
                onlineDetail.setIsUpdateDownload(0);
                ThemeLog.info(TAG, "startDownload   hasAuth: " + state.isDefaultSource() + ", isAlreadyPay: " + state.isCached());
                // The bean is marked as purchased when the state has the default source or is
                // cached.
                if (state.isDefaultSource() || state.isCached()) {
                    onlineDetail.setAlreadyPurchase(1);
                }
                onlineDetail.setFromType(fromType);
                onlineDetail.setFromTypeText(searchKeyWord);
                onlineDetail.setResInfoBean(intentData.getResInfo());
                onlineDetail.setResSetInfoBean(intentData.getResSetInfo());
                onlineDetail.setResWhereBean(intentData.getResWhere());
                DownloadBean bean = DownloadUtil.createDownloadBean(onlineDetail);
                if (bean != null) {
                    bean.setHue(downloadProgress);
                }
                DownloadComponent.getInstance(activity).addDownload(bean);
                return;
            } else {
                // Update path: notify the view through onFinish, reset the button through
                // updateFont, then queue the pending update in downloadOnline.
                view.onFinish();
                updateFont();
                downloadOnline();
                trackFontEvent("TapFontDetailUpdate", "TapFontDetailInfo");
                reportResourceEvent(2, "0");
            }
        }
    }
    
    /**
     * resume the paused font download
     */
    public void cancelDownload() {
        // Online fonts resume through onlineDetail with the intent's resource beans; others resume
        // through the cached bean from getDownloadBean.
        if (intentData.getResType() == ThemeDataTypes.ThemeSource.ONLINE) {
            onlineDetail.setResInfoBean(intentData.getResInfo());
            onlineDetail.setResSetInfoBean(intentData.getResSetInfo());
            onlineDetail.setResWhereBean(intentData.getResWhere());
            DownloadComponent.getInstance(activity).resumeDownloadBean(onlineDetail);
        } else {
            DownloadComponent.getInstance(activity).resumeDownloadBean(getDownloadBean());
        }
    }    

    public void logout() {
        // Delegates to AccountManager.autoLogin.
        AccountManager.getInstance().autoLogin();
    }
    
    /**
     * whether the font is being applied
     * 
     * @return true while applying
     */
    public boolean isFontValid() {
        if(state != null){
            return state.isApplying();
        } else {
            return false;
        }
    }    
    
    /**
     * upload search event
     * @param event event id
     * @param value downlod_status or buy_status value
     */
    public void uploadSearchEvent(String event, String value){
        // from search click
        if (2 == this.fromType) {
            ThemeLog.info(TAG, "onEventUploadBySearch: search click eventid = " + event + ", status = " + value);
            StatisticsHelper.onEventWithParams(ThemeApplication.getApplication(), event, buildSearchEventMap(event, value));
        }
    }    

    public boolean isMobileDownloadBlocked() {
        // Blocked only when the mobile_download_on_off preference is false (its default here) and
        // the device is on a mobile network. handleLocalFileInvalid uses this, while the click and
        // download paths use NetworkUtils.isMobileDownloadBlocked.
        if (!ThemePreferences.getInstance().getBoolean("mobile_download_on_off",
                false) && NetworkUtils.isMobileNetwork(context)) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Returns 0, 1 or 2 for the view. Example: pay type 0 gives 0 at APPLY_INIT and 1 otherwise; a
     * nonzero pay type gives 0 at APPLY_INIT with auth, auth full or payment, 1 with any of those
     * in other states, and 2 with none of them.
     */
    public int getFontPayType() {
        int fontPayType;
        ThemeLog.debug(TAG, "fontPayType: " + state.getPayType());
        
        if (state.getPayType() == 0) {
            if (state.getResWhereBean() == ThemeDataTypes.DownloadStatus.APPLY_INIT) {
                fontPayType = 0;
            } else {
                fontPayType = 1;
            }
        } else {
            boolean hasAuthOrAuthFullOrPay = false;
            if (state.isDefaultSource() || state.isPredefinedSource() || state.isCached()) {
                hasAuthOrAuthFullOrPay = true;
            }
            
            ThemeLog.debug(TAG, "hasAuth: " + state.isDefaultSource());
            ThemeLog.debug(TAG, "isAuthFull: " + state.isPredefinedSource());
            ThemeLog.debug(TAG, "isAlreadyPay: " + state.isCached());
            ThemeLog.debug(TAG, "hasAuthOrAuthFullOrPay: " + hasAuthOrAuthFullOrPay);
            
            if (state.getResWhereBean() == ThemeDataTypes.DownloadStatus.APPLY_INIT && hasAuthOrAuthFullOrPay) {
                fontPayType = 0;
            } else if (hasAuthOrAuthFullOrPay) {
                fontPayType = 1;
            } else {
                fontPayType = 2;
            }
        }
        return fontPayType;
    }
    
    /**
     * apply font
     */
    public void applyFont() {
        // On an unsupported device only a toast is shown, and nothing is reported.
        if (!SystemUtil.isSupportApply(context)) {
            ToastUtils.showToast(R.string.apply_font_need_close_multi_screen);
            return;
        }
        BigDataReporter.reportResApplyClick(intentData.getDataMap());
        if (intentData.getResType() == ThemeDataTypes.ThemeSource.DEFAULT
                || intentData.getResType() == ThemeDataTypes.ThemeSource.PREDEFINED) {
            // The tracking call is wrapped, so a failure there only logs and the apply continues.
            try {
                ThemeLog.debug(TAG, "click apply fontName = " + intentData.getFontName());
                TrackManager.getInstance().sendEvent(
                        context.getPackageName(), "setting_font",
                        "current",
                        intentData.getFontName());
            } catch (Exception e) {
                ThemeLog.infoAlways(TAG,"NubiaTrackManager sendEvent exception: " + e.getLocalizedMessage());
            }
        }
        trackFontEvent("TapFontDetailApply", "TapFontDetailInfo");
        reportResourceEvent(3, "0");

        // Default and predefined intent sources apply at once; every other font goes through the
        // auth and md5 checks.
        if (isSystemFont()) {
            applyFontNow();
        } else {
            applyAuth();
        }
    }
    
    /**
     * collect the preview images of the local font
     *
     * @return file uris of the preview images
     */
    public List<String> getPreviewImages() {
        // Returns an empty list when there is no local font, no preview folder, or listFiles
        // returns null.
        File previewFolder;
        String filePath;
        List<String> imageUrls = new ArrayList<String>();
        if (localFont != null) {
            filePath = localFont.getFontInfosPath() + File.separator + "preview";
            previewFolder = new File(filePath);
            if (previewFolder.exists()) {
                File[] files = previewFolder.listFiles();
                if (files != null) {
                    for (File file : files) {
                        String path = file.getAbsolutePath();
                        // Thumbnails are skipped, and only lowercase .png, .jpg and .jpeg suffixes
                        // match; the order follows listFiles, which is not sorted.
                        if (!path.contains("preview_thumbnail") && (path.endsWith(".png") || path.endsWith(".jpg") || path.endsWith(".jpeg"))) {
                            ThemeLog.debug(TAG, "file path = " + path);
                            path = "file://" + path;
                            imageUrls.add(path);
                        }
                    }
                } else {
                    ThemeLog.debug(TAG, "local font image file: " + filePath + " empty");
                }
            } else {
                ThemeLog.debug(TAG, "local ont images folder: " + filePath + " not exists");
            }
        }
        return imageUrls;
    }
    
    /**
     * check whether the local font is the font in use
     *
     * @return true if the local font is in use
     */
    public boolean isFontUnique() {
        // True only when the local font has a non-empty flag equal to the flag that
        // LocalFileManager reports for the font in use.
        String fontFlag = null;
        if (localFont != null && localFont.getDescriptionXML() != null) {
            fontFlag = localFont.getDescriptionXML().getFontUniqueFlag();
        }
        boolean isUniqueFont = false;
        final String uniqueFlag = LocalFileManager.getInstance().getUsingFontFlag();
        if (!TextUtils.isEmpty(fontFlag) && TextUtils.equals(fontFlag, uniqueFlag)) {
            isUniqueFont = true;
        }
        return isUniqueFont;
    }    
    
    /**
     * delete the local font
     */
    public void addToLocalFonts(){
        // Reloads the font from the database and deletes it with downloadCallback as the listener,
        // so success finishes the page and failure shows the delete-error toast; if no single row
        // matches, nothing happens.
        final List<Object> deletelist = new ArrayList<Object>();
        getLocalFontSync(new LocalFontCallback() {

            @Override
            public void onLocalFontLoaded(final LocalFont font) {
                if (font != null) {
                    deletelist.add(font);
                    DeleteManager.getInstance(activity).deleteFonts(deletelist,
                            downloadCallback);
                }
            }
        });
    }
    
    private void downloadOnline() {
        // Without a pending update entry nothing is queued.
        UpdateInfo itemBean = UpdateInfoCollection.getInstance().getUpdate(intentData.getFontId(),
                ThemeDataTypes.ResourceType.FONT.getType());
        if (itemBean == null) {
            return;
        }
        // The entry is read into itemBean before deleteOldFont removes it from the collection;
        // swapping these lines would lose the update data.
        deleteOldFont();
        // A FontInfo is assembled from the update entry, flagged as an update download, and given
        // the intent's resource beans.
        FontInfo fontInfo = new FontInfo();
        ProductInfo versionListBean = new ProductInfo();
        versionListBean.setFileMD5(itemBean.getFileMD5());
        versionListBean.setFileUrl(itemBean.getFileUrl());
        versionListBean.setIconUrl(itemBean.getIconUrl());
        versionListBean.setId(itemBean.getItemID());
        fontInfo.setVersion(versionListBean);
        fontInfo.setFontName(itemBean.getResName());
        fontInfo.setFontId(itemBean.getID());
        fontInfo.setPayType(itemBean.getPayType());
        fontInfo.setIsUpdateDownload(1);
        // A paid-type state marks the update as already purchased.
        if (state.isPaidType()){
            fontInfo.setAlreadyPurchase(1);
        }
        fontInfo.setResInfoBean(intentData.getResInfo());
        fontInfo.setResSetInfoBean(intentData.getResSetInfo());
        fontInfo.setResWhereBean(intentData.getResWhere());
        String fileUrl = itemBean.getFileUrl();
        // resTitle follows the new URL, so download events for the update pass the filter in
        // dispatchDownloadEvent.
        state.setResTitle(fileUrl);
        DownloadComponent.getInstance(context).addDownload(fontInfo);
    }
    
    private DownloadBean getDownloadBean() {
        // Built once from resTitle at first use and reused afterwards, so later URL changes do not
        // reach it.
        if (downloadBean == null){
            downloadBean = new DownloadBean();
            downloadBean.setFileUrl(state.getResTitle());
            downloadBean.setResInfoBean(intentData.getResInfo());
            downloadBean.setResSetInfoBean(intentData.getResSetInfo());
            downloadBean.setResWhereBean(intentData.getResWhere());
        }
        return downloadBean;
    }    
    
    private synchronized void pauseDownload() {
        // The state and the view switch to paused before the component is asked, so the button
        // changes right away.
        state.setResWhereBean(ThemeDataTypes.DownloadStatus.DOWNLOAD_PAUSE);
        view.onInfo(ThemeDataTypes.DownloadStatus.DOWNLOAD_PAUSE);
        if (intentData.getResType() == ThemeDataTypes.ThemeSource.ONLINE) {
            onlineDetail.setResInfoBean(intentData.getResInfo());
            onlineDetail.setResSetInfoBean(intentData.getResSetInfo());
            onlineDetail.setResWhereBean(intentData.getResWhere());
            DownloadComponent.getInstance(activity).pauseDownloadBean(onlineDetail);
        } else {
            DownloadComponent.getInstance(activity).pauseDownloadBean(getDownloadBean());
        }

    }
    
    /**
     * add or cancel favorite a font
     */
    public void toggleFavorite() {
        // Needs network and an online font with server detail. Logged-out users are sent to login
        // with loginFrom "4", which onLoginSuccess does not resume.
        if (!NetworkUtils.isNetworkConnected(activity)) {
            view.showError();
        } else if (isOnlineFont() && onlineDetail != null) {
            if (!AccountManager.getInstance().isUserFlagSet()) {
                ThemeLog.debug(TAG, "addFavOrCancel  toAccountLoginActivity");
                loginFrom = "4";
                AccountManager.getInstance().login(activity, "0", loginFrom);
                return;
            }

            final List<Integer> collectionIds = new ArrayList<Integer>();
            collectionIds.add(intentData.getFontId());
            // The current favorite flag picks the request; the flag only changes when a success
            // reply arrives.
            if (state.isFavorite()) {
                ThemeLog.debug(TAG, "addFavOrCancel cancel");
                FavoriteCollection.unCollectRes(CANCEL_FONT_TO_FAVORITE + this.toString(),
                        AccountManager.getInstance().getUserName(), collectionIds,
                        ThemeDataTypes.ResourceType.FONT, TAG + this.toString());
            } else {
                ThemeLog.debug(TAG, "addFavOrCancel  addFavorite");
                FavoriteCollection.collectRes(ADD_FONT_TO_FAVORITE + this.toString(), AccountManager
                        .getInstance().getUserName(), collectionIds, ThemeDataTypes.ResourceType.FONT,
                        TAG + this.toString());
            }
        } else {
            ThemeLog.infoAlways(TAG,"addFavOrCancel error, local font or data is null");
        }
    }

    /**
     * check and get my coupon list
     */
    public void queryCouponList() {
        if (isOnlineFont()) {
            // Only online fonts query coupons; the count reaches the view in
            // onQueryMyCouponListSuccess.
            ThemeLog.debug(TAG, "queryCouponList");
            CouponCollection.queryCouponList(2, 1, 100,
                    REQUSET_GET_MY_COUPON + this.toString(), TAG + this.toString());
        }
    }
    
    /**
     * callback interface for get local font
     */
    private interface LocalFontCallback {
        /**
         * Receives the single matching local font, or null, from getLocalFontSync.
         */
        public void onLocalFontLoaded(LocalFont font);

    }    
    
    /**
     * Its methods serve three roles: onComplete, onEmpty and onProgress(int, int) answer deletes;
     * the URL-based onProgress and onError forward download updates to dispatchDownloadEvent; the
     * rest report apply progress and results.
     */
    private class FontActionCallback implements DeleteManager.DeleteListener,
        DownloadCallback,
        LocalFileManager.ApplyListener {

        /**
         * The view is held weakly so that a pending delete or apply callback does not keep a
         * closed page's view alive; each use checks that it is still there.
         */
        private WeakReference<FontDetailView> viewReference;

        public FontActionCallback(FontDetailView view) {
            viewReference = new WeakReference<FontDetailView>(view);
        }

        @Override
        public void onComplete() {
            // A finished delete closes the page.
            ThemeLog.debug(TAG, "delete theme success");
            if (viewReference != null && viewReference.get() != null) {
                viewReference.get().finishPage();
            }
        }

        @Override
        public void onError(int errorCode) {
            // The error code is mapped to an apply failure code before reporting.
            BigDataReporter.reportResApplyFailed(intentData.getDataMap(),
                    FailureCodes.ApplyFailureCode.getSystemApplyFailureCode(errorCode));
            ThemeLog.warnAlways(TAG,"onApplyError errorCode = " + errorCode);

            if (viewReference != null && viewReference.get() != null) {
                viewReference.get().onProgress(MODE_DATA_LOAD, View.GONE, 0);
            }
            state.setApplying(false);

            // Code 8 gets its own message; every other code gets the generic apply failure.
            ToastUtils.showToast(errorCode == 8 ?
                    R.string.apply_theme_fail_generation_not_support :R.string.apply_theme_fail);
        }

        @Override
        public void onProgress(int progress) {
            // Any progress report marks the state as applying, which isFontValid exposes.
            state.setApplying(true);
        }

        @Override
        public void onProgress(int percent, int total) {

        }

        @Override
        public void onProgress(String url, float current, float total, long speed) {
            // The float sizes are truncated to long for the progress object.
            dispatchDownloadEvent(
                    new DownloadProgress((long)total, (long)current, speed, url));
        }

        @Override
        public void onError(String url, int errorCode) {
            // The code is passed on as a status and mapped by updateDownloadState, not shown as an
            // error.
            dispatchDownloadEvent(new DownloadStatusEvent(url, errorCode));
        }

        @Override
        public void onEmpty() {
            ThemeLog.debug(TAG, "delete theme failed");
            ToastUtils.showToast(R.string.delete_res_error);
        }

        /**
         * Apply succeeded: hide the indicator, clear applying, and log success with action 3 and
         * result 1.
         */
        @Override
        public void onSuccess() {

            if (viewReference != null && viewReference.get() != null) {
                viewReference.get().onProgress(MODE_DATA_LOAD, View.GONE, 0);
            }
            state.setApplying(false);
            ToastUtils.showToast(R.string.apply_theme_success);
            BigDataReporter.reportResApplySuccess(intentData.getDataMap());
            trackFontEvent("TapFontDetailApplySuccess", "TapFontDetailInfo");
            reportResourceEvent(3, "1");
        }

    }
    
    /**
     * Rebuilds the state from localFont and onlineDetail. A local copy wins for pay type and ids
     * and forces APPLY_INIT; server prices and ids are used only without a local copy; favorite
     * and URL come from the server; a pending update URL overrides last.
     */
    private void refreshLocalFont() {
        // refresh the state with the local and online font info
        if (localFont != null) {
            ThemeLog.debug(TAG, "payType = " + localFont.getPayType());
            state.setPayType(localFont.getPayType());
            state.setCached(true);
            state.setResWhereBean(ThemeDataTypes.DownloadStatus.APPLY_INIT);
            state.setFontId(localFont.getFontId());
            state.setFontItemId(localFont.getFontItemId());
            state.setMd5(localFont.getFileMD5());
            state.setFontResMd5(localFont.getFontResMD5());
            // For online fonts this local title is overwritten below by the server name.
            fontName = localFont.getDescriptionXML().getTitleCn();
        }
        ThemeLog.debug(TAG, "isFromOnline = " + isOnlineFont());
        boolean isFavorite = false;
        if (isOnlineFont() && onlineDetail != null) {
            fontName = onlineDetail.getFontName();
            if (this.localFont == null && onlineDetail.getVersion() != null) {
                state.setPayType(onlineDetail.getPayType());
                // setThumbUrl and setDesc receive the formatted sale price and pay price.
                state.setThumbUrl(CommonUtil.formatPriceString(onlineDetail.getSalePrice()));
                state.setDesc(CommonUtil.formatPriceString(onlineDetail.getPayPrice()));
                state.setFontId(onlineDetail.getFontId());
                state.setFontItemId(onlineDetail.getVersion().getId());
            }
            isFavorite = (1 == onlineDetail.getIsFavorite()) ? true : false;
            state.setFavorite(isFavorite);
            // getVersion() is not checked here; onlineDetail is only ever assigned when its
            // version is non-null.
            state.setResTitle(onlineDetail.getVersion().getFileUrl());
        }
        // prefer the file url of a pending update
        refreshFileUrl();
    }
    
    @Subscriber(tag = ADD_FONT_TO_FAVORITE, mode = ThreadMode.MAIN, singlePost = true)
    public void onAddFavoriteError(ResultCode code) {
        ThemeLog.infoAlways(TAG,"onAddFavoriteError  code: " + code.toString());
        // The add request failed; the state keeps its old flag.
        view.updateState(true, false);
    }

    @Subscriber(tag = ADD_FONT_TO_FAVORITE, mode = ThreadMode.MAIN, singlePost = true)
    public void onAddFavoriteSuccess(Boolean success) {
        ThemeLog.debug(TAG, "onAddFavoriteSuccess");
        // Other screens are told to refresh before this page updates.
        EventBus.getDefault().post(new Object(), REFRESH_LIST_FOR_CANCEL_FONT_TO_FAVORITE);
        view.updateState(true, true);
        state.setFavorite(true);
    }
    
    /**
     * response for authOnlineFirstIn
     *
     * @param authInfo auth info from the server
     */
    @Subscriber(tag = EVENT_TAG_AUTH_FIRST_IN, mode = ThreadMode.MAIN, singlePost = true)
    public void onAuthFirstIn(AuthInfoCollection authInfo) {
        // Server auth on page load: updates pay type and md5, then syncs the result, writing it to
        // the database only when the result is 1. loadData runs whether or not info came back.
        if (authInfo != null) {
            AuthInfoBean authInfoBean = authInfo.getAuthInfoBean();
            updatePayType(authInfoBean.getPayType(), authInfoBean.getEncryptFileMD5());
            boolean hasPay = authInfoBean.getAuthResult() == 1;
            ThemeLog.debug(TAG, "onAuthFirstIn getAuthResult = " + authInfoBean.getAuthResult());
            // hasPay is used as updateDb here; the hasPay argument itself is 0, so this reply
            // never marks the font cached.
            syncAuthInfo(authInfoBean.getAuthResult(), 0, hasPay);
        } else {
            ThemeLog.infoAlways(TAG,"onAuthFirstIn auth info is null");
        }
        loadData();
    }

    @Subscriber(tag = EVENT_TAG_AUTH_FIRST_IN, mode = ThreadMode.MAIN, singlePost = true)
    public void onAuthFirstInError(ResultCode code) {
        // A failed auth still shows the page, with the state as it is.
        ThemeLog.infoAlways(TAG,"onAuthFirstInError auth info is null, errorCode = " + code);
        loadData();
    }

    @Subscriber(tag = CANCEL_FONT_TO_FAVORITE, mode = ThreadMode.MAIN, singlePost = true)
    public void onCancelFavoriteError(ResultCode code) {
        ThemeLog.infoAlways(TAG,"onCancelFavoriteError code: " + code.toString());
        view.updateState(false, false);
    }

    @Subscriber(tag = CANCEL_FONT_TO_FAVORITE, mode = ThreadMode.MAIN, singlePost = true)
    public void onCancelFavoriteSuccess(Boolean success) {
        ThemeLog.debug(TAG, "onCancelFavoriteSuccess");
        EventBus.getDefault().post(new Object(), REFRESH_LIST_FOR_CANCEL_FONT_TO_FAVORITE);
        view.updateState(false, true);
        state.setFavorite(false);
    }

    /**
     * onCheckApplyAuth
     *
     * @param authInfo auth info from the server
     */
    @Subscriber(tag = EVENT_TAG_CHECK_APPLY_AUTH, mode = ThreadMode.MAIN, singlePost = true)
    public void onCheckApplyAuth(AuthInfoCollection authInfo) {
        // Auth reply before applying: store pay type and md5, sync and persist the auth, then
        // check it and the file with the server's encrypted md5 instead of the stored one.
        if (authInfo != null) {
            AuthInfoBean authInfoBean = authInfo.getAuthInfoBean();
            ThemeLog.infoAlways(TAG,"onCheckApplyAuth online auth is not null.");
            String encryptFileMd5 = authInfoBean.getEncryptFileMD5();
            updatePayType(authInfoBean.getPayType(), authInfoBean.getEncryptFileMD5());
            syncAuthInfo(authInfoBean.getAuthResult(), 0, true);
            // localFont is read here; applyLocalFont set it before checkApplyAuth sent this
            // request.
            checkApplyAuthResult(
                    encryptFileMd5,
                    localFont.getFontInfosPath() + File.separator
                            + "NotoSansHans-Regular.otf");
        } else {
            // A null reply counts as a failed auth: toast, and hide the loading indicator.
            ThemeLog.infoAlways(TAG,"onCheckApplyAuth online auth is null, auth failed");
            ToastUtils.showToast(R.string.auth_failed);
            view.onProgress(MODE_DATA_LOAD, View.GONE, 0);
        }
    }

    @Subscriber(tag = EVENT_TAG_CHECK_APPLY_AUTH, mode = ThreadMode.MAIN, singlePost = true)
    public void onCheckApplyAuthError(ResultCode code) {
        ThemeLog.infoAlways(TAG,"onCheckApplyAuth online auth is null, auth failed, errorCode = " + code);
        // An error reply carrying SUCCESS means the server returned no auth info. On an invalid
        // session loginFrom becomes "1", so a later login success retries applyFont.
        if(code == ResultCode.SUCCESS){
            BigDataReporter.reportResApplyFailed(intentData.getDataMap(),
                    FailureCodes.ApplyFailureCode.GEt_AUTH_NULL);
        } else if(code == ResultCode.SESSION_INVAILD) {
            BigDataReporter.reportResApplyFailed(intentData.getDataMap(),
                    FailureCodes.ApplyFailureCode.SESSION_INVALID);
            loginFrom = "1";
        } else {
            BigDataReporter.reportResApplyFailed(intentData.getDataMap(),
                    FailureCodes.ApplyFailureCode.GEt_AUTH_ERROR);
        }
        resetApplyState();
        view.onProgress(MODE_DATA_LOAD, View.GONE, 0);
        ToastUtils.showToast(R.string.auth_failed);
    }

    /**
     * onCheckFileVaild
     *
     * @param value whether the font file is valid
     */
    @Subscriber(tag = CHECK_FILE_VALID, mode = ThreadMode.MAIN, singlePost = true)
    public void onCheckFileVaild(Boolean value) {
        // The md5 result is stored in the state, the lock is cleared, and the font is applied only
        // when the file is valid.
        state.setShowInList(value);
        resetApplyState();
        if (value) {
            ThemeLog.debug(TAG, "onCheckFileValid true");
            applyFontNow();
        } else {
            BigDataReporter.reportResApplyFailed(intentData.getDataMap(), FailureCodes.ApplyFailureCode.FILE_INVALID);
            view.onProgress(MODE_DATA_LOAD, View.GONE, 0);
            ThemeLog.infoAlways(TAG,"onCheckFileValid false, auth failed.");
            ToastUtils.showToast(R.string.apply_failed_can_not_find_font);
        }
    }

    @Subscriber(tag = DOWNLOAD_AGAIN_PREPARE_FINISH, mode = ThreadMode.MAIN, singlePost = false)
    public void onDownloadAgainFinish(final Boolean isFinish) {
        ThemeLog.debug(TAG, "onDownloadAgainFinish");
        // Closes the page once the re-download of an online font is queued.
        activity.finish();
    }

    @Subscriber(tag = TO_GET_DOWNLOAD_URL_WHEN_DOWNLOAD_AGAIN, mode = ThreadMode.MAIN, singlePost = true)
    public void onGetDownloadUrlFailed(final ResultCode code) {
        // Hides the re-download indicator shown in handleLocalFileInvalid.
        view.onProgress(MODE_DOWNLOAD_AGAIN, View.GONE, 0);
        ThemeLog.infoAlways(TAG,"get download url failed, error code = " + code.toString());
    }

    /**
     * onGetDownloadUrlSuccess
     *
     * @param headBean latest font data
     */
    @Subscriber(tag = TO_GET_DOWNLOAD_URL_WHEN_DOWNLOAD_AGAIN, mode = ThreadMode.MAIN, singlePost = true)
    public void onGetDownloadUrlSuccess(final FontModel headBean) {
        ThemeLog.debug(TAG, "onGetDownloadUrlSuccess");
        // The new detail replaces onlineDetail before downloadAgain runs, because startDownload
        // builds the download from it.
        if (headBean.getFontInfo() != null && headBean.getFontInfo().getVersion() != null) {
            onlineDetail = headBean.getFontInfo();
            downloadAgain();
        } else {
            view.onProgress(MODE_DOWNLOAD_AGAIN, View.GONE, 0);
            ThemeLog.infoAlways(TAG,"get download url success, but detail bean is null");
        }
    }

    @Subscriber(tag = REQUSET_ONLINE_FONT_DATA, mode = ThreadMode.MAIN, singlePost = true)
    public void onGetFontDataError(final ResultCode code) {
        ThemeLog.debug(TAG, "onGetFontDataError errorCode = " + code);
        // NOT_FOUND, OUT_OF_STOCK and LAST_ITEM_NOT_EXIST switch to tab 1; other errors switch to
        // tab 2, as when offline. No finish message is sent on this path.
        if (code == ResultCode.NOT_FOUND || code ==  ResultCode.OUT_OF_STOCK||code ==ResultCode.LAST_ITEM_NOT_EXIST) {
            view.setTab(1);
        } else {
            view.setTab(2);
        }
    }

    /**
     * onGetFontDataSuccess
     *
     * @param headBean latest font data
     */
    @Subscriber(tag = REQUSET_ONLINE_FONT_DATA, mode = ThreadMode.MAIN, singlePost = true)
    public void onGetFontDataSuccess(FontModel headBean) {
        ThemeLog.debug(TAG, "onGetFontDataSuccess");
        // Only a detail with a version is accepted; a pay type of 1 also triggers the coupon
        // query.
        if (headBean.getFontInfo() != null && headBean.getFontInfo().getVersion() != null) {
            onlineDetail = headBean.getFontInfo();
            if (onlineDetail != null && onlineDetail.getPayType() == 1) {
                queryCouponList();
            }
        } else {
            view.setTab(1);
        }
        // Counted even when the detail was missing, so the startup step still runs with
        // onlineDetail null.
        sendTaskFinishMsg();
    }

    /**
     * onGetOnlineFavorite
     *
     * @param headBean latest font data
     */
    @Subscriber(tag = GET_ONLINE_FAV_STATUS, mode = ThreadMode.MAIN, singlePost = true)
    public void onGetOnlineFavorite(FontModel headBean) {
        // Updates the favorite flag only when the reply has a detail with a version;
        // view.setEnabled receives that flag.
        if (headBean.getFontInfo() != null && headBean.getFontInfo().getVersion() != null) {
            boolean isFavorite = (1 == headBean.getFontInfo().getIsFavorite()) ? true : false;
            state.setFavorite(isFavorite);

            view.setEnabled(isFavorite);
        }
    }

    /**
     * onGetOrderInfo
     *
     * @param result order info
     */
    @Subscriber(tag = GET_ORDER, mode = ThreadMode.MAIN, singlePost = true)
    public void onGetOrderInfo(PayOrderModel result) {
        // The pay indicator from gotoPay is hidden first on every path.
        view.onProgress(MODE_PAY, View.GONE, 0);
        if (result.getOrder() == null) {
            ThemeLog.infoAlways(TAG,"onGetOrderInfo order is null,  pay failed.");
            BigDataReporter.reportResBuyFailed(intentData.getDataMap(), FailureCodes.BuyFailureCode.GET_ORDER_NULL);
            ToastUtils.showToast(R.string.pay_failed);
            return;
        }
        ThemeLog.debug(TAG, "onGetOrderInfo code = " + result.getOrder().getCode());
        // Order codes: 5002 means already owned, synced as source 1 and paid, followed by the
        // post-purchase steps; 5003 means auth full, synced as source 2 and paid; 5004 is ignored;
        // 0 opens the pay component; any other code is reported as UNKNOWN.
        switch (result.getOrder().getCode()) {
            case 5002: // order already own auth
                syncAuthInfo(1, 1, true);
                view.onItem(state);
                onPaySuccess();
                break;
            case 5003: // auth full 
                BigDataReporter.reportResBuyFailed(intentData.getDataMap(),
                        FailureCodes.BuyFailureCode.AUTH_FULL);
                ToastUtils.showToast(R.string.auth_failed);
                syncAuthInfo(2, 1, true);
                view.onItem(state);
                break;
            case 5004:
                break;
            case 0: // success
                startPayComponent(result.getOrder());
                break;

            default:
                BigDataReporter.reportResBuyFailed(intentData.getDataMap(),
                        FailureCodes.BuyFailureCode.UNKNOWN);
                break;
        }

    }

    @Subscriber(tag = GET_ORDER, mode = ThreadMode.MAIN, singlePost = true)
    public void onGetOrderInfoError(final ResultCode code) {
        // An invalid session sets loginFrom to "0", so a later login success reruns gotoPay; this
        // handler does not start login itself.
        if(code == ResultCode.SESSION_INVAILD) {
            BigDataReporter.reportResBuyFailed(intentData.getDataMap(),
                    FailureCodes.BuyFailureCode.SESSION_INVALID);
            loginFrom = "0";
        } else {
            BigDataReporter.reportResBuyFailed(intentData.getDataMap(),
                    FailureCodes.BuyFailureCode.GET_ORDER_ERROR);
        }
        ThemeLog.warnAlways(TAG,"onGetOrderInfoError errorCode : " + code + ", pay failed");
        view.onProgress(MODE_PAY, View.GONE, 0);
        ToastUtils.showToast(R.string.pay_failed);
    }

    /**
     * onLoginSuccess
     *
     * @param action
     *            user action to handle
     */
    @Subscriber(tag = "request_check_login_success", mode = ThreadMode.MAIN, singlePost = false)
    public void onLoginSuccess(Object action) {
        // Refreshes favorite and coupons, then resumes the action stored in loginFrom; the
        // favorite action ("4") is not resumed.
        queryOnlineFavoriteStatus();
        queryCouponList();
        ThemeLog.debug(TAG, "onLoginSuccess loginFrom: " + loginFrom);
        if ("1".equals(loginFrom)) {
            applyFont();
        } else if ("0".equals(loginFrom)) {
            gotoPay();
        }
    }

    @Subscriber(tag = "account_already_logout_success", mode = ThreadMode.MAIN, singlePost = false)
    public void onLogout(Boolean isSuccess) {
        ThemeLog.debug(TAG, "onLogout res: " + isSuccess);
        // Logging out clears the favorite flag and calls view.setEnabled(false).
        state.setFavorite(false);
        view.setEnabled(false);
    }

    /**
     * onQueryMyCouponListSuccess
     *
     * @param bean coupon list
     */
    @Subscriber(tag = REQUSET_GET_MY_COUPON, mode = ThreadMode.MAIN, singlePost = true)
    public void onQueryMyCouponListSuccess(CouponCollection bean) {
        ThemeLog.debug(TAG, "onQueryMyCouponListSuccess");
        // The coupon count goes to view.onPageSelected only when the list is non-empty.
        if (bean != null && bean.getCoupons() != null && !bean.getCoupons().isEmpty()) {
            ThemeLog.debug(TAG, "onQueryMyCouponListSuccess size: " + bean.getCoupons().size());
            view.onPageSelected(bean.getCoupons().size());
        } else {
            ThemeLog.infoAlways(TAG,"onQueryMyCouponListSuccess size: 0");
        }
    }    
    
    private void onPaySuccess() {
        // Reports the purchase, the search event and the coupon report, then the campaign
        // reporting.
        BigDataReporter.reportResNoTryBuy(intentData.getDataMap());
        uploadSearchEvent("searchlist_buy", "buy_success");
        
        CouponCollection.reportAfterPurchase(ThemeDataTypes.ResourceType.FONT.getType(),
                intentData.getFontId(), null, this.toString());
        if (isOnlineFont()) {
            // Online fonts report a campaign purchase only when the detail marks the font as a
            // lottery item (1).
            if (onlineDetail != null && onlineDetail.getIsLottery() == 1) {
                // campaign font
                CampaignReportBusiness.reportPay(onlineDetail.getFontId(),
                        ThemeDataTypes.ResourceType.FONT.getType());
                EventBus.getDefault().post(onlineDetail.getFontId(),
                        "NOTIFY_CAMPAIGN_PAY_SUCCESS");
            }
        } else {
            // Fonts that are not online use localFont's id, so this branch expects a loaded local
            // copy.
            CampaignReportBusiness.reportPay(localFont.getFontId(),
                    ThemeDataTypes.ResourceType.FONT.getType());
        }
        // When state.isEnabled() is false, the purchased font is downloaded right away, and that
        // download logs its own tracking events.
        if (!state.isEnabled()) {
            BigDataReporter.reportResDownloadClick(intentData.getDataMap());
            startDownload(false, false);
        }
    }
}
