package cn.dradaria.wear.api;

import cn.dradaria.wear.data.AppAdItem;
import cn.dradaria.wear.data.TopicBean;
import cn.dradaria.wear.model.ExhibitionHallType;
import cn.dradaria.wear.model.TopicType;
import cn.dradaria.wear.model.AppType;

import java.util.List;

import org.json.JSONArray;

/**
 * Every request here is asynchronous and returns void. Results reach the caller only through the
 * ApiCallback argument. Methods that take no callback (requestWithTokenDefault,
 * requestDeviceInfoSimple, reportHijack) give their caller no result through this interface.
 */
public interface WearApi {

    void requestDefaultWord(ApiCallback apiCallback);

    void requestHotWords(ApiCallback apiCallback);

    void requestSoftByPackageCached(String packageStr, ApiCallback callback, String action);

    void requestUpdateAppList(JSONArray obj, ApiCallback apiCallback, boolean requestImmediate);

    void requestAssociationSearch(String key, ApiCallback callback);

    void requestSilentSoft(JSONArray obj, ApiCallback apiCallback);

    void requestInstallPackageGift(JSONArray softs, ApiCallback callback);

    void requestHotSoftList(ApiCallback callback, boolean forceRefresh);

    void requestSoftByPackage(String cmd, ApiCallback callback, String prefix);

    void requestTagSearch(String keyword, int returnType, int needTotal, ApiCallback callback);

    void searchApps(String key, int page, int pagesize, ApiCallback callback);

    void requestWithTokenDefault(String method, String tag);

    void requestCategorySoftList(ApiCallback apiCallback, int themeID, int filterId, int page, int size, String resource);

    void requestCategoryApps(String category, ApiCallback callback, String prefix);

    void requestTagSoftList(ApiCallback callback, int page, int pageSize, int selector, String resource);

    void requestTopicSoftList(ApiCallback callback, int tagId, int pageNum, int pageLimit, String resource);

    void requestTopicContentList(ApiCallback callback, int topicId, int pageNo, int pageSize, String tag);

    void requestTopicAppList(ApiCallback apiCallback, int next, String nowNext, int selector, int limit, String filterName);

    void requestTopicAppListRefresh(ApiCallback callback, int curPageNum, String filterId, int direction, int pageSize, int selector, String nowNext);

    void requestTopicAppListCacheFilter(ApiCallback callback, int curPageNum, String filterId, int direction, int pageSize, int selector, String nowNext);

    void requestTopicAppListCacheRefreshFilter(ApiCallback callback, int curPageNum, String filterId, int direction, int pageSize, int selector, String nowNext);

    void requestTopicSectionList(ApiCallback callback, int tagId, String pageFlag, int direction, int pageSize, String nextTitle);

    void requestSystemPreference(ApiCallback callback);

    void requestBelongList(ApiCallback callback, AppType type, String resource);

    void requestRankList(ApiCallback callback, String productId, int order, int limit, int outPut, int size);

    void requestAdDefault(ApiCallback apiCallback, ExhibitionHallType type, String resource);

    void requestAdCached(ApiCallback callback, ExhibitionHallType hallType, String resource);

    void requestBanners(ApiCallback apiCallback, int type, int pageSize);

    void requestTopics(ApiCallback callback, TopicType type, String resource);

    void requestTopicsByDate(ApiCallback apiCallback, TopicType type, String year, int month);

    void requestUpgradeList(int type, ApiCallback callback);

    void requestSoftInfo(int softId, ApiCallback callback, String action);

    void requestRecommendGift(int size, int page, ApiCallback apiCallback);

    void requestRecommendGiftPage(int id, int page, ApiCallback apiCallback);

    void requestBeautyList(int width, int height, int cTag, ApiCallback apiCallback);

    void requestDeveloperSoftList(int pKID, int pageFlage, int direction, int size, ApiCallback callback);

    void requestRecommendList(ApiCallback apiCallback, ExhibitionHallType type, int pkId, int returnTag, String resource);

    void requestSearchRecommend(int size, String key, ApiCallback apiCallback);

    void requestSearchMoreApp(String key, int pageSize, int pageIndex, ApiCallback apiCallback);

    void requestCampaignList(int limit, int cPage, ApiCallback apiCallback);

    void requestCampaignForApp(int limit, int cPage, int pkId, ApiCallback apiCallback);

    void reportDownloadSuccess(int key, String resource, ApiCallback callback);

    void requestCampaignDetail(int key, int pkId, ApiCallback apiCallback);

    void requestCurrentComment(int size, ApiCallback apiCallback);

