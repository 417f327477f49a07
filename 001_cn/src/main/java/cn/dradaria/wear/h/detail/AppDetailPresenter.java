/*
 * Loads and presents the main app detail page. The constructor reads the launch bundle into either
 * a package name or a seed AppItem, and requestAppDetail chooses a request by package, soft id or
 * version id. Both outcomes come back on "request_application_by_id" subscribers. On success the
 * view is filled and the result is rebroadcast to the banner presenter and the comment area. It
 * then starts campaign, gift and same-developer models whose updates reach update() through
 * Observer, a video lookup, and an optional download. Subclasses supply the same-developer
 * exposure report.
 */
package cn.dradaria.wear.h.detail;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.ScreenShotPreviewActivity;
import cn.dradaria.wear.adapter.DefaultAppListSource;
import cn.dradaria.wear.contract.app.AppMarker;
import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.data.CampaignBean;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.data.VersionBean;
import cn.dradaria.wear.model.AppDownloadTask;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.model.AppStoreModel;
import cn.dradaria.wear.model.BaseListModel;
import cn.dradaria.wear.model.CampaignNode;
import cn.dradaria.wear.model.DownloadManager;
import cn.dradaria.wear.model.GiftItem;
import cn.dradaria.wear.model.GiftManager;
import cn.dradaria.wear.model.GroupModel;
import cn.dradaria.wear.model.ModelDelegate;
import cn.dradaria.wear.model.ModuleInfo;
import cn.dradaria.wear.model.TagListModel;
import cn.dradaria.wear.model.UpdateStatus;
import cn.dradaria.wear.presenter.BasePresenter;
import cn.dradaria.wear.ui.appdetail.LabelAppListActivity;
import cn.dradaria.wear.ui.appdetail.PermissionDetailActivity;
import cn.dradaria.wear.ui.appdetail.ReportActivity;
import cn.dradaria.wear.ui.appdetail.SameDeveloperActivity;
import cn.dradaria.wear.ui.gift.GiftListActivity;
import cn.dradaria.wear.utils.AppException;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.ad.AdManagerProxy;
import cn.dradaria.wear.utils.stat.ExhibitionType;
import cn.dradaria.wear.viewinterface.DetailView;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public abstract class AppDetailPresenter extends BasePresenter implements AppMarker {
    private String presenterTag;
    private String referrer;
    private String appType;
    private boolean hasError;
    private boolean needUpdate;
    private boolean startDownload;
    private com.zendalia.data.content.raw.info.ContentItem videoInfo;

    private DetailView view;
    private String packageName;
    private AppItem appDetail;

    private BaseListModel<CampaignNode> campaignList;
    private BaseListModel<GiftItem> giftList;
    private GroupModel relatedAppList;

    private ModuleInfo appResult;

    /**
     * A null bundle hides loading and leaves every field unset, so requestAppDetail later returns
     * without a request. The keys are read in order and each later one overwrites appDetail. For
     * example, a bundle with both "app_detail" and "app_detail_version_id" = 42 ends with an item
     * that carries only version id 42.
     */
    public AppDetailPresenter(DetailView view, Bundle bundle) {
        this.view = view;
        if (bundle == null) {
            view.hideDetailLoading();
            return;
        }

        presenterTag = bundle.getString("appDetailPresenter");

        if (bundle.containsKey("app_detail")) {
            AppInfoBean appInfo = bundle.getParcelable("app_detail");
            if (appInfo != null) {
                appDetail = new AppItem(appInfo);

                // Only the "app_detail" path reports an ad detail show here.
                AdManagerProxy.onCommonAdDetailShow(appInfo);
            }
        }

        if (bundle.containsKey("app_detail_version")) {
            VersionBean versionInfo = bundle.getParcelable("app_detail_version");
            if (versionInfo != null) {
                AppInfoBean appInfo = new AppInfoBean();
                appInfo.setVersion(versionInfo);
                appDetail = new AppItem(appInfo);
            }
        }

        if (bundle.containsKey("app_detail_version_id")) {
            int versionId = bundle.getInt("app_detail_version_id");
            startDownload = bundle.getBoolean("startDownload");
            VersionBean versionInfo = new VersionBean();
            versionInfo.setId(versionId);
            if (versionInfo != null) {
                AppInfoBean appInfo = new AppInfoBean();
                appInfo.setVersion(versionInfo);
                appDetail = new AppItem(appInfo);
            }
        }

        if (bundle.containsKey("app_detail_pacakge_name")) {
            packageName = bundle.getString("app_detail_pacakge_name");
        }

        // The referrer and app type are read only with this key; each falls back to its current
        // field value. startDownload can be set here or by the version id key, and the later read
        // wins.
        if (bundle.containsKey("app_detail_refer")) {
            startDownload = bundle.getBoolean("startDownload");
            referrer = bundle.getString("app_detail_refer", this.referrer);
            appType = bundle.getString("app_detail_type", this.appType);
        }
    }

    /**
     * Returns true only when appType equals "replace"; a null or any other value gives false. The
     * result decides whether the auto-started download is marked as a replacement.
     */
    private boolean isReplacePackage(String appType) {
        boolean replace = false;
        if (!TextUtils.isEmpty(appType) & "replace".equals(appType)) {
            replace = true;
        }
        NeoStoreLog.infoWithTag("packageinstaller", appType + " isReplace:" + replace);
        return replace;
    }

    /**
     * A package name takes precedence over any seeded item. Otherwise: soft id 12 with version id
     * 0 requests by soft id 12. A non-zero version id, such as 7, requests an update for version
     * 7, but only for store-sourced apps. Any other app is shown from the bundle data without a
     * network call. With no appDetail, the loading state stays on.
     */
    public void requestAppDetail() {
        view.showDetailLoading();
        if (!TextUtils.isEmpty(packageName)) {
            AppStoreModel.getInstance().getHelper().requestAppInfoByPackage(packageName, null,
                    "request_application_by_id" + toString());
            return;
        }
        if (appDetail == null) {
            return;
        }
        int softId = appDetail.getAppInfo().getSoftId();
        int versionId = 0;
        if (appDetail.getAppInfo().getVersion() != null) {
            versionId = appDetail.getAppInfo().getVersion().getId();
        }
        if (softId != 0 && versionId == 0) {
            AppStoreModel.getInstance().getHelper().requestAppInfo(softId, null,
                    "request_application_by_id" + toString());
        } else {
            if (CommonUtils.isFromStoreSource(appDetail.getAppInfo())) {
                AppStoreModel.getInstance().getHelper().requestAppUpdate(versionId, null,
                        "request_application_by_id" + toString());
            } else {
                view.showDetailEmpty();
                view.showDetailApp(appDetail.getAppInfo(), needUpdate);
            }
        }
    }

    protected abstract void reportSameDeveloper(int softId, int developerId);

    public void openPermissionDetail(Context context) {
        Intent intent = new Intent(context, PermissionDetailActivity.class);
        intent.putExtra("permission", appDetail.getAppInfo().getVersion().getPermissions());
        context.startActivity(intent);
    }

    /**
     * Requires appResult to be loaded. Label names equal to the chosen one are left out. For
     * labels [A, B, C] and index 1, the list holds [A, C], with B's id and name as the selection.
     */
    public void openLabelApps(Context context, int index) {
        TagListModel tag = appResult.getItems().get(index);

        Intent intent = new Intent(context, LabelAppListActivity.class);
        List<TagListModel> items = appResult.getItems();
        ArrayList labelList = new ArrayList<>();
        for (TagListModel item : items) {
            if (!TextUtils.equals(tag.getName(), item.getName())) {
                labelList.add(item.getName());
            }
        }
        intent.putStringArrayListExtra("label_list", labelList);
        intent.putExtra("label_id", tag.getId());
        intent.putExtra("label_name", tag.getName());
        context.startActivity(intent);
    }

    /**
     * Opens another app's detail with a same-developer hook, so the new page is attributed to this
     * section.
     */
    public void openSameDeveloperApps(Context context, AppInfoBean appInfoBean) {
        ActivityAppDetailPresenter.startAppDetail(context, appInfoBean,
                new Hook(ExhibitionType.SAME_DEVELOPER.name()));
    }

    public void openReport(Context context) {
        Intent intent = new Intent(context, ReportActivity.class);
        intent.putExtra("version_id", appDetail.getAppInfo().getVersion().getId());
        intent.putExtra("app_name", appDetail.getAppInfo().getAppName());
        context.startActivity(intent);
    }

    public void openScreenShots(Context context, int index) {
        Intent intent = new Intent(context, ScreenShotPreviewActivity.class);
        intent.putExtra("screenShots", appDetail.getAppInfo().getVersion().getScreenShots());
        intent.putExtra("screenShotsLittle", appDetail.getAppInfo().getVersion().getScreenShotsLittle());
        intent.putExtra("position", index);
        context.startActivity(intent);
    }

    /**
     * Requires both appDetail and appResult. The result's index is sent as "id", and the same
     * value is passed as the developer id to reportSameDeveloper.
     */
    public void openSameDeveloper(Context context) {
        Intent intent = new Intent(context, SameDeveloperActivity.class);
        intent.putExtra("appId", appDetail.getAppInfo().getSoftId());
        intent.putExtra("id", appResult.getIndex());
        intent.putExtra("title", appResult.getTitle());
        context.startActivity(intent);
    }

    @Override
    public void onDetach() {
        // Unregistering from all three models stops late load results from calling update() on a
        // detached presenter. A model that was never created is skipped.
        super.onDetach();
        if (relatedAppList != null) {
            relatedAppList.deleteObserver(this);
        }
        if (giftList != null) {
            giftList.deleteObserver(this);
        }
        if (campaignList != null) {
            campaignList.deleteObserver(this);
        }
    }

    /**
     * Requires videoInfo, which is set by getVideoSuccess. The VIEW intent is pinned to the
     * "cn.dradaria.video" package only when that app is installed; otherwise any matching player
     * may handle it. A missing handler is caught and printed.
     */
    public void playVideo(Context context) {
        NeoStoreLog.debugFormat("video url %s", this.videoInfo.videoUrl);
        try {
            Uri videoUri = Uri.parse(this.videoInfo.videoUrl);
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setDataAndType(videoUri, "video/mp4");
            if (CommonUtils.isPackageInstalled("cn.dradaria.video")) {
                intent.setPackage("cn.dradaria.video");
            }
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    public void openGiftList(Context context) {
        Intent intent;
        intent = new Intent(context, GiftListActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("app_info", appDetail.getAppInfo());
        context.startActivity(intent);
    }

    /**
     * Code 0 with type 5 means no such app. It is forwarded to the banner presenter's onNoApp and
     * hasError stays unchanged, so refresh() does not retry. Every other failure sets hasError so
     * that refresh() requests again. A type 1 failure caused by NoConnectionError only hides
     * loading, and tells the comment area when no item was seeded. Any other failure shows its
     * message.
     */
    @Subscriber(tag = "request_application_by_id", singlePost = true)
    public void getApplicationByException(AppException appException) {
        if ((appException.getCode() == 0) && (5 == appException.getType())) {
            NeoStoreLog.infoWithTag("packageinstaller", "getApplicationByException post no app");
            EventBus.getDefault().post(appException, "request_post_no_app");
            return;
        }
        hasError = true;

        if ((appException.getType() == 1) && ((appException.getCause() instanceof com.android.volley.NoConnectionError))) {
            view.hideDetailLoading();
            if (appDetail == null) {
                EventBus.getDefault().post(appException, "request_post_application_comment");
            }
        } else {
            view.showDetailMessage(appException.getMessage());
        }

    }

    /**
     * Replaces appDetail with the loaded item and clears the error flag. It fills the view and
     * rebroadcasts the result under the bundle's presenter tag, which is how the banner
     * presenter's getApplication receives it.
     */
    @Subscriber(tag = "request_application_by_id", singlePost = true)
    public void getApplicationById(ModuleInfo info) {
        hasError = false;
        view.showDetailEmpty();
        appResult = info;
        appDetail = info.getInfo();

        // Binding the download info gives the install state; only STATUS_NEED_UPDATE sets
        // needUpdate, which the view uses to show an update action.
        if (appDetail.getUpdateItem().bindDownloadInfo().getInstallState() == UpdateStatus.STATUS_NEED_UPDATE) {
            needUpdate = true;
        } else {
            needUpdate = false;
        }
        view.showDetailApp(appDetail.getAppInfo(), needUpdate);
        EventBus.getDefault().post(info,
                "request_post_application" + this.presenterTag);
        EventBus.getDefault().post(info, "request_post_application_comment");
        view.showDetailStatus(info.getTitle(), info.getIndex());
        // Tag names are shown in the order of appResult's items; a null item list gives an empty
        // tag row.
        List itemList = new ArrayList();
        if (appResult.getItems() != null) {
            for (TagListModel item : appResult.getItems()) {
                itemList.add(item.getName());
            }
        }
        view.showDetailTags(itemList);

        int softId = appDetail.getAppInfo().getSoftId();
        // Each model gets this presenter as observer before loadData, so its result arrives
        // through update().
        campaignList = AppStoreModel.getInstance().newActivityPager(softId);
        campaignList.addObserver(this);
        campaignList.loadData(5);

        giftList = GiftManager.INSTANCE.getGiftForPackage(softId, 1);
        giftList.addObserver(this);
        giftList.loadData(5);

        relatedAppList = AppStoreModel.getInstance().getHelper().sameDeveloperList(softId, appResult.getIndex());
        relatedAppList.addObserver(this);
        relatedAppList.loadData(ModelDelegate.getInstance().getTopicSoftPageSize());
        // The video result is reposted under a tag with this instance's suffix so that
        // getVideoSuccess picks it up; errors are ignored.
        com.zendalia.data.HjDataClient.getInstance(AppContext.getApplication()).loadVideo(
                new com.zendalia.data.content.raw.d.InfoCallback() {
                    @Override
                    public void onError(int statusCode, int errorCode, String errorMsg) {
                    }

                    @Override
                    public void onItem(com.zendalia.data.content.raw.info.ContentItem result) {
                        EventBus.getDefault().post(result,
                                "request_app_info_video" + AppDetailPresenter.this.toString());
                    }
                },
                appDetail.getAppInfo().getPackageName());

        // Auto-download runs only when the launch bundle asked for it, and only after the full
        // item is loaded, so the task is bound to the fetched version.
        if (startDownload) {
            AppDownloadTask task = this.appDetail.getUpdateItem().bindDownloadInfo();
            task.setReplace(isReplacePackage(this.appType));
            DownloadManager.getInstance().addAndStartTask(task);
        }
    }

    /**
     * The item is stored even when its URL does not qualify. The favorite flag is set only when
     * the URL starts with "http", which also covers "https".
     */
    @Subscriber(tag = "request_app_info_video", singlePost = true)
    public void getVideoSuccess(com.zendalia.data.content.raw.info.ContentItem item) {
        videoInfo = item;
        if ((videoInfo != null) && ((videoInfo.videoUrl.startsWith("https")) || (videoInfo.videoUrl.startsWith("http")))) {
            this.view.setDetailFavorite(true);
        }
    }

    @Override
    public void refresh(String tag) {
        super.refresh(tag);
        if (hasError) {
            requestAppDetail();
        }
    }

    /**
     * The changed model is found by comparing the observable with each model's base list.
     * Same-developer apps are capped at 4: with 6 items the view gets the first 4 and
     * showDetailError is also called, and exposure is then reported. Gifts are passed in full, and
     * showDetailRetry is called when there are more than 3. Campaigns are shown once appDetail is
     * set. Empty or null lists change nothing.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        int limit;
        if (observable.equals(relatedAppList.getBaseList())) {
            List<AppItem> items = relatedAppList.getList();
            if ((items != null) && (!items.isEmpty())) {
                limit = 4;
                if (items.size() > limit) {
                    view.showDetailError();
                    items = items.subList(0, limit);
                }
                view.showDetailSameDeveloper(new DefaultAppListSource(items));
                reportSameDeveloper(appResult.getInfo().getAppInfo().getSoftId(), appResult.getIndex());
            }
        }
        if (observable.equals(giftList.getBaseList())) {
            List<GiftItem> items = giftList.getList();
            if ((items != null) && (!items.isEmpty())) {
                List gifts = new ArrayList<>();
                for (int index = 0; index < items.size(); index++) {
                    gifts.add(items.get(index).getGift());
                }
                limit = 3;
                if (gifts.size() > limit) {
                    view.showDetailRetry();
                }

                AppItem appDetail = this.appDetail;
                if (appDetail != null) {
                    view.showDetailGifts(gifts, appDetail.getAppInfo());
                }
            }
        }
        if (observable.equals(campaignList.getBaseList())) {
            List<CampaignNode> items = campaignList.getList();
            if ((items != null) && (!items.isEmpty())) {
                List<CampaignBean> gifts = new ArrayList<>();
                for (int index = 0; index < items.size(); index++) {
                    gifts.add(items.get(index).getCampaign());
                }
                if (appDetail != null){
                    view.showDetailCampaigns(gifts);
                }
            }
        }
    }
}
