/*
 * Drives a wallpaper detail screen: it requests the detail record, keeps the returned Wallpaper as
 * the current resource, and passes it and later download states to the WallpaperDetailView.
 * Downloads are queued through DownloadComponent, while applying looks up a LocalWallpaper by MD5
 * in the local database, may ask for confirmation, and hands it to LocalFileManager. Tagged event
 * subscribers receive detail and favorite results, and a listener that holds the presenter only
 * through a WeakReference relays download and apply callbacks. Statistics and reports are built
 * from the shared resource, detailData, applyType and fileName fields, so apply steps must set
 * these before the success callback reads them.
 */
package cn.dradaria.thememanager.presenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.business.LocalDatabaseManager;
import cn.dradaria.thememanager.model.business.ReportManager;
import cn.dradaria.thememanager.model.business.ResultCallback;
import cn.dradaria.thememanager.model.business.account.AccountManager;
import cn.dradaria.thememanager.model.business.localfile.LocalFileManager;
import cn.dradaria.thememanager.model.business.request.ServerRequest;
import cn.dradaria.thememanager.model.data.FavoriteCollection;
import cn.dradaria.thememanager.model.data.LocalWallpaper;
import cn.dradaria.thememanager.model.data.LocalWallpaperCollection;
import cn.dradaria.thememanager.model.data.StateKeys;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.model.data.Wallpaper;
import cn.dradaria.thememanager.model.data.WallpaperData;
import cn.dradaria.thememanager.model.data.WallpaperDetailEntity;
import cn.dradaria.thememanager.download.DownloadCallback;
import cn.dradaria.thememanager.download.DownloadComponent;
import cn.dradaria.thememanager.ui.fragment.WallpaperDetailFragment.DetailLoadState;
import cn.dradaria.thememanager.ui.viewinterface.WallpaperDetailView;
import cn.dradaria.thememanager.util.BigDataReporter;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.DialogUtil;
import cn.dradaria.thememanager.util.NetworkUtils;
import cn.dradaria.thememanager.util.StatisticsHelper;
import cn.dradaria.thememanager.util.SystemUtil;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.wear.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * Presenter for the wallpaper detail page. Detail and favorite results arrive as EventBus events,
 * so register must run before detailResource2 or toggleFavorite. unregister removes the download
 * listener, the bus registration and this instance's pending requests.
 */
public class WallpaperDetailFragmentPresenter implements Presenter {

    /**
     * Rank list the page was opened from; download sends a rank click only when this is above 0,
     * and buildRankParams maps 1 to popular_rank and every other value to new_rank.
     */
    private int                                rankType      = 0;

    private WallpaperDetailView                view;

    private Activity                           activity;

    /**
     * Null until onGetOnlineDetailData receives a wallpaper; download returns early while it is
     * null, but toggleFavorite reads its id directly, so the detail must load first.
     */
    private Wallpaper                          resource;

    /**
     * Supplies the data map for big-data reports and the info beans copied onto the resource
     * before a download.
     */
    private WallpaperDetailEntity              detailData;

    /**
     * Copied onto the resource at download; it is also passed to uploadSearchDownload, which acts
     * only on the value 2.
     */
    private int                                fromType;

    /**
     * One instance is used both for DownloadComponent listening and for LocalFileManager apply
     * callbacks, so the object removed in unregisterDownloadNotify is the one that was added.
     */
    private WeakPresenterListener              downloadListener;

    /**
     * Zero-based position in the rank list; download reports only positions 0 to 49, and
     * buildRankParams receives it plus one.
     */
    private int                                rankPosition  = 0;

    private String                             fromTypeText;

    /**
     * Set from the loaded resource and changed afterwards only by the add and cancel success
     * subscribers; toggleFavorite chooses collect or uncollect from it.
     */
    private boolean                            favorite      = false;

    private static final String                TAG           = "WallpaperDetailFragmentPresenter";

    /**
     * Written by applyWallpaperImmediately and read later by reportApplyStatus and
     * reportApplySuccess, so the success report carries the type of the most recently started
     * apply.
     */
    private int                                applyType;

    /**
     * Set only by extractWallpaperName when the file name contains an underscore;
     * reportApplySuccess sends it as the statistic name.
     */
    private String                             fileName;

