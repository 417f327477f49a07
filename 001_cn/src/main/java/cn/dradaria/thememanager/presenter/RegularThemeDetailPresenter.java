package cn.dradaria.thememanager.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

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
import cn.dradaria.thememanager.model.business.account.AccountManager;
import cn.dradaria.thememanager.model.business.LocalDatabaseManager;
import cn.dradaria.thememanager.model.business.ReportManager;
import cn.dradaria.thememanager.model.business.ResultCallback;
import cn.dradaria.thememanager.model.business.localfile.FileManagerHelper;
import cn.dradaria.thememanager.model.business.localfile.LocalFileManager;
import cn.dradaria.thememanager.model.business.request.ServerRequest;
import cn.dradaria.thememanager.model.data.FavoriteCollection;
import cn.dradaria.thememanager.model.data.LocalFont;
import cn.dradaria.thememanager.model.data.LocalFontCollection;
import cn.dradaria.thememanager.model.data.LocalTheme;
import cn.dradaria.thememanager.model.data.LocalThemeCollection;
import cn.dradaria.thememanager.model.data.StateKeys;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.model.data.ThemeDescription;
import cn.dradaria.thememanager.model.data.ThemeBean;
import cn.dradaria.thememanager.model.data.ThemeDetailIntentData;
import cn.dradaria.thememanager.model.data.ThemeDetailStatusBean;
import cn.dradaria.thememanager.model.data.ThemeVersion;
import cn.dradaria.thememanager.model.data.UpdateInfo;
import cn.dradaria.thememanager.model.data.UpdateInfoCollection;
import cn.dradaria.thememanager.model.data.WebThemeModel;
import cn.dradaria.thememanager.ui.view.ThemeDetailButton;
import cn.dradaria.thememanager.ui.viewinterface.ResourceDetailView;
import cn.dradaria.thememanager.util.BigDataReporter;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.DialogUtil;
import cn.dradaria.thememanager.util.DownloadStatusNames;
import cn.dradaria.thememanager.util.FailureCodes;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class RegularThemeDetailPresenter implements StatePresenter {

    private static final String TAG = "ThemeDetailPresenter";
    private ResourceDetailView view;
    private LocalTheme localTheme;
    private boolean updateMode;
    private WebThemeModel latestDetail;
    private Activity activity;
    private ThemeDetailStatusBean stateMachine;
    private ThemeDataTypes.DownloadStatus downloadState;
    private ThemeDataTypes.ThemeSource themeType;
    private int themeId = -1;
    private String themeName;
    private String associateFontName;
    private String identifyTag;// 本地主题主键
    private MultiTaskHandler taskHandler = null;
    private DownloadListener downloadListener;
    private String downloadUrl = null;
    private Context appContext;
    private int rankListType = 0;
    private int position = 0;
    private String fontPath;
    private int fromType;
    private String searchKeyword;
    private boolean keepFontPath;
    private boolean localFontOnly;
    private DownloadBean downloadBean;
    private ThemeDetailIntentData themeInfo;
    private float hue;

    public RegularThemeDetailPresenter(ResourceDetailView view, Activity activity, ThemeDetailIntentData detailInfo) {
        this.view = view;
        this.activity = activity;
        this.stateMachine = new ThemeDetailStatusBean();
        this.downloadListener = new DownloadListener();
        appContext = activity.getApplicationContext();
        localFontOnly = false;
        // bindThemeInfo must run first, because initStatusView and initTaskHandler both branch on
        // themeType.
        bindThemeInfo(detailInfo);
        initStatusView();
        initTaskHandler();
    }

    /**
     * Listens to the update download when the local theme has a pending update.
     */
    private void restoreDownloadUrl() {
        if (UpdateInfoCollection.getInstance().hasThemeUpdate(themeId)) {
            UpdateInfo updateInfo = UpdateInfoCollection.getInstance().getThemeUpdate(localTheme.getThemeId());
            if (null == updateInfo) {
                return;
            }
            downloadUrl = updateInfo.getFileUrl();
            this.registerDownloadListener();
        }
    }

    private void sendTaskFinishMsg() {
        if (taskHandler != null) {
            ThemeLog.debug(TAG, "sendTaskFinishMsg");
            taskHandler.sendEmptyMessage(10000);
        } else {
            ThemeLog.infoAlways(TAG, "task handle is null");
        }
    }

    public void requestLatestVersion(int themeID) {
        String tokenID = AccountManager.getInstance().getUserName();
        ThemeLog.debug(TAG, "to requestThemeLatestVersion: themeId = " + themeID + ", tokenId: " + tokenID);
        // The last argument is the same key that unregister passes to cancelRequest, so pending
        // requests from this presenter are dropped there.
        WebThemeModel.queryLatestThemeVersion(tokenID, "GET_THEME_DETAIL" + this.toString(), themeID, TAG + this.toString());
    }

    private void requestDownloadUrlAgain() {
        String tokenID = AccountManager.getInstance().getUserName();
        ThemeLog.debug(TAG, "to getDownloadUrlWhenDownloadAgain: themeId = " + themeId);
        if (themeId > 0) {
            WebThemeModel.queryLatestThemeVersion(tokenID, "GET_DOWNLOAD_URL" + this.toString(), themeId, TAG + this.toString());
        } else {
            ThemeLog.infoAlways(TAG, "Can't get download url, because the theme id = " + themeId);
        }
    }

    private void handleClickDownload() {
        if (ThemeDataTypes.DownloadStatus.DOWNLOAD_INIT == downloadState) {
            BigDataReporter.reportResDownloadClick(themeInfo.getDataMap());
            if (!NetworkUtils.isNetworkConnected(appContext)) {
                // 无网络弹框
                BigDataReporter.reportResDownloadFailed(
                        themeInfo.getDataMap(), FailureCodes.DownloadFailureCode.NO_NETWORK);
                view.showNoNetwork();
                return;
            }
            // Positions 1 to 50 come from a rank list and report only the rank event. All other
            // positions report the detail-page and search events. Reports are sent before the
            // mobile-data prompt, so a declined prompt is still counted.
            if (position > 0 && position <= 50) {
                reportRankEvent("rank_download", position, rankListType);
            } else {
            	reportThemeEvent("TapThemeDetailDownload", "State_Start");
            	reportThemeEvent(1, "0");
            	uploadSearchDownloadEvent();
            }

            if (isMobileDataRestricted()) {
                view.showMobileDataDialog(false, false);
                return;
            }
            startDownload();
        } else if (downloadState == ThemeDataTypes.DownloadStatus.DOWNLOADING) {
            ThemeLog.debug(TAG, "pauseDownload");
            pauseDownload();
        } else if (downloadState == ThemeDataTypes.DownloadStatus.DOWNLOAD_PAUSE) {
            ThemeLog.debug(TAG, "resumeDownload");
            if (isMobileDataRestricted()) {
                view.showMobileDataDialog(true, false);
                return;
            }
            // A paused download continues here: cancelDownload calls resumeDownloadBean.
            cancelDownload();
        } else if (downloadState == ThemeDataTypes.DownloadStatus.IMPORTING) {
            ThemeLog.debug(TAG, "apply importing");// do nothing
        } else if (downloadState == ThemeDataTypes.DownloadStatus.DOWNLOAD_EXIST) {
            ThemeLog.debug(TAG, "download exist");
            if (isMobileDataRestricted()) {
                view.showMobileDataDialog(true, false);
            } else {
                startDownload();
            }
        } else if (downloadState == ThemeDataTypes.DownloadStatus.DOWNLOAD_CONNECTING) {
            ThemeLog.debug(TAG, "download connecting");// do nothing
        } else if (downloadState == ThemeDataTypes.DownloadStatus.APPLY_INIT) {
            handleClickApply();
        } else if (downloadState == ThemeDataTypes.DownloadStatus.LOCAL_FILE_INVALID) {
            handleLocalFileInvalid();
        }
    }

    private void handleClickUpdate() {
        BigDataReporter.reportResUpdateClick(themeInfo.getDataMap());
        if (!NetworkUtils.isNetworkConnected(appContext)) {
            // 无网络弹框
            view.showNoNetwork();
            return;
        }
        reportThemeEvent("TapThemeDetailUpdate", "State_Start");
        reportThemeEvent(2, "0");
        if (isMobileDataRestricted()) {
            view.showMobileDataDialog(false, true);
            return;
        }
        ThemeLog.debug(TAG, "handleLeftClick");
        startDownload();
    }

    private void handleClickApply() {
        ThemeLog.infoAlways(TAG, "handleClickApplyBtn");
        if (!SystemUtil.isSupportApply(appContext)) {
            ToastUtils.showToast(R.string.apply_theme_need_close_multi_screen);
            return;
        }
        // Without a gallery-style lock screen the theme is applied directly. With one, the user is
        // asked whether to keep that style, if the system supports keeping it.
        if (!SystemUtil.isUsingGalleryLockScreen(activity)) {
            ThemeLog.infoAlways(TAG, "is not using gallery style lock screen, apply");
            doApplyTheme();
            return;
        }
        ThemeLog.infoAlways(TAG, "is using gallery style lock screen, confirm");
        if (SystemUtil.isRetainGalleryStyle(activity)) {
            ThemeLog.infoAlways(TAG, "is support retain gallery style lock screen");
            DialogUtil.showGalleryStyleDialog(activity, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Choice 0 keeps the gallery style (stored as 1) and choice 1 drops it (stored
                    // as 0); any other choice applies nothing.
                    switch (which) {
                        case 0:
                            ThemeLog.infoAlways(TAG, "is using gallery style lock screen, retain, apply");
                            SystemUtil.setRetainGalleryStyle(activity, 1);
                            doApplyTheme();
                            break;
                        case 1:
                            ThemeLog.infoAlways(TAG, "is using gallery style lock screen, not retain, apply");
                            SystemUtil.setRetainGalleryStyle(activity, 0);
                            doApplyTheme();
                            break;
                        default:
                            break;
                    }
                }
            }, null);
            return;
        }
        ThemeLog.infoAlways(TAG, "is not support retain gallery style lock screen, apply");
        doApplyTheme();
    }

    private void doApplyTheme() {
        ThemeLog.infoAlways(TAG, "apply theme: " + themeInfo.getThemeName());
        ThemeLog.debug(TAG, "click apply mAssociteFontName:" + associateFontName + ",mFontPath:" + fontPath);

        ThemeLog.debug(TAG, "click apply themeDetailType = " + themeType);
        BigDataReporter.reportResApplyClick(themeInfo.getDataMap());

        if (themeType == ThemeDataTypes.ThemeSource.DEFAULT
                || themeType == ThemeDataTypes.ThemeSource.PREDEFINED) {
            try {
                ThemeLog.debug(TAG, "click apply themeName = " + themeInfo.getThemeName());
                TrackManager.getInstance().sendEvent(appContext.getPackageName(), "setting_theme", "current", themeInfo.getThemeName());
            } catch (Exception e) {
                ThemeLog.infoAlways(TAG, "NubiaTrackManager sendEvent exception: " + e.getLocalizedMessage());
            }
        }

        reportThemeEvent("TapThemeDetailApply", "State_Start");
        reportThemeEvent(3, "0");
        if (themeType == ThemeDataTypes.ThemeSource.DOWNLOAD) { // local
            ThemeLog.info(TAG, "download theme data collect");
            StatisticsHelper.onEvent(appContext, "TapLocalThemeDetailApply");
        }
        // Without both an associate font name and its path, the theme is applied alone
        // (syncLocalTheme, font path cleared). Otherwise it is applied together with the font
        // (applyMixThemeAndFont).
        if (TextUtils.isEmpty(associateFontName) || TextUtils.isEmpty(fontPath)) {
            queryImportedTheme(true, false);
        } else {
            applyWithAction(0);
        }
    }

    private void uploadSearchDownloadEvent() {
    	// Only downloads started from search (fromType 2) report the search download event.
    	if(2 == fromType) {
    		ThemeLog.info(TAG, "onThemeEventUploadBySearch: search click download upload");
    		StatisticsHelper.onEventWithParams(ThemeApplication.getApplication(), "searchlist_downlaod", buildDownloadEventParams());
    	}
    }

    private HashMap<String, String> buildDownloadEventParams() {
        HashMap<String, String> searchParms = new HashMap<String, String>();
        searchParms.put("download_status", "download_click");
        searchParms.put("res_id", String.valueOf(themeId));
        searchParms.put("res_type", "res_theme");
        searchParms.put("keyword", searchKeyword);
        return searchParms;
    }

    private void applyMixThemeAndFont() {
        // Applying fails when no imported theme was found, or when local-font-only mode is set;
        // the latter is reported as IS_APPLYING. The font path set below is what distinguishes
        // this from syncLocalTheme.
        if (localTheme == null || isLocalFontOnly()) {
        	Map<String, Object> extraData = null;
			FailureCodes.ApplyFailureCode failureCode;
            if (localTheme == null) {
                ThemeLog.infoAlways(TAG, "applyMixThemeAndFont local theme is null, apply failed");
                failureCode = FailureCodes.ApplyFailureCode.LOCAL_THEME_IS_NULL;
				extraData = themeInfo.getDataMap();
            } else {
                ThemeLog.infoAlways(TAG, "applyMixThemeAndFont is applying theme, apply failed");
                failureCode = FailureCodes.ApplyFailureCode.IS_APPLYING;
				extraData = themeInfo.getDataMap();
            }
            BigDataReporter.reportResApplyFailed(extraData, failureCode);
            return;
        }
        localTheme.setFontPath(fontPath);
        // keepFontPath selects applyThemeIgnoreGn instead of applyTheme.
        if (keepFontPath) {
            LocalFileManager.getInstance().applyThemeIgnoreGn(localTheme, view, appContext);
        } else {
            LocalFileManager.getInstance().applyTheme(localTheme, view, appContext);
        }
    }

    private HashMap<String, String> buildThemeParams(int btnPosition, String state) {
        HashMap<String, String> themeParams = new HashMap<String, String>();
        themeParams.put("res_id", String.valueOf(themeId));
        themeParams.put("variety_type", "1");
        themeParams.put("res_md5", null);
        themeParams.put("res_name", themeName);
        // The state key depends on the button position. Callers pass 1 for download, 2 for update
        // and 3 for apply.
        String stateKey = StateKeys.getStateKey(btnPosition);
        themeParams.put(stateKey, state);
        // For online themes the item id comes from the loaded server version; otherwise it comes
        // from the local theme. When neither is available it is "".
        if (themeType == ThemeDataTypes.ThemeSource.ONLINE) {
            if (latestDetail != null && latestDetail.getThemeVersion() != null) {
                ThemeVersion item = latestDetail.getThemeVersion().getVersion();
                String itemId = "";
                if (item != null) {
                    itemId = "" + item.getID();
                }
                themeParams.put("res_item_id", itemId);
            } else {
                themeParams.put("res_item_id", "");
            }
        } else if (localTheme != null) {
            themeParams.put("res_item_id",
                    String.valueOf(localTheme.getThemeItemId()));
        } else {
            themeParams.put("res_item_id", "");
        }

        return themeParams;
    }
    private HashMap<String, String> buildRankParams(int pos, int rankType) {
        HashMap<String, String> params1 = new HashMap<String, String>();
        params1.put("rank_res_id", String.valueOf(themeId));
        params1.put("pos", "" + pos);
        String rankId = "new_rank";
        // rankType 1 reports "popular_rank"; every other value, including 2, reports "new_rank".
        if (rankType == 1) {
            rankId = "popular_rank";
        } else if (rankType == 2) {
            rankId = "new_rank";
        }
        params1.put("rank_ID", rankId);
        params1.put("rank_type", "rank_theme");
        return params1;
    }

    private HashMap<String, String> buildStatusParams(String state) {
        HashMap<String, String> themeParams = new HashMap<String, String>();
        themeParams.put("res_id", String.valueOf(themeId));
        themeParams.put("variety_type", "Theme");
        themeParams.put("res_name", themeName);
        themeParams.put("STATE", state);
        if (themeType == ThemeDataTypes.ThemeSource.ONLINE) {
            if (latestDetail != null && latestDetail.getThemeVersion() != null) {
                ThemeVersion item = latestDetail.getThemeVersion().getVersion();
                String itemId = "";
                if (item != null) {
                    itemId = "" + item.getID();
                }
                themeParams.put("res_item_id", itemId);
            } else {
                themeParams.put("res_item_id", "");
            }
        } else if (localTheme != null) {
            themeParams.put("res_item_id",
                    String.valueOf(localTheme.getThemeItemId()));
        } else {
            themeParams.put("res_item_id", "");
        }

        return themeParams;
    }

    public void reportThemeEvent(int btnPosition, String state) {
        ReportManager.report(btnPosition, buildThemeParams(btnPosition, state), false, appContext);
    }

    public void reportThemeEvent(String eventName, String state) {
        StatisticsHelper.onEventWithParams(appContext, eventName, buildStatusParams(state));
    }

    public void reportRankEvent(String eventName, int pos, int rankType) {
        // The rank position is reported one-based. For example, position 3 is sent as pos "4".
        StatisticsHelper.onEventWithParams(appContext, eventName, buildRankParams(pos + 1, rankType));
    }

    public void reportNamedEvent(String eventName, String eventTip) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(eventTip, "ThemeName:" + themeName);
        StatisticsHelper.onEventWithParams(appContext.getApplicationContext(), eventName, params);
    }

    private void deleteOldTheme() {
        if (localTheme == null) {
            ThemeLog.infoAlways(TAG, "delete old theme error, localTheme is null !");
            return;
        }
        UpdateInfoCollection.getInstance().removeThemeUpdate(localTheme.getThemeId());
        List<Object> locals = new ArrayList<Object>();
        locals.add(localTheme);
        DeleteManager.getInstance(appContext).deleteThemesAndFonts(locals);
    }

    /**
     * download again
     */
    private void downloadAgain() {
        List<Object> mSelectedData = new ArrayList<Object>();
        mSelectedData.add(localTheme);
        // The stored theme is deleted first, and the download restarts only from onComplete. If
        // nothing was deleted, onEmpty just hides the loading view.
        DeleteManager.getInstance(appContext).deleteThemes(mSelectedData, new DeleteManager.DeleteListener() {

            @Override
            public void onComplete() {
                ThemeLog.infoAlways(TAG, "doDownloadAgain onDeleteSuccess, download again");
                BigDataReporter.reportResDownloadClick(themeInfo.getDataMap());
                startDownloadOrPrompt(false, false);
                view.setLoadingVisibility(0, View.GONE);
                ThemeLog.debug(TAG, "isFromOnline = "
                        + (ThemeDataTypes.ThemeSource.ONLINE == themeType));
                // Online detail pages are finished through the DOWNLOAD_AGAIN_PREPARE_FINISH
                // event; other pages finish directly.
                if (ThemeDataTypes.ThemeSource.ONLINE == themeType) {
                    ThemeLog.debug(TAG, "EventBus post");
                    EventBus.getDefault().post(true, "DOWNLOAD_AGAIN_PREPARE_FINISH");
                } else {
                    activity.finish();
                }
            }

            @Override
            public void onProgress(int current, int total) {
            }

            @Override
            public void onEmpty() {
                view.setLoadingVisibility(0, View.GONE);
                ThemeLog.infoAlways(TAG, "doDownloadAgain onDeleteError, can't download again");
            }
        });
    }

    private DownloadBean getDownloadBean() {
        // Built once, from the downloadUrl current at the first call. Later changes to downloadUrl
        // do not reach this cached bean.
        if (null == downloadBean) {
            downloadBean = new DownloadBean();
            downloadBean.setFileUrl(downloadUrl);
            downloadBean.setResInfoBean(themeInfo.getResInfo());
            downloadBean.setResSetInfoBean(themeInfo.getResSetInfo());
            downloadBean.setResWhereBean(themeInfo.getResWhere());
        }
        return downloadBean;
    }

    private synchronized void pauseDownload() {
        view.updateDownloadStatus(ThemeDataTypes.DownloadStatus.DOWNLOAD_PAUSE);
        // Online themes pause by their server detail; other themes pause by the locally built
        // bean. cancelDownload chooses the same way.
        if (themeType == ThemeDataTypes.ThemeSource.ONLINE) {
            DownloadComponent.getInstance(appContext).pauseDownloadBean(latestDetail.getThemeVersion());
        } else {
            DownloadComponent.getInstance(appContext).pauseDownloadBean(getDownloadBean());
        }
    }

    private void registerDownloadListener() {
        DownloadComponent.getInstance(appContext).addListener(downloadListener, downloadUrl);
    }

    private void startUpdateDownload() {
        ThemeLog.debug(TAG, "startDownload updateDownload localThemeId:" + localTheme.getThemeId());
        UpdateInfo updateInfo = UpdateInfoCollection.getInstance().getThemeUpdate(localTheme.getThemeId());
        if (null == updateInfo) {
            return;
        }

        // The installed copy and its pending update entry are removed before the new version is
        // queued. If the queue step fails, the old theme is already gone.
        deleteOldTheme();

        ThemeBean detailBean = new ThemeBean();
        ThemeVersion webThemeItem = new ThemeVersion();
        webThemeItem.setFileMD5(updateInfo.getFileMD5());
        webThemeItem.setFileUrl(updateInfo.getFileUrl());
        webThemeItem.setIconUrl(updateInfo.getIconUrl());
        webThemeItem.setID(updateInfo.getItemID());

        detailBean.setVersion(webThemeItem);
        detailBean.setThemeName(updateInfo.getResName());
        detailBean.setID(updateInfo.getID());
        detailBean.setPayType(updateInfo.getPayType());
        detailBean.setIsUpdateDownload(1);

        // downloadUrl must follow the update file so that status events for it pass the URL filter
        // in onEventBusDownloadStatus.
        downloadUrl = updateInfo.getFileUrl();
        detailBean.setResInfoBean(themeInfo.getResInfo());
        detailBean.setResSetInfoBean(themeInfo.getResSetInfo());
        detailBean.setResWhereBean(themeInfo.getResWhere());

        DownloadComponent.getInstance(appContext).addDownload(detailBean);
    }

    private void handleLocalFileInvalid() {
        view.setLoadingVisibility(0, 0);
        // Online themes already hold the server detail and download again straight away. Others
        // first fetch the latest download URL, and onGetDownloadUrlSuccess then calls
        // downloadAgain.
        if (themeType == ThemeDataTypes.ThemeSource.ONLINE) {
            downloadAgain();
        } else {
            requestDownloadUrlAgain();
        }
    }

    private void initStatus(int flag, DownloadProgress downloadProgress) {
        this.registerDownloadListener();
        ThemeLog.debug(TAG, "init status = " + flag + ": " + DownloadStatusNames.toStatusName(flag));
        // Code 400 means applicable. It is only valid when the theme was found among imported
        // themes; otherwise it is downgraded to 1, the initial download state.
        if (flag == 400) {
            // can only be applied if the theme was found among the imported themes
            boolean exist = false;
            if (null != localTheme) {
                ThemeLog.debug(TAG, "found this theme in imported theme database,can apply");
                exist = true;
            }
            if (!exist) {
                ThemeLog.debug(TAG, "have not found this theme in imported theme database,can not apply");
                flag = 1;
            }
        }

        updateDownloadState(flag);
        // Progress is only shown for in-flight states. The initial state (1) and the applicable
        // state (400) have nothing to show, and the check uses the flag after the downgrade above.
        if (null != downloadProgress && flag != 1
                && flag != 400) {
            ThemeLog.debug(TAG, "init progress, total = " + downloadProgress.getTotalSize() + "; recv = "
                    + downloadProgress.getReceived());
            view.updateProgress(downloadProgress);
            view.updateDownloadStatus(downloadState);
        }
    }

    private void initStatusByBean(DownloadBean bean) {
        // Without a stored bean, the state is initial (1) with no progress. With one, the bean's
        // URL also becomes downloadUrl.
        int flag = 1;
        DownloadProgress progress = null;
        if (null != bean) {
            flag = bean.getStatus();
            this.downloadUrl = bean.getFileUrl();
            progress = new DownloadProgress((long) bean.getFileSize(), (long) bean.getDownloadedSize(), 0.0F,
                    bean.getFileUrl());
            ThemeLog.debug(TAG, "initStatusByDownloadBean: total = " + bean.getFileSize()
                    + "; recv = " + bean.getDownloadedSize());
        }
        initStatus(flag, progress);
    }

    private void bindThemeInfo(ThemeDetailIntentData detailInfo) {
        themeInfo = detailInfo;
        themeId = themeInfo.getThemeId();
        themeName = themeInfo.getThemeName();
        themeType = themeInfo.getThemeType();
        identifyTag = themeInfo.getIdetifyTag();
        rankListType = themeInfo.getRankListType();
        position = themeInfo.getPosition();
        fromType = themeInfo.getFromType();
        searchKeyword = themeInfo.getSearchKeyWord();
    }

    private void setFontFromResult(Object object) {
        if (null != object && object instanceof LocalFontCollection) {
            LocalFontCollection localFontCollection = (LocalFontCollection) object;
            List<LocalFont> fontLists = localFontCollection.getDataCollection();

            if (null != fontLists && !fontLists.isEmpty()) {
                // A font path is taken only when exactly one font matches the associate name. No
                // match or several matches leave fontPath unchanged.
                if (1 == fontLists.size()) {
                    LocalFont font = fontLists.get(0);
                    fontPath = font.getFontInfosPath();
                }
            }
        }
    }

    private void requestInitStatus(String downloadUrl, final int themeId) {
        if (ThemeDataTypes.ThemeSource.ONLINE != themeType) {
            return;
        }
        if (null != localTheme) {
            ThemeLog.debug(TAG, "requestInitStatus null != mLocalTheme");
            this.initStatus(400, null);
        } else {
            // Looks up the stored download by URL first, then by theme id. If neither lookup finds
            // a bean, initStatusByBean falls back to the initial state.
            DownloadDbManager.getInstance(appContext).getDownloadBeanByUrl(downloadUrl,
                    new DownloadDbManager.DownloadBeanCallback() {

                        @Override
                        public void onResult(DownloadBean obj) {
                            if (null == obj) {
                                DownloadDbManager.getInstance(appContext).getDownloadBeanByThemeId(themeId, 0, new DownloadDbManager.DownloadBeanCallback() {

                                    @Override
                                    public void onResult(DownloadBean obj) {
                                        initStatusByBean(obj);
                                    }
                                });
                            } else {
                                initStatusByBean(obj);
                            }

                        }
                    });
        }
    }

    private void queryImportedTheme(final boolean apply, final boolean mixThemeAndFont) {
        if (apply) {
            ThemeLog.debug(TAG, "online theme to apply ,request imported again");
        }
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onError(ResultCode errorCode, String msg) {
                ThemeLog.infoAlways(TAG, "requestImportedThemeList errorCode: " + errorCode
                        + ", msg: " + msg);
                if (apply) {
                    BigDataReporter.reportResApplyFailed(
                            themeInfo.getDataMap(), FailureCodes.ApplyFailureCode.QUERY_LOCAL_THEME_ERROR);
                }
            }

            @Override
            public void onSuccess(Object obj) {
                LocalThemeCollection localThemeCollection = (LocalThemeCollection) obj;
                List<LocalTheme> errorTheme = localThemeCollection.getDataCollection();
                if (null != errorTheme && !errorTheme.isEmpty()) {
                    for (LocalTheme theme : errorTheme) {
                        ThemeLog.debug(TAG, "query theme id = " + theme.getThemeId() + ", themeName = "
                                + theme.getDescriptionXML().getTitleCn());
                        // Match by server theme id when there is one. With an id of 0, fall back
                        // to the local identify tag. If nothing matches, localTheme keeps its
                        // previous value.
                        if (themeId != 0) {
                            if (themeId == theme.getThemeId()) {
                                localTheme = theme;
                                break;
                            }
                        } else {
                            if (identifyTag != null && identifyTag.equals(theme.getIdetifyTag())) {
                                localTheme = theme;
                                break;
                            }
                        }
                    }
                    if (apply) {
                        ThemeLog.debug(TAG, "online theme to apply ,got it");
                        StatisticsHelper.onEvent(appContext, "TapOnlineThemeDetailApply");
                        if (mixThemeAndFont) {
                            applyMixThemeAndFont();
                        } else {
                            syncLocalTheme();
                        }
                        return;
                    }
                } else {
                    ThemeLog.infoAlways(TAG, "requestImportedThemeList no any themes imported");
                }
                // The startup query from register reaches here whether or not a match was found,
                // and that counts as one finished task. Apply queries return early above, so they
                // never send a finish message.
                sendTaskFinishMsg();
            }
        };
        LocalDatabaseManager.getInstance().queryWebThemes(resultCallback);
    }

    public void applyWithAction(int mixTheme) {
        // 0 applies theme and font together, 1 applies the theme alone, and any other value does
        // nothing. Both paths re-query the imported themes so that localTheme is current before
        // applying.
        if (0 == mixTheme) {
            queryImportedTheme(true, true);
        } else if (1 == mixTheme) {
            queryImportedTheme(true, false);
        }
    }

    public void setLocalFontOnly(boolean isLocalFont) {
        localFontOnly = isLocalFont;
    }

    /**
     * Asks the user first when downloads over mobile data are not allowed, otherwise starts the download.
     */
    private void startDownloadOrPrompt(boolean update, boolean updateDownload) {
        if (isMobileDataRestricted()) {
            view.showMobileDataDialog(update, updateDownload);
        } else {
            setUpdateMode(updateDownload);
            startDownload();
        }
    }

    public void setUpdateMode(boolean updateMode) {
        this.updateMode = updateMode;
    }

    public void setDownloadState(ThemeDataTypes.DownloadStatus showDownloadState) {
        downloadState = showDownloadState;
    }

    public synchronized void onButtonClick(ThemeDetailButton.ButtonPosition buttonType, String text) {
        switch (buttonType) {
            case SINGLE:
                // SINGLE buttons are told apart only by their visible text. "download again" marks
                // the file invalid and then falls through to handleClickDownload, which routes to
                // handleLocalFileInvalid.
                if (TextUtils.equals(text, activity.getResources().getString(R.string.download_again))) {
                    setDownloadState(ThemeDataTypes.DownloadStatus.LOCAL_FILE_INVALID);
                }
                if (TextUtils.equals(text, activity.getResources().getString(R.string.apply_theme))) {
                    handleClickApply();
                    return;
                }
                if (TextUtils.equals(text, activity.getResources().getString(R.string.updateinfo))) {
                    setUpdateMode(true);
                    handleClickUpdate();
                    return;
                }
                handleClickDownload();
                break;
            case LEFT:
                handleClickUpdate();
                break;
            case RIGHT:
                handleClickApply();
                break;
            default:
                break;
        }
    }

    private void updateFavoriteStatus(int flag) {
        // Only applies to an online theme whose server detail has loaded; otherwise it only logs.
        if (themeType == ThemeDataTypes.ThemeSource.ONLINE && latestDetail != null && latestDetail.getThemeVersion() != null) {
            latestDetail.getThemeVersion().setIsFavorite(flag);
            return;
        }
        ThemeLog.infoAlways(TAG, "setFavoStatus Error, mWebTheme is null");
    }

    // maps the download component's status codes to the shown state
    private void updateDownloadState(int flag) {
        // Maps download component codes to shown states. For example, 2 and 8 both show as
        // connecting, and 4–6, 12 and 200–205 all show as paused. An unknown code keeps the
        // previous downloadState but still pushes it to stateMachine.
        switch (flag) {
            case 1:
                downloadState = ThemeDataTypes.DownloadStatus.DOWNLOAD_INIT;
                break;
            case 2:
            case 8:
                downloadState = ThemeDataTypes.DownloadStatus.DOWNLOAD_CONNECTING;
                break;
            case 3:
                downloadState = ThemeDataTypes.DownloadStatus.DOWNLOADING;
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
                downloadState = ThemeDataTypes.DownloadStatus.DOWNLOAD_PAUSE;
                break;
            case 7:
                downloadState = ThemeDataTypes.DownloadStatus.IMPORTING;
                break;
            case 11:
                downloadState = ThemeDataTypes.DownloadStatus.DOWNLOAD_EXIST;
                break;
            case 400:
                downloadState = ThemeDataTypes.DownloadStatus.APPLY_INIT;
                break;
            case 401:
                downloadState = ThemeDataTypes.DownloadStatus.IMPORT_FAILED;
                break;
            default:
                stateMachine.setResWhereBean(downloadState);
                return;
        }
        stateMachine.setResWhereBean(downloadState);
    }

    private void initStatusView() {
        if (ThemeDataTypes.ThemeSource.ONLINE == themeType) {
            downloadState = ThemeDataTypes.DownloadStatus.DOWNLOAD_INIT;
            ThemeLog.debug(TAG, "init online theme,id = " + themeId);
        } else {
            downloadState = ThemeDataTypes.DownloadStatus.APPLY_INIT;
            ThemeLog.debug(TAG, "init local theme,id = " + themeId);
        }
        stateMachine.setResWhereBean(downloadState);
    }

    private void initTaskHandler() {
        int taskCount;
        if (ThemeDataTypes.ThemeSource.ONLINE == themeType) {
            taskCount = 2;
        } else {
            taskCount = 1;
        }
        ThemeLog.debug(TAG, "initMultiHandler taskCount = " + taskCount);

        // Online themes wait for two finish messages, one from the imported-theme query started in
        // register and one from the GET_THEME_DETAIL response. Local themes wait only for the
        // imported-theme query. initView runs once both have arrived, so latestDetail and
        // localTheme are filled in by then.
        taskHandler = new MultiTaskHandler(taskCount) {
            @Override
            public void onAllTasksFinished() {
                initView();
            }
        };
    }

    public void refreshToken() {
        AccountManager.getInstance().autoLogin();
    }

    public void refreshData() {
        // Only online themes look up a stored download; a pending update is then tracked for any
        // theme.
        if (ThemeDataTypes.ThemeSource.ONLINE == themeType) {
            requestInitStatus(downloadUrl, themeId);
        }
        ThemeLog.debug(TAG, "setData");
        restoreDownloadUrl();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        if (ThemeDataTypes.ThemeSource.ONLINE == themeType) { // 需要下载的主题
            view.showDetail(stateMachine, latestDetail.getThemeVersion());
        } else {
            if (null != localTheme) {
                ThemeLog.debug(TAG, "initView null != mLocalTheme");
                loadDescriptionAndFont();
            } else {
                view.showOffShelf();
            }
        }
    }

    /**
     * Loads the associate font named in description.xml before showing the local theme.
     */
    private void loadDescriptionAndFont() {
        // Every path below ends in exactly one showLocalTheme call, whether or not the font lookup
        // succeeds.
        if (!shouldLoadAssociateFont()) {
            view.showDetail(stateMachine, localTheme);
            ThemeLog.debug(TAG, "getAssociateFont no need get");
            return;
        }
        String descPath = localTheme.getThemeInfosPath() + File.separator + "description.xml";
        LocalFileManager.getInstance().getThemeDesXml(descPath, new LocalFileManager.ThemeDescListener() {
            @Override
            public void onDescLoaded(ThemeDescription themeDesXml) {
                // get target font
                if (themeDesXml == null) {
                    view.showDetail(stateMachine, localTheme);
                    ThemeLog.infoAlways(TAG, "themeDesXml is null");
                    return;
                }
                associateFontName = themeDesXml.getAssociateFontName();
                if (TextUtils.isEmpty(associateFontName)) {
                    view.showDetail(stateMachine, localTheme);
                    ThemeLog.infoAlways(TAG, "fontName is null");
                    return;
                }
                LocalDatabaseManager.getInstance().queryThemeByTitleCn(associateFontName, new ResultCallback() {
                    @Override
                    public void onError(ResultCode errorCode, String msg) {
                        view.showDetail(stateMachine, localTheme);
                        ThemeLog.infoAlways(TAG, "getFontByName error");
                    }

                    @Override
                    public void onSuccess(Object obj) {
                        setFontFromResult(obj);
                        view.showDetail(stateMachine, localTheme);
                        ThemeLog.infoAlways(TAG, "getFontByName onSuccess fontlist is null");
                    }
                });
            }
        });
    }

    /**
     * Loads the associate font only for a Chinese locale, only for DEFAULT or PREDEFINED themes,
     * and only once the protocol is agreed. Otherwise the reason is logged and false is returned.
     */
    private boolean shouldLoadAssociateFont() {
        String reason = null;
        if (!CommonUtil.isChinaLocale()) {
            reason = "not simple zh";
        }

        // only load associate font for default or pre_defined
        else if (ThemeDataTypes.ThemeSource.DEFAULT != themeType
                && ThemeDataTypes.ThemeSource.PREDEFINED != themeType) {
            reason = "not default or predefined theme";
        }

        if (TextUtils.isEmpty(reason)) {
            if (ThemeApplication.isAgreedProtocol()) {
                return true;
            } else {
                reason = "not support font";
            }
        }

        ThemeLog.infoAlways(TAG, reason);
        return false;
    }

    public void clearFontCache() {
        String fontTempPath = FileManagerHelper.currentThemeDir;
        String mixPath = FileManagerHelper.getThemeMixUsingPath();
        String mixBackPath = FileManagerHelper.getThemeMixBackupPath();
        LocalFileManager.getInstance().clearThemeDirectories(fontTempPath);
        LocalFileManager.getInstance().clearThemeDirectories(mixPath);
        LocalFileManager.getInstance().clearThemeDirectories(mixBackPath);
    }

    public void cancelDownload() {
        if (themeType == ThemeDataTypes.ThemeSource.ONLINE) {
            DownloadComponent.getInstance(appContext).resumeDownloadBean(latestDetail.getThemeVersion());
        } else {
            DownloadComponent.getInstance(appContext).resumeDownloadBean(getDownloadBean());
        }
    }

    public List<String> getPreviewImages() {
        List<String> previews = new ArrayList<String>();
        if (localTheme != null) {
            String path = localTheme.getThemeInfosPath();
            ThemeLog.debug(TAG, "path = " + path);
            String previewPath = path + File.separator + "preview";
            File previewFile = new File(previewPath);
            if (previewFile.exists()) {
                File[] previewImages = previewFile.listFiles();
                if (null != previewImages) {
                    for (File image : previewImages) {
                        String imagePath = image.getAbsolutePath();
                        if (!imagePath.contains("preview_thumbnail")
                                && (imagePath.endsWith(".png") || imagePath.endsWith(".jpg") || imagePath.endsWith(".jpeg"))) {

                            ThemeLog.debug(TAG, "file path = " + imagePath);
                            previews.add("file://" + imagePath);
                        }
                    }
                    return previews;
                } else {
                    ThemeLog.warnAlways(TAG, "local theme image file: " + previewPath + " empty");
                }
            } else {
                ThemeLog.warnAlways(TAG, "local theme images folder: " + previewPath + " not exists");
            }
        }
        return previews;
    }

    public int getApplyStatusCode() {
        // 0 when the theme is in the applicable state, 1 in any other state.
        return downloadState == ThemeDataTypes.DownloadStatus.APPLY_INIT ? 0 : 1;
    }

    /**
     * Adds the online theme to the favorites or removes it; asks for login first.
     */
    public void toggleFavorite() {
        if (!NetworkUtils.isNetworkConnected(appContext)) { // no internet
            view.showNoNetwork();
            return;
        }
        if (themeType == ThemeDataTypes.ThemeSource.ONLINE && latestDetail != null && latestDetail.getThemeVersion() != null) {
            ThemeBean detailBean = latestDetail.getThemeVersion();
            // When logged out, the add event is reported and login starts. A later login success
            // refreshes the favorite state through onLoginSuccess.
            if (!AccountManager.getInstance().isUserFlagSet()) { // not logged in
                ThemeLog.debug(TAG, "collectOrNot  toAccountLoginActivity");
                reportNamedEvent("TapFavoriteAddDetail", "TapFavoriteAddThemeInfo");
                AccountManager.getInstance().login(activity, "0", "4");
                return;
            } else {
                List<Integer> idList = new ArrayList<Integer>();
                idList.add(detailBean.getID());
                int isFavorite = detailBean.getIsFavorite();
                ThemeLog.debug(TAG, "collectOrNot  isFavorite: " + isFavorite);
                // 1 means already a favorite and is removed, 0 means not yet a favorite and is
                // added, and any other value does nothing.
                if (1 == isFavorite) { // already a favorite
                    ThemeLog.debug(TAG, "collectOrNot  FavoriteCollection.unCollectRes()");
                    FavoriteCollection.unCollectRes("CANCEL_THEME_TO_FAVORITE" + this.toString(),
                            AccountManager.getInstance().getUserName(),
                            idList,
                            ThemeDataTypes.ResourceType.THEME,
                            TAG + this.toString());
                    reportNamedEvent("TapFavoriteDeleteDetail", "TapFavoriteDeleteThemeInfo");
                } else if (0 == isFavorite) { // not a favorite yet
                    ThemeLog.debug(TAG, "collectOrNot  FavoriteCollection.collectRes()");
                    FavoriteCollection.collectRes("ADD_THEME_TO_FAVORITE" + this.toString(),
                            AccountManager.getInstance().getUserName(),
                            idList,
                            ThemeDataTypes.ResourceType.THEME,
                            TAG + this.toString());
                    reportNamedEvent("TapFavoriteAddDetail", "TapFavoriteAddThemeInfo");
                } else {
                    return;
                }
            }
        } else {
            ThemeLog.infoAlways(TAG, "collectOrNot error, mType: " + themeType);
        }
    }

    public void deleteLocalTheme() {
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onError(ResultCode errorCode, String msg) {
                ThemeLog.debug(TAG, "deleteLocalTheme error: " + msg);
            }

            @Override
            public void onSuccess(Object obj) {
                // The same theme id may be stored under another folder. In that case the stored
                // path is adopted so the delete hits the real files. Themes with id 0 never match.
                List<LocalTheme> themes = ((LocalThemeCollection) obj).getDataCollection();
                if (themes != null) {
                    // take over the stored path when the same theme lives in another folder
                    for (LocalTheme theme : themes) {
                        if (theme != null && theme.getThemeId() != 0 && localTheme != null
                                && localTheme.getThemeId() == theme.getThemeId()
                                && !localTheme.getThemeInfosPath().equals(theme.getThemeInfosPath())) {
                            localTheme.setThemeInfosPath(theme.getThemeInfosPath());
                            break;
                        }
                    }
                }
                List<Object> deleteList = new ArrayList<Object>();
                deleteList.add(localTheme);
                DeleteManager.getInstance(appContext).deleteThemes(deleteList, view.getDeleteListener());
            }
        };
        LocalDatabaseManager.getInstance().queryWebThemes(resultCallback);
    }

    public ThemeBean buildThemeDetail() {
        // Null when no imported theme was found.
        if (localTheme != null) {
            ThemeBean detailInfo = new ThemeBean();
            detailInfo.setID(themeId);
            detailInfo.setThemeName(themeName);
            detailInfo.setResInfoBean(themeInfo.getResInfo());
            detailInfo.setResSetInfoBean(themeInfo.getResSetInfo());
            detailInfo.setResWhereBean(themeInfo.getResWhere());
            return detailInfo;
        }
        return null;
    }

    public boolean isMobileDataRestricted() {
        // Restricted only on a mobile network while the "mobile_download_on_off" preference is off
        // (it defaults to off).
        return !ThemePreferences.getInstance().getBoolean("mobile_download_on_off", false)
                && NetworkUtils.isMobileNetwork(appContext);
    }

    public boolean isLocalFontOnly() {
        return localFontOnly;
    }

    public boolean isKeepFontPath() {
        return keepFontPath;
    }

    public void setKeepFontPath(boolean keepFontPath) {
        this.keepFontPath = keepFontPath;
    }

    public boolean isUniqueFontTheme() {
        // True only when the theme's unique flag is non-empty and equals the flag of the theme in
        // use.
        if (null != localTheme && null != localTheme.getDescriptionXML()) {
            String uniqueFontStr = localTheme.getDescriptionXML().getThemeUniqueFlag();
            if (!TextUtils.isEmpty(uniqueFontStr)
                    && uniqueFontStr.equals(LocalFileManager.getInstance().getUsingThemeFlag())) {
                return true;
            }
        }
        return false;
    }

    public void showPausedState() {
        updateDownloadState(1);
        view.updateDownloadStatus(downloadState);
    }

    public void syncLocalTheme() {
    	if (localTheme == null || isLocalFontOnly()) {
    	    Map<String, Object> extraData = null;
        	FailureCodes.ApplyFailureCode failureCode;
            if (localTheme == null) {
                ThemeLog.infoAlways(TAG, "applyTheme local theme is null, apply failed");
                failureCode = FailureCodes.ApplyFailureCode.LOCAL_THEME_IS_NULL;
                extraData = themeInfo.getDataMap();
            } else {
                ThemeLog.infoAlways(TAG, "applyTheme is applying theme, apply failed");
                failureCode = FailureCodes.ApplyFailureCode.IS_APPLYING;
                extraData = themeInfo.getDataMap();
            }
            BigDataReporter.reportResApplyFailed(extraData, failureCode);
            return;
        }
        // The theme is applied without any associate font, unlike applyMixThemeAndFont.
        localTheme.setFontPath(null);
        if (keepFontPath) {
            LocalFileManager.getInstance().applyThemeIgnoreGn(localTheme, view, appContext);
        } else {
            LocalFileManager.getInstance().applyTheme(localTheme, view, appContext);
        }
    }

    public void applyLocalFont() {
        // The theme's own info directory is cleared before the theme is applied again.
        LocalFileManager.getInstance().clearThemeDirectories(localTheme.getThemeInfosPath());
        doApplyTheme();
    }

    public void refreshFavoriteState() {
        String tokenID = AccountManager.getInstance().getUserName();
        ThemeLog.debug(TAG, "to requestThemeLatestVersion: mThemeId = " + themeId + ", tokenId: " + tokenID);
        WebThemeModel.queryLatestThemeVersion(tokenID, "REFRESH_THEME_FAVORITE_STATE" + this.toString(),
                themeId, TAG + this.toString());
    }

    public boolean isGenerationSupported() {
        String curGeneration;
        int localGeneration;
        // Any exception while reading the generation, such as no local theme or no description,
        // counts as supported.
        try {
            curGeneration = this.localTheme.getDescriptionXML().getThemeGeneration();
            localGeneration = Integer.parseInt(curGeneration);
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        int supportGeneration = CommonUtil.getThemeGeneration();
        ThemeLog.infoAlways(TAG, "generation: " + localGeneration + ", supportGeneration: " + supportGeneration);
        return (localGeneration == supportGeneration);
    }

    public void startDownload() {
        ThemeLog.debug(TAG, "startDownload");
        if (!NetworkUtils.isNetworkConnected(appContext)) {
            BigDataReporter.reportResDownloadFailed(
                    themeInfo.getDataMap(), FailureCodes.DownloadFailureCode.NO_NETWORK);
            view.showNoNetwork();
            return;
        }
        // Update mode first resets the shown state to DOWNLOAD_INIT (code 1 via showPausedState),
        // then deletes the installed copy and queues the update. Otherwise latestDetail must
        // already hold the server detail.
        if (updateMode) {
            showPausedState();
            startUpdateDownload();
        } else {
            ThemeBean downloadBean = latestDetail.getThemeVersion();
            downloadBean.setIsUpdateDownload(0);
            downloadBean.setFromType(fromType);
            downloadBean.setFromTypeText(searchKeyword);
            DownloadBean bean = DownloadUtil.createDownloadBean(downloadBean);
            // createDownloadBean may return null. The hue is only set on a real bean, but the
            // result is queued either way.
            if (null != bean) {
                ThemeLog.debug(TAG, "startDownload hue = " + hue);
                bean.setHue(hue);
            }
            DownloadComponent.getInstance(appContext).addDownload(bean);
        }
    }

    private void updateFavoriteFlag(boolean isCollected) {
        if (themeType == ThemeDataTypes.ThemeSource.ONLINE && latestDetail != null && latestDetail.getThemeVersion() != null) {
            latestDetail.getThemeVersion().setIsFavorite(isCollected ? 1 : 0);
        } else {
            ThemeLog.infoAlways(TAG, "updateFavoriteStatus error, mType: " + themeType);
        }
    }

    @Override
    public void register() {
        ThemeLog.debug(TAG, "presenter init");
        // Registration must come before the query, whose completion counts toward taskHandler.
        EventBus.getDefault().register(this);
        queryImportedTheme(false, false);
    }

    @Override
    public void unregister() {
        ThemeLog.debug(TAG, "presenter clear");
        EventBus.getDefault().unregister(this);
        // Order on teardown is: unsubscribe from events, detach the download listener, and drop
        // any pending finish message. With taskHandler set to null, a late sendTaskFinishMsg only
        // logs.
        DownloadComponent.getInstance(appContext).removeListener(downloadListener, downloadUrl);
        if (null != taskHandler) {
            taskHandler.removeMessages(10000);
            taskHandler = null;
        }
        ServerRequest.getInstance().cancelRequest(TAG + this.toString());
    }

    /**
     * Error and success for one request share a tag; the parameter type, ResultCode or Boolean,
     * selects the handler.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "ADD_THEME_TO_FAVORITE", singlePost = true)
    public void onAddFavoriteError(ResultCode errorCode) {
        ThemeLog.infoAlways(TAG, "onAddFavoriteError code: " + errorCode.toString());
        view.onFavoriteResult(true, false);
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "ADD_THEME_TO_FAVORITE", singlePost = true)
    public void onAddFavoriteSuccess(Boolean isSuccess) {
        ThemeLog.debug(TAG, "onAddFavoriteSuccess");
        EventBus.getDefault().post(new Object(), "refresh_list_for_cancel_favorite");
        view.onFavoriteResult(true, true);
        updateFavoriteFlag(true);
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "CANCEL_THEME_TO_FAVORITE", singlePost = true)
    public void onCancelFavoriteError(ResultCode errorCode) {
        ThemeLog.infoAlways(TAG, "onCancelFavoriteError code: " + errorCode.toString());
        view.onFavoriteResult(false, false);
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "CANCEL_THEME_TO_FAVORITE", singlePost = true)
    public void onCancelFavoriteSuccess(Boolean isSuccess) {
        ThemeLog.debug(TAG, "onCancelFavoriteSuccess");
        EventBus.getDefault().post(new Object(), "refresh_list_for_cancel_favorite");
        view.onFavoriteResult(false, true);
        updateFavoriteFlag(false);
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "DOWNLOAD_AGAIN_PREPARE_FINISH", singlePost = false)
    public void onDownloadAgainFinish(Boolean result) {
        ThemeLog.debug(TAG, "onDownloadAgainFinish");
        activity.finish();
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "GET_DOWNLOAD_PROGRESS", singlePost = false)
    public void onEventBusDownloadProgress(DownloadProgress downloadProgress) {
        // Progress is matched by theme id, looked up from the URL, while status events below are
        // matched by exact URL.
        if (DownloadComponent.getInstance(appContext).getTaskStatus(downloadProgress.getUrl()) == themeId) {
            view.updateProgress(downloadProgress);
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "GET_DOWNLOAD_STATUS", singlePost = false)
    public void onEventBusDownloadStatus(DownloadStatusEvent downloadStatusEvent) {
        // Only events for the current downloadUrl are handled. Events for other downloads are
        // ignored.
        if (downloadStatusEvent.getUrl().equals(downloadUrl)) {
            updateDownloadState(downloadStatusEvent.getStatus());
            ThemeLog.debug(TAG, "flag2 = " + downloadStatusEvent.getStatus() + "; status = "
                    + DownloadStatusNames.toStatusName(downloadStatusEvent.getStatus())
                    + "; show status = " + downloadState.toString());
            view.updateDownloadStatus(downloadState);
            // after import, store the supported generation in the theme description
            if (isKeepFontPath() && downloadState == ThemeDataTypes.DownloadStatus.APPLY_INIT) {
                localTheme.getDescriptionXML().setThemeGeneration(String.valueOf(CommonUtil.getThemeGeneration()));
                keepFontPath = false;
            }
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "GET_THEME_DETAIL", singlePost = true)
    public void onEventBusLoadThemeLatestVersion(WebThemeModel theme) {
        ThemeLog.debug(TAG, "recv theme detail data, then show");
        // With no version the page shows "not exist", and no finish message is sent, so initView
        // does not run.
        if (theme.getThemeVersion().getVersion() == null) {
            view.showOffShelf();
            return;
        }
        latestDetail = theme;
        // The request-source data from the intent is copied onto the server detail so that
        // downloads and reports started from it carry it.
        latestDetail.getThemeVersion().setResInfoBean(themeInfo.getResInfo());
        latestDetail.getThemeVersion().setResSetInfoBean(themeInfo.getResSetInfo());
        latestDetail.getThemeVersion().setResWhereBean(themeInfo.getResWhere());
        ThemeLog.info(TAG, "getPayPrice = " + theme.getThemeVersion().getPayPrice() + ", type = " + theme.getThemeVersion().getPayType());
        // downloadUrl is set before the finish message, because initView and the status lookup
        // rely on it.
        downloadUrl = latestDetail.getThemeVersion().getVersion().getFileUrl();
        sendTaskFinishMsg();
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "GET_THEME_DETAIL", singlePost = true)
    public void onEventBusLoadThemeLatestVersionError(ResultCode errorCode) {
        ThemeLog.debug(TAG, "get theme detail error, code = " + errorCode.toString());
        // Missing or delisted items show "not exist"; any other code is treated as a network
        // error.
        if (errorCode == ResultCode.NOT_FOUND || errorCode == ResultCode.OUT_OF_STOCK
                || errorCode == ResultCode.LAST_ITEM_NOT_EXIST) { //该条数据不存在、已下架
            view.showOffShelf();
        } else {
            // network error
            view.onNetworkDisconnected();
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "GET_DOWNLOAD_URL", singlePost = true)
    public void onGetDownloadUrlFailed(ResultCode errorCode) {
        view.setLoadingVisibility(0, View.GONE);
        ThemeLog.infoAlways(TAG, "get download url failed, error code = " + errorCode.toString());
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "GET_DOWNLOAD_URL", singlePost = true)
    public void onGetDownloadUrlSuccess(WebThemeModel theme) {
        ThemeLog.debug(TAG, "onGetDownloadUrlSuccess");
        // Download again only runs with a usable version. Otherwise the loading view is hidden and
        // nothing is deleted.
        if (theme.getThemeVersion().getVersion() != null) {
            latestDetail = theme;
            latestDetail.getThemeVersion().setResInfoBean(themeInfo.getResInfo());
            latestDetail.getThemeVersion().setResSetInfoBean(themeInfo.getResSetInfo());
            latestDetail.getThemeVersion().setResWhereBean(themeInfo.getResWhere());
            downloadUrl = latestDetail.getThemeVersion().getVersion().getFileUrl();
            downloadAgain();
        } else {
            view.setLoadingVisibility(0, View.GONE);
            ThemeLog.infoAlways(TAG, "get download url success, but detail bean is null");
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "request_check_login_success", singlePost = false)
    public void onLoginSuccess(Object msg) {
        ThemeLog.debug(TAG, "onLoginSuccess refresh favorite state");
        refreshFavoriteState();
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "account_already_logout_success", singlePost = false)
    public void onLogoutMessage(Boolean msg) {
        ThemeLog.debug(TAG, "onLogoutMessage res: " + msg);
        refreshFavoriteState();
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "REFRESH_THEME_FAVORITE_STATE", singlePost = true)
    public void onRefreshThemeLatestVersion(WebThemeModel theme) {
        ThemeLog.debug(TAG, "onRefreshThemeLatestVersion, then show");
        if (theme.getThemeVersion().getVersion() == null) {
            view.showOffShelf();
            return;
        }

        int flag = theme.getThemeVersion().getIsFavorite();
        view.updateFavoriteState(flag);
        updateFavoriteStatus(flag);
    }

    private class DownloadListener implements DownloadCallback {
        /**
         * Download callbacks are re-posted as events so that the MAIN-mode subscribers handle them
         * on the main thread.
         */
        @Override
        public void onProgress(String url, float total, float received, long speed) {
            EventBus.getDefault()
                    .post(new DownloadProgress((long) total, (long) received, speed, url),
                    "GET_DOWNLOAD_PROGRESS");
        }

        @Override
        public void onError(String url, int status) {
            ThemeLog.info(TAG, url + " onDownloadStatusChanged:" + status);
            EventBus.getDefault().post(new DownloadStatusEvent(url, status), "GET_DOWNLOAD_STATUS");
        }
    }

}
