package cn.dradaria.wear.api;

import cn.dradaria.wear.data.AppAdItem;
import cn.dradaria.wear.data.TopicBean;
import cn.dradaria.wear.model.AppType;
import cn.dradaria.wear.model.ExhibitionHallType;
import cn.dradaria.wear.model.TopicType;

import java.util.List;

import org.json.JSONArray;

/**
 * Singleton that forwards every call to the delegate, if one is set.
 */
public class RequestProxy implements WearApi {

    /**
     * Created lazily on the first getInstance() call and never replaced afterwards.
     */
    private static RequestProxy instance;

    /**
     * Set only at construction. If it is null, every method below does nothing and no callback is
     * ever invoked, so callers get no response at all.
     */
    private WearApi delegate;

    private RequestProxy(WearApi delegate) {
        this.delegate = delegate;
    }

    /**
     * Locks on every call so that concurrent first calls create only one instance. The delegate is
     * whatever ApiClient.getInstance() returns at that moment.
     */
    public static RequestProxy getInstance() {
        synchronized (RequestProxy.class) {
            if (instance == null) {
                instance = new RequestProxy(ApiClient.getInstance());
            }
        }
        return instance;
    }

    @Override
    public void requestDeveloperSoftList(int softId, int sort, int page, int limit, ApiCallback callBack) {
        if (delegate != null) {
            delegate.requestDeveloperSoftList(softId, sort, page, limit, callBack);
        }
    }

    @Override
    public void requestRecommendSoftList(int softId, int page, int limit, ApiCallback callBack) {
        if (delegate != null) {
            delegate.requestRecommendSoftList(softId, page, limit, callBack);
        }
    }

    @Override
    public void requestMyAppointmentList(int type, int version, int page, String token, ApiCallback callBack) {
        if (delegate != null) {
            delegate.requestMyAppointmentList(type, version, page, token, callBack);
        }
    }

    @Override
    public void requestBlackList(int page, int type, ApiCallback callBack) {
        if (delegate != null) {
            delegate.requestBlackList(page, type, callBack);
        }
    }

    @Override
    public void requestHotComments(int softId, ApiCallback callBack) {
        if (delegate != null) {
            delegate.requestHotComments(softId, callBack);
        }
    }

    @Override
    public void requestSoftInfo(int softId, ApiCallback callBack, String parent) {
        // Here the callback sits in the middle, before the final string argument.
        if (delegate != null) {
            delegate.requestSoftInfo(softId, callBack, parent);
        }
    }

    @Override
    public void requestRelatedWords(int softId, String locale, ApiCallback callBack) {
        if (delegate != null) {
            delegate.requestRelatedWords(softId, locale, callBack);
        }
    }

    @Override
    public void requestSoftDownloadUrl(int softId, int versionCode, String checksum, int downloadType, int pos, int enableShortUrl, ApiCallback callback, String tag) {
        if (delegate != null) {
            delegate.requestSoftDownloadUrl(softId, versionCode, checksum, downloadType, pos, enableShortUrl, callback, tag);
        }
    }

    @Override
    public void commentSoft(int score, int page, String tag, int flag, String token, ApiCallback callBack) {
        if (delegate != null) {
            delegate.commentSoft(score, page, tag, flag, token, callBack);
        }
    }

    @Override
    public void requestAppointmentList(int tag, int type, String locale, ApiCallback callBack) {
        if (delegate != null) {
            delegate.requestAppointmentList(tag, type, locale, callBack);
        }
    }

    @Override
    public void requestResource(int locale, int type, String token, String androidId, String softId,
                                ApiCallback callBack) {
        if (delegate != null) {
            delegate.requestResource(locale, type, token, androidId, softId, callBack);
        }
    }

    @Override
    public void reportSoft(int systemVersion, List<Integer> pointerNumber, String imei, ApiCallback callBack) {
        if (delegate != null) {
            delegate.reportSoft(systemVersion, pointerNumber, imei, callBack);
        }
    }