    /**
     * 构造函数
     * 
     * @param activity
     *            activity
     * @param detailData
     *            detailData
     * @param view
     *            view
     */
    public WallpaperDetailFragmentPresenter(Activity activity,
            WallpaperDetailEntity detailData, WallpaperDetailView view) {
        this.view = view;
        this.activity = activity;
        // Created once here so the same listener object can be added and later removed by address.
        downloadListener = new WeakPresenterListener(this);
        this.detailData = detailData;
    }

    @Override
    public void register() {
        EventBus.getDefault().register(this);
    }

    /**
     * 设置排行位置
     * 
     * @param position
     *            position
     */
    public void setRankPosition(final int position) {
        rankPosition = position;
    }

    /**
     * 应用
     * 
     * @param applyType
     *            applyType 应用类型
     * @param fileMd5
     *            fileMd5
     */
    public void applyWallpaper(final int applyType, String fileMd5) {
        ThemeLog.debug(TAG,  "apply wallpaper");
        // Without an MD5 there is nothing to look up, so the apply fails at once with a toast.
        if (TextUtils.isEmpty(fileMd5)) {
            ThemeLog.infoAlways(TAG, "apply wallpaper error, md5 is null");
            ToastUtils.showToast(R.string.apply_theme_fail);
            return;
        }

        // The lookup is asynchronous; the apply continues inside onSuccess.
        LocalDatabaseManager.getInstance().queryWallpaperByMd5(fileMd5, new ResultCallback() {
            @Override
            public void onError(ResultCode error, String desc) {
                ThemeLog.infoAlways(TAG, "apply wallpaper error, get local data failure");
                ToastUtils.showToast(R.string.apply_theme_fail);

            }

            @Override
            public void onSuccess(Object object) {
                // A null or unexpected result type ends here without a toast.
                if (null == object || !(object instanceof LocalWallpaperCollection)) {
                    return;
                }

                List<LocalWallpaper> wallpaperList = ((LocalWallpaperCollection) object)
                        .getDataCollection();
                if (null == wallpaperList || wallpaperList.isEmpty()) {
                    if (null == wallpaperList) {
                        ThemeLog.infoAlways(TAG,
                                "apply wallpaper error, get local data failure, null != wallpaperList");
                    } else if (wallpaperList.isEmpty()) {
                        ThemeLog.infoAlways(TAG,
                                "apply wallpaper error, get local data failure, wallpaperList.isEmpty()");
                    }
                    ToastUtils.showToast(R.string.apply_theme_fail);
                    return;
                }

                ThemeLog.info(TAG, "apply get local data success， wallpaperList.size() = "
                        + wallpaperList.size());
                // Only the first match is used; for example, two local rows with the same MD5
                // apply the first one returned.
                LocalWallpaper wallpaper = wallpaperList.get(0);
                // Stored on the wallpaper because applyWallpaperImmediately reads the type back
                // from it.
                wallpaper.setApplyType(applyType);

                // 2：桌面和锁屏，0：锁屏，需要确认
                if (2 == applyType || 0 == applyType) {
                    applyWithConfirm(wallpaper);
                } else {
                    // Type 1, and any value other than 0 or 2, skips the confirmation step.
                    applyWallpaperImmediately(wallpaper);
                }
            }
        });

    }

    /**
     * 应用系统壁纸
     * 
     * @param wallpaper
     *            壁纸
     */
    public void applySystemWallpaper(LocalWallpaper wallpaper) {
        ThemeLog.debug(TAG, "apply system wallpaper");
        // Unlike applyWallpaper, the apply type must already be set on the wallpaper; the confirm
        // split is the same.
        if (2 == wallpaper.getApplyType() || 0 == wallpaper.getApplyType()) {
            applyWithConfirm(wallpaper);
        } else {
            applyWallpaperImmediately(wallpaper);
        }
    }

