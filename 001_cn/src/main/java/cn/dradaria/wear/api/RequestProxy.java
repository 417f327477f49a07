/*
 * Routes each WearApi call through one shared instance to a delegate fixed at construction, which
 * getInstance sets to the result of ApiClient.getInstance(). Every method checks the delegate for
 * null and then either hands all its arguments on unchanged and in the same order, or returns
 * without doing anything. When nothing is forwarded, the proxy itself never invokes the supplied
 * ApiCallback, and the two queue getters return null, so callers must cope with no reply and with
 * a null queue.
 */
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
     * Created lazily by the first getInstance call and kept afterwards; nothing in this class
     * clears or replaces it.
     */
    private static RequestProxy instance;

    /**
     * Assigned only by the constructor and never changed afterwards, so a null here stays null for
     * the singleton's lifetime and turns every forwarding method into a no-op.
     */
    private WearApi delegate;

    /**
     * Private, so getInstance is the only way to obtain a proxy.
     */
    private RequestProxy(WearApi delegate) {
        this.delegate = delegate;
    }

    /**
     * The check and the creation both happen under the class lock, so two threads calling at once
     * cannot build two proxies; the first caller's ApiClient.getInstance() result becomes the
     * delegate.
     */
    public static RequestProxy getInstance() {
        synchronized (RequestProxy.class) {
            if (instance == null) {
                instance = new RequestProxy(ApiClient.getInstance());
            }
        }
        return instance;
    }

    /**
     * Hands softId, developerId and the paging values on as given; no range checks happen here, so
     * a zero or negative pageNo reaches the delegate unchanged.
     */
    @Override
    public void requestDeveloperSoftList(int softId, int developerId, int pageNo, int pageSize, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestDeveloperSoftList(softId, developerId, pageNo, pageSize, callback);
        }
    }

    /**
     * If the delegate is null the callback is dropped and never called, so a caller waiting on it
     * gets no success or failure.
     */
    @Override
    public void requestRecommendSoftList(int softId, int pageNo, int pageSize, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestRecommendSoftList(softId, pageNo, pageSize, callback);
        }
    }

    /**
     * Passes the tokenId string through untouched, null included; any token checking is left to
     * the delegate.
     */
    @Override
    public void requestMyAppointmentList(int state, int pageNo, int pageSize, String tokenId, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestMyAppointmentList(state, pageNo, pageSize, tokenId, callback);
        }
    }

    /**
     * Only the paging values and the callback are forwarded; the proxy neither caches nor retries.
     */
    @Override
    public void requestBlackList(int pageNo, int pageSize, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestBlackList(pageNo, pageSize, callback);
        }
    }

    /**
     * The callback hears only what the delegate reports; with no delegate it is never called.
     */
    @Override
    public void requestHotComments(int softId, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestHotComments(softId, callback);
        }
    }

    /**
     * The callback sits between softId and tag, and the delegate call keeps exactly that order.
     */
    @Override
    public void requestSoftInfo(int softId, ApiCallback callback, String tag) {
        if (delegate != null) {
            delegate.requestSoftInfo(softId, callback, tag);
        }
    }

    /**
     * An empty or null keyword is not filtered out here and goes to the delegate as given.
     */
    @Override
    public void requestRelatedWords(int size, String keyword, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestRelatedWords(size, keyword, callback);
        }
    }

    /**
     * All eight arguments, including checksum, downloadType, pos and enableShortUrl, are forwarded
     * in declaration order without being inspected.
     */
    @Override
    public void requestSoftDownloadUrl(int softId, int versionCode, String checksum, int downloadType, int pos, int enableShortUrl, ApiCallback callback, String tag) {
        if (delegate != null) {
            delegate.requestSoftDownloadUrl(softId, versionCode, checksum, downloadType, pos, enableShortUrl, callback, tag);
        }
    }

    /**
     * score and content are neither bounded nor trimmed by the proxy; the delegate decides what it
     * accepts.
     */
    @Override
    public void commentSoft(int softId, int versionCode, String versionName, int score, String content, ApiCallback callback) {
        if (delegate != null) {
            delegate.commentSoft(softId, versionCode, versionName, score, content, callback);
        }
    }

    /**
     * Unlike requestMyAppointmentList there is no state argument; only paging, token and callback
     * are passed on.
     */
    @Override
    public void requestAppointmentList(int pageNo, int pageSize, String tokenId, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestAppointmentList(pageNo, pageSize, tokenId, callback);
        }
    }

    /**
     * card, lastCard and expire are all Strings passed in the same positions, so swapping two of
     * them at a call site would not be caught here.
     */
    @Override
    public void requestResource(int id, int type, String card, String lastCard, String expire,
                                ApiCallback callback) {
        if (delegate != null) {
            delegate.requestResource(id, type, card, lastCard, expire, callback);
        }
    }

    /**
     * The reportType list is handed on as the same reference, without copying; an empty list is
     * still forwarded.
     */
    @Override
    public void reportSoft(int softId, List<Integer> reportType, String reportReason, ApiCallback callback) {
        if (delegate != null) {
            delegate.reportSoft(softId, reportType, reportReason, callback);
        }
    }

    /**
     * A callback-only request; with no delegate it completes silently.
     */
    @Override
    public void requestHotWords(ApiCallback callback) {
        if (delegate != null) {
            delegate.requestHotWords(callback);
        }
    }

    /**
     * Here the callback comes first and the paging values follow, and the delegate receives them
     * in that same order.
     */
    @Override
    public void requestBanners(ApiCallback callback, int pageNo, int pageSize) {
        if (delegate != null) {
            delegate.requestBanners(callback, pageNo, pageSize);
        }
    }

    /**
     * parentId and categoryId are both forwarded; the proxy does not check that one belongs to the
     * other.
     */
    @Override
    public void requestCategorySoftList(ApiCallback callback, int parentId, int categoryId, int pageNo, int pageSize, String tag) {
        if (delegate != null) {
            delegate.requestCategorySoftList(callback, parentId, categoryId, pageNo, pageSize, tag);
        }
    }


    /**
     * tagId is the numeric argument and tag the trailing string; both are forwarded unchanged side
     * by side.
     */
    @Override
    public void requestTagSoftList(ApiCallback callback, int tagId, int pageNo, int pageSize, String tag) {
        if (delegate != null) {
            delegate.requestTagSoftList(callback, tagId, pageNo, pageSize, tag);
        }
    }

    /**
     * One of several topic app list methods that share the same arguments; each proxy method calls
     * the delegate method of the same name, so choosing the proxy method chooses the delegate
     * behaviour.
     */
    @Override
    public void requestTopicAppListRefresh(ApiCallback callback, int topicId, String sectionName, int pageNo, int pageSize,
                                           int isFilterInstalled, String tag) {
        if (delegate != null) {
            delegate.requestTopicAppListRefresh(callback, topicId, sectionName, pageNo, pageSize, isFilterInstalled, tag);
        }
    }

    /**
     * Same as the refresh variant but without isFilterInstalled.
     */
    @Override
    public void requestTopicAppList(ApiCallback callback, int topicId, String sectionName, int pageNo, int pageSize, String tag) {
        if (delegate != null) {
            delegate.requestTopicAppList(callback, topicId, sectionName, pageNo, pageSize, tag);
        }
    }

    /**
     * Passes the TopicBean object itself; a null topic is forwarded rather than rejected.
     */
    @Override
    public void requestTopicDetail(ApiCallback callback, TopicBean topic, String tag) {
        if (delegate != null) {
            delegate.requestTopicDetail(callback, topic, tag);
        }
    }

    /**
     * startNo and count are forwarded as the caller gives them, with no conversion to page
     * numbers.
     */
    @Override
    public void requestRecommendList(ApiCallback callback, ExhibitionHallType type, int startNo, int count, String tag) {
        if (delegate != null) {
            delegate.requestRecommendList(callback, type, startNo, count, tag);
        }
    }

    @Override
    public void requestParentCategory(ApiCallback callback, ExhibitionHallType type, int position, String tag) {
        if (delegate != null) {
            delegate.requestParentCategory(callback, type, position, tag);
        }
    }

    /**
     * Pairs with requestAdCached; both take the same arguments, and only the delegate method
     * called differs.
     */
    @Override
    public void requestAdDefault(ApiCallback callback, ExhibitionHallType type, String tag) {
        if (delegate != null) {
            delegate.requestAdDefault(callback, type, tag);
        }
    }

    /**
     * A null TopicType is forwarded as null, not replaced by a default.
     */
    @Override
    public void requestTopics(ApiCallback callback, TopicType type, String tag) {
        if (delegate != null) {
            delegate.requestTopics(callback, type, tag);
        }
    }

    /**
     * Same as requestTopics plus the trailing int date, which is passed on without any format
     * check.
     */
    @Override
    public void requestTopicsByDate(ApiCallback callback, TopicType type, String tag, int date) {
        if (delegate != null) {
            delegate.requestTopicsByDate(callback, type, tag, date);
        }
    }


    @Override
    public void requestBelongList(ApiCallback callback, AppType type, String tag) {
        if (delegate != null) {
            delegate.requestBelongList(callback, type, tag);
        }
    }

    /**
     * appType and rankType are plain ints here, unlike the enum types other methods take, so any
     * int value is forwarded.
     */
    @Override
    public void requestRankList(ApiCallback callback, String tag, int appType, int rankType, int startNo, int count) {
        if (delegate != null) {
            delegate.requestRankList(callback, tag, appType, rankType, startNo, count);
        }
    }

    /**
     * needCache is passed straight through; the proxy itself keeps no cache.
     */
    @Override
    public void requestHotSoftList(ApiCallback callback, boolean needCache) {
        if (delegate != null) {
            delegate.requestHotSoftList(callback, needCache);
        }
    }

    /**
     * Forwards the same AppAdItem reference it receives.
     */
    @Override
    public void requestTencentAppDetail(AppAdItem appItem, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestTencentAppDetail(appItem, callback);
        }
    }

    /**
     * Takes no callback, so the caller gets no result or failure back through this method.
     */
    @Override
    public void requestDeviceInfoSimple(String tag) {
        if (delegate != null) {
            delegate.requestDeviceInfoSimple(tag);
        }
    }

    /**
     * page, start and count are three separate values; all are forwarded and none is derived from
     * another.
     */
    @Override
    public void requestGiftListForPackage(String token, int page, int start, int count, int flag, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestGiftListForPackage(token, page, start, count, flag, callback);
        }
    }

    /**
     * The token comes first here, whereas requestMyAppointmentList takes it after the paging
     * values; each method keeps its own WearApi order.
     */
    @Override
    public void requestUserGiftList(String token, int state, int pageNo, int pageSize, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestUserGiftList(token, state, pageNo, pageSize, callback);
        }
    }

    /**
     * query goes on as given, with no trimming or emptiness check.
     */
    @Override
    public void searchApps(String query, int page, int start, ApiCallback callback) {
        if (delegate != null) {
            delegate.searchApps(query, page, start, callback);
        }
    }

    @Override
    public void removeFavorite(String token, int pid, ApiCallback callback) {
        if (delegate != null) {
            delegate.removeFavorite(token, pid, callback);
        }
    }

    /**
     * All four strings and the int action are forwarded in order; null values are not replaced.
     */
    @Override
    public void recordUserScore(String token, int action, String target, String tag, ApiCallback callback) {
        if (delegate != null) {
            delegate.recordUserScore(token, action, target, tag, callback);
        }
    }

    @Override
    public void updateAccountInfo(String nickName, String avatarUrl, String token, ApiCallback callback) {
        if (delegate != null) {
            delegate.updateAccountInfo(nickName, avatarUrl, token, callback);
        }
    }

    /**
     * Five strings and no callback, so nothing reports success or failure back to the caller.
     */
    @Override
    public void reportHijack(String domain, String pkg, String name, String hijackPkg, String hijackName) {
        if (delegate != null) {
            delegate.reportHijack(domain, pkg, name, hijackPkg, hijackName);
        }
    }

    @Override
    public void requestSearchAppoint(String keyword, String tokenId, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestSearchAppoint(keyword, tokenId, callback);
        }
    }

    /**
     * null != delegate is the same test that the other methods write as delegate != null.
     */
    @Override
    public void sendFeedback(String content, String phone, int type, ApiCallback callback) {
        if (null != delegate) {
            delegate.sendFeedback(content, phone, type, callback);
        }
    }

    @Override
    public void requestFavorites(String token, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestFavorites(token, callback);
        }
    }

    /**
     * The counterpart of requestSoftByPackageCached: both forward pkgName, callback and tag in
     * that order, and only the delegate method differs.
     */
    @Override
    public void requestSoftByPackage(String pkgName, ApiCallback callback, String tag) {
        if (delegate != null) {
            delegate.requestSoftByPackage(pkgName, callback, tag);
        }
    }

    /**
     * The ids list is forwarded by reference; an empty list still reaches the delegate.
     */
    @Override
    public void requestInFavorite(String tokenId, List<Integer> ids, ApiCallback callback) {
        if (null != delegate) {
            delegate.requestInFavorite(tokenId, ids, callback);
        }
    }

    /**
     * The JSONArray is handed on as the same object, without copying.
     */
    @Override
    public void requestInstallPackageGift(JSONArray softs, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestInstallPackageGift(softs, callback);
        }
    }

    /**
     * useCache is forwarded as is, alongside the same JSONArray reference.
     */
    @Override
    public void requestUpdateAppList(JSONArray jsonArray, ApiCallback callback, boolean useCache) {
        if (delegate != null) {
            delegate.requestUpdateAppList(jsonArray, callback, useCache);
        }
    }

    /**
     * packageNames is forwarded by reference, and the paging values follow it unchanged.
     */
    @Override
    public void requestRecommendUserApps(JSONArray packageNames, int pageNo, int pageSize, String tag, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestRecommendUserApps(packageNames, pageNo, pageSize, tag, callback);
        }
    }

    /**
     * No callback is taken, so the caller gets no outcome back.
     */
    @Override
    public void requestWithTokenDefault(String token, String tag) {
        if (delegate != null) {
            delegate.requestWithTokenDefault(token, tag);
        }
    }

    /**
     * Returns null when there is no delegate, so callers must check before using the
     * FileDownloader.
     */
    @Override
    public FileDownloader getRequestQueue() {
        return delegate != null ? delegate.getRequestQueue() : null;
    }

    /**
     * The three ints are passed on unchanged; nothing here checks their relative order.
     */
    @Override
    public void requestNoop(int beginYear, int beginMonth, int endYear, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestNoop(beginYear, beginMonth, endYear, callback);
        }
    }

    @Override
    public void requestCouponList(int state, int pageNo, int pageSize, String tokenId, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestCouponList(state, pageNo, pageSize, tokenId, callback);
        }
    }

    /**
     * Takes the same arguments as requestRecommendGiftPage; the two differ only in which delegate
     * method is called.
     */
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

    /**
     * Same argument layout as requestSoftInfo, but routed to the delegate's requestSoftDetailInfo.
     */
    @Override
    public void requestSoftDetailInfo(int softId, ApiCallback callback, String tag) {
        if (delegate != null) {
            delegate.requestSoftDetailInfo(softId, callback, tag);
        }
    }

    /**
     * needSoftsResult is an int rather than a boolean and is forwarded as given, together with the
     * syncInfo string.
     */
    @Override
    public void requestSyncCloud(int needSoftsResult, String syncInfo, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestSyncCloud(needSoftsResult, syncInfo, callback);
        }
    }

    @Override
    public void requestDefaultWord(ApiCallback callback) {
        if (delegate != null) {
            delegate.requestDefaultWord(callback);
        }
    }

    @Override
    public void requestTopicSoftList(ApiCallback callback, int topicId, int pageNo, int pageSize, String tag) {
        if (delegate != null) {
            delegate.requestTopicSoftList(callback, topicId, pageNo, pageSize, tag);
        }
    }

    /**
     * Same seven arguments as requestTopicAppListRefresh; only the delegate method called differs.
     */
    @Override
    public void requestTopicAppListCacheFilter(ApiCallback callback, int topicId, String sectionName, int pageNo, int pageSize, int isFilterInstalled, String tag) {
        if (delegate != null) {
            delegate.requestTopicAppListCacheFilter(callback, topicId, sectionName, pageNo, pageSize, isFilterInstalled, tag);
        }
    }

    /**
     * sectionNames is a single String forwarded whole; the proxy does not split it.
     */
    @Override
    public void requestTopicSectionList(ApiCallback callback, int topicId, String sectionNames, int pageNo, int pageSize, String tag) {
        if (delegate != null) {
            delegate.requestTopicSectionList(callback, topicId, sectionNames, pageNo, pageSize, tag);
        }
    }

    /**
     * Same arguments as requestAdDefault, routed to the delegate's requestAdCached instead.
     */
    @Override
    public void requestAdCached(ApiCallback callback, ExhibitionHallType type, String tag) {
        if (delegate != null) {
            delegate.requestAdCached(callback, type, tag);
        }
    }

    /**
     * The String parameter named tag comes first here, before startNo and count, rather than last
     * as in most methods.
     */
    @Override
    public void requestTagSearch(String tag, int startNo, int count, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestTagSearch(tag, startNo, count, callback);
        }
    }

    /**
     * requestUsergiftDetail takes the same token, id and callback but calls a different delegate
     * method.
     */
    @Override
    public void requestGiftDetail(String token, int id, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestGiftDetail(token, id, callback);
        }
    }

    @Override
    public void requestAssociationSearch(String tag, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestAssociationSearch(tag, callback);
        }
    }

    /**
     * Same arguments as requestSoftByPackage, routed to the delegate's cached variant.
     */
    @Override
    public void requestSoftByPackageCached(String pkgName, ApiCallback callback, String tag) {
        if (delegate != null) {
            delegate.requestSoftByPackageCached(pkgName, callback, tag);
        }
    }

    @Override
    public void requestLuckyDraw(String requestId, String type, String name, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestLuckyDraw(requestId, type, name, callback);
        }
    }

    /**
     * packageNames is the same JSONArray reference the caller passed.
     */
    @Override
    public void requestSilentSoft(JSONArray packageNames, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestSilentSoft(packageNames, callback);
        }
    }

    /**
     * Like getRequestQueue, this returns null without a delegate; each getter asks the delegate
     * separately.
     */
    @Override
    public FileDownloader getSecondRequestQueue() {
        return delegate != null ? delegate.getSecondRequestQueue() : null;
    }

    @Override
    public void requestNormalComments(int softId, int pageNo, int pageSize, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestNormalComments(softId, pageNo, pageSize, callback);
        }
    }

    @Override
    public void requestRecommendGiftPage(int startNo, int count, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestRecommendGiftPage(startNo, count, callback);
        }
    }

    @Override
    public void requestUpgradeList(int versionCode, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestUpgradeList(versionCode, callback);
        }
    }

    /**
     * Same argument list as requestRelatedWords, but calls the delegate's requestSearchRecommend.
     */
    @Override
    public void requestSearchRecommend(int size, String keyword, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestSearchRecommend(size, keyword, callback);
        }
    }

    @Override
    public void requestSystemPreference(ApiCallback callback) {
        if (delegate != null) {
            delegate.requestSystemPreference(callback);
        }
    }

    /**
     * The fourth method in the group sharing the topic list arguments; isFilterInstalled is
     * forwarded as a plain int.
     */
    @Override
    public void requestTopicAppListCacheRefreshFilter(ApiCallback callback, int topicId, String sectionName, int pageNo, int pageSize, int isFilterInstalled, String tag) {
        if (delegate != null) {
            delegate.requestTopicAppListCacheRefreshFilter(callback, topicId, sectionName, pageNo, pageSize, isFilterInstalled, tag);
        }
    }

    @Override
    public void requestTopicContentList(ApiCallback callback, int topicId, int pageNo, int pageSize, String tag) {
        if (delegate != null) {
            delegate.requestTopicContentList(callback, topicId, pageNo, pageSize, tag);
        }
    }

    /**
     * packages is one String, passed on whole without being parsed.
     */
    @Override
    public void requestCategoryApps(String packages, ApiCallback callback, String tag) {
        if (delegate != null) {
            delegate.requestCategoryApps(packages, callback, tag);
        }
    }

    @Override
    public void requestSearchMoreApp(String app, int current, int pageCount, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestSearchMoreApp(app, current, pageCount, callback);
        }
    }

    @Override
    public void requestUsergiftDetail(String token, int id, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestUsergiftDetail(token, id, callback);
        }
    }

    /**
     * reportIssue, reportFeedback, reportSuggestion and reportComplaint each take one report
     * string and a callback and call the delegate method of the same name.
     */
    @Override
    public void reportIssue(String report, ApiCallback callback) {
        if (delegate != null) {
            delegate.reportIssue(report, callback);
        }
    }

    /**
     * Takes no arguments and no callback, so nothing comes back to the caller.
     */
    @Override
    public void requestRedDotList() {
        if (delegate != null) {
            delegate.requestRedDotList();
        }
    }

    @Override
    public void requestBeautyList(int page, int amount, int belongTo, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestBeautyList(page, amount, belongTo, callback);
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
    public void requestReportAppointment(int id, String token, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestReportAppointment(id, token, callback);
        }
    }

    @Override
    public void requestInstallDrainage(ApiCallback callback) {
        if (delegate != null) {
            delegate.requestInstallDrainage(callback);
        }
    }

    /**
     * Same arguments as requestGiftPickUp; the two differ only in the delegate method they reach.
     */
    @Override
    public void requestGiftExchange(String token, int id, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestGiftExchange(token, id, callback);
        }
    }

    @Override
    public void reportFeedback(String report, ApiCallback callback) {
        if (delegate != null) {
            delegate.reportFeedback(report, callback);
        }
    }

    @Override
    public void requestActivitySoftList(int id, int pageNo, int pageSize, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestActivitySoftList(id, pageNo, pageSize, callback);
        }
    }

    @Override
    public void requestCampaignDetail(int id, int mode, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestCampaignDetail(id, mode, callback);
        }
    }

    @Override
    public void requestCancelAppointment(int id, String token, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestCancelAppointment(id, token, callback);
        }
    }

    @Override
    public void requestCybercopStatus(ApiCallback callback) {
        if (delegate != null) {
            delegate.requestCybercopStatus(callback);
        }
    }

    @Override
    public void requestGiftPickUp(String token, int id, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestGiftPickUp(token, id, callback);
        }
    }

    @Override
    public void reportSuggestion(String report, ApiCallback callback) {
        if (delegate != null) {
            delegate.reportSuggestion(report, callback);
        }
    }

    @Override
    public void requestCampaignForApp(int id, int pageNo, int pageSize, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestCampaignForApp(id, pageNo, pageSize, callback);
        }
    }

    @Override
    public void reportDownloadSuccess(int id, String token, ApiCallback callback) {
        if (delegate != null) {
            delegate.reportDownloadSuccess(id, token, callback);
        }
    }

    @Override
    public void requestUserRecommendLabels(ApiCallback callback) {
        if (delegate != null) {
            delegate.requestUserRecommendLabels(callback);
        }
    }

    @Override
    public void requestFeedbackFile(String url, int feedbackId, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestFeedbackFile(url, feedbackId, callback);
        }
    }

    @Override
    public void reportComplaint(String report, ApiCallback callback) {
        if (delegate != null) {
            delegate.reportComplaint(report, callback);
        }
    }

    @Override
    public void requestIdentityInfo(String token, int identityType, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestIdentityInfo(token, identityType, callback);
        }
    }

    /**
     * Same arguments as requestSilentCloudList; each calls its own delegate method.
     */
    @Override
    public void requestCloudList(String softs, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestCloudList(softs, callback);
        }
    }

    @Override
    public void requestSilentCloudList(String softs, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestSilentCloudList(softs, callback);
        }
    }

    /**
     * Same token and callback shape as requestUserSign, but routed to the delegate's
     * requestSignTask.
     */
    @Override
    public void requestSignTask(String token, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestSignTask(token, callback);
        }
    }

    @Override
    public void requestUserInfo(String token, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestUserInfo(token, callback);
        }
    }

    @Override
    public void requestMallUrl(String token, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestMallUrl(token, callback);
        }
    }

    @Override
    public void requestSocrezoneAppList(String tokenId, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestSocrezoneAppList(tokenId, callback);
        }
    }

    @Override
    public void requestUserSign(String token, ApiCallback callback) {
        if (delegate != null) {
            delegate.requestUserSign(token, callback);
        }
    }

    /**
     * With no delegate the logout request is not sent, and the callback is never called.
     */
    @Override
    public void logout(String tokenId, ApiCallback callback) {
        if (delegate != null) {
            delegate.logout(tokenId, callback);
        }
    }

}
