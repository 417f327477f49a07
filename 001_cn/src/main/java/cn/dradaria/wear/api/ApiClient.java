/*
 * Builds and sends the signed HTTP calls behind the WearApi interface, with one method per server
 * call, and all of them go through a single shared VolleyClient. Each method fills a new ParamMap
 * with the keys for its call, then adds a Time value. Last comes a Sign value, made by
 * CommonUtils.md5WithDefaultSalt from CommonUtils.joinSortedParams over the map as it stands at
 * that moment, so any key put in after Sign is not covered by it. The map, a request tag, the
 * caller's callback and a response parser chosen for that endpoint then go to one of the
 * VolleyClient entry points. Some of those calls also set a cache mode, a timeout or a priority.
 * Several methods read account state from AccountManager and the ad switch from ModelDelegate
 * while they build their params, and instances come only from getInstance.
 */
package cn.dradaria.wear.api;

import android.os.Build;
import android.text.TextUtils;

import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.api2.ApiEndpoints;
import cn.dradaria.wear.data.AppAdItem;
import cn.dradaria.wear.data.TopicBean;
import cn.dradaria.wear.model.AccountManager;
import cn.dradaria.wear.model.AppType;
import cn.dradaria.wear.model.ExhibitionHallType;
import cn.dradaria.wear.model.ModelDelegate;
import cn.dradaria.wear.model.TopicType;
import cn.dradaria.wear.parser.AbilityListParser;
import cn.dradaria.wear.parser.AdListParser;
import cn.dradaria.wear.parser.AdParser;
import cn.dradaria.wear.parser.AddressParser;
import cn.dradaria.wear.parser.AppAdParser;
import cn.dradaria.wear.parser.AppListParser;
import cn.dradaria.wear.parser.PagedAppListParser;
import cn.dradaria.wear.parser.AppMapParser;
import cn.dradaria.wear.parser.BannerListParser;
import cn.dradaria.wear.parser.CampaignParser;
import cn.dradaria.wear.parser.BundleParser;
import cn.dradaria.wear.parser.CategoryListParser;
import cn.dradaria.wear.parser.CheckUpdateParser;
import cn.dradaria.wear.parser.CommentListParser;
import cn.dradaria.wear.parser.ConfigParser;
import cn.dradaria.wear.parser.ConfigTypeParser;
import cn.dradaria.wear.parser.DetailParser;
import cn.dradaria.wear.parser.ResultMessageParser;
import cn.dradaria.wear.parser.DistributeListParser;
import cn.dradaria.wear.parser.DownloadUrlParser;
import cn.dradaria.wear.parser.EmptyParser;
import cn.dradaria.wear.parser.ExhibitionListParser;
import cn.dradaria.wear.parser.GiftCouponParser;
import cn.dradaria.wear.parser.InstallDrainageParser;
import cn.dradaria.wear.parser.ItemListParser;
import cn.dradaria.wear.parser.ItemParser;
import cn.dradaria.wear.parser.KeywordListParser;
import cn.dradaria.wear.parser.MallUrlParser;
import cn.dradaria.wear.parser.ModelListParser;
import cn.dradaria.wear.parser.ModelPageParser;
import cn.dradaria.wear.parser.ProfileParser;
import cn.dradaria.wear.parser.RecommendAppsParser;
import cn.dradaria.wear.parser.RecommendLabelsParser;
import cn.dradaria.wear.parser.ResourceParser;
import cn.dradaria.wear.parser.SearchParser;
import cn.dradaria.wear.parser.AssociationSearchParser;
import cn.dradaria.wear.parser.SectionListParser;
import cn.dradaria.wear.parser.SectionParser;
import cn.dradaria.wear.parser.SettingsParser;
import cn.dradaria.wear.parser.SignRecordParser;
import cn.dradaria.wear.parser.SoftInfoParser;
import cn.dradaria.wear.parser.SoftListParser;
import cn.dradaria.wear.parser.SoftTagParser;
import cn.dradaria.wear.parser.StatusUrlParser;
import cn.dradaria.wear.parser.StringListParser;
import cn.dradaria.wear.parser.TopicItemParser;
import cn.dradaria.wear.parser.TopicListParser;
import cn.dradaria.wear.parser.AppointmentListParser;
import cn.dradaria.wear.parser.TopicMapParser;
import cn.dradaria.wear.parser.TopicParser;
import cn.dradaria.wear.parser.TrueParser;
import cn.dradaria.wear.parser.UserInfoParser;
import cn.dradaria.wear.parser.WrappedListParser;
import cn.dradaria.wear.utils.ABTestUtil;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.EmojiCodec;
import cn.dradaria.wear.utils.LzwBase64Encoder;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.RankSession;
import cn.dradaria.wear.utils.ad.AdDevicesUtils;
import cn.dradaria.wear.utils.tencent.TencentUrls;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no state for any one request: every method builds a fresh ParamMap. Concurrent calls
 * therefore share only the VolleyClient and the singletons they read while building params.
 */
public class ApiClient implements WearApi {

    /**
     * Created lazily, and written only inside the class lock in getInstance.
     */
    private static ApiClient instance;
    /**
     * Taken once in the constructor. Every request, cache setting and image loader in this class
     * goes through this one client.
     */
    private VolleyClient volley;

    private ApiClient() {
        volley = VolleyClient.getInstance();
    }

    /**
     * Package-private accessor. The first caller creates the client under the ApiClient class lock
     * and later callers get that same object, so two threads racing on the first call cannot build
     * two clients.
     */
    static ApiClient getInstance() {
        synchronized (ApiClient.class) {
            if (instance == null) {
                instance = new ApiClient();
            }
        }
        return instance;
    }