    /**
     * 设置下载数据类型
     * 
     * @param fromType
     *            fromType
     */
    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    /**
     * 搜索下载
     * 
     * @param fromSearchPage
     *            fromSearchPage
     * @param keyWord
     *            keyWord
     */
    public void uploadSearchDownload(int fromSearchPage, String keyWord) {
        // download passes fromType here, so only a download opened from the search source (2) goes
        // further.
        if (2 != fromSearchPage) {
            return;
        }
        ThemeLog.info(TAG,
                "onEventUploadBySearch: search click download");

        HashMap<String, String> params = new HashMap<String, String>();
        // res_id falls back to 0 when no detail has loaded.
        int id = resource == null ? 0 : resource.getId();
        params.put("download_status", "download_click");
        params.put("res_id", String.valueOf(id));
        params.put("res_type", "res_wallpaper");
        params.put("keyword", keyWord);
        StatisticsHelper.onEvent(ThemeApplication.getApplication(), "searchlist_downlaod");
    }

    /**
     * 设置下载类型
     * 
     * @param fromTypeText
     *            fromTypeText
     */
    public void setFromTypeText(String fromTypeText) {
        this.fromTypeText = fromTypeText;
    }

    /**
     * 是否收藏
     * 
     * @return 是否收藏
     */
    public boolean isFavorite() {
        return favorite;
    }

    /**
     * 加载详情数据
     * 
     * @param id
     *            id
     */
    public void detailResource2(final int id) {
        // Offline, the view shows the network error page and no request is sent.
        if (!NetworkUtils.isNetworkConnected(activity)) {
            view.showEmptyPage(DetailLoadState.NETWORK_ERROR);
            return;
        }
        final String userName = AccountManager.getInstance().getUserName();
        // The last argument is the same tag that unregister cancels. Keep the two strings
        // identical.
        WallpaperData.loadWallpaperInfo(userName, TAG +"_GET_ONLINE_DETAIL_DATA"+ toString(), id,
                TAG + toString());
    }

    /**
     * 下载
     * 
     * @param mobileDownloadAllowed
     *            是否允许网络下载
     */
    public void download(boolean mobileDownloadAllowed) {
        if (null == activity) {
            return;
        }

        // No download is possible until the detail has loaded and set resource.
        if (null == resource) {
            return;
        }

        // Offline, a toast is shown and nothing is queued or reported.
        if (!NetworkUtils.isNetworkConnected(activity)) {
            ToastUtils.showToast(R.string.load_more_toast);
            return;
        }

        // When the caller passes false and NetworkUtils.isMobileDownloadBlocked returns true, the
        // view is asked to confirm and nothing is downloaded. The download only proceeds on a call
        // with true, or when that check is false.
        if (!mobileDownloadAllowed && NetworkUtils.isMobileDownloadBlocked(activity)) {
            view.showApplyConfirm();
            return;
        }

        // 上报下载数据
        BigDataReporter.reportResDownloadClick(detailData.getDataMap());

        // 设置下载数据
        resource.setFromType(fromType);
        resource.setFromTypeText(fromTypeText);
        resource.setResInfoBean(detailData.getResInfo());
        resource.setResSetInfoBean(detailData.getResSetInfo());
        resource.setResWhereBean(detailData.getResWhere());

        DownloadComponent.getInstance(activity).addDownload(resource);

        // Rank pages with a position of 0 to 49 send only the rank click; for example rankType 1
        // at position 4 reports pos 5 with popular_rank. Every other case sends the download
        // click, a type-1 use report with old MD5 "0", and the search statistic.
        if (rankType > 0 && rankPosition >= 0 && rankPosition < 50) {
            reportRankClick("rank_download", rankPosition,
                    rankType);
        } else {
            statisticClick("wallpaper_download",
                    "wallpaper_detail_info", resource.getName());
            reportUse(1, "0");
            uploadSearchDownload(fromType, fromTypeText);
        }
    }

    @Override
    public void unregister() {
        // Removing the listener needs resource's address, so it must run while resource is still
        // set.
        unregisterDownloadNotify();
        EventBus.getDefault().unregister(this);
        // This tag equals the last argument given to the detail and favorite requests, so all of
        // them are cancelled together.
        ServerRequest.getInstance().cancelRequest(TAG + toString());
    }

    /**
     * 设置排行
     * 
     * @param rankType
     *            rankType
     */
    public void setRankType(int rankType) {
        this.rankType = rankType;
    }

