/*
 * Drives the banner area of an app detail page: it seeds an AppItem from the launch bundle, then
 * replaces it when the detail presenter rebroadcasts the loaded app on the
 * "request_post_application" event. Collect and uncollect work runs on a private HandlerThread
 * through CollectHandler, which reads the same appDetail field as the main thread and reports the
 * stored flag back over EventBus. Once the full app arrives, three content lists are requested
 * when the main queue goes idle. A single "HjData" event is posted only after each list holds
 * items, and the view then gets all three lists at once. onDetach must run to stop the background
 * thread.
 */
package cn.dradaria.wear.h.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;
import cn.dradaria.wear.adapter.DefaultAppDetailSource;
import cn.dradaria.wear.api.ApiCallback;
import cn.dradaria.wear.api.RequestProxy;
import cn.dradaria.wear.contract.app.ViewActionHandler;
import cn.dradaria.wear.data.AppAdItem;
import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.data.VersionBean;
import cn.dradaria.wear.model.AccountManager;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.model.LoginInfo;
import cn.dradaria.wear.model.ModuleInfo;
import cn.dradaria.wear.presenter.BasePresenter;
import cn.dradaria.wear.utils.AppException;
import cn.dradaria.wear.utils.CommonRouteActivityUtils;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.ad.AdManagerProxy;
import cn.dradaria.wear.view.ToastUtils;
import cn.dradaria.wear.viewinterface.BannerView;

