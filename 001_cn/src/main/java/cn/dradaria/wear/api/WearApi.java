/*
 * Declares the app's server operations, from searches, rankings, topics and categories to
 * comments, gifts, appointments, favorites, account and feedback requests. Most take an
 * ApiCallback that receives the parsed result or an AppException; many also take a tag string, the
 * kind VolleyClient passes back with each callback or EventBus post. Argument order is not
 * uniform: the callback comes first in some methods, last in others, and the tag moves about as
 * well, so each signature must be checked before calling.
 */
package cn.dradaria.wear.api;

import cn.dradaria.wear.data.AppAdItem;
import cn.dradaria.wear.data.TopicBean;
import cn.dradaria.wear.model.ExhibitionHallType;
import cn.dradaria.wear.model.TopicType;
import cn.dradaria.wear.model.AppType;

import java.util.List;

import org.json.JSONArray;

public interface WearApi {

    void requestDefaultWord(ApiCallback callback);

    void requestHotWords(ApiCallback callback);

    /**
     * Same parameters as requestSoftByPackage; the two differ only in name.
     */
    void requestSoftByPackageCached(String pkgName, ApiCallback callback, String tag);

    /**
     * The caller decides through useCache whether a cached answer may be used.
     */
    void requestUpdateAppList(JSONArray jsonArray, ApiCallback callback, boolean useCache);

    void requestAssociationSearch(String tag, ApiCallback callback);

    void requestSilentSoft(JSONArray packageNames, ApiCallback callback);

    void requestInstallPackageGift(JSONArray softs, ApiCallback callback);

    /**
     * needCache plays the same role as useCache in requestUpdateAppList.
     */
    void requestHotSoftList(ApiCallback callback, boolean needCache);

    void requestSoftByPackage(String pkgName, ApiCallback callback, String tag);

    /**
     * Pages by startNo and count, while most list requests here use pageNo and pageSize.
     */
    void requestTagSearch(String tag, int startNo, int count, ApiCallback callback);

    /**
     * Pages by page and start, yet another paging scheme from the startNo and count pairs.
     */
    void searchApps(String query, int page, int start, ApiCallback callback);

    /**
     * Takes a tag but no ApiCallback; in VolleyClient a request built without a callback posts its
     * result to the EventBus under its tag.
     */
    void requestWithTokenDefault(String token, String tag);

    /**
     * Both a parent id and a category id select the list; callback first, tag last.
     */
    void requestCategorySoftList(ApiCallback callback, int parentId, int categoryId, int pageNo, int pageSize, String tag);

    void requestCategoryApps(String packages, ApiCallback callback, String tag);

    void requestTagSoftList(ApiCallback callback, int tagId, int pageNo, int pageSize, String tag);

    void requestTopicSoftList(ApiCallback callback, int topicId, int pageNo, int pageSize, String tag);

    void requestTopicContentList(ApiCallback callback, int topicId, int pageNo, int pageSize, String tag);

    void requestTopicAppList(ApiCallback callback, int topicId, String sectionName, int pageNo, int pageSize, String tag);

    /**
     * isFilterInstalled is an int flag, not a boolean, here and in the two variants that follow.
     */
    void requestTopicAppListRefresh(ApiCallback callback, int topicId, String sectionName, int pageNo, int pageSize, int isFilterInstalled, String tag);

    void requestTopicAppListCacheFilter(ApiCallback callback, int topicId, String sectionName, int pageNo, int pageSize, int isFilterInstalled, String tag);

    void requestTopicAppListCacheRefreshFilter(ApiCallback callback, int topicId, String sectionName, int pageNo, int pageSize, int isFilterInstalled, String tag);

    /**
     * sectionNames is a single String, unlike the single sectionName of the app-list requests.
     */
    void requestTopicSectionList(ApiCallback callback, int topicId, String sectionNames, int pageNo, int pageSize, String tag);

    void requestSystemPreference(ApiCallback callback);

    void requestBelongList(ApiCallback callback, AppType type, String tag);

    /**
     * Here the tag precedes the paging numbers instead of ending the list.
     */
    void requestRankList(ApiCallback callback, String tag, int appType, int rankType, int startNo, int count);

    void requestAdDefault(ApiCallback callback, ExhibitionHallType type, String tag);

    void requestAdCached(ApiCallback callback, ExhibitionHallType type, String tag);

    void requestBanners(ApiCallback callback, int pageNo, int pageSize);

    void requestTopics(ApiCallback callback, TopicType type, String tag);

    /**
     * The date is passed as an int.
     */
    void requestTopicsByDate(ApiCallback callback, TopicType type, String tag, int date);

    /**
     * Takes only a versionCode besides the callback.
     */
    void requestUpgradeList(int versionCode, ApiCallback callback);

    void requestSoftInfo(int softId, ApiCallback callback, String tag);

    void requestRecommendGift(int startNo, int count, ApiCallback callback);

    void requestRecommendGiftPage(int startNo, int count, ApiCallback callback);

    void requestBeautyList(int page, int amount, int belongTo, ApiCallback callback);

    void requestDeveloperSoftList(int softId, int developerId, int pageNo, int pageSize, ApiCallback callback);

    void requestRecommendList(ApiCallback callback, ExhibitionHallType type, int startNo, int count, String tag);

    void requestSearchRecommend(int size, String keyword, ApiCallback callback);

    void requestSearchMoreApp(String app, int current, int pageCount, ApiCallback callback);

    void requestCampaignList(int pageNo, int pageSize, ApiCallback callback);

    void requestCampaignForApp(int id, int pageNo, int pageSize, ApiCallback callback);

    /**
     * Needs the caller's token in addition to the item id.
     */
    void reportDownloadSuccess(int id, String token, ApiCallback callback);