    /**
     * 上报接口
     * 
     * @param type
     *            type
     * @param oldVersionMd5
     *            oldVersionMd5
     */
    public void reportUse(int type, String oldVersionMd5) {
        // Uses activity without a null check, so it must not be called after activity is gone.
        ReportManager.report(type, buildDetailParams(type, oldVersionMd5), false,
                activity.getApplicationContext());
    }

    /**
     * 收藏
     */
    public void toggleFavorite() {
        if (!NetworkUtils.isNetworkConnected(activity)) {
            ToastUtils.showToast(R.string.load_more_toast);
            return;
        }
        // When not logged in, the login screen is opened and this call ends; the favorite request
        // is not sent.
        if (!AccountManager.getInstance().isUserFlagSet()) {
            ThemeLog.debug(TAG, "addFavOrCancel toAccountLoginActivity");
            AccountManager.getInstance().login(activity, "0", "4");
            return;
        }
        final List<Integer> ids = new ArrayList<Integer>();
        ids.add(resource.getId());
        // The direction comes from the cached flag, which changes only when a success event
        // arrives, so a second tap before the reply sends the same request again.
        if (favorite) {
            ThemeLog.debug(TAG, "addFavOrCancel cancel");
            FavoriteCollection.unCollectRes(TAG + "_CANCEL_FAV" + toString(), AccountManager.getInstance().getUserName(), ids, ThemeDataTypes.ResourceType.WALLPAPER, TAG + toString());
        } else {
            ThemeLog.debug(TAG, "addFavOrCancel addFavorite");
            FavoriteCollection.collectRes(TAG + "_ADD_FAV" + toString(), AccountManager.getInstance().getUserName(), ids,
                    ThemeDataTypes.ResourceType.WALLPAPER, TAG + toString());
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = TAG + "_GET_ONLINE_DETAIL_DATA")
    public void onGetOnlineDetailData(WallpaperData wallpaper) {
        ThemeLog.infoAlways(TAG, "onGetOnlineDetailData wallpaper = " + wallpaper);
        if (null != wallpaper) {

            // 给resource赋值
            if (wallpaper.getWallpaper() != null) {
                // Becomes the shared resource used by download, favorite and every statistic call.
                resource = wallpaper.getWallpaper();
            } else {
                view.showEmptyPage(DetailLoadState.RES_NOT_FOUND);
                return;
            }

            ThemeLog.info(TAG, "onGetOnlineDetailData 111");

            if (null != resource) {
                // An isFavorite of 1 marks it favorited; any other value, such as 0, leaves the
                // flag false.
                favorite = 1 == resource.getIsFavorite();
            }

            view.onLoadData(resource);
            // Registered only now because the listener is keyed by resource.getAddress().
            // unregister removes it with the same address.
            registerDownloadNotify();
        } else {
            view.showEmptyPage(DetailLoadState.RES_NOT_FOUND);
        }
    }

    /**
     * 加载详情失败
     * 
     * @param code
     *            code
     */
    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = TAG + "_GET_ONLINE_DETAIL_DATA")
    public void onGetOnlineDetailDataError(ResultCode code) {
        ThemeLog.info(TAG, "onGetOnlineDetailData error = " + code);
        // Three codes mean the resource is gone and show the not-found page; any other code shows
        // the network error page.
        if (code != ResultCode.NOT_FOUND && code != ResultCode.OUT_OF_STOCK && code != ResultCode.LAST_ITEM_NOT_EXIST) {
            view.showEmptyPage(DetailLoadState.NETWORK_ERROR);
        } else {
            view.showEmptyPage(DetailLoadState.RES_NOT_FOUND);
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = TAG + "_ADD_FAV")
    public void onAddFavoriteError(ResultCode code) {
        ThemeLog.info(TAG, "onAddFavoriteError  code: " + code.toString());
        // With isAdd true and isSucceed false, this shows the add_favorite_fail toast.
        showFavoriteToast(true, false);
    }

    /**
     * 收藏
     * 
     * @param result
     *            添加收藏结果
     */
    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = TAG + "_ADD_FAV")
    public void onAddFavoriteSuccess(Boolean result) {
        favorite = true;
        ThemeLog.info(TAG, "onAddFavoriteSuccess");
        // The same tagged event follows both add and cancel success, so subscribers elsewhere
        // refresh their lists either way.
        EventBus.getDefault().post(new Object(), "refresh_list_for_cancel_favorite");
        view.onFavoriteChanged(true);
        // showFavoriteToast returns early for any success, so no toast appears here.
        showFavoriteToast(true, true);
        // The statistic needs the resource name, so it is sent only when a detail has loaded.
        if (resource != null) {
            statisticClick("wallpaper_collect", "wallpaper_detail_info",
                    resource.getName());
        }
    }