import com.zendalia.data.content.raw.info.HjInfoListItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class AppDetailBasePresenter extends BasePresenter implements ViewActionHandler {
    protected AppItem appDetail;
    private CollectHandler collectHandler;
    private BannerView view;
    private boolean isFromAd;
    private String adSlotId;
    private String adContent;
    private Activity activity;

    private ArrayList<HjInfoListItem> hjGameList = new ArrayList<>();
    private ArrayList<HjInfoListItem> hjHotList = new ArrayList<>();
    private ArrayList<HjInfoListItem> hjNewList = new ArrayList<>();
    private String searchTag;
    private String appName;

    private HandlerThread handlerThread;

    private final String fromType;

    /**
     * The thread is named after this instance and runs at background priority, so collect lookups
     * never block the UI. If both "app_detail" and "app_detail_version" are present, the
     * version-only item built second replaces the first. Only the "app_detail" path queues a
     * collect-state sync (message 1).
     */
    public AppDetailBasePresenter(BannerView view, Bundle bundle, Activity activity) {
        this.view = view;
        this.activity = activity;

        if (handlerThread == null) {
            // The thread has to be started before getLooper() is called, or the handler would have
            // no looper to bind to.
            handlerThread = new HandlerThread(toString(), Process.THREAD_PRIORITY_BACKGROUND);
            handlerThread.start();
            collectHandler = new CollectHandler(handlerThread.getLooper());
        }

        this.fromType = bundle.getString("app_detail_type_from");
        this.isFromAd = bundle.getBoolean("isFromNubiaAd");
        this.adSlotId = bundle.getString("adSlotId");
        this.adContent = bundle.getString("adContent");

        if (bundle.containsKey("app_detail")) {
            AppInfoBean appInfo = bundle.getParcelable("app_detail");
            if (appInfo != null) {
                appDetail = new AppItem(appInfo);
                updateAppProperties();
                if (collectHandler != null) {
                    collectHandler.sendEmptyMessage(1);
                }
            }
        }

        if (bundle.containsKey("app_detail_version")) {
            VersionBean versionInfo = bundle.getParcelable("app_detail_version");
            if (versionInfo != null) {
                AppInfoBean appInfo = new AppInfoBean();
                appInfo.setVersion(versionInfo);
                appDetail = new AppItem(appInfo);
                updateAppProperties();
            }
        }
    }

    /**
     * Requires appDetail to be non-null. It merges the app info's own properties and then the
     * search fields from the version's extra JSON. It adds "where" only when the launch bundle
     * gave a non-empty source type, always tags the page type and detail flag, and finally asks
     * the item to lay itself out again.
     */
    private void updateAppProperties() {
        this.appDetail.appendProperty(appDetail.getAppInfo().getProperties());
        appendSearchProperties();
        if (!TextUtils.isEmpty(fromType)) {
            appDetail.appendProperty("where", fromType);
        }
        this.appDetail.appendProperty("pageType", "AppDetail");
        this.appDetail.appendProperty("gameIsDetail", 1);
        this.appDetail.requestLayout();
    }

    /**
     * Static entry points that route through CommonRouteActivityUtils. AppDetailPresenter reaches
     * the first one through ActivityAppDetailPresenter, which inherits it.
     */
    public static void startAppDetail(Context context, AppInfoBean appInfoBean, Hook hook) {
        CommonRouteActivityUtils.openAppDetail(context, appInfoBean, hook);
    }

    public static void startVersionDetail(Context context, VersionBean versionBean, Hook hook) {
        CommonRouteActivityUtils.openVersionDetail(context, versionBean, hook);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Toggles the collect state, but only for a logged-in user and an app with a non-zero soft id;
     * otherwise a login dialog is shown. The in-memory flag and the banner change right away on
     * the main thread, while the stored state changes later on the handler thread (message 2 or
     * 3).
     */
    @Override
    public void onContextReady(Context context) {

        if (!AccountManager.getInstance().isVerified()) {
            CommonUtils.showLoginDialog(context, context.getString(R.string.collect_after_login));
            return;
        }
        boolean isCollect;
        if ((appDetail != null) && (appDetail.getAppInfo().getSoftId() != 0)) {
            if (appDetail.getUpdateItem().getVersionBean().isCollected()) {
                isCollect = false;
                if (this.collectHandler != null) {
                    this.collectHandler.sendEmptyMessage(2);
                }
                ToastUtils.showToast(R.string.un_collect_success, 1);
                appDetail.getUpdateItem().getVersionBean().setCollected(isCollect);
            } else {
                isCollect = true;
                if (collectHandler != null) {
                    collectHandler.sendEmptyMessage(3);
                }
                ToastUtils.showToast(R.string.collect_success, 1);
                appDetail.getUpdateItem().getVersionBean().setCollected(isCollect);
            }
            view.setBannerVisible(isCollect);
        }
    }

    @Override
    public void onViewReady(View view) {
        if (CommonUtils.isDoubleClick()) {
            return;
        }
        if (appDetail == null) {
        }
    }

    /**
     * Returns true for a null list or one with items. An empty list counts as not ready, so a list
     * cleared by onStart holds back the combined post until results arrive.
     */
    private boolean isListReady(List<?> list) {
        return (list == null) || (!list.isEmpty());
    }

    /**
     * Copies only the "searchPosition" and "resultType" keys when present. Any exception, such as
     * a missing or unparsable extra JSON, is caught and printed, and the item's properties are
     * left as they were.
     */
    private void appendSearchProperties() {
        try {
            JSONObject o = new JSONObject(appDetail.getAppInfo().getVersion().getExtraJson());
            if (o.has("searchPosition")) {
                appDetail.appendProperty("searchPosition", o.getString("searchPosition"));
            }
            if (o.has("resultType")) {
                appDetail.appendProperty("resultType", o.getString("resultType"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        // Pending collect messages are dropped and the handler is nulled before the thread quits.
        // Every later send in this class checks collectHandler for null, so messages sent after
        // detach are skipped rather than posted to a dead looper.
        super.onDetach();
        if (this.handlerThread != null) {
            collectHandler.removeCallbacksAndMessages(null);
            collectHandler = null;
            handlerThread.quit();
            handlerThread = null;
        }
    }

    /**
     * Shows the bundle-seeded item at once with the flag false (getApplication later passes true).
     * An ad banner is requested only when the app info carries ad info. A failed request is
     * ignored, and a non-null result is cast to AppAdItem.
     */
    @Override
    public void onAttach() {
        super.onAttach();
        if (appDetail == null) {
            return;
        }
        view.showBannerEvent(new DefaultAppDetailSource(appDetail), false);
        if (appDetail.getAppInfo().getAdInfo() == null) {
            return;
        }
        RequestProxy.getInstance().requestTencentAppDetail(appDetail.getAppInfo().getAdInfo(), new ApiCallback() {
            @Override
            public void onError(AppException e, String master) {
            }

            @Override
            public void onSuccess(Object result, String master) {
                if (result != null) {
                    AppAdItem item = (AppAdItem) result;
                    view.showBannerAd(item);
                }
            }
        });
    }

    /**
     * The incoming item inherits the earlier item's properties and extra info before it replaces
     * appDetail, so tracking data from the launch bundle survives the reload. For ad launches, the
     * ad flag and slot id are written into the version bean's extras before the ad content is
     * bound.
     */
    @Subscriber(tag = "request_post_application", singlePost = true)
    public void getApplication(ModuleInfo result) {
        if (appDetail != null) {
            result.getInfo().appendProperty(appDetail.getAppInfo().getProperties());
            result.getInfo().getAppInfo().setExtraInfo(appDetail.getAppInfo().getExtraInfo());
        }
        appDetail = result.getInfo();
        updateAppProperties();

        if (isFromAd) {
            appDetail.getUpdateItem().getVersionBean().putExtra("isFromNubiaAd", isFromAd);
            appDetail.getUpdateItem().getVersionBean().putExtra("adSlotId", adSlotId);
            AdManagerProxy.generateAdsAndBindVersion(adContent, appDetail);
            AdManagerProxy.onCommonAdDetailShow(appDetail.getAppInfo());
        }

        // Banner is redrawn with the loaded item, and the collect flag is resynced against the new
        // item on the background thread.
        view.showBannerEvent(new DefaultAppDetailSource(appDetail), true);
        if (collectHandler != null) {
            collectHandler.sendEmptyMessage(1);
        }

        // Package name and app name are kept in fields because the idle task and getHjSuccess read
        // them later.
        searchTag = appDetail.getAppInfo().getPackageName();
        appName = appDetail.getAppInfo().getAppName();
        scheduleHjLoad();
    }

    /**
     * Registers a one-shot idle handler on the calling thread's message queue; returning false
     * removes it after it has run once. The three list requests are therefore held until that
     * queue has no pending work, and each runs with the tag and name current at that moment.
     */
    private void scheduleHjLoad() {
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                loadHjFeatured(searchTag, appName);
                loadHjRanking(searchTag, appName);
                loadHjNew(searchTag, appName);
                return false;
            }
        });
    }

    /**
     * Each loader gives its callback the matching list field to fill, so results land straight in
     * hjGameList, hjHotList or hjNewList.
     */
    private void loadHjFeatured(String tag, String res) {
        com.zendalia.data.HjDataClient.getInstance(AppContext.getApplication()).loadStrategies(
                new HjListCallback(this, this.hjGameList), tag,
                res, 4, 1, com.zendalia.data.content.raw.RequestOptions.hj_gamecenter);
    }

    private void loadHjRanking(String tag, String res) {
        com.zendalia.data.HjDataClient.getInstance(AppContext.getApplication()).loadReviews(
                new HjListCallback(this, this.hjHotList), tag,
                res, 4, 1, com.zendalia.data.content.raw.RequestOptions.hj_gamecenter);
    }

    private void loadHjNew(String tag, String res) {
        com.zendalia.data.HjDataClient.getInstance(AppContext.getApplication()).loadNews(
                new HjListCallback(this, this.hjNewList), tag,
                res, 4, 1, com.zendalia.data.content.raw.RequestOptions.hj_gamecenter);
    }

    /**
     * Posts once all three lists hold items. The tag carries this instance's toString, the same
     * per-instance suffix pattern used for the collect status post.
     */
    private void postDataIfReady() {
        if (isListReady(this.hjGameList) && isListReady(this.hjHotList) && isListReady(this.hjNewList)) {
            EventBus.getDefault().post("detail", "HjData" + this);
        }
    }

    /**
     * Holds the presenter weakly so that a pending request does not keep a finished page alive. It
     * holds the list strongly because the results are added to it directly.
     */
    private static class HjListCallback implements com.zendalia.data.content.raw.d.ResultCallback<HjInfoListItem> {
        WeakReference<AppDetailBasePresenter> owner;
        private ArrayList<HjInfoListItem> listItems;

        public HjListCallback(AppDetailBasePresenter presenter, ArrayList<HjInfoListItem> listItems) {
            this.listItems = listItems;
            owner = new WeakReference<AppDetailBasePresenter>(presenter);
        }

        @Override
        public void onStart() {
            // Clearing at start means a repeated request replaces the list's contents instead of
            // appending to old results.
            listItems.clear();
        }

        @Override
        public void onError(int statusCode, int errorCode, String errorMsg) {
            // Only this callback's reference is dropped; the presenter's own list field keeps its
            // current contents.
            listItems = null;
        }

        @Override
        public void onSuccess(long requestId, List<String> keywords, List<HjInfoListItem> results) {

        }

        @Override
        public void onDetailLoaded(long requestId, boolean hasMore, List<String> keywords,
                      com.zendalia.data.content.raw.info.ContentInfo summary, List<HjInfoListItem> results) {
            // Results are added before the presenter is checked, so the list fills even if the
            // presenter has already been collected. The readiness check is skipped in that case.
            listItems.addAll(results);

            AppDetailBasePresenter presenter = owner.get();
            if (presenter != null) {
                presenter.postDataIfReady();
            }
        }
    }

    @Subscriber(tag = "HjData", singlePost = true)
    public void getHjSuccess(String tag) {
        view.showBannerLists(hjGameList, hjHotList, hjNewList, searchTag, appName);
    }

    @Subscriber(tag = "request_post_no_app")
    public void onNoApp(AppException appException) {
        NeoStoreLog.infoWithTag("packageinstaller", "onNoApp ");
        view.showBannerEmpty();
    }

    // Message 1 syncs the collect state, 2 cancels the collect, 3 collects.
    private class CollectHandler extends Handler {

        public CollectHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (appDetail == null) {
                return;
            }

            switch (msg.what) {
                case 3:
                    appDetail.collect();
                    return;
                case 2:
                    appDetail.cancelCollect();
                    return;
                case 1:
                    appDetail.syncCollectFlag();
                    EventBus.getDefault().post(appDetail.getAppInfo().getVersion().isCollected(),
                            "update_collect_status" + AppDetailBasePresenter.this.toString());
                    break;
            }
        }
    }

    /**
     * Runs on the main thread because of ThreadMode.MAIN, which carries the flag that
     * CollectHandler posts from the background thread.
     */
    @Subscriber(tag = "update_collect_status", mode = ThreadMode.MAIN, singlePost = true)
    private void updateCollectFromDatabase(boolean status) {
        view.setBannerLoading(status);
    }

    /**
     * Login and logout both resync the collect flag, since the stored state depends on the
     * account.
     */
    @Subscriber(tag = "request_check_login")
    void updateCollect(LoginInfo info) {
        if (this.collectHandler != null) {
            collectHandler.sendEmptyMessage(1);
        }
    }

    @Subscriber(tag = "request_check_logout")
    void updateCollect(boolean param) {
        if (this.collectHandler != null) {
            collectHandler.sendEmptyMessage(1);
        }
    }
}