    @Override
    public void requestHotWords(ApiCallback callback) {
        if (delegate != null) {
            delegate.requestHotWords(callback);
        }
    }

    @Override
    public void requestBanners(ApiCallback callBack, int locale, int version) {
        if (delegate != null) {
            delegate.requestBanners(callBack, locale, version);
        }
    }

    @Override
    public void requestCategorySoftList(ApiCallback callback, int parentId, int categoryId, int pageNo, int pageSize, String tag) {
        if (delegate != null) {
            delegate.requestCategorySoftList(callback, parentId, categoryId, pageNo, pageSize, tag);
        }
    }


    @Override
    public void requestTagSoftList(ApiCallback callback, int tagId, int pageNo, int pageSize, String tag) {
        if (delegate != null) {
            delegate.requestTagSoftList(callback, tagId, pageNo, pageSize, tag);
        }
    }

    @Override
    public void requestTopicAppListRefresh(ApiCallback callBack, int type, String locale, int page, int limit,
                                           int status, String token) {
        if (delegate != null) {
            delegate.requestTopicAppListRefresh(callBack, type, locale, page, limit, status, token);
        }
    }

    @Override
    public void requestTopicAppList(ApiCallback callBack, int type, String locale, int page, int limit, String token) {
        if (delegate != null) {
            delegate.requestTopicAppList(callBack, type, locale, page, limit, token);
        }
    }

    @Override
    public void requestTopicDetail(ApiCallback callBack, TopicBean topic, String locale) {
        if (delegate != null) {
            delegate.requestTopicDetail(callBack, topic, locale);
        }
    }

    @Override
    public void requestRecommendList(ApiCallback callBack, ExhibitionHallType type, int locale, int page, String token) {
        if (delegate != null) {
            delegate.requestRecommendList(callBack, type, locale, page, token);
        }
    }

    @Override
    public void requestParentCategory(ApiCallback callBack, ExhibitionHallType type, int locale, String token) {
        if (delegate != null) {
            delegate.requestParentCategory(callBack, type, locale, token);
        }
    }

    @Override
    public void requestAdDefault(ApiCallback callBack, ExhibitionHallType type, String locale) {
        if (delegate != null) {
            delegate.requestAdDefault(callBack, type, locale);
        }
    }

    @Override
    public void requestTopics(ApiCallback callBack, TopicType type, String token) {
        if (delegate != null) {
            delegate.requestTopics(callBack, type, token);
        }
    }

    @Override
    public void requestTopicsByDate(ApiCallback callBack, TopicType type, String locale, int page) {
        if (delegate != null) {
            delegate.requestTopicsByDate(callBack, type, locale, page);
        }
    }


    @Override
    public void requestBelongList(ApiCallback callBack, AppType type, String token) {
        if (delegate != null) {
            delegate.requestBelongList(callBack, type, token);
        }
    }

    @Override
    public void requestRankList(ApiCallback callBack, String locale, int page, int limit, int status, int version) {
        if (delegate != null) {
            delegate.requestRankList(callBack, locale, page, limit, status, version);
        }
    }

    @Override
    public void requestHotSoftList(ApiCallback callBack, boolean pcTestMode) {
        if (delegate != null) {
            delegate.requestHotSoftList(callBack, pcTestMode);
        }
    }