    /**
     * 取消收藏
     * 
     * @param code
     *            code
     */
    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = TAG + "_CANCEL_FAV")
    public void onCancelFavoriteError(ResultCode code) {
        ThemeLog.info(TAG, "onCancelFavoriteError code: " + code.toString());
        showFavoriteToast(false, true);
    }

    /**
     * 取消收藏
     * 
     * @param result
     *            取消收藏结果
     */
    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = TAG + "_CANCEL_FAV")
    public void onCancelFavoriteSuccess(Boolean result) {
        ThemeLog.info(TAG, "onCancelFavoriteSuccess");
        favorite = false;
        // Sent before the view update, matching the order in onAddFavoriteSuccess.
        EventBus.getDefault().post(new Object(), "refresh_list_for_cancel_favorite");
        view.onFavoriteChanged(false);
        showFavoriteToast(false, true);
    }

    private void applyWallpaperImmediately(LocalWallpaper wallpaper) {
        ThemeLog.info(TAG, "applyWallpaperImmediately");
        if (null == wallpaper) {
            return;
        }
        int applyType = wallpaper.getApplyType();
        // Kept on the presenter because the success callback arrives later through the listener
        // and reads it from here.
        this.applyType = applyType;

        // Must follow the assignment above, since reportApplyStatus reads the applyType field.
        reportApplyStatus(true);

        // The result comes back to WeakPresenterListener.onSuccess or onError.
        LocalFileManager.getInstance().applyWallpaper(wallpaper, downloadListener);

        // Type 2 maps to both, 1 to launcher, and 0 or any other value keeps the lockscreen tag.
        String statisticTag = "wallpaper_apply_lockscreen";
        if (2 == applyType) {
            statisticTag = "wallpaper_apply_both";
        } else if (1 == applyType) {
            statisticTag = "wallpaper_apply_launcher";
        }
        // extractWallpaperName also stores fileName, which the later success statistic reuses.
        statisticClick(statisticTag, "wallpaper_detail_info",
                extractWallpaperName(wallpaper.getFilePath()));
        // A type-3 use report with old MD5 "0" here; reportApplySuccess sends the same type with
        // "1".
        reportUseWithType(3, "0", applyType);
    }

    /**
     * 点击排行
     * 
     * @param eventID
     *            eventID
     * @param rankPosition
     *            rankPosition
     * @param rankType
     *            rankType
     */
    public void reportRankClick(String eventID, int rankPosition, int rankType) {
        // buildRankParams reads resource's id, so nothing is reported before the detail has
        // loaded.
        if (resource == null) {
            return;
        }
        // The position is shifted to one-based, so index 0 is reported as pos 1.
        StatisticsHelper.onEventWithParams(activity.getApplicationContext(), eventID,
                buildRankParams(rankPosition + 1, rankType));
    }

    /**
     * 状态
     * 
     * @param isApply
     *            是否应用
     */
    private void reportApplyStatus(boolean isApply) {
        // Adds resApplyTo to detailData's map and then sends it; true sends the apply-click
        // report, while false, used by the success callback, sends the apply-success report.
        Map<String, Object> dataMap = detailData.getDataMap();
        dataMap.put("resApplyTo", getApplyTypeValue(applyType));
        if (isApply) {
            BigDataReporter.reportResApplyClick(dataMap);
        } else {
            BigDataReporter.reportResApplySuccess(dataMap);
        }
    }

    private String getApplyTypeValue(int applyType) {
        // Any type other than 0, 1 or 2 returns null, which is then put into the map as is.
        String applyTypeValue = null;
        if (applyType == 2) {
            applyTypeValue = "desktop_and_lock_screen";
        } else if (applyType == 1) {
            applyTypeValue = "desktop";
        } else if (applyType == 0) {
            applyTypeValue = "lock_screen";
        }
        return applyTypeValue;
    }

    /**
     * 应用提示
     * 
     * @param wallpaper
     *            壁纸
     */
    private void applyWithConfirm(final LocalWallpaper wallpaper) {
        // Asks for confirmation only when the gallery lock screen is in use; otherwise
        // applies directly.
        if (SystemUtil.isUsingGalleryLockScreen(activity)) {
            showLockScreenDialog(wallpaper);
        } else {
            applyWallpaperImmediately(wallpaper);
        }
    }

    private String extractWallpaperName(String filePath) {
        // For example, /x/sea_blue_123.jpg yields sea_blue, the part before the last underscore.
        // An empty path, a missing file or a name without an underscore returns null and leaves
        // fileName unchanged.
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                String wallpaperPath = file.getName();
                ThemeLog.info(TAG, "fullName = " + wallpaperPath);

                if (!TextUtils.isEmpty(wallpaperPath)) {
                    if (-1 != wallpaperPath.indexOf("_")) {
                        int position = wallpaperPath.lastIndexOf("_");
                        ThemeLog.info(TAG, "fullname11 = " + wallpaperPath.substring(0, position));
                        int start = 0;
                        fileName = wallpaperPath.substring(start, position);
                        return fileName;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 点击统计
     * 
     * @param eventID
     *            eventID
     * @param prefix
     *            prefix 前缀
     * @param name
     *            name
     */
    public void statisticClick(String eventID, String prefix, String name) {
        // An empty name skips the event completely.
        if (TextUtils.isEmpty(name)) {
            return;
        }
        ThemeLog.info(TAG, "statisticClick name = " + name);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(prefix, "WallpaperName" + ":" + name);
        if (resource != null) {
            int id = resource.getId();
            String md5 = null;
            // A positive server id identifies the resource; otherwise res_id is "0" and the MD5 is
            // sent instead, so res_md5 is null whenever the id is positive.
            if (id > 0) {
                params.put("res_id", String.valueOf(id));
            } else {
                params.put("res_id", "0");
                md5 = resource.getFileMd5();
            }

            params.put("res_md5", md5);
            params.put("res_name", resource.getName());
        }
        StatisticsHelper.onEventWithParams(activity.getApplicationContext(), eventID, params);
    }

    private void onDownloadState(String url, int state) {
        // Relays the download status for the given URL to the view, which is told the URL so it
        // can tell which item changed.
        view.onDownloadStatus(url, state);
    }

    /**
     * Serves as both DownloadComponent's download callback and LocalFileManager's apply listener,
     * reaching the presenter only while it has not been collected.
     */
    private static class WeakPresenterListener implements DownloadCallback,
            LocalFileManager.ApplyListener {

        private WeakReference<WallpaperDetailFragmentPresenter> presenterRef;

        public WeakPresenterListener(WallpaperDetailFragmentPresenter presenter) {
            presenterRef = new WeakReference<WallpaperDetailFragmentPresenter>(presenter);
        }

        @Override
        public void onProgress(String url, float percent, float speed, long remainingTime) {
            // Every progress call becomes status 3 for the view; percent, speed and remaining time
            // are not passed on.
            if (null != presenterRef && null != presenterRef.get()) {
                presenterRef.get().onDownloadState(url, 3);
            }
        }

        @Override
        public void onError(String url, int status) {
            if (null != presenterRef && null != presenterRef.get()) {
                // The download error status is passed to the view unchanged.
                presenterRef.get().onDownloadState(url, status);
            }
        }

        @Override
        public void onProgress(int percent) {
        }

        @Override
        public void onError(int error) {
            // The apply toasts do not need the presenter, so they show even after it has been
            // collected.
            ThemeLog.warnAlways(TAG, "apply wallpaper error, error code = " + error);
            ToastUtils.showToast(R.string.apply_theme_fail);
        }

        @Override
        public void onSuccess() {
            ToastUtils.showToast(R.string.apply_theme_success);
            // The success reports read presenter state, so they run only while the presenter still
            // exists.
            if (null != presenterRef && null != presenterRef.get()) {
                presenterRef.get().reportApplyStatus(false);
                presenterRef.get().reportApplySuccess();
            }
        }
    }

    private void reportApplySuccess() {
        // Same mapping as the apply-click tags: 2 both, 1 launcher, anything else lockscreen.
        String statisticTag = "wallpaper_apply_lockscreen_success";
        if (2 == applyType) {
            statisticTag = "wallpaper_apply_both_success";
        } else if (1 == applyType) {
            statisticTag = "wallpaper_apply_launcher_success";
        }

        // If no name was extracted, fileName is null and statisticClick sends nothing.
        statisticClick(statisticTag, "wallpaper_detail_info", fileName);
        reportUseWithType(3, "1", applyType);
    }

    private void showLockScreenDialog(final LocalWallpaper wallpaper) {
        // Only the OK button applies the wallpaper; Cancel has no listener, so nothing is applied.
        DialogUtil.showResDialogWithOption(activity, R.string.lock_screen_illustrated, -1,
                R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        applyWallpaperImmediately(wallpaper);
                    }
                }, R.string.cancel, null);

    }

    private HashMap<String, String> buildDetailParams(int type, String oldVersionMd5) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("variety_type", "4");

        // The key for the old MD5 depends on the report type, looked up through StateKeys.
        String versionMd5 = StateKeys.getStateKey(type);

        map.put(versionMd5, oldVersionMd5);

        // Without a loaded resource, only the two entries above are sent.
        if (resource == null) {
            return map;
        }
        int id = resource.getId();
        String md5 = null;
        if (id > 0) {
            map.put("res_id", String.valueOf(id));
        } else {
            map.put("res_id", "0");
            md5 = resource.getFileMd5();
        }
        map.put("res_md5", md5);
        map.put("res_name", resource.getName());
        return map;
    }

    public void reportUseWithType(int type, String oldMd5, int applyType) {
        HashMap<String, String> map = buildDetailParams(type, oldMd5);
        // Maps the apply type to use_type: 2 to "2", 0 to "1", and 1 or any other value to "0".
        String applyTypeValue = "0";
        if (2 == applyType) {
            applyTypeValue = "2";
        } else if (0 == applyType) {
            applyTypeValue = "1";
        }

        map.put("use_type", applyTypeValue);
        ReportManager.report(type, map, false, activity.getApplicationContext());
    }

    private void registerDownloadNotify() {
        ThemeLog.info(TAG, "registerDownloadNotify");
        // Nothing is registered when no detail has loaded, since the listener is keyed by the
        // resource address.
        if (null != activity && resource != null) {
            DownloadComponent.getInstance(activity).addListener(downloadListener,
                    resource.getAddress());
        }
    }

    private void unregisterDownloadNotify() {
        // If resource was never set, nothing was registered, so nothing is removed.
        if (null != activity && resource != null) {
            ThemeLog.info(TAG, "unRegisterDownloadNotify");
            DownloadComponent.getInstance(activity).removeListener(downloadListener,
                    resource.getAddress());
        }
    }

    private HashMap<String, String> buildRankParams(int rankPosition, int rankType) {
        HashMap<String, String> params = new HashMap<String, String>();
        // resource is non-null here because reportRankClick returns early without it.
        params.put("rank_res_id", String.valueOf(resource.getId()));
        params.put("pos", rankPosition + "");
        String rankId = "new_rank";
        if (rankType == 1) {
            rankId = "popular_rank";
        } else if (rankType == 2) {
            rankId = "new_rank";
        }
        params.put("rank_ID", rankId);
        params.put("rank_type", "rank_wallpaper");
        return params;
    }

    private void showFavoriteToast(boolean isAdd, boolean isSucceed) {
        if (null == activity) {
            return;
        }
        // Only failures show a toast: (true, false) shows add_favorite_fail, (false, false) shows
        // cancel_favorite_fail, and any success returns early.
        int resId = 0;
        if (isAdd) {
            if (isSucceed) {
                return;
            } else {
                resId = R.string.add_favorite_fail;
            }
        } else {
            if (isSucceed) {
                return;
            } else {
                resId = R.string.cancel_favorite_fail;
            }
        }
        ToastUtils.showToast(resId);
    }
}