    void requestCampaignDetail(int id, int mode, ApiCallback callback);

    void requestCurrentComment(int softId, ApiCallback callback);

    void requestNormalComments(int softId, int pageNo, int pageSize, ApiCallback callback);

    void requestHotComments(int softId, ApiCallback callback);

    void requestRecommendSoftList(int softId, int pageNo, int pageSize, ApiCallback callback);

    void requestSoftDetailInfo(int softId, ApiCallback callback, String tag);

    void requestReportAppointment(int id, String token, ApiCallback callback);

    void requestCancelAppointment(int id, String token, ApiCallback callback);

    void requestAppointmentList(int pageNo, int pageSize, String tokenId, ApiCallback callback);

    void requestMyAppointmentList(int state, int pageNo, int pageSize, String tokenId, ApiCallback callback);

    void requestGiftExchange(String token, int id, ApiCallback callback);

    void requestUserGiftList(String token, int state, int pageNo, int pageSize, ApiCallback callback);

    /**
     * Mixes page, start and count, plus an int flag, in one call.
     */
    void requestGiftListForPackage(String token, int page, int start, int count, int flag, ApiCallback callback);

    void requestCouponList(int state, int pageNo, int pageSize, String tokenId, ApiCallback callback);

    void requestIdentityInfo(String token, int identityType, ApiCallback callback);

    void requestUsergiftDetail(String token, int id, ApiCallback callback);

    void requestGiftPickUp(String token, int id, ApiCallback callback);

    void requestCybercopStatus(ApiCallback callback);

    void requestGiftDetail(String token, int id, ApiCallback callback);

    void requestSyncCloud(int needSoftsResult, String syncInfo, ApiCallback callback);

    void requestCloudList(String softs, ApiCallback callback);

    void reportComplaint(String report, ApiCallback callback);

    void requestFeedbackFile(String url, int feedbackId, ApiCallback callback);

    void reportFeedback(String report, ApiCallback callback);

    /**
     * Takes a tag but no callback, like requestWithTokenDefault.
     */
    void requestDeviceInfoSimple(String tag);

    void commentSoft(int softId, int versionCode, String versionName, int score, String content, ApiCallback callback);

    /**
     * Takes both a tag and a callback, with the tag before the callback.
     */
    void recordUserScore(String token, int action, String target, String tag, ApiCallback callback);

    void reportSuggestion(String report, ApiCallback callback);

    void requestBlackList(int pageNo, int pageSize, ApiCallback callback);

    void requestActivitySoftList(int id, int pageNo, int pageSize, ApiCallback callback);

    /**
     * Carries the version, checksum, download type, position and an int short-URL flag along with
     * the soft id.
     */
    void requestSoftDownloadUrl(int softId, int versionCode, String checksum, int downloadType, int pos, int enableShortUrl, ApiCallback callback, String tag);

    /**
     * The tag comes before the callback here.
     */
    void requestRecommendUserApps(JSONArray packageNames, int pageNo, int pageSize, String tag, ApiCallback callback);

    void requestSilentCloudList(String softs, ApiCallback callback);

    void requestSearchAppoint(String keyword, String tokenId, ApiCallback callback);

    void requestSignTask(String token, ApiCallback callback);

    void requestUserSign(String token, ApiCallback callback);

    void requestLuckyDraw(String requestId, String type, String name, ApiCallback callback);

    void requestUserInfo(String token, ApiCallback callback);

    void requestUserRecommendLabels(ApiCallback callback);

    void updateAccountInfo(String nickName, String avatarUrl, String token, ApiCallback callback);

    void requestMallUrl(String token, ApiCallback callback);

    void logout(String tokenId, ApiCallback callback);

    void requestSocrezoneAppList(String tokenId, ApiCallback callback);

    void requestFavorites(String token, ApiCallback callback);

    /**
     * Takes a begin year and month but only an end year.
     */
    void requestNoop(int beginYear, int beginMonth, int endYear, ApiCallback callback);

    /**
     * ids is a List of Integer, so the server-side lookup may cover several items in one call.
     */
    void requestInFavorite(String tokenId, List<Integer> ids, ApiCallback callback);

    void removeFavorite(String token, int pid, ApiCallback callback);

    void requestInstallDrainage(ApiCallback callback);

    void reportIssue(String report, ApiCallback callback);

    /**
     * reportType is a List of Integer, letting one report carry several types.
     */
    void reportSoft(int softId, List<Integer> reportType, String reportReason, ApiCallback callback);

    /**
     * Has neither a callback nor a tag, so nothing in this signature returns the outcome to the
     * caller.
     */
    void reportHijack(String domain, String pkg, String name, String hijackPkg, String hijackName);

    void requestTopicDetail(ApiCallback callback, TopicBean topic, String tag);

    void requestParentCategory(ApiCallback callback, ExhibitionHallType type, int position, String tag);

    void requestTencentAppDetail(AppAdItem appItem, ApiCallback callback);

    /**
     * Despite its name it returns a FileDownloader, not a Volley RequestQueue.
     */
    FileDownloader getRequestQueue();

    /**
     * Also returns a FileDownloader, the second of the pair.
     */
    FileDownloader getSecondRequestQueue();

    /**
     * Takes no parameters at all, so the result cannot reach a callback through this call.
     */
    void requestRedDotList();

    /**
     * card, lastCard and expire are all passed as strings.
     */
    void requestResource(int id, int type, String card, String lastCard, String expire, ApiCallback callback);

    void requestRelatedWords(int size, String keyword, ApiCallback callback);

    /**
     * type is an int code given alongside the feedback content and phone.
     */
    void sendFeedback(String content, String phone, int type, ApiCallback callback);

    void requestBeautyDetail(int softId, ApiCallback callback);
}