    @Override
    public void requestMyAppointmentList(int state, int pageNo, int pageSize,
            String tokenId, ApiCallback callback) {
        // The state argument is sent under the key Type, not State. It goes next to TokenId and
        // the paging keys, and all of them are signed.
        String url = ApiEndpoints.getMyAppointmentListUrl();
        ParamMap params = new ParamMap();
        long time = System.currentTimeMillis() / 1000;
        // Sign is the last link in the chain. Java evaluates the receiver chain to its left before
        // the Sign argument, so the joined text already holds Time, TokenId, Type, PageNo and
        // PageSize when it is hashed.
        params.with("Time", String.valueOf(time)).with("TokenId", tokenId).with("Type", state)
                .with("PageNo", pageNo).with("PageSize", pageSize)
                .with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(params)));
        volley.requestHttp(url, params, "request_get_my_appointment_list", callback, new AppointmentListParser());

    }

    @Override
    public void requestBlackList(int pageNo, int pageSize, ApiCallback callback) {
        String url = ApiEndpoints.getHijackBlackListUrl();
        ParamMap params = new ParamMap();
        params.with("Time", CommonUtils.getCurrentTimeSeconds())
                .with("PageNo", pageNo).with("PageSize", pageSize);

        // Sign is added in its own statement after the paging keys, so the hash covers Time,
        // PageNo and PageSize.
        params.with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(params)));
        // Sent in CACHE mode with a timeout of 1000*60*60*24, which is 86,400,000, the number of
        // milliseconds in one day. StringListParser reads the reply.
        volley.execute(volley.buildRequest(url, params,
                "request_get_black_list", callback,
                new StringListParser()).setCacheMode(ParserRequest.CacheMode.CACHE).setTimeout(1000 * 60 * 60 * 24));
    }

    @Override
    public void requestSoftDownloadUrl(int softId, int versionCode, String checksum,
            int downloadType, int pos, int enableShortUrl, ApiCallback callback, String tag) {
        String url = ApiEndpoints.getDownloadUrl();
        ParamMap params = new ParamMap();
        long time = System.currentTimeMillis() / 1000;

        // softId travels as SoftItemId. Every numeric value in this method is turned into a string
        // before it is added.
        params.with("SoftItemId", String.valueOf(softId));
        // CurrentVersion and CheckSum are sent only as a pair, and only when the checksum is
        // non-empty. A null or empty checksum drops versionCode too, so the request then carries
        // no installed-version details.
        if (!TextUtils.isEmpty(checksum)) {
            params.with("CurrentVersion", String.valueOf(versionCode));
            params.with("CheckSum", String.valueOf(checksum));
        }
        params.with("ShortUrlEnable", String.valueOf(enableShortUrl));
        // Any value other than 1, such as 0 or 2, also adds NeedBuildRedirectUrl and
        // NeedCheckSoftDiff set to "0". With 1 these two keys are left out. ShortUrlEnable itself
        // is always sent with the raw value.
        if (enableShortUrl != 1) {
            params.with("NeedBuildRedirectUrl", String.valueOf(0));
            params.with("NeedCheckSoftDiff", String.valueOf(0));
        }
        // Device info from CommonUtils, downloadType and pos are put in before Time and Sign, so
        // the signature covers them.
        params.with("Imei", CommonUtils.getDeviceInfo()).with("DownloadType", String.valueOf(downloadType)).with("Pos", String.valueOf(pos));
        params.with("Time", String.valueOf(time)).with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(params)));
        // Raised to Volley's IMMEDIATE priority, which no other call in this class does. The
        // caller's tag goes both to buildRequest and to setTag.
        volley.execute(volley.buildRequest(url, params, tag, callback,
                new DownloadUrlParser()).setPriority(com.android.volley.Request.Priority.IMMEDIATE).setTag(tag));
    }

    @Override
    public void commentSoft(int softId, int versionCode, String versionName, int score,
            String content, ApiCallback callback) {
        String url = ApiEndpoints.getCommentSoftUrl();
        ParamMap params = new ParamMap();
        long time = System.currentTimeMillis() / 1000;

        params.with("SoftItemId", String.valueOf(softId));
        params.with("Stars", String.valueOf(score));
        params.with("VersionCode", String.valueOf(versionCode));
        params.with("VersionName", versionName);
        // Content goes through EmojiCodec.encodeEmoji before signing, so the signature is over the
        // encoded text, not the raw input.
        params.with("Content", EmojiCodec.encodeEmoji(content));

        // The token is read from the AccountManager singleton, not passed in. A null or empty
        // token just leaves TokenId out, and the comment is still sent.
        String mToken = AccountManager.getInstance().getToken();
        if (!TextUtils.isEmpty(mToken)) {
            params.with("TokenId", String.valueOf(mToken));
        }

        params.with("Time", String.valueOf(time)).with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(params)));
        // Signed over SoftItemId, Stars, VersionCode, VersionName, Content, the optional TokenId
        // and Time. AddressParser reads the reply.
        volley.requestHttp(url, params, "request_comment_soft", callback, new AddressParser());
    }

    /**
     * Has the same keys as requestMyAppointmentList except Type. It is signed over Time, TokenId,
     * PageNo and PageSize, and read with the same AppointmentListParser through requestHttp.
     */
    @Override
    public void requestAppointmentList(int pageNo, int pageSize, String tokenId,
            ApiCallback callback) {
        String url = ApiEndpoints.getAppointmentListUrl();
        ParamMap params = new ParamMap();
        long time = System.currentTimeMillis() / 1000;

        params.with("Time", String.valueOf(time)).with("TokenId", tokenId).with("PageNo", pageNo).with("PageSize", pageSize)
                .with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(params)));
        volley.requestHttp(url, params, "request_get_appointment_list", callback, new AppointmentListParser());

    }

    @Override
    public void requestResource(int id, int type, String card, String lastCard, String expire,
            ApiCallback callback) {
        ParamMap param = new ParamMap();
        // ActivityEnable and AppointmentEnable are fixed at "1" and signed together with the
        // resource id and type, both sent as strings.
        param.with("ResourceId", String.valueOf(id)).with("ResourceType", String.valueOf(type))
                .with("Time", CommonUtils.getCurrentTimeSeconds())
                .with("ActivityEnable", "1").with("AppointmentEnable", "1")
                .with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(param)));
        // card and lastCard are not sent to the server. They go only to ResourceParser, which is
        // built with them. The call goes through requestTagged with the fixed tag get_resource.
        volley.requestTagged(ApiEndpoints.getMessageResourceUrl(), param, "get_resource", callback, new ResourceParser(card, lastCard));
    }

    @Override
    public void requestRelatedWords(int size, String keyword, ApiCallback callback) {
        String url = ApiEndpoints.getRelatedWordListUrl();
        ParamMap params = new ParamMap();
        long time = System.currentTimeMillis() / 1000;

        // size and keyword are signed with Time. ItemListParser reads the reply through plain
        // request.
        params.with("Size", String.valueOf(size));
        params.with("Keyword", keyword);
        params.with("Time", String.valueOf(time)).with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(params)));
        volley.request(url, params, "request_get_related_word_url", callback, new ItemListParser());
    }

    @Override
    public void requestHotComments(int softId, ApiCallback callback) {
        String url = ApiEndpoints.getSoftHotCommentListUrl();
        ParamMap params = new ParamMap();
        long time = System.currentTimeMillis() / 1000;

        // The hot comment list is keyed by SoftItemId.
        params.with("SoftItemId", String.valueOf(softId));
        // TokenId is added only when the token in AccountManager is non-empty. The normal and
        // latest comment calls use the same rule.
        String mToken = AccountManager.getInstance().getToken();
        if (!TextUtils.isEmpty(mToken)) {
            params.with("TokenId", String.valueOf(mToken));
        }
        params.with("Time", String.valueOf(time)).with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(params)));
        volley.requestHttp(url, params, "request_hot_comment", callback, new ModelListParser());
    }

    @Override
    public void requestSoftInfo(int softId, ApiCallback callback, String tag) {
        String url = ApiEndpoints.getSoftItemFullDetailsUrl();
        ParamMap params = new ParamMap();
        long time = System.currentTimeMillis() / 1000;

        // Sends SoftItemId, while requestSoftDetailInfo sends SoftId to a different endpoint. Both
        // read the reply with ConfigParser under the caller's tag.
        params.with("SoftItemId", String.valueOf(softId));
        params.with("Time", String.valueOf(time)).with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(params)));
        volley.request(url, params, tag, callback, new ConfigParser());
    }

    @Override
    public void reportSoft(int softId, List<Integer> reportType,
            String reportReason, ApiCallback callback) {
        String url = ApiEndpoints.getReportSoftUrl();
        ParamMap params = new ParamMap();
        long time = System.currentTimeMillis() / 1000;

        params.with("SoftItemId", String.valueOf(softId));
        List<String> result = new ArrayList<String>();
        // Each reason code becomes its decimal string, so [1, 3] becomes ["1", "3"]. A null
        // reportType list makes this loop throw NullPointerException before anything is sent.
        for (Integer type : reportType) {
            result.add(String.valueOf(type));
        }
        // TokenId is taken from AccountManager and sent only when non-empty, so an anonymous
        // report still goes out.
        String mToken = AccountManager.getInstance().getToken();
        if (!TextUtils.isEmpty(mToken)) {
            params.with("TokenId", mToken);
        }
        // The converted list is put in as a list of strings, not joined into one value.
        params.with("ReasonType", result);
        // String.valueOf on a null reason gives the text "null". That text is then emoji-encoded
        // and signed like any other reason.
        params.with("Reason", EmojiCodec.encodeEmoji(String.valueOf(reportReason)));
        params.with("Time", String.valueOf(time));
        // Signing waits until TokenId, ReasonType, Reason and Time are all in place.
        params.with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(params)));
        volley.requestHttp(url, params, "request_report_soft", callback, new TrueParser());

    }

    @Override
    public void requestHotWords(ApiCallback callback) {
        String url = ApiEndpoints.getTopKeywordListUrl();
        ParamMap params = new ParamMap();
        long time = System.currentTimeMillis() / 1000;

        // Only Time and Sign are sent. SoftTagParser reads the hot word list.
        params.with("Time", String.valueOf(time)).with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(params)));
        volley.request(url, params, "request_hot_word_v4", callback, new SoftTagParser());
    }

    @Override
    public void requestBanners(ApiCallback callback, int pageNo, int pageSize) {
        ParamMap params = new ParamMap();
        // pageNo and pageSize go first, then Time, then Sign, all in one chain. The reply is read
        // with TopicListParser from the V2 topic list endpoint.
        params.with("PageNo", String.valueOf(pageNo))
                .with("PageSize", String.valueOf(pageSize)).with("Time", CommonUtils.getCurrentTimeSeconds())
                .with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(params)));
        volley.request(ApiEndpoints.getTopicListV2Url(), params, "", callback, new TopicListParser());
    }

    @Override
    public void requestCategorySoftList(ApiCallback callback, int parentId, int categoryId,
            int pageNo, int pageSize, String tag) {
        ParamMap params = new ParamMap();

        // With parentId -1, categoryId is sent as ParentCategoryId and no CategoryId key exists.
        // So (-1, 12) sends ParentCategoryId=12, while (5, 12) sends ParentCategoryId=5 and
        // CategoryId=12.
        if (parentId == -1) {
            params.with("ParentCategoryId", String.valueOf(categoryId));
        } else {
            params.with("ParentCategoryId", String.valueOf(parentId)).with("CategoryId", String.valueOf(categoryId));
        }

        // Paging, Time and Sign come after the branch, so whichever category keys were chosen are
        // covered by the signature.
        params.with("PageNo", String.valueOf(pageNo)).with("PageSize", String.valueOf(pageSize)).with("Time", CommonUtils.getCurrentTimeSeconds())
                .with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(params)));
        volley.request(ApiEndpoints.getCategorySoftListUrl(), params, tag, callback, new PagedAppListParser());
    }

    @Override
    public void requestTagSoftList(ApiCallback callback, int tagId, int pageNo, int pageSize,
            String tag) {
        ParamMap params = new ParamMap();

        // tagId goes under TagId and is read with ModelPageParser, the same parser as the topic
        // list calls, through requestHttp.
        params.with("TagId", String.valueOf(tagId));

        params.with("PageNo", String.valueOf(pageNo)).with("PageSize", String.valueOf(pageSize)).with("Time", CommonUtils.getCurrentTimeSeconds())
                .with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(params)));
        volley.requestHttp(ApiEndpoints.getWjTagSoftListUrl(), params, tag, callback, new ModelPageParser());
    }

    @Override
    public void requestTopicAppListRefresh(ApiCallback callback,
            int topicId, String sectionName, int pageNo, int pageSize,
            int isFilterInstalled, String tag) {
        ThemeLog.infoAlways("陈浩", "getTopicAppListRefresh");

        ParamMap params = new ParamMap();

        // TopicSectionName is optional. A null or empty sectionName leaves it out, and the whole
        // topic is queried.
        params.with("TopicId", String.valueOf(topicId));
        if (!TextUtils.isEmpty(sectionName)) {
            params.with("TopicSectionName", sectionName);
        }
        // Ad request and ad extend info are sent only when the server's ad switch is on.
        // Otherwise the request carries no ad keys. The same switch appears in the other topic
        // list, hot list, search and token list methods.
        boolean adPositionSdkAccess = ModelDelegate.getInstance().isAdPositionSdkAccess();

        if (adPositionSdkAccess) {
            params.with("AdRequestInfo", AdDevicesUtils.buildRequestJson())
                    .with("AdExtendInfo", AdDevicesUtils.buildAdExtendJson());
        }
        // Unlike requestTopicAppList, this also sends InstalledFilterEnable with the given flag,
        // and it goes through requestHttp instead of request. NeoType is fixed at 3 in all the
        // topic list variants.
        params.with("PageNo", String.valueOf(pageNo)).with("PageSize", String.valueOf(pageSize)).with("Time", CommonUtils.getCurrentTimeSeconds())
                .with("NeoType", 3)
                .with("InstalledFilterEnable", isFilterInstalled)
                .with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(params)));
        volley.requestHttp(ApiEndpoints.getTopicSoftListUrl(), params, tag, callback, new ModelPageParser());

    }

    @Override
    public void requestTopicAppList(ApiCallback callback,
            int topicId, String sectionName, int pageNo, int pageSize,
        String tag) {
        ThemeLog.infoAlways("陈浩", "getTopicAppList");

        ParamMap params = new ParamMap();

        // Builds the same TopicId and optional section keys as the refresh variant.
        params.with("TopicId", String.valueOf(topicId));
        if (!TextUtils.isEmpty(sectionName)) {
            params.with("TopicSectionName", sectionName);
        }
        boolean adPositionSdkAccess = ModelDelegate.getInstance().isAdPositionSdkAccess();

        if (adPositionSdkAccess) {
            params.with("AdRequestInfo", AdDevicesUtils.buildRequestJson())
                    .with("AdExtendInfo", AdDevicesUtils.buildAdExtendJson());
        }
        // Has no InstalledFilterEnable key, so the server gets no installed-filter flag from this
        // variant.
        params.with("PageNo", String.valueOf(pageNo)).with("PageSize", String.valueOf(pageSize)).with("Time", CommonUtils.getCurrentTimeSeconds())
                .with("NeoType", 3)
                .with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(params)));
        // Sent through plain request, not requestHttp, to the same topic soft list endpoint.
        volley.request(ApiEndpoints.getTopicSoftListUrl(), params, tag, callback, new ModelPageParser());

    }

    @Override
    public void requestTopicDetail(ApiCallback callback, TopicBean topic, String tag) {
        ParamMap params = new ParamMap();

        // topic must be non-null. Its id is read here, and its section names are read later for
        // the parser.
        params.with("TopicId", String.valueOf(topic.getTopicId()));

        boolean adPositionSdkAccess = ModelDelegate.getInstance().isAdPositionSdkAccess();

        if (adPositionSdkAccess) {
            params.with("AdRequestInfo", AdDevicesUtils.buildRequestJson())
                    .with("AdExtendInfo", AdDevicesUtils.buildAdExtendJson());
        }

        // PageNo 1 with PageSize Integer.MAX_VALUE, sent as "2147483647", asks for the whole list
        // in one page.
        params.with("PageNo", "1").with("PageSize", String.valueOf(Integer.MAX_VALUE))
                .with("Time", CommonUtils.getCurrentTimeSeconds())
                .with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(params)));
        // The TopicBean's section names are handed to TopicMapParser along with the reply. This
        // call uses the category topic list endpoint, not the topic soft list one.
        volley.request(ApiEndpoints.getCategoryTopicSoftListUrl(), params, tag, callback, new TopicMapParser(topic.getSectionNames()));
    }

    @Override
    public void requestParentCategory(ApiCallback callback, ExhibitionHallType type, int position,
            String tag) {

        ParamMap params = new ParamMap();

        // Only APP_PARENT_CATEGORY and GAME_PARENT_CATEGORY send a request. Any other type only
        // logs a warning, and the callback is not called here.
        switch (type) {
            case APP_PARENT_CATEGORY:
            case GAME_PARENT_CATEGORY:
                // The four enable flags are all fixed at "1" and are signed with the keys below.
                params.with("SoftEvaluateEnable", "1");
                params.with("ActivityEnable", "1");
                params.with("AppointmentEnable", "1");
                params.with("FastAppEnable", "1");

                // The enum's numeric type becomes AdSpaceId and the position argument is sent as
                // CategoryId. So a parent category type at position 2 sends CategoryId=2 with that
                // type's number as AdSpaceId.
                int pid = type.getType();

                params.with("AdSpaceId", String.valueOf(pid))
                        .with("CategoryId", String.valueOf(position))
                        .with("NeoType", 3)
                        .with("Time", CommonUtils.getCurrentTimeSeconds())
                        .with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(params)));
                // ExhibitionListParser is built with the same type that chose the AdSpaceId.
                volley.request(ApiEndpoints.getAdItemListUrl(), params, tag, callback, new ExhibitionListParser(type));
                break;
            default:
                NeoStoreLog.warn("only parent category ");
                break;
        }

    }

    @Override
    public void requestRecommendList(ApiCallback callback,
            ExhibitionHallType type, int startNo, int count, String tag) {
        // The three recommend list types share one request. Any other type logs a warning and
        // returns without a request or a callback.
        switch (type) {
            case FIND_RECOMMEND_LIST:
            case APP_RECOMMEND_LIST:
            case GAME_RECOMMEND_LIST:
                ParamMap param = new ParamMap();
                param.with("SoftEvaluateEnable", "1");
                param.with("ActivityEnable", "1");
                param.with("AppointmentEnable", "1");
                param.with("ResourceAttachEnable", "1");
                param.with("AdPositionEnable", "1");
                param.with("FastAppEnable", "1");
                // Unlike the topic list calls, the ad request and ad extend info are added here
                // whatever the ModelDelegate ad switch says.
                param.with("AdRequestInfo", AdDevicesUtils.buildRequestJson());
                param.with("AdExtendInfo", AdDevicesUtils.buildAdExtendJson());
                // TokenId is taken from AccountManager only for a verified account, so a
                // signed-out user sends the same request without it.
                if (AccountManager.getInstance().isVerified()) {
                    param.with("TokenId", AccountManager.getInstance().getToken());
                }

                // AdType is the fixed text "0,2" from getAdTypeParam.
                param.with("AdType", getAdTypeParam());
                int position = type.getType();

                // startNo is sent as PageNo and count as PageSize. NeoType is fixed at 3, and Sign
                // comes last so it covers every key above.
                param.with("AdSpaceId", String.valueOf(position))
                        .with("PageNo", String.valueOf(startNo))
                        .with("PageSize", String.valueOf(count)).with("NeoType", 3)
                        .with("Time", CommonUtils.getCurrentTimeSeconds())
                        .with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(param)));
                // Uses the V2 ad item list endpoint, while requestAd and requestParentCategory use
                // the older one.
                volley.request(ApiEndpoints.getAdItemListV2Url(), param, tag, callback, new ExhibitionListParser(type));
                break;
            default:
                NeoStoreLog.warn("only list can load page");
                break;
        }
    }

    /**
     * Shared body of requestAdDefault, which passes useCache false, and requestAdCached, which
     * passes true. It builds the ad space request for one hall type.
     */
    private void requestAd(boolean useCache, ApiCallback callback, ExhibitionHallType type, String tag) {
        ParamMap params = new ParamMap();
        // AdSpaceId is the type's number. Time goes in first here, before the flags, and Sign is
        // still computed only later.
        params.with("AdSpaceId", String.valueOf(type.getType())).with("Time", CommonUtils.getCurrentTimeSeconds());
        params.with("SoftEvaluateEnable", "1");
        params.with("ActivityEnable", "1");
        params.with("AppointmentEnable", "1");
        params.with("AdPositionEnable", "1");
        params.with("FastAppEnable", "1");
        params.with("NeoType", 3);
        // Splash gets its own path. It adds NullResourceEnable, IsAdEnable and AdType "1", signs,
        // sends through requestHttp, and returns before the cache handling below.
        if (type.equals(ExhibitionHallType.SPLASH)) {
            params.with("NullResourceEnable", "1").with("IsAdEnable", "1").with("AdType", String.valueOf(1))
                    .with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(params)));
            volley.requestHttp(ApiEndpoints.getAdItemListUrl(), params, tag, callback, new ExhibitionListParser(type));
            return;
        }
        // Banner spaces carry their own ad types; other spaces send none
        if (type == ExhibitionHallType.FIND_RECOMMEND_BANNER || type == ExhibitionHallType.GAME_BANNER) {
            // Both banner types get "0,2" from getAdTypeParam, and APP__BANNER below gets "0".
            params.with("AdType", getAdTypeParam());
        } else if (type == ExhibitionHallType.APP__BANNER) {
            params.with("AdType", String.valueOf(0));
        }
        // Sign is computed after the AdType choice, so the signature matches whichever AdType was
        // sent, or its absence.
        params.with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(params)));
        // With useCache the request uses CACHE mode. Otherwise it uses CACHE_HTTP with a timeout
        // of -1L. Both read the reply with ExhibitionListParser for the same type.
        if (useCache) {
            volley.execute(volley.buildRequest(ApiEndpoints.getAdItemListUrl(), params, tag, callback,
                    new ExhibitionListParser(type)).setCacheMode(ParserRequest.CacheMode.CACHE));
        } else {
            volley.execute(volley.buildRequest(ApiEndpoints.getAdItemListUrl(), params, tag, callback,
                    new ExhibitionListParser(type)).setCacheMode(ParserRequest.CacheMode.CACHE_HTTP)
                    .setTimeout(-1L));
        }
    }

    @Override
    public void requestAdDefault(ApiCallback callback, ExhibitionHallType type, String tag) {
        // useCache false: non-splash types go out in CACHE_HTTP mode with a timeout of -1L.
        requestAd(false, callback, type, tag);
    }

    @Override
    public void requestBelongList(ApiCallback callback, AppType type, String tag) {
        ParamMap params = new ParamMap();
        // The AppType number goes under BelongType.
        params.with("BelongType", String.valueOf(type.getType())).with("Time", CommonUtils.getCurrentTimeSeconds())
                .with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(params)));
        // Passes HTTP_CACHE as the cache mode through the request overload, the only call in this
        // class that uses that mode. WrappedListParser reads the reply.
        volley.request(ApiEndpoints.getCategoryUrl(), params, tag, callback, new WrappedListParser(),
                ParserRequest.CacheMode.HTTP_CACHE);

    }

    @Override
    public void requestTopics(ApiCallback callback, TopicType type, String tag) {
        ParamMap params = new ParamMap();
        params.with("NeoType", 3)
                .with("TopicType", String.valueOf(type.getType())).with("Time", CommonUtils.getCurrentTimeSeconds());
        // Only GUIDE_PAGE topics add GuideEnable=1. It is added before Sign, so the signature
        // covers it when present.
        if (type == TopicType.GUIDE_PAGE) {
            params.with("GuideEnable", "1");
        }
        params.with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(params)));

        volley.request(ApiEndpoints.getTopicByTypeUrl(), params, tag, callback, new TopicItemParser());
    }

    @Override
    public void requestTopicsByDate(ApiCallback callback, TopicType type, String tag,
            int date) {
        ParamMap params = new ParamMap();
        // The date int is sent as DateFlag with NeoType 3. It goes to the same endpoint and parser
        // as requestTopics, but without the GuideEnable rule.
        params.with("TopicType", String.valueOf(type.getType())).with("DateFlag", date)
                .with("Time", CommonUtils.getCurrentTimeSeconds()).with("NeoType", 3)
                .with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(params)));
        volley.request(ApiEndpoints.getTopicByTypeUrl(), params, tag, callback, new TopicItemParser());

    }

    @Override
    public void requestRankList(ApiCallback callback, String tag,
            int appType, int rankType, int startNo, int count) {
        ParamMap param = new ParamMap();
        // startNo and count become PageNo and PageSize next to RankType and AppType, and
        // PagedAppListParser reads the page.
        param.with("RankType", String.valueOf(rankType))
                .with("PageNo", String.valueOf(startNo)).with("PageSize", String.valueOf(count))
                .with("AppType", String.valueOf(appType)).with("Time", CommonUtils.getCurrentTimeSeconds())
                .with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(param)));
        volley.request(ApiEndpoints.getRankSoftListUrl(), param, tag, callback, new PagedAppListParser());
    }

    @Override
    public void requestHotSoftList(ApiCallback callback, boolean needCache) {
        String url = ApiEndpoints.getHotSoftListUrl();
        ParamMap params = new ParamMap();

        long time = System.currentTimeMillis() / 1000;

        // The ad keys are sent only when the ModelDelegate switch is on. Otherwise the request
        // carries just Time and Sign.
        boolean adPositionSdkAccess = ModelDelegate.getInstance().isAdPositionSdkAccess();

        if (adPositionSdkAccess) {
            params.with("AdRequestInfo", AdDevicesUtils.buildRequestJson())
                    .with("AdExtendInfo", AdDevicesUtils.buildAdExtendJson());
        }

        params.with("Time", String.valueOf(time)).with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(params)));
        // needCache and the number 4 go to the PagedAppListParser constructor, not to the server.
        volley.requestHttp(url, params, "request_get_hot_soft_list", callback, new PagedAppListParser(needCache, 4));
    }

    @Override
    public void requestTencentAppDetail(AppAdItem appItem, ApiCallback callback) {
        // The detail URL comes from a helper other than ApiEndpoints, but signing works the same
        // way.
        String url = TencentUrls.getDetailUrl();
        ParamMap params = new ParamMap();
        long time = System.currentTimeMillis() / 1000;

        // appItem must be non-null. Its package name, last interface name and version code are all
        // signed.
        params.with("PackageName", appItem.getPackageName());
        params.with("LastInterfaceName", appItem.getLastInterFaceName());
        params.with("VersionCode", appItem.getVersionCode());
        params.with("Time", String.valueOf(time)).with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(params)));
        volley.requestHttp(url, params, "getTencentAppDetail", callback, new AppAdParser());
    }

    @Override
    public void requestRecommendSoftList(int softId, int pageNo, int pageSize, ApiCallback callback) {
        String url = ApiEndpoints.getSoftRecSoftListsUrl();
        ParamMap params = new ParamMap();

        params.with("SoftId", String.valueOf(softId));
        params.with("PageNo", String.valueOf(pageNo));
        params.with("PageSize", String.valueOf(pageSize));

        // The related-list A/B version is sent only when non-empty. With no version, the request
        // carries just SoftId and paging.
        String version = ABTestUtil.getRelatedVersion();

        if (!TextUtils.isEmpty(version)) {
            params.with("Version", version);
        }
        long time = System.currentTimeMillis() / 1000;
        params.with("Time", String.valueOf(time)).with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(params)));
        // Logs the URL, id, paging and callback joined by colons before sending. For example, soft
        // 42, page 1, size 20 gives url:42:1:20 followed by the callback's text.
        NeoStoreLog.debugFormat("getRecommendSoftList",
                url + ":" + softId + ":" + pageNo + ":" + pageSize + ":" + callback);
        volley.request(url, params, "request_recommend_softlist", callback, new PagedAppListParser());

    }

    @Override
    public void requestDeveloperSoftList(int softId, int developerId, int pageNo, int pageSize, ApiCallback callback) {
        String url = ApiEndpoints.getRecommendDeveloperSoftListUrl();
        ParamMap params = new ParamMap();

        long time = System.currentTimeMillis() / 1000;

        // Both SoftId and DeveloperId are sent with the paging keys, and PagedAppListParser reads
        // the reply.
        params.with("SoftId", String.valueOf(softId));
        params.with("DeveloperId", String.valueOf(developerId));
        params.with("PageNo", String.valueOf(pageNo));
        params.with("PageSize", String.valueOf(pageSize));

        params.with("Time", String.valueOf(time)).with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(params)));
        volley.request(url, params, "request_developer_softlist", callback, new PagedAppListParser());
    }

    /**
     * Shared by requestWithTokenDefault, which passes a null callback, and
     * requestSocrezoneAppList. It sends the ad keys when the switch is on, then Time and the given
     * token, and SoftListParser reads the reply.
     */
    private void requestWithToken(String token, String tag, ApiCallback callback) {
        String url = ApiEndpoints.getAppListByUidUrl();
        ParamMap params = new ParamMap();
        long time = System.currentTimeMillis() / 1000;

        boolean adPositionSdkAccess = ModelDelegate.getInstance().isAdPositionSdkAccess();

        if (adPositionSdkAccess) {
            params.with("AdRequestInfo", AdDevicesUtils.buildRequestJson())
                    .with("AdExtendInfo", AdDevicesUtils.buildAdExtendJson());
        }

        // TokenId is added after the ad keys but before Sign, so the token is part of the signed
        // text.
        params.with("Time", String.valueOf(time)).with("TokenId", token);
        params.with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(params)));
        volley.requestHttp(url, params, tag, callback, new SoftListParser());
    }

    @Override
    public void requestSearchAppoint(String keyword, String tokenId, ApiCallback callback) {
        String url = ApiEndpoints.getAppointListByKeyWordUrl();
        ParamMap param = new ParamMap();

        // The keyword search for appointments uses the same AppointmentListParser as the
        // appointment list calls.
        param.with("Time", String.valueOf(System.currentTimeMillis() / 1000))
                .with("TokenId", tokenId).with("Keyword", keyword)
                .with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(param)));

        volley.requestHttp(
                url, param, "request_get_search_appoint_list", callback,
                new AppointmentListParser());
    }

    @Override
    public void requestUserSign(String token, ApiCallback callback) {
        String url = ApiEndpoints.getUserSignUrl();
        ParamMap param = new ParamMap();

        param.with("Time", String.valueOf(System.currentTimeMillis() / 1000))
                .with("TokenId", token)
                .with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(param)));

        // Built through buildRequest so it can be tagged and set to HTTP cache mode. The fixed tag
        // goes both to buildRequest and to setTag.
        volley.execute(volley.buildRequest(
                url, param, "request_get_user_sign", callback, new ItemParser())
                .setTag("request_get_user_sign")
                .setCacheMode(ParserRequest.CacheMode.HTTP));
    }

    @Override
    public void recordUserScore(String token, int action, String target, String tag,
            ApiCallback callback) {
        String url = ApiEndpoints.getRecordUserScoreUrl();
        ParamMap param = new ParamMap();

        // action goes under actionValue and target under softId, both with a lower-case first
        // letter, unlike most keys in this class.
        param.with("Time", String.valueOf(System.currentTimeMillis() / 1000))
                .with("TokenId", token)
                .with("actionValue", action)
                .with("softId", target)
                .with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(param)));

        // A null tag falls back to request_record_userscore. The tag is not a param, so setting
        // this default after signing does not change the signature.
        if (tag == null) {
            tag = "request_record_userscore";
        }

        volley.requestHttp(url, param, tag, callback, new ResultMessageParser());
    }

    @Override
    public void requestGiftListForPackage(String token, int page, int start, int count, int flag,
            ApiCallback callback) {
        String url = ApiEndpoints.getGiftListUrl();
        ParamMap param = new ParamMap();

        // The argument names do not match the keys: page is sent as SoftId, start as PageNo and
        // count as PageSize, with flag under SoftDetailFlag. For example, (t, 42, 1, 20, 0) asks
        // for page 1 of 20 gifts for soft 42.
        param.with("Time", String.valueOf(System.currentTimeMillis() / 1000))
                .with("TokenId", token)
                .with("SoftId", page)
                .with("PageNo", start)
                .with("PageSize", count)
                .with("SoftDetailFlag", flag)
                .with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(param)));

        volley.requestHttp(url, param, "request_gift_list_for_package", callback, new AdListParser());
    }

    /**
     * Sends device info from CommonUtils plus an optional guess-you-like A/B version to the
     * recommend softs endpoint. requestDeviceInfoSimple calls it with a null callback.
     */
    private void requestDeviceInfo(String tag, ApiCallback callback) {
        String url = ApiEndpoints.getRecommendSoftsUrl();
        ParamMap param = new ParamMap();

        param.with("Time", String.valueOf(System.currentTimeMillis() / 1000))
                .with("Imei", CommonUtils.getDeviceInfo());
        String version = ABTestUtil.getGuessYouLikeVersion();

        if (!TextUtils.isEmpty(version)) {
            param.with("Version", version);
        }

        param.with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(param)));
        // RecommendAppsParser is built with true. That flag is not sent to the server.
        volley.request(url, param, tag, callback, new RecommendAppsParser(true));

    }

    @Override
    public void requestDeviceInfoSimple(String tag) {
        // Passes null as the callback, so no result is delivered to the caller from here.
        requestDeviceInfo(tag, null);
    }

    @Override
    public void removeFavorite(String token, int pid, ApiCallback callback) {
        String url = ApiEndpoints.getRemoveFavoriteUrl();
        ParamMap params = new ParamMap();
        long time = System.currentTimeMillis() / 1000;

        params.with("TokenId", token);
        // pid is sent as SoftId next to the token, and TrueParser reads the reply.
        params.with("SoftId", String.valueOf(pid));
        params.with("Time", String.valueOf(time)).with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(params)));
        volley.requestHttp(url, params, "request_remove_fav", callback, new TrueParser());
    }

    @Override
    public void sendFeedback(String content, String phone, int type, ApiCallback callback) {
        String url = ApiEndpoints.getReceiveAppFeedbackUrl();
        ParamMap params = new ParamMap();
        long time = System.currentTimeMillis() / 1000;

        // Account fields are attached only for a verified account: Nickname when it is non-null,
        // and FeedbackUser unless the id is -1. Unverified feedback goes out without either.
        if (AccountManager.getInstance().isVerified()) {
            String nickName = AccountManager.getInstance().getNickname();
            if (nickName != null) {
                params.with("Nickname", nickName);
            }
            int userId = AccountManager.getInstance().getUserId();
            if (userId != -1) {
                params.with("FeedbackUser", userId);
            }
        }

        // The OS release and device model from Build, and the app version name from CommonUtils,
        // are added with the content. Sign is computed after them in the next statement.
        params.with("Time", String.valueOf(time)).with("Content", content).with("Contact", phone).with("FeedbackType", type)
                .with("SystemVersion", Build.VERSION.RELEASE).with("PhoneModel", Build.MODEL).with(
                        "VersionName", CommonUtils.getAppVersionName(AppContext.getApplication()));
        params.with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(params)));
        volley.requestHttp(url, params, "request_receive_app_feedback", callback,
                new UserInfoParser());

    }

    @Override
    public void requestUpdateAppList(JSONArray jsonArray, ApiCallback callback, boolean useCache) {
        ParamMap params = new ParamMap();
        // jsonArray is sent as its JSON text under Softs. A null array throws NullPointerException
        // here, before any request is built.
        params.with("Time", CommonUtils.getCurrentTimeSeconds())
                .with("NeoType", 3)
                .with("Softs", jsonArray.toString())
                .with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(params)));
        // With useCache the request uses CACHE_HTTP mode. Otherwise it keeps the default mode of
        // buildRequest. Both paths use the same tag.
        if (useCache) {
            volley.execute(volley.buildRequest(ApiEndpoints.getCanUpdateSoftListUrl(), params,
                    "request_update_app_list", callback,
                    new CheckUpdateParser()).setCacheMode(ParserRequest.CacheMode.CACHE_HTTP)
                    .setTag("request_update_app_list"));
        } else {
            volley.execute(volley.buildRequest(ApiEndpoints.getCanUpdateSoftListUrl(), params,
                    "request_update_app_list", callback,
                    new CheckUpdateParser()).setTag("request_update_app_list"));
        }

    }

    @Override
    public void updateAccountInfo(String nickName, String avatarUrl, String token,
            ApiCallback callback) {
        ParamMap params = new ParamMap();
        String url = null;

        // A non-null nickName picks the update-user-info endpoint and is sent as NickName. A null
        // nickName uses the other user update endpoint, and no name key is sent.
        if (nickName != null) {
            params.with("NickName", String.valueOf(nickName));
            url = ApiEndpoints.getUpdateUserInfoUrl();
        } else {
            url = ApiEndpoints.getUserUpdateUrl();
        }

        // TokenId is put in before Sign, so the token is part of the signed text.
        params.with("Time", CommonUtils.getCurrentTimeSeconds()).with(
                "TokenId", token).with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(params)));
        // TokenId is then removed from the params and appended to the URL instead. A token t gives
        // url + "?TokenId=" + t, so the server gets the token in the query string while the
        // signature still covers it.
        params.remove("TokenId");
        ParamMap formData = null;
        // The avatar goes in separate form data that is not part of the signature. With a null
        // avatarUrl, formData stays null and only the params are sent.
        if (avatarUrl != null) {
            formData = new ParamMap();
            formData.with("Avatar", String.valueOf(avatarUrl));
        }

        volley.request(url + "?TokenId=" + token, params, formData, "request_update_account_info",
                callback, new DetailParser());

    }

    @Override
    public FileDownloader getRequestQueue() {
        // Returns the VolleyClient's image loader as a FileDownloader. getSecondRequestQueue
        // returns the thumbnail loader instead.
        return volley.getImageLoader();
    }

    @Override
    public void requestNoop(int beginYear, int beginMonth, int endYear, ApiCallback callback) {
    }

    @Override
    public void requestGiftDetail(String token, int id, ApiCallback callback) {
        String url = ApiEndpoints.getGiftDetailUrl();
        ParamMap param = new ParamMap();

        // id goes under GiftId. requestUsergiftDetail sends its id as codeId to another endpoint,
        // and AdParser reads both replies.
        param.with("Time", String.valueOf(System.currentTimeMillis() / 1000))
                .with("TokenId", token)
                .with("GiftId", id)
                .with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(param)));
        volley.requestHttp(url, param, "request_online_gift_detail", callback, new AdParser());
    }

    /**
     * Builds the fixed text "0,2" by appending 0, a comma and 2. The initial capacity of 8 is more
     * than these three characters need. The recommend lists and the two banner types in requestAd
     * use it.
     */
    private String getAdTypeParam() {

        StringBuilder ids = new StringBuilder(8);

        ids.append(0);
        ids.append(",");
        ids.append(2);
        return ids.toString();
    }

    @Override
    public void requestInstallDrainage(ApiCallback callback) {
        ParamMap params = new ParamMap();
        // Only Time and Sign are sent. requestTagged carries the fixed tag, and
        // InstallDrainageParser reads the reply.
        params.with(
                "Time", CommonUtils.getCurrentTimeSeconds())
                .with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(params)));
        volley.requestTagged(ApiEndpoints.getInstallDrainageUrl(), params, "request_get_install_drainage", callback,
                new InstallDrainageParser());
    }

    @Override
    public void searchApps(String query, int page, int start, ApiCallback callback) {
        String url = ApiEndpoints.getSoftSearchListUrl();
        ParamMap param = new ParamMap();

        // page is sent as PageNo and the parameter named start as PageSize. So searchApps("chat",
        // 2, 20, cb) asks for page 2 with 20 results per page.
        param.with("Time", String.valueOf(System.currentTimeMillis() / 1000))
                .with("Keyword", query)
                .with("PageNo", String.valueOf(page))
                .with("PageSize", String.valueOf(start));

        // The search A/B version is sent as VersionCode only when non-empty.
        String version = ABTestUtil.getSearchVersionCode();

        if (!TextUtils.isEmpty(version)) {
            param.with("VersionCode", String.valueOf(version));
        }
        // Device info is always sent. The ad keys below follow the ModelDelegate switch.
        param.with("Imei", CommonUtils.getDeviceInfo());
        boolean adPositionSdkAccess = ModelDelegate.getInstance().isAdPositionSdkAccess();

        if (adPositionSdkAccess) {
            param.with("AdRequestInfo", AdDevicesUtils.buildRequestJson())
                    .with("AdExtendInfo", AdDevicesUtils.buildAdExtendJson());
        }

        // When a rank session exists and its token equals the query text, the session's soft ids
        // go along as a JSON array. Ids 7 and 9 give [{"softId":7},{"softId":9}].
        if (RankSession.hasSession() && RankSession.getToken().equals(query)) {
            JSONArray ids = new JSONArray();

            // A JSONException stops the loop and is only printed. The ids added so far are still
            // sent.
            try {
                for (Integer id : RankSession.getIds()) {
                    JSONObject obj = new JSONObject();
                    obj.put("softId", id);
                    ids.put(obj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The check is on the serialized text, so an empty array, which serializes as "[]",
            // still passes and is sent.
            if (!TextUtils.isEmpty(ids.toString())) {
                param.with("SoftIds", ids.toString());
            }
        }

        // Signed last, so Keyword, paging, version, device info, the ad keys and any SoftIds are
        // all covered.
        param.with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(param)));
        // SearchParser is built with the query text.
        volley.requestHttp(url, param, "request_search_app", callback, new SearchParser(query));
    }

    @Override
    public void requestSoftByPackage(String pkgName, ApiCallback callback, String tag) {
        String url = ApiEndpoints.getSoftByPackageNameUrl();
        ParamMap params = new ParamMap();
        long time = System.currentTimeMillis() / 1000;

        // Looks up a soft by package name, and ConfigParser reads the reply.
        // requestSoftByPackageCached does the same against the for-install endpoint.
        params.with("PackageName", pkgName);
        params.with("Time", String.valueOf(time)).with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(params)));
        volley.requestTagged(url, params, tag, callback, new ConfigParser());
    }

    @Override
    public void requestWithTokenDefault(String token, String tag) {
        // Passes a null callback to requestWithToken along with the caller's tag.
        requestWithToken(token, tag, null);
    }

    @Override
    public void requestFavorites(String token, ApiCallback callback) {
        ParamMap params = new ParamMap();
        // Asks for every favorite in one page through PageSize Integer.MAX_VALUE.
        params.with("TokenId", token).with("Time", CommonUtils.getCurrentTimeSeconds()).with("PageNo", "1").with("PageSize", String.valueOf(Integer.MAX_VALUE))
                .with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(params)));
        // Sent in HTTP cache mode with the fixed tag request_get_fav given both to buildRequest
        // and to setTag.
        volley.execute(volley.buildRequest(ApiEndpoints.getFavoriteListUrl(), params,
                "request_get_fav", callback, new PagedAppListParser())
                .setTag("request_get_fav").setCacheMode(ParserRequest.CacheMode.HTTP));

    }

    @Override
    public void requestInstallPackageGift(JSONArray softs, ApiCallback callback) {
        String url = ApiEndpoints.getInstallPackageGiftUrl();
        ParamMap params = new ParamMap();
        long time = System.currentTimeMillis() / 1000;

        // A null softs array is sent as "" instead of failing, unlike requestUpdateAppList.
        params.with("Softs", softs != null ? softs.toString() : "");
        params.with("Time", String.valueOf(time));
        params.with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(params)));
        volley.requestHttp(url, params, "request_install_package_gift", callback, new PagedAppListParser());
    }

    @Override
    public void requestRedDotList() {
        String url = ApiEndpoints.getTagListForWanjiUrl();
        ParamMap params = new ParamMap();
        long time = System.currentTimeMillis() / 1000;

        // NeoType 3 is signed with Time, and no other keys are sent.
        params.with("Time", String.valueOf(time)).with("NeoType", 3)
                .with("Sign", CommonUtils.md5WithDefaultSalt(
                        CommonUtils.joinSortedParams(params)));
        // Passes null as the callback. The tag and AppListParser are the only handling given here.
        volley.requestHttp(url, params, "request_red_dot_list", null, new AppListParser());
    }

    @Override
    public void requestMallUrl(String token, ApiCallback callback) {
        String url = ApiEndpoints.getMallUrl();
        ParamMap params = new ParamMap();
        long time = System.currentTimeMillis() / 1000;

        // Time and TokenId are signed, and MallUrlParser reads the reply.
        params.with("Time", String.valueOf(time))
                .with("TokenId", token)
                .with("Sign", CommonUtils.md5WithDefaultSalt(
                        CommonUtils.joinSortedParams(params)));
        volley.requestHttp(url, params, "request_get_mall_url", callback, new MallUrlParser());
    }

    @Override
    public void requestCouponList(
            int state, int pageNo, int pageSize, String tokenId, ApiCallback callback) {
        String url = ApiEndpoints.getMyCouponUrl();
        ParamMap params = new ParamMap();
        long time = System.currentTimeMillis() / 1000;

        // state goes under Type, and payTypes is fixed to "0,1,2,3". All of them are signed, so
        // changing that list changes the signature.
        params.with("Time", String.valueOf(time)).with("TokenId", tokenId).with("Type", state)
                .with("PageNo", pageNo).with("PageSize", pageSize)
                .with("payTypes", "0,1,2,3")
                .with("Sign", CommonUtils.md5WithDefaultSalt(
                        CommonUtils.joinSortedParams(params)));
        volley.requestHttp(
                url, params, "request_get_my_coupon_list", callback, new AbilityListParser());
    }

    @Override
    public void requestSocrezoneAppList(String tokenId, ApiCallback callback) {
        // Reuses requestWithToken with the fixed tag request_get_socrezone_appList and the
        // caller's callback.
        requestWithToken(tokenId, "request_get_socrezone_appList", callback);
    }

    @Override
    public void requestSyncCloud(int needSoftsResult, String syncInfo, ApiCallback callback) {
        String url = ApiEndpoints.getSyncCloudUrl();
        ParamMap params = new ParamMap();
        long time = System.currentTimeMillis() / 1000;

        // NeedSoftsResult is always sent. SyncInfo goes only when non-empty, and TokenId only for
        // a verified account.
        params.with("NeedSoftsResult", needSoftsResult);
        if (!TextUtils.isEmpty(syncInfo)) {
            params.with("SyncInfo", String.valueOf(syncInfo));
        }
        if (AccountManager.getInstance().isVerified()) {
            params.with("TokenId", String.valueOf(AccountManager.getInstance().getToken()));
        }
        params.with("Time", String.valueOf(time));
        params.with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(params)));
        // Tagged and sent in HTTP cache mode, and PagedAppListParser reads the reply.
        volley.execute(volley.buildRequest(url, params, "request_sync_cloud", callback,
                new PagedAppListParser()).setTag("request_sync_cloud")
                .setCacheMode(ParserRequest.CacheMode.HTTP));
    }

    @Override
    public void requestUpgradeList(int versionCode, ApiCallback callback) {
        ParamMap params = new ParamMap();
        // Asks for one page of Integer.MAX_VALUE entries for the given version code.
        params.with("Time", CommonUtils.getCurrentTimeSeconds())
                .with("VersionCode", versionCode)
                .with("PageNo", "1")
                .with("PageSize", String.valueOf(Integer.MAX_VALUE))
                .with("Sign",
                        CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(params)));
        // Sent to the permission map endpoint in HTTP cache mode. buildRequest gets an empty tag,
        // and no setTag follows.
        volley.execute(
                volley.buildRequest(ApiEndpoints.getPermissionMapUrl(), params, "", callback,
                        new ConfigTypeParser()).setCacheMode(ParserRequest.CacheMode.HTTP));
    }

    @Override
    public void logout(String tokenId, ApiCallback callback) {
        ParamMap param = new ParamMap();
        // String.valueOf turns a null tokenId into the text "null", which is then signed and sent.
        // EmptyParser reads the reply.
        param.with("Time", CommonUtils.getCurrentTimeSeconds())
                .with("TokenId", String.valueOf(tokenId))
                .with("Sign",
                        CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(param)));
        volley.requestHttp(ApiEndpoints.getLogoutUrl(), param, "request_check_logout", callback,
                new EmptyParser());
    }

    @Override
    public void requestSearchRecommend(int size, String keyword, ApiCallback callback) {
        String url = ApiEndpoints.getRecommendedSoftListUrl();
        ParamMap params = new ParamMap();
        long time = System.currentTimeMillis() / 1000;

        // Keyword and size go to the recommended soft list endpoint, and TopicParser reads the
        // reply.
        params.with("Time", String.valueOf(time)).with("Keyword", keyword).with("Size", size)
                .with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(params)));
        volley.requestHttp(url, params, "get_search_recommend_soft", callback, new TopicParser());
    }

    @Override
    public void requestRecommendGift(int startNo, int count, ApiCallback callback) {
        String url = ApiEndpoints.getRecommendGiftListUrl();
        ParamMap params = new ParamMap();
        long time = System.currentTimeMillis() / 1000;

        // requestRecommendGift and requestRecommendGiftPage send the same keys to the same
        // endpoint with the same tag and parser.
        params.with("Time", String.valueOf(time)).with("PageNo", startNo).with("PageSize", count);

        params.with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(params)));
        volley.requestHttp(url, params, "request_recommend_gift", callback, new PagedAppListParser());
    }

    @Override
    public void requestRecommendGiftPage(int startNo, int count, ApiCallback callback) {
        String url = ApiEndpoints.getRecommendGiftListUrl();
        ParamMap params = new ParamMap();
        long time = System.currentTimeMillis() / 1000;

        // startNo and count become PageNo and PageSize, the same as requestRecommendGift.
        params.with("Time", String.valueOf(time)).with("PageNo", startNo).with("PageSize", count);

        params.with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(params)));
        volley.requestHttp(url, params, "request_recommend_gift", callback, new PagedAppListParser());
    }

    @Override
    public void requestNormalComments(int softId, int pageNo, int pageSize, ApiCallback callback) {
        String url = ApiEndpoints.getSoftNormalCommentListUrl();
        ParamMap params = new ParamMap();
        long time = System.currentTimeMillis() / 1000;

        params.with("SoftItemId", String.valueOf(softId));
        params.with("PageNo", String.valueOf(pageNo));
        params.with("PageSize", String.valueOf(pageSize));
        // Follows the same token rule as the other comment calls: TokenId is sent only when the
        // stored token is non-empty.
        String mToken = AccountManager.getInstance().getToken();
        if (!TextUtils.isEmpty(mToken)) {
            params.with("TokenId", String.valueOf(mToken));
        }
        params.with("Time", String.valueOf(time)).with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(params)));
        // CommentListParser reads the page, unlike the ModelListParser used for hot comments.
        volley.requestHttp(url, params, "request_normal_comment", callback, new CommentListParser());
    }

    @Override
    public void requestSystemPreference(ApiCallback callback) {
        ParamMap params = new ParamMap();
        params.with("Time", CommonUtils.getCurrentTimeSeconds())
                .with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(params)));
        // Sent in CACHE mode. buildRequest gets an empty tag, and setTag then applies
        // request_get_system_preference.
        volley.execute(volley.buildRequest(ApiEndpoints.getSystemPreferenceUrl(), params, "", callback,
                new SettingsParser()).setTag("request_get_system_preference")
                .setCacheMode(ParserRequest.CacheMode.CACHE));
    }

    @Override
    public void requestSearchMoreApp(
            String app, int current, int pageCount, ApiCallback callback) {
        String url = ApiEndpoints.getSoftSearchMoreUrl();
        ParamMap param = new ParamMap();

        // current and pageCount become PageNo and PageSize, and device info is signed with them.
        param.with("Time", String.valueOf(System.currentTimeMillis() / 1000))
                .with("Keyword", app)
                .with("PageNo", String.valueOf(current))
                .with("PageSize", String.valueOf(pageCount))
                .with("Imei", CommonUtils.getDeviceInfo())
                .with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(param)));

        // PagedAppListParser is built with a fixed source string here, unlike the other list
        // calls.
        volley.requestHttp(
                url, param, "request_search_more_app", callback,
                new PagedAppListParser("wandoujia_source"));
    }

    @Override
    public void requestCurrentComment(int softId, ApiCallback callback) {
        String url = ApiEndpoints.getLatestCommentUrl();
        ParamMap params = new ParamMap();
        long time = System.currentTimeMillis() / 1000;

        // Reads the latest comment for a soft, with the same token rule as commentSoft and the
        // same AddressParser.
        params.with("SoftItemId", String.valueOf(softId));
        String mToken = AccountManager.getInstance().getToken();
        if (!TextUtils.isEmpty(mToken)) {
            params.with("TokenId", String.valueOf(mToken));
        }
        params.with("Time", String.valueOf(time)).with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(params)));
        volley.requestHttp(url, params, "request_get_current_comment", callback, new AddressParser());
    }

    @Override
    public void requestUsergiftDetail(String token, int id, ApiCallback callback) {
        String url = ApiEndpoints.getGiftDetailByCodeUrl();
        ParamMap param = new ParamMap();

        // The id is sent under codeId, not GiftId as in requestGiftDetail.
        param.with("Time", String.valueOf(System.currentTimeMillis() / 1000))
                .with("TokenId", token)
                .with("codeId", id)
                .with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(param)));
        volley.requestHttp(url, param, "request_usergift_detail", callback, new AdParser());
    }

    @Override
    public void requestSoftDetailInfo(int softId, ApiCallback callback, String tag) {
        String url = ApiEndpoints.getLatestSoftDetailUrl();
        ParamMap params = new ParamMap();
        long time = System.currentTimeMillis() / 1000;

        // Sends SoftId instead of the SoftItemId used by requestSoftInfo.
        params.with("SoftId", String.valueOf(softId));
        params.with("Time", String.valueOf(time)).with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(params)));
        volley.request(url, params, tag, callback, new ConfigParser());
    }

    @Override
    public void reportIssue(String report, ApiCallback callback) {
        String url = ApiEndpoints.getReportDownloadActionUrl();
        ParamMap param = new ParamMap();

        // The report text goes under Reports with the device info as IMEI.
        param.with("Time", CommonUtils.getCurrentTimeSeconds())
                .with("IMEI", CommonUtils.getDeviceInfo())
                .with("Reports", report);

        // A verified account adds TokenId.
        if (AccountManager.getInstance().isVerified()) {
            param.with("TokenId", AccountManager.getInstance().getToken());
        }

        param.with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(param)));

        // Uses the request overload that takes the parser before the callback and no tag.
        // reportComplaint, reportSuggestion and reportFeedback follow the same pattern against
        // other endpoints.
        volley.request(
                url, param, new TrueParser(), callback);
    }

    @Override
    public void requestCategoryApps(String packages, ApiCallback callback, String tag) {
        String url = ApiEndpoints.getSoftListByPackageNamesUrl();
        ParamMap params = new ParamMap();
        long time = System.currentTimeMillis() / 1000;

        // packages is sent as one PackageName string, and NeoType 3 is signed with it.
        params.with("PackageName", packages);
        params.with("NeoType", 3);
        params.with("Time", String.valueOf(time)).with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(params)));
        volley.request(url, params, tag, callback, new PagedAppListParser());
    }

    @Override
    public void requestBeautyList(int page, int amount, int belongTo, ApiCallback callback) {
        ParamMap param = new ParamMap();

        // belongTo is sent as AppType, and page and amount become PageNo and PageSize.
        param.with("Time", CommonUtils.getCurrentTimeSeconds())
                .with("PageNo", String.valueOf(page))
                .with("PageSize", String.valueOf(amount))
                .with("AppType", String.valueOf(belongTo))
                .with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(param)));

        volley.request(
                ApiEndpoints.getEvaluatingListUrl(),
                param, "request_beauty_list", callback,
                new SectionListParser());

    }

    @Override
    public void requestCampaignList(int pageNo, int pageSize, ApiCallback callback) {
        String url = ApiEndpoints.getActivityListUrl();
        ParamMap param = new ParamMap();
        // Paging is signed with Time, and BannerListParser reads the campaign list.
        param.with("Time", String.valueOf(System.currentTimeMillis() / 1000))
                .with("PageNo", pageNo).with("PageSize", pageSize)
                .with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(param)));
        volley.requestHttp(url, param, "get_campaign_list", callback, new BannerListParser());
    }

    @Override
    public void requestBeautyDetail(int softId, ApiCallback callback) {
        ParamMap param = new ParamMap();

        // softId is sent as SoftEvaluatingId, not SoftId.
        param.with("Time", CommonUtils.getCurrentTimeSeconds())
                .with("SoftEvaluatingId", String.valueOf(softId))
                .with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(param)));

        volley.request(
                ApiEndpoints.getEvaluatingUrl(), param,
                "request_beauty_detail", callback, new SectionParser());

    }

    @Override
    public void requestTagSearch(String tag, int startNo, int count, ApiCallback callback) {
        String url = ApiEndpoints.getTagSoftListUrl();
        ParamMap params = new ParamMap();
        long time = System.currentTimeMillis() / 1000;

        // The tag text goes under Keyword, not under TagId as in requestTagSoftList.
        params.with("Keyword", tag);
        params.with("PageNo", String.valueOf(startNo));
        params.with("PageSize", String.valueOf(count));
        params.with("Time", String.valueOf(time)).with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(params)));
        volley.request(url, params, "request_tag_search_soft", callback, new PagedAppListParser());
    }

    @Override
    public void requestReportAppointment(
            int id, String token, ApiCallback callback) {
        String url = ApiEndpoints.getReportAppointmentUrl();
        ParamMap params = new ParamMap();
        long time = System.currentTimeMillis() / 1000;

        // The IMEI from CommonUtils is included in the signed keys along with the appointment id.
        params.with("Time", String.valueOf(time)).with("TokenId", token).with("AppointmentId", id)
                .with("IMEI", CommonUtils.getDeviceInfo())
                .with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(params)));
        // ProfileParser reads the reply, the same parser requestCancelAppointment uses.
        volley.requestHttp(url, params, "request_report_appointment", callback, new ProfileParser());
    }

    @Override
    public void requestCybercopStatus(ApiCallback callback) {
        ParamMap param = new ParamMap();

        // Only Time and Sign are sent, and StatusUrlParser reads the reply.
        param.with("Time", CommonUtils.getCurrentTimeSeconds())
                .with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(param)));

        volley.requestHttp(
                ApiEndpoints.getPoliceStatusUrl(), param, "request_get_cybercop_status", callback,
                new StatusUrlParser());
    }

    @Override
    public void requestAssociationSearch(String tag, ApiCallback callback) {
        ParamMap param = new ParamMap();

        param.with("Time", CommonUtils.getCurrentTimeSeconds())
                .with("Keyword", tag)
                .with("Imei", CommonUtils.getDeviceInfo());
        boolean adPositionSdkAccess = ModelDelegate.getInstance().isAdPositionSdkAccess();

        if (adPositionSdkAccess) {
            param.with("AdRequestInfo", AdDevicesUtils.buildRequestJson())
                    .with("AdExtendInfo", AdDevicesUtils.buildAdExtendJson());
        }
        // The search A/B version is sent as VersionCode only when non-empty, the same rule as
        // searchApps.
        String version = ABTestUtil.getSearchVersionCode();

        if (!TextUtils.isEmpty(version)) {
            param.with("VersionCode", String.valueOf(version));
        }
        param.with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(param)));
        // Sent in HTTP cache mode, and the keyword is passed again to AssociationSearchParser.
        volley.request(
                ApiEndpoints.getSimilarKeywordListUrl(), param, "request_assosiation_search_app",
                callback, new AssociationSearchParser(tag), ParserRequest.CacheMode.HTTP);
    }

    @Override
    public void requestInFavorite(String tokenId, List<Integer> ids, ApiCallback callback) {
        String url = ApiEndpoints.getPutIntoFavoriteUrl();
        ParamMap params = new ParamMap();
        long time = System.currentTimeMillis() / 1000;

        // The id list is sent as its toString text, so an ArrayList of 3 and 7 gives "[3, 7]". A
        // null list throws before anything is sent.
        params.with("SoftIdArray", ids.toString());
        params.with("TokenId", tokenId);
        params.with("Time", String.valueOf(time)).with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(params)));
        volley.requestHttp(url, params, "request_in_fav", callback, new TrueParser());
    }

    @Override
    public FileDownloader getSecondRequestQueue() {
        // Returns the thumbnail image loader, where getRequestQueue returns the main one.
        return volley.getThumbImageLoader();
    }

    @Override
    public void reportComplaint(String report, ApiCallback callback) {
        String url = ApiEndpoints.getReportComplaintUrl();
        ParamMap param = new ParamMap();

        // Has the same report keys and token rule as reportIssue, sent to the complaint endpoint.
        param.with("Time", CommonUtils.getCurrentTimeSeconds())
                .with("IMEI", CommonUtils.getDeviceInfo())
                .with("Reports", report);

        if (AccountManager.getInstance().isVerified()) {
            param.with("TokenId", AccountManager.getInstance().getToken());
        }

        param.with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(param)));

        volley.request(
                url, param, new TrueParser(), callback);
    }

    @Override
    public void requestDefaultWord(ApiCallback callback) {
        String url = ApiEndpoints.getDefaultKeywordListUrl();
        ParamMap param = new ParamMap();

        // Only Time and Sign are sent, and KeywordListParser reads the default words.
        param.with("Time", String.valueOf(System.currentTimeMillis() / 1000))
                .with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(param)));

        volley.request(url, param, "request_default_word", callback, new KeywordListParser());

    }

    @Override
    public void requestTopicSoftList(ApiCallback callback, int topicId, int pageNo,
            int pageSize, String tag) {
        ParamMap params = new ParamMap();

        params.with("TopicId", String.valueOf(topicId));

        // TokenId is sent only for a verified account.
        if (AccountManager.getInstance().isVerified()) {
            params.with("TokenId", AccountManager.getInstance().getToken());
        }

        params.with("PageNo", String.valueOf(pageNo)).with("PageSize", String.valueOf(pageSize)).with("Time", CommonUtils.getCurrentTimeSeconds())
                .with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(params)));
        // Despite the name, this posts to the topic appointment list endpoint, and
        // AppointmentListParser reads the reply.
        volley.request(ApiEndpoints.getTopicAppointmentListUrl(), params, tag, callback, new AppointmentListParser());
    }

    @Override
    public void requestTopicContentList(ApiCallback callback, int topicId, int pageNo,
            int pageSize, String tag) {
        ParamMap params = new ParamMap();

        params.with("TopicId", String.valueOf(topicId));

        if (AccountManager.getInstance().isVerified()) {
            params.with("TokenId", AccountManager.getInstance().getToken());
        }

        // Has the same keys as requestTopicSoftList, sent to the topic content endpoint and read
        // with CategoryListParser.
        params.with("PageNo", String.valueOf(pageNo)).with("PageSize", String.valueOf(pageSize)).with("Time", CommonUtils.getCurrentTimeSeconds())
                .with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(params)));
        volley.request(ApiEndpoints.getTopicContentListUrl(), params, tag, callback, new CategoryListParser());
    }

    @Override
    public void requestRecommendUserApps(JSONArray packageNames, int pageNo, int pageSize,
            String tag, ApiCallback callback) {
        String url = ApiEndpoints.getGuessYouLikeSoftsUrl();
        ParamMap param = new ParamMap();

        // Device info goes under DeviceId here, where most other calls use Imei or IMEI.
        param.with("Time", CommonUtils.getCurrentTimeSeconds()).with("DeviceId",
                CommonUtils.getDeviceInfo()).with("PageNo", pageNo).with("PageSize", pageSize);

        // The user-recommend A/B version is sent only when non-empty.
        String version = ABTestUtil.getUserRecommendVersion();

        if (!TextUtils.isEmpty(version)) {
            param.with("Version", version);
        }
        if (packageNames != null) {
            // Package names are sent as their JSON text encoded by LzwBase64Encoder, and
            // CompressType "2" is sent only alongside it. A null array leaves out both keys.
            param.with("PackageNames", LzwBase64Encoder.encode(packageNames.toString()));
            param.with("CompressType", "2");
        }
        param.with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(param)));
        // Logs the whole param map, the tag and the callback before sending.
        NeoStoreLog.debugFormat("getRecommendUserAppsV2", url + ":" + param + ":" + tag + ":" + callback);
        // PagedAppListParser is built with false.
        volley.request(url, param, tag, callback, new PagedAppListParser(false));
    }

    @Override
    public void requestFeedbackFile(String url, int feedbackId, ApiCallback callback) {
        String url1 = ApiEndpoints.getReceiveAppFeedbackFileUrl();
        ParamMap param = new ParamMap();

        param.with("Time", String.valueOf(System.currentTimeMillis() / 1000))
                .with("AppFeedbackId", String.valueOf(feedbackId))
                .with("Sign", CommonUtils.md5WithDefaultSalt(
                        CommonUtils.joinSortedParams(param)));
        // The url argument goes in form data under File and is not part of the signature. url1 is
        // the endpoint.
        ParamMap formData = new ParamMap().with("File", String.valueOf(url));
        volley.request(url1, param, formData, "request_receive_app_feedback_file", callback, new TrueParser());
    }

    @Override
    public void requestActivitySoftList(
            int id, int pageNo, int pageSize, ApiCallback callback) {
        String url = ApiEndpoints.getActivitySoftListUrl();
        ParamMap param = new ParamMap();
        // id is sent as ActivityId with the paging keys.
        param.with("Time", String.valueOf(System.currentTimeMillis() / 1000))
                .with("ActivityId", id).with("PageNo", pageNo).with("PageSize", pageSize)
                .with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(param)));
        volley.requestHttp(url, param, "get_app_for_campaign", callback, new PagedAppListParser());
    }

    @Override
    public void requestCampaignDetail(int id, int mode, ApiCallback callback) {
        String url = ApiEndpoints.getActivityDetailUrl();
        ParamMap param = new ParamMap();
        // mode goes under IsWebView, and CampaignParser reads the detail.
        param.with("Time", String.valueOf(System.currentTimeMillis() / 1000))
                .with("ActivityId", id).with("IsWebView", mode)
                .with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(param)));
        volley.requestHttp(url, param, "get_campaign_detail", callback, new CampaignParser());
    }

    @Override
    public void requestCampaignForApp(int id, int pageNo, int pageSize, ApiCallback callback) {
        String url = ApiEndpoints.getSoftActivityListUrl();
        ParamMap param = new ParamMap();
        // id is sent as SoftId. BannerListParser reads the reply, the same as the campaign list.
        param.with("Time", String.valueOf(System.currentTimeMillis() / 1000))
                .with("SoftId", id).with("PageNo", pageNo).with("PageSize", pageSize)
                .with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(param)));
        volley.requestHttp(url, param, "get_campaign_for_app", callback, new BannerListParser());
    }

    @Override
    public void reportDownloadSuccess(int id, String token, ApiCallback callback) {
        String url = ApiEndpoints.getReportDownloadSuccessUrl();
        ParamMap param = new ParamMap();

        // id is sent as AppointmentId with the token, and TrueParser reads the reply.
        param.with("Time", String.valueOf(System.currentTimeMillis() / 1000))
                .with("TokenId", token).with("AppointmentId", id)
                .with("Sign",
                        CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(param)));
        volley.requestHttp(
                url, param, "request_report_download_success", callback, new TrueParser());
    }

    @Override
    public void requestTopicAppListCacheRefreshFilter(ApiCallback callback, int topicId,
            String sectionName,
            int pageNo, int pageSize, int isFilterInstalled, String tag) {
        ThemeLog.infoAlways("陈浩", "getTopicAppListCacheRefreshFilter");

        ParamMap params = new ParamMap();

        params.with("TopicId", String.valueOf(topicId));
        if (!TextUtils.isEmpty(sectionName)) {
            params.with("TopicSectionName", sectionName);
        }
        boolean adPositionSdkAccess = ModelDelegate.getInstance().isAdPositionSdkAccess();

        if (adPositionSdkAccess) {
            params.with("AdRequestInfo", AdDevicesUtils.buildRequestJson())
                    .with("AdExtendInfo", AdDevicesUtils.buildAdExtendJson());
        }
        // Carries the same TopicId, section, ad, paging and installed-filter keys as
        // requestTopicAppListRefresh.
        params.with("PageNo", String.valueOf(pageNo)).with("PageSize", String.valueOf(pageSize)).with("InstalledFilterEnable", isFilterInstalled)
                .with("NeoType", 3).with("Time", CommonUtils.getCurrentTimeSeconds())
                .with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(params)));
        // Same keys as requestTopicAppListCacheFilter. This one is sent with CACHE mode through
        // buildRequest, and the other goes through plain request.
        volley.execute(volley.buildRequest(ApiEndpoints.getTopicSoftListUrl(), params, tag, callback,
                new ModelPageParser()).setCacheMode(ParserRequest.CacheMode.CACHE));
    }

    @Override
    public void requestTopicAppListCacheFilter(ApiCallback callback, int topicId,
            String sectionName,
            int pageNo, int pageSize, int isFilterInstalled, String tag) {
        ThemeLog.infoAlways("陈浩", "getTopicAppListCacheFilter");

        ParamMap params = new ParamMap();

        params.with("TopicId", String.valueOf(topicId));
        if (!TextUtils.isEmpty(sectionName)) {
            params.with("TopicSectionName", sectionName);
        }
        boolean adPositionSdkAccess = ModelDelegate.getInstance().isAdPositionSdkAccess();

        if (adPositionSdkAccess) {
            params.with("AdRequestInfo", AdDevicesUtils.buildRequestJson())
                    .with("AdExtendInfo", AdDevicesUtils.buildAdExtendJson());
        }

        // Has the same keys as requestTopicAppListCacheRefreshFilter, sent through plain request
        // with no cache mode set here.
        params.with("PageNo", String.valueOf(pageNo)).with("PageSize", String.valueOf(pageSize)).with("InstalledFilterEnable", isFilterInstalled)
                .with("NeoType", 3).with("Time", CommonUtils.getCurrentTimeSeconds())
                .with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(params)));
        volley.request(ApiEndpoints.getTopicSoftListUrl(), params, tag, callback, new ModelPageParser());
    }

    @Override
    public void requestTopicSectionList(ApiCallback callback, int topicId, String sectionNames,
            int pageNo, int pageSize, String tag) {
        ParamMap params = new ParamMap();

        params.with("TopicId", String.valueOf(topicId));
        // TopicSectionNames, a single string, is sent only when non-empty. The same string is
        // still handed to AppMapParser when it is empty or null.
        if (!TextUtils.isEmpty(sectionNames)) {
            params.with("TopicSectionNames", sectionNames);
        }
        boolean adPositionSdkAccess = ModelDelegate.getInstance().isAdPositionSdkAccess();

        if (adPositionSdkAccess) {
            params.with("AdRequestInfo", AdDevicesUtils.buildRequestJson())
                    .with("AdExtendInfo", AdDevicesUtils.buildAdExtendJson());
        }
        params.with("PageNo", String.valueOf(pageNo)).with("PageSize", String.valueOf(pageSize)).with("Time", CommonUtils.getCurrentTimeSeconds())
                .with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(params)));
        volley.request(
                ApiEndpoints.getTopicSectionsSoftListUrl(), params, tag, callback,
                new AppMapParser(sectionNames));
    }

    @Override
    public void requestAdCached(ApiCallback callback, ExhibitionHallType type, String tag) {
        // useCache true: non-splash types use CACHE mode. A SPLASH type still returns early
        // through requestHttp and ignores the flag.
        requestAd(true, callback, type, tag);
    }

    @Override
    public void requestLuckyDraw(
            String requestId, String type, String name, ApiCallback callback) {
        String url = ApiEndpoints.getReportDrawChanceUrl();
        ParamMap param = new ParamMap();

        param.with("Time", CommonUtils.getCurrentTimeSeconds())
                .with("IMEI", CommonUtils.getDeviceInfo())
                .with("Type", type);

        // A type of "1" sends requestId as LuckId. Any other type, including null since
        // TextUtils.equals handles it, sends name as PackageName.
        if (TextUtils.equals(type, String.valueOf(1))) {
            param.with("LuckId", requestId);
        } else {
            param.with("PackageName", name);
        }
        // TokenId is added only for a verified account, and Sign follows.
        if (AccountManager.getInstance().isVerified()) {
            param.with("TokenId", AccountManager.getInstance().getToken());
        }
        param.with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(param)));
        volley.request(url, param, new TrueParser(), callback);
    }

    @Override
    public void requestUserRecommendLabels(ApiCallback callback) {
        String url = ApiEndpoints.getUserPortraitsUrl();
        ParamMap params = new ParamMap();
        long time = System.currentTimeMillis() / 1000;

        // Device info and Time are signed, and RecommendLabelsParser reads the labels.
        params.with("Time", String.valueOf(time)).with("Imei", CommonUtils.getDeviceInfo());
        params.with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(params)));
        volley.request(url, params, "request_get_user_recommend_labels", callback, new RecommendLabelsParser());
    }

    @Override
    public void requestSilentSoft(JSONArray packageNames, ApiCallback callback) {
        String url = ApiEndpoints.getSilenceSoftListsUrl();
        ParamMap params = new ParamMap();
        // Asks for every entry in one page.
        params.with("Time", CommonUtils.getCurrentTimeSeconds()).with("PageNo", String.valueOf(1)).with("PageSize", String.valueOf(Integer.MAX_VALUE));
        // Uses the same encoding pair as requestRecommendUserApps. A null array leaves out both
        // keys.
        if (packageNames != null) {
            params.with("PackageNames", LzwBase64Encoder.encode(packageNames.toString()));
            params.with("CompressType", "2");
        }
        params.with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(params)));
        // Tagged but left in buildRequest's default cache mode. DistributeListParser reads the
        // reply.
        volley.execute(volley.buildRequest(url, params, "request_get_silence_soft",
                callback, new DistributeListParser()).setTag("request_get_silence_soft"));
    }

    @Override
    public void requestIdentityInfo(String token, int identityType, ApiCallback callback) {
        ParamMap params = new ParamMap();
        // identityType is signed with the token, and SoftInfoParser reads the reply.
        params.with("Time", CommonUtils.getCurrentTimeSeconds()).with("TokenId", token)
                .with("IdentityType", identityType)
                .with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(params)));
        volley.requestHttp(ApiEndpoints.getIdentityInfoUrl(), params, "request_get_identity_info", callback,
                new SoftInfoParser());
    }

    @Override
    public void requestCloudList(String softs, ApiCallback callback) {
        String url = ApiEndpoints.getInstallListUrl();
        ParamMap params = new ParamMap();
        long time = System.currentTimeMillis() / 1000;

        // String.valueOf turns a null softs into the text "null", which is then signed and sent.
        params.with("Softs", String.valueOf(softs));
        params.with("Time", String.valueOf(time));
        params.with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(params)));
        volley.requestHttp(url, params, "request_get_cloud_list", callback, new PagedAppListParser());
    }

    @Override
    public void requestSilentCloudList(String softs, ApiCallback callback) {
        String url = ApiEndpoints.getInstallListUrl();
        ParamMap params = new ParamMap();
        long time = System.currentTimeMillis() / 1000;

        params.with("Softs", String.valueOf(softs));
        params.with("Time", String.valueOf(time));
        // Uses the same endpoint, tag and parser as requestCloudList, with IsSilence "1" added
        // before signing.
        params.with("IsSilence",String.valueOf(1));
        params.with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(params)));
        volley.requestHttp(url, params, "request_get_cloud_list", callback, new PagedAppListParser());
    }

    @Override
    public void requestSignTask(String token, ApiCallback callback) {
        String url = ApiEndpoints.getSignTaskUrl();
        ParamMap param = new ParamMap();

        // Time and TokenId are signed, and SignRecordParser reads the reply.
        param.with("Time", String.valueOf(System.currentTimeMillis() / 1000))
                .with("TokenId", token)
                .with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(param)));
        volley.requestHttp(
                url, param, "request_get_sign_task", callback, new SignRecordParser());
    }

    @Override
    public void requestUserInfo(String token, ApiCallback callback) {
        String url = ApiEndpoints.getBonusUserInfoUrl();
        ParamMap param = new ParamMap();

        param.with("Time", String.valueOf(System.currentTimeMillis() / 1000))
                .with("TokenId", token)
                .with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(param)));
        // Tagged and sent in HTTP cache mode, and BundleParser reads the user info.
        volley.execute(volley.buildRequest(url, param, "request_get_user_info", callback,
                new BundleParser()).setTag("request_get_user_info")
                .setCacheMode(ParserRequest.CacheMode.HTTP));
    }

    @Override
    public void requestCancelAppointment(int id, String token, ApiCallback callback) {
        String url = ApiEndpoints.getCancelAppointmentUrl();
        ParamMap param = new ParamMap();
        // id is sent as AppointmentId.
        param.with("Time", String.valueOf(System.currentTimeMillis() / 1000))
                .with("TokenId", token).with("AppointmentId", id)
                .with("Sign",
                        CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(param)));

        volley.requestHttp(
                url, param, "request_cancel_appointment", callback, new ProfileParser());
    }

    @Override
    public void reportSuggestion(String report, ApiCallback callback) {
        String url = ApiEndpoints.getReportInstallUrl();
        ParamMap param = new ParamMap();

        // Has the same report keys and token rule as reportIssue, sent to the install report
        // endpoint.
        param.with("Time", CommonUtils.getCurrentTimeSeconds())
                .with("IMEI", CommonUtils.getDeviceInfo())
                .with("Reports", report);

        if (AccountManager.getInstance().isVerified()) {
            param.with("TokenId", AccountManager.getInstance().getToken());
        }

        param.with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(param)));

        volley.request(
                url, param, new TrueParser(), callback);

    }

    @Override
    public void reportFeedback(String report, ApiCallback callback) {
        String url = ApiEndpoints.getReportDownloadStateUrl();
        ParamMap param = new ParamMap();

        // Has the same report keys and token rule as reportIssue, sent to the download state
        // endpoint.
        param.with("Time", CommonUtils.getCurrentTimeSeconds())
                .with("IMEI", CommonUtils.getDeviceInfo())
                .with("Reports", report);

        if (AccountManager.getInstance().isVerified()) {
            param.with("TokenId", AccountManager.getInstance().getToken());
        }

        param.with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(param)));

        volley.request(
                url, param, new TrueParser(), callback);

    }

    @Override
    public void reportHijack(String domain, String pkg, String name, String hijackPkg,
            String hijackName) {
        String url = ApiEndpoints.getReportHijackInfoUrl();
        ParamMap param = new ParamMap();
        // A null or empty domain is sent as "", so HijackDomainName is always present. The other
        // names are passed as given.
        if (TextUtils.isEmpty(domain)) {
            domain = "";
        }
        param.with("Time", CommonUtils.getCurrentTimeSeconds())
                .with("HijackDomainName", domain)
                .with("SoftName", name)
                .with("PackageName", pkg)
                .with("HijackSoftName", hijackName)
                .with("HijackPackageName", hijackPkg);

        param.with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(param)));

        // Has no callback and uses the request overload that takes only the URL, params and
        // parser.
        volley.request(url, param, new TrueParser());
    }

    @Override
    public void requestGiftExchange(String token, int id, ApiCallback callback) {
        String url = ApiEndpoints.getGiftCodeUrl();
        ParamMap param = new ParamMap();

        // The id goes under a lower-case giftId, and GiftCouponParser reads the code. The fixed
        // tag goes both to buildRequest and to setTag.
        param.with("Time", String.valueOf(System.currentTimeMillis() / 1000))
                .with("TokenId", token)
                .with("giftId", id)
                .with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(param)));

        volley.execute(volley.buildRequest(url, param, "request_gift_exchage", callback,
                new GiftCouponParser()).setTag("request_gift_exchage"));
    }

    @Override
    public void requestGiftPickUp(String token, int id, ApiCallback callback) {
        String url = ApiEndpoints.getTaoGiftCodeUrl();
        ParamMap param = new ParamMap();

        // Has the same keys as requestGiftExchange, sent to the pick-up code endpoint with its own
        // tag.
        param.with("Time", String.valueOf(System.currentTimeMillis() / 1000))
                .with("TokenId", token)
                .with("giftId", id)
                .with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(param)));

        volley.execute(volley.buildRequest(url, param, "request_gift_pick_up", callback,
                new GiftCouponParser()).setTag("request_gift_pick_up"));
    }

    @Override
    public void requestUserGiftList(String token, int state, int pageNo, int pageSize,
            ApiCallback callback) {
        String url = ApiEndpoints.getUserGiftListUrl();
        ParamMap param = new ParamMap();

        // state goes under a lower-case type, and AdListParser reads the page.
        param.with("Time", String.valueOf(System.currentTimeMillis() / 1000)).with("TokenId", token)
                .with("type", state).with("PageNo", pageNo).with("PageSize", pageSize)
                .with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(param)));

        volley.requestHttp(url, param, "request_user_gift_ist", callback, new AdListParser());
    }

    @Override
    public void requestSoftByPackageCached(String pkgName, ApiCallback callback, String tag) {
        String url = ApiEndpoints.getSoftByPackageNameForInstallUrl();
        ParamMap params = new ParamMap();
        long time = System.currentTimeMillis() / 1000;

        params.with("PackageName", pkgName);
        // Has the same keys as requestSoftByPackage, sent to the for-install endpoint through
        // requestTagged with the caller's tag.
        params.with("Time", String.valueOf(time)).with("Sign", CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(params)));
        volley.requestTagged(url, params, tag, callback, new ConfigParser());
    }
}