    @Override
    public void requestTencentAppDetail(AppAdItem adItem, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestTencentAppDetail(adItem, callback);
        }
    }

    /**
     * Takes no callback, so the outcome of this request never reaches the caller.
     */
    @Override
    public void requestDeviceInfoSimple(String deviceInfo) {
        if (delegate != null) {
            delegate.requestDeviceInfoSimple(deviceInfo);
        }
    }

    @Override
    public void requestGiftListForPackage(String packageName, int sort, int type, int page, int limit, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestGiftListForPackage(packageName, sort, type, page, limit, callback);
        }
    }

    @Override
    public void requestUserGiftList(String packageName, int type, int page, int limit, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestUserGiftList(packageName, type, page, limit, callback);
        }
    }

    @Override
    public void searchApps(String pkg, int softId, int type, ApiCallback tag) {
        if (delegate != null) {
            delegate.searchApps(pkg, softId, type, tag);
        }
    }

    @Override
    public void removeFavorite(String token, int softId, ApiCallback callback) {
        if (delegate != null) {
            delegate.removeFavorite(token, softId, callback);
        }
    }

    @Override
    public void recordUserScore(String locale, int page, String value, String token, ApiCallback callBack) {
        if (delegate != null) {
            delegate.recordUserScore(locale, page, value, token, callBack);
        }
    }

    @Override
    public void updateAccountInfo(String locale, String value, String extra, ApiCallback callBack) {
        if (delegate != null) {
            delegate.updateAccountInfo(locale, value, extra, callBack);
        }
    }

    /**
     * Also has no callback, so nothing reports success or failure back to the caller.
     */
    @Override
    public void reportHijack(String sign, String token, String value, String extra, String androidId) {
        if (delegate != null) {
            delegate.reportHijack(sign, token, value, extra, androidId);
        }
    }

    @Override
    public void requestSearchAppoint(String keyword, String token, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestSearchAppoint(keyword, token, callback);
        }
    }

    @Override
    public void sendFeedback(String tag, String sign, int softId, ApiCallback callBack) {
        if (null != delegate) {
            delegate.sendFeedback(tag, sign, softId, callBack);
        }
    }

    @Override
    public void requestFavorites(String token, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestFavorites(token, callback);
        }
    }

    @Override
    public void requestSoftByPackage(String packageName, ApiCallback tag, String softId) {
        if (delegate != null) {
            delegate.requestSoftByPackage(packageName, tag, softId);
        }
    }

    @Override
    public void requestInFavorite(String pkg, List<Integer> softId, ApiCallback callback) {
        if (null != delegate) {
            delegate.requestInFavorite(pkg, softId, callback);
        }
    }

    @Override
    public void requestInstallPackageGift(JSONArray softs, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestInstallPackageGift(softs, callback);
        }
    }

    @Override
    public void requestUpdateAppList(JSONArray softId, ApiCallback tag, boolean pageSize) {
        if (delegate != null) {
            delegate.requestUpdateAppList(softId, tag, pageSize);
        }
    }

    @Override
    public void requestRecommendUserApps(JSONArray jsonArray, int sign, int tag, String hook, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestRecommendUserApps(jsonArray, sign, tag, hook, callback);
        }
    }

    /**
     * Also takes no callback.
     */
    @Override
    public void requestWithTokenDefault(String canceled, String page) {
        if (delegate != null) {
            delegate.requestWithTokenDefault(canceled, page);
        }
    }

    /**
     * Returns null when there is no delegate, so callers must check before using the result.
     */
    @Override
    public FileDownloader getRequestQueue() {
        return delegate != null ? delegate.getRequestQueue() : null;
    }

    @Override
    public void requestNoop(int sign, int position, int softId, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestNoop(sign, position, softId, callback);
        }
    }

    @Override
    public void requestCouponList(int id, int limit, int joinType, String extra, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestCouponList(id, limit, joinType, extra, callback);
        }
    }

    @Override
    public void requestRecommendGift(int startNo, int count, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestRecommendGift(startNo, count, callback);
        }
    }

    @Override
    public void requestCurrentComment(int softId, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestCurrentComment(softId, callback);
        }
    }

    @Override
    public void requestSoftDetailInfo(int softId, ApiCallback callBack, String tag) {
        if (delegate != null) {
            delegate.requestSoftDetailInfo(softId, callBack, tag);
        }
    }

    @Override
    public void requestSyncCloud(int needSoftsResult, String syncInfo, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestSyncCloud(needSoftsResult, syncInfo, callback);
        }
    }

    @Override
    public void requestDefaultWord(ApiCallback tag) {
        if (delegate != null) {
            delegate.requestDefaultWord(tag);
        }
    }

    @Override
    public void requestTopicSoftList(ApiCallback callBack, int type, int locale, int page, String pcTestMode) {
        if (delegate != null) {
            delegate.requestTopicSoftList(callBack, type, locale, page, pcTestMode);
        }
    }

    @Override
    public void requestTopicAppListCacheFilter(ApiCallback callBack, int type, String locale, int page, int limit, int mPointerNumber, String token) {
        if (delegate != null) {
            delegate.requestTopicAppListCacheFilter(callBack, type, locale, page, limit, mPointerNumber, token);
        }
    }

    @Override
    public void requestTopicSectionList(ApiCallback callBack, int type, String locale, int page, int limit, String token) {
        if (delegate != null) {
            delegate.requestTopicSectionList(callBack, type, locale, page, limit, token);
        }
    }

    @Override
    public void requestAdCached(ApiCallback callBack, ExhibitionHallType type, String locale) {
        if (delegate != null) {
            delegate.requestAdCached(callBack, type, locale);
        }
    }

    @Override
    public void requestTagSearch(String token, int softId, int type, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestTagSearch(token, softId, type, callback);
        }
    }

    @Override
    public void requestGiftDetail(String packageName, int sort, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestGiftDetail(packageName, sort, callback);
        }
    }

    @Override
    public void requestAssociationSearch(String tag, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestAssociationSearch(tag, callback);
        }
    }

    @Override
    public void requestSoftByPackageCached(String packageName, ApiCallback tag, String extra) {
        if (delegate != null) {
            delegate.requestSoftByPackageCached(packageName, tag, extra);
        }
    }

    @Override
    public void requestLuckyDraw(String mImei, String mIccId, String token, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestLuckyDraw(mImei, mIccId, token, callback);
        }
    }

    @Override
    public void requestSilentSoft(JSONArray jsonArray, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestSilentSoft(jsonArray, callback);
        }
    }

    /**
     * Follows the same null rule as getRequestQueue.
     */
    @Override
    public FileDownloader getSecondRequestQueue() {
        return delegate != null ? delegate.getSecondRequestQueue() : null;
    }

    @Override
    public void requestNormalComments(int extra, int locale, int page, ApiCallback callBack) {
        if (delegate != null) {
            delegate.requestNormalComments(extra, locale, page, callBack);
        }
    }

    @Override
    public void requestRecommendGiftPage(int page, int limit, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestRecommendGiftPage(page, limit, callback);
        }
    }

    @Override
    public void requestUpgradeList(int locale, ApiCallback tag) {
        if (delegate != null) {
            delegate.requestUpgradeList(locale, tag);
        }
    }

    @Override
    public void requestSearchRecommend(int page, String locale, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestSearchRecommend(page, locale, callback);
        }
    }

    @Override
    public void requestSystemPreference(ApiCallback callback) {
        if (delegate != null) {
            delegate.requestSystemPreference(callback);
        }
    }

    @Override
    public void requestTopicAppListCacheRefreshFilter(ApiCallback callBack, int type, String locale, int page, int limit, int mPointerNumber, String token) {
        if (delegate != null) {
            delegate.requestTopicAppListCacheRefreshFilter(callBack, type, locale, page, limit, mPointerNumber, token);
        }
    }

    @Override
    public void requestTopicContentList(ApiCallback callback, int topicId, int pageNo, int pageSize, String tag) {
        if (delegate != null) {
            delegate.requestTopicContentList(callback, topicId, pageNo, pageSize, tag);
        }
    }

    @Override
    public void requestCategoryApps(String pkg, ApiCallback tag, String extra) {
        if (delegate != null) {
            delegate.requestCategoryApps(pkg, tag, extra);
        }
    }

    @Override
    public void requestSearchMoreApp(String token, int limit, int page, ApiCallback callBack) {
        if (delegate != null) {
            delegate.requestSearchMoreApp(token, limit, page, callBack);
        }
    }

    @Override
    public void requestUsergiftDetail(String packageName, int sort, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestUsergiftDetail(packageName, sort, callback);
        }
    }

    @Override
    public void reportIssue(String tag, ApiCallback callback) {
        if (delegate != null) {
            delegate.reportIssue(tag, callback);
        }
    }

    /**
     * Does nothing when there is no delegate.
     */
    @Override
    public void requestRedDotList() {
        if (delegate != null) {
            delegate.requestRedDotList();
        }
    }

    @Override
    public void requestBeautyList(int page, int version, int locale, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestBeautyList(page, version, locale, callback);
        }
    }

    @Override
    public void requestCampaignList(int pageNo, int pageSize, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestCampaignList(pageNo, pageSize, callback);
        }
    }

    @Override
    public void requestBeautyDetail(int softId, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestBeautyDetail(softId, callback);
        }
    }

    @Override
    public void requestReportAppointment(int version, String page, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestReportAppointment(version, page, callback);
        }
    }

    @Override
    public void requestInstallDrainage(ApiCallback tag) {
        if (delegate != null) {
            delegate.requestInstallDrainage(tag);
        }
    }

    @Override
    public void requestGiftExchange(String packageName, int sort, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestGiftExchange(packageName, sort, callback);
        }
    }

    @Override
    public void reportFeedback(String extra, ApiCallback callback) {
        if (delegate != null) {
            delegate.reportFeedback(extra, callback);
        }
    }

    @Override
    public void requestActivitySoftList(int softId, int version, int page, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestActivitySoftList(softId, version, page, callback);
        }
    }

    @Override
    public void requestCampaignDetail(int id, int mode, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestCampaignDetail(id, mode, callback);
        }
    }

    @Override
    public void requestCancelAppointment(int version, String page, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestCancelAppointment(version, page, callback);
        }
    }

    @Override
    public void requestCybercopStatus(ApiCallback tag) {
        if (delegate != null) {
            delegate.requestCybercopStatus(tag);
        }
    }

    @Override
    public void requestGiftPickUp(String packageName, int sort, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestGiftPickUp(packageName, sort, callback);
        }
    }

    @Override
    public void reportSuggestion(String token, ApiCallback callback) {
        if (delegate != null) {
            delegate.reportSuggestion(token, callback);
        }
    }

    @Override
    public void requestCampaignForApp(int sign, int locale, int page, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestCampaignForApp(sign, locale, page, callback);
        }
    }

    @Override
    public void reportDownloadSuccess(int softId, String token, ApiCallback callBack) {
        if (delegate != null) {
            delegate.reportDownloadSuccess(softId, token, callBack);
        }
    }

    @Override
    public void requestUserRecommendLabels(ApiCallback callback) {
        if (delegate != null) {
            delegate.requestUserRecommendLabels(callback);
        }
    }

    @Override
    public void requestFeedbackFile(String packageName, int sort, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestFeedbackFile(packageName, sort, callback);
        }
    }

    @Override
    public void reportComplaint(String token, ApiCallback callback) {
        if (delegate != null) {
            delegate.reportComplaint(token, callback);
        }
    }

    @Override
    public void requestIdentityInfo(String packageName, int sort, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestIdentityInfo(packageName, sort, callback);
        }
    }

    @Override
    public void requestCloudList(String sign, ApiCallback tag) {
        if (delegate != null) {
            delegate.requestCloudList(sign, tag);
        }
    }

    @Override
    public void requestSilentCloudList(String extra, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestSilentCloudList(extra, callback);
        }
    }

    @Override
    public void requestSignTask(String packageName, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestSignTask(packageName, callback);
        }
    }

    @Override
    public void requestUserInfo(String packageName, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestUserInfo(packageName, callback);
        }
    }

    @Override
    public void requestMallUrl(String token, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestMallUrl(token, callback);
        }
    }

    @Override
    public void requestSocrezoneAppList(String url, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestSocrezoneAppList(url, callback);
        }
    }

    @Override
    public void requestUserSign(String token, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestUserSign(token, callback);
        }
    }

    @Override
    public void logout(String token, ApiCallback callback) {
        if (delegate != null) {
            delegate.logout(token, callback);
        }
    }

}