    void requestNormalComments(int key, int curPageNum, int direction, ApiCallback apiCallback);

    void requestHotComments(int key, ApiCallback apiCallback);

    void requestRecommendSoftList(int softId, int pageNo, int pageSize, ApiCallback callback);

    void requestSoftDetailInfo(int type, ApiCallback apiCallback, String packages);

    void requestReportAppointment(int size, String packages, ApiCallback apiCallback);

    void requestCancelAppointment(int size, String packages, ApiCallback apiCallback);

    void requestAppointmentList(int pageNo, int pageSize, String tokenId, ApiCallback callback);

    void requestMyAppointmentList(int fVCode, int fMsg, int fBytes, String packages, ApiCallback apiCallback);

    void requestGiftExchange(String packages, int giftID, ApiCallback apiCallback);

    void requestUserGiftList(String token, int state, int pageNo, int pageSize, ApiCallback callback);

    void requestGiftListForPackage(String packages, int type, int fVCode, int fMsg, int fBytes, ApiCallback apiCallback);

    void requestCouponList(int state, int pageNo, int pageSize, String tokenId, ApiCallback callback);

    void requestIdentityInfo(String token, int identityType, ApiCallback callback);

    void requestUsergiftDetail(String token, int id, ApiCallback callback);

    void requestGiftPickUp(String packages, int type, ApiCallback apiCallback);

    void requestCybercopStatus(ApiCallback apiCallback);

    void requestGiftDetail(String packages, int type, ApiCallback apiCallback);

    void requestSyncCloud(int needSoftsResult, String syncInfo, ApiCallback callback);

    void requestCloudList(String softs, ApiCallback callback);

    void reportComplaint(String report, ApiCallback callback);

    void requestFeedbackFile(String url, int feedbackId, ApiCallback callback);

    void reportFeedback(String key, ApiCallback callback);

    void requestDeviceInfoSimple(String imeiMd5);

    void commentSoft(int code, int size, String query, int page, String description, ApiCallback callback);

    void recordUserScore(String token, int action, String target, String tag, ApiCallback callback);

    void reportSuggestion(String report, ApiCallback callback);

    void requestBlackList(int pageNo, int pageSize, ApiCallback callback);

    void requestActivitySoftList(int id, int pageNo, int pageSize, ApiCallback callback);

    void requestSoftDownloadUrl(int productId, int vc, String owner, int vn, int isDiff, int src, ApiCallback callback, String srcChannel);

    void requestRecommendUserApps(JSONArray list, int module, int tag, String salt, ApiCallback apiCallback);

    void requestSilentCloudList(String terser, ApiCallback callback);

    void requestSearchAppoint(String keyword, String tokenId, ApiCallback callback);

    void requestSignTask(String packageId, ApiCallback callback);

    void requestUserSign(String categoryId, ApiCallback callback);

    void requestLuckyDraw(String categoryId, String name, String key, ApiCallback callback);

    void requestUserInfo(String categoryId, ApiCallback callback);

    void requestUserRecommendLabels(ApiCallback callback);

    void updateAccountInfo(String nickName, String avatarUrl, String token, ApiCallback callback);

    void requestMallUrl(String categoryId, ApiCallback callback);

    void logout(String categoryId, ApiCallback callback);

    void requestSocrezoneAppList(String pkid, ApiCallback callback);

    void requestFavorites(String packages, ApiCallback callback);

    void requestNoop(int backups, int pageFlag, int direction, ApiCallback callback);

    void requestInFavorite(String packages, List<Integer> shellIntIDList, ApiCallback callback);

    void removeFavorite(String packages, int shellID, ApiCallback callback);

    void requestInstallDrainage(ApiCallback callback);

    void reportIssue(String method, ApiCallback callback);

    void reportSoft(int type, List<Integer> backups, String packages, ApiCallback callback);

    void reportHijack(String cmd, String folder, String imageData, String description, String memo);

    void requestTopicDetail(ApiCallback callback, TopicBean topic, String tag);

    void requestParentCategory(ApiCallback callback, ExhibitionHallType type, int position, String tag);

    void requestTencentAppDetail(AppAdItem appItem, ApiCallback callback);

    FileDownloader getRequestQueue();

    FileDownloader getSecondRequestQueue();

    void requestRedDotList();

    void requestResource(int id, int type, String card, String lastCard, String expire, ApiCallback callback);

    void requestRelatedWords(int size, String keyword, ApiCallback callback);

    void sendFeedback(String content, String phone, int type, ApiCallback callback);

    void requestBeautyDetail(int softId, ApiCallback callback);
}
