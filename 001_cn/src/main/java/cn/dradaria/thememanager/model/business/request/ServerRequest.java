/*
 * Builds, signs and queues the network calls a theme store client makes to its server, through one
 * lazily created singleton. Most public methods follow one path: make a ThemeStoreRequest for an
 * ApiUrls endpoint, pair it with a JsonParsable model that parses the reply, fill a StringParams
 * map, compute a sign over the sorted map, then add the request to one of three Volley queues.
 * Replies return through the inner ResponseCallback, which hands the parsed model or an error code
 * and message to the caller's ResultCallback. Most calls use highQueue. Feedback uploads, feedback
 * text and download reports use the single-thread lowQueue, and suggestions use normalQueue.
 * cancelRequest reaches only highQueue, so a tag can cancel only requests on that queue.
 */
package cn.dradaria.thememanager.model.business.request;

import android.text.TextUtils;

import cn.dradaria.thememanager.ApiUrls;
import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.ThemeDirs;
import cn.dradaria.thememanager.model.business.ResultCallback;
import cn.dradaria.thememanager.model.business.abtest.AbTestManager;
import cn.dradaria.thememanager.model.business.account.AccountManager;
import cn.dradaria.thememanager.model.business.localfile.FileManagerHelper;
import cn.dradaria.thememanager.model.data.AdItemCollectionModel;
import cn.dradaria.thememanager.model.data.AodCollection;
import cn.dradaria.thememanager.model.data.AodDetailParser;
import cn.dradaria.thememanager.model.data.AuthInfoCollection;
import cn.dradaria.thememanager.model.data.CampaignReportModel;
import cn.dradaria.thememanager.model.data.CampaignResourceModel;
import cn.dradaria.thememanager.model.data.CardCollectionModel;
import cn.dradaria.thememanager.model.data.CategoryCollection;
import cn.dradaria.thememanager.model.data.Comment;
import cn.dradaria.thememanager.model.data.CommentCollection;
import cn.dradaria.thememanager.model.data.CommentResult;
import cn.dradaria.thememanager.model.data.CouponCollection;
import cn.dradaria.thememanager.model.data.DialCollectionModel;
import cn.dradaria.thememanager.model.data.DialDetailModel;
import cn.dradaria.thememanager.model.data.EventUploadResult;
import cn.dradaria.thememanager.model.data.FavoriteCollection;
import cn.dradaria.thememanager.model.data.FavoriteModel;
import cn.dradaria.thememanager.model.data.FeedbackImageModel;
import cn.dradaria.thememanager.model.data.FeedbackModel;
import cn.dradaria.thememanager.model.data.FontModel;
import cn.dradaria.thememanager.model.data.HotIssueCollection;
import cn.dradaria.thememanager.model.data.IdentityConfig;
import cn.dradaria.thememanager.model.data.IdentityLevelConfig;
import cn.dradaria.thememanager.model.data.IdentityResult;
import cn.dradaria.thememanager.model.data.JsonParsable;
import cn.dradaria.thememanager.model.data.PayOrderModel;
import cn.dradaria.thememanager.model.data.PurchaseHistoryData;
import cn.dradaria.thememanager.model.data.PurchaseHistoryOperateData;
import cn.dradaria.thememanager.model.data.RankTypeCollection;
import cn.dradaria.thememanager.model.data.ResSetInfoBean;
import cn.dradaria.thememanager.model.data.ResWhereBean;
import cn.dradaria.thememanager.model.data.RingCollection;
import cn.dradaria.thememanager.model.data.SearchHotWords;
import cn.dradaria.thememanager.model.data.SearchResultModel;
import cn.dradaria.thememanager.model.data.SplashCollectionModel;
import cn.dradaria.thememanager.model.data.SubjectDetailModel;
import cn.dradaria.thememanager.model.data.SubjectListModel;
import cn.dradaria.thememanager.model.data.SystemConfig;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.BannerSlot;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.ResourceFilter;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.ResourceType;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.SortOrder;
import cn.dradaria.thememanager.model.data.ThemeMixModuleData;
import cn.dradaria.thememanager.model.data.UpdateInfoResult;
import cn.dradaria.thememanager.model.data.WallpaperCollection;
import cn.dradaria.thememanager.model.data.WallpaperData;
import cn.dradaria.thememanager.model.data.WebFontCollection;
import cn.dradaria.thememanager.model.data.WebThemeCollection;
import cn.dradaria.thememanager.model.data.WebThemeModel;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.EmojiCodec;
import cn.dradaria.thememanager.util.ThemeException;
import cn.dradaria.thememanager.util.ThemeLog;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * The three queues are the only state this class keeps between calls. Each request method builds a
 * fresh request, parser model, parameter map and callback pair, so concurrent calls do not share
 * per-request objects here.
 */
public class ServerRequest {
    /**
     * Log tag passed to each ThemeLog call in this class.
     */
    public static final String TAG = "d";
    /**
     * Stays null until the first getInstance call. That call runs the constructor, which builds
     * the three queues and starts their dispatcher threads, so any code that touches the singleton
     * pays that startup cost once.
     */
    private static ServerRequest instance = null;
    /**
     * Receives nearly every request in this class. It is also the only queue that cancelRequest
     * clears, so a tag set on a request elsewhere has no effect on cancellation.
     */
    private RequestQueue highQueue = null;
    /**
     * Single dispatcher thread. uploadFeedback, submitFeedbackWithContact and
     * reportResourceDownload go here, so their requests run strictly one after another and never
     * hold up the highQueue threads.
     */
    private RequestQueue lowQueue = null;
    /**
     * Used only by submitSuggestion in this class.
     */
    private RequestQueue normalQueue = null;

    /**
     * Connects Volley's separate success and error listener interfaces to a single ResultCallback.
     * Each request method creates two instances over the same callback, one passed as the response
     * listener and one as the error listener, so for each request the caller sees whichever
     * outcome Volley delivers.
     */
    private class ResponseCallback implements Response.ErrorListener, Response.Listener<JsonParsable> {
        /**
         * May be null. Then both the success path and the error path drop the outcome without
         * logging, and the caller gets no notification.
         */
        private ResultCallback callback;

        public ResponseCallback(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onResponse(JsonParsable response) {
            if (this.callback != null) {
                this.callback.onSuccess(response);
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if (this.callback != null) {
                // This test must run before the generic branch. Without it, the specific code and
                // description carried by a ThemeException would be replaced by the generic Volley
                // code. instanceof is false for a null cause, so a failure with no cause falls
                // through safely.
                if (error.getCause() instanceof ThemeException) {
                    ThemeLog.infoAlways(TAG, "AppException");
                    ThemeException oex = (ThemeException) error.getCause();
                    this.callback.onError(oex.getCode(), oex.getDescription());
                    // Stops the generic onError below from firing as a second call for the same
                    // failure.
                    return;
                }
                // Only the cause is logged. For a failure with no cause the message ends with
                // "null".
                ThemeLog.infoAlways(TAG, "onErrorResponse VolleyError " + error.getCause());
                this.callback.onError(ResultCode.VOLLEY_ERROR, "Volley Error");
            }
        }
    }

    /**
     * Builds three queues on one shared HurlStack/BasicNetwork, each started immediately. The last
     * argument is the number of network dispatcher threads: 4 for highQueue, 1 for lowQueue, 2 for
     * normalQueue. Requests on lowQueue therefore run one at a time. Each queue gets its own
     * DiskBasedCache object, but all three point at the same volley directory
     * (FileManagerHelper.getThemeSubDir).
     */
    private ServerRequest() {
        File cacheDirVolley = FileManagerHelper.getThemeSubDir(ThemeApplication.getContext(), ThemeDirs.VolleyDirs.volleyPath);
        HurlStack stack = new HurlStack();
        BasicNetwork net = new BasicNetwork(stack);
        this.highQueue = new RequestQueue(new DiskBasedCache(cacheDirVolley), net, 4);
        // A Volley RequestQueue dispatches nothing until start() is called, so each queue is
        // started right after it is built. A request added before start() would wait in the queue.
        this.highQueue.start();
        this.lowQueue = new RequestQueue(new DiskBasedCache(cacheDirVolley), net, 1);
        this.lowQueue.start();
        this.normalQueue = new RequestQueue(new DiskBasedCache(cacheDirVolley), net, 2);
        this.normalQueue.start();
    }

    /**
     * Returns the single shared instance, creating it on first use.
     */
    public static ServerRequest getInstance() {
        // Fast path: once the instance exists, callers return here without taking the lock.
        if (instance != null) {
            return instance;
        }
        // The second null check inside the lock stops two threads that both saw null above from
        // each building a set of queues and threads.
        synchronized (ServerRequest.class) {
            if (instance == null) {
                instance = new ServerRequest();
            }
        }
        return instance;
    }

    /**
     * Fetches the mashup query list and parses it into a ThemeMixModuleData. Only time and sign
     * are sent. The caller's priority is applied after the parameters are set, and the tag is set
     * only when it is not null.
     */
    public void getConfigInfo(ResultCallback callback, int priority, String tag) {
        ThemeStoreRequest request = new ThemeStoreRequest(ApiUrls.getMashupQueryListUrl(), new ResponseCallback(callback), new ResponseCallback(callback), new ThemeMixModuleData());
        if (tag != null) {
            request.setTag(tag);
        }
        StringParams params = new StringParams();
        params.put("time", CommonUtil.getCurrentTimeSeconds());
        // sign is computed over the sorted string of every parameter already in the map and then
        // added last. A parameter put after this step is still sent but is not part of the signed
        // string. Most methods below end with this same step.
        params.put("sign", CommonUtil.signWithDefaultKey(CommonUtil.toSortedParamString(params)));
        request.setPostParams(params);
        request.setPriority(priority);
        this.highQueue.add(request);
    }

    /**
     * Requests search suggestions for a keyword, along with the device id, and parses them with a
     * SearchHotWords built with argument 2. getRecommendList and getPopularList use the same
     * parser class with 1 and 0. No priority is set here, unlike the list methods that take one.
     */
    public void searchByKeyword(String keyword, String tag, ResultCallback callback) {
        ThemeStoreRequest request = new ThemeStoreRequest(ApiUrls.getSearchSuggestUrl(), new ResponseCallback(callback), new ResponseCallback(callback), new SearchHotWords(2));
        if (tag != null) {
            request.setTag(tag);
        }
        StringParams params = new StringParams();
        params.put("time", CommonUtil.getCurrentTimeSeconds());
        params.put("keyword", keyword);
        // imei is put before sign, so the device id is covered by the signature together with time
        // and keyword.
        params.putParams("imei", CommonUtil.getDeviceId());
        params.put("sign", CommonUtil.signWithDefaultKey(CommonUtil.toSortedParamString(params)));
        request.setPostParams(params);
        this.highQueue.add(request);
    }

    /**
     * Fetches one page of search results for a keyword within one resource type. variety_type is
     * the number from resourceType.getType(). A null resourceType throws NullPointerException at
     * that call, before anything is queued.
     */
    public void searchResources(String keyword, ResourceType resourceType, String tag, int pageNo, int pageSize, ResultCallback callback) {
        ThemeStoreRequest request = new ThemeStoreRequest(ApiUrls.getSearchUrl(), new ResponseCallback(callback), new ResponseCallback(callback), new SearchResultModel());
        if (tag != null) {
            request.setTag(tag);
        }
        StringParams params = new StringParams();
        params.put("time", CommonUtil.getCurrentTimeSeconds());
        params.put("keyword", keyword);
        params.put("variety_type", String.valueOf(resourceType.getType()));
        params.put("page_no", String.valueOf(pageNo));
        params.put("page_size", String.valueOf(pageSize));
        params.putParams("imei", CommonUtil.getDeviceId());
        params.put("sign", CommonUtil.signWithDefaultKey(CommonUtil.toSortedParamString(params)));
        request.setPostParams(params);
        this.highQueue.add(request);
    }

    /**
     * Fetches the hot keyword list into a SearchHotWords built with 1, signing only time. The
     * request uses the caller's priority.
     */
    public void getRecommendList(ResultCallback callback, String tag, int priority) {
        ThemeStoreRequest request = new ThemeStoreRequest(ApiUrls.getHotKeywordListUrl(), new ResponseCallback(callback), new ResponseCallback(callback), new SearchHotWords(1));
        if (tag != null) {
            request.setTag(tag);
        }
        StringParams params = new StringParams();
        params.putParams("time", CommonUtil.getCurrentTimeSeconds());
        params.putParams("sign", CommonUtil.signWithDefaultKey(CommonUtil.toSortedParamString(params)));
        request.setPostParams(params);
        request.setPriority(priority);
        this.highQueue.add(request);
    }

    /**
     * Fetches the default keyword list into a SearchHotWords built with 0. Apart from the URL and
     * parser argument, it is built like getRecommendList.
     */
    public void getPopularList(ResultCallback callback, String tag, int priority) {
        ThemeStoreRequest request = new ThemeStoreRequest(ApiUrls.getDefaultKeywordListUrl(), new ResponseCallback(callback), new ResponseCallback(callback), new SearchHotWords(0));
        if (tag != null) {
            request.setTag(tag);
        }
        StringParams params = new StringParams();
        params.putParams("time", CommonUtil.getCurrentTimeSeconds());
        params.putParams("sign", CommonUtil.signWithDefaultKey(CommonUtil.toSortedParamString(params)));
        request.setPostParams(params);
        request.setPriority(priority);
        this.highQueue.add(request);
    }

    /**
     * Loads splash ads into a SplashCollectionModel, sending the fixed ad_type 1 and variety_type
     * "1" with time. The tag is set even when it is null. The constructor receives
     * Request.Priority.HIGH, and setPriority is then called with the caller's int value.
     */
    public void getAdList(ResultCallback callback, String tag, int priority) {
        ThemeStoreRequest request = new ThemeStoreRequest(ApiUrls.getSplashListUrl(), new ResponseCallback(callback), new ResponseCallback(callback), new SplashCollectionModel(), Request.Priority.HIGH);
        if (request != null) {
            request.setTag(tag);
        }
        StringParams params = new StringParams();
        params.putParams("time", CommonUtil.getCurrentTimeSeconds());
        params.putParams("ad_type", String.valueOf(1));
        params.putParams("variety_type", "1");
        params.putParams("sign", CommonUtil.signWithDefaultKey(CommonUtil.toSortedParamString(params)));
        request.setPostParams(params);
        request.setPriority(priority);
        this.highQueue.add(request);
    }

    /**
     * Fetches a page of cards for a banner slot into a CardCollectionModel built with that slot
     * and type. A negative categoryId leaves category_id out of both the body and the signature.
     * For example, categoryId -1 sends only ad_space_id, variety_type, page_no, page_size, time
     * and sign, while 0 sends category_id "0".
     */
    public void getAdResourceList(BannerSlot bannerslot, int categoryId, ResourceType resourceType, int pageNo, int pageSize, ResultCallback callback, int priority, String tag) {
        ThemeStoreRequest request = new ThemeStoreRequest(ApiUrls.getNewCardListUrl(), new ResponseCallback(callback), new ResponseCallback(callback), new CardCollectionModel(bannerslot, resourceType));
        if (tag != null) {
            request.setTag(tag);
        }
        StringParams params = new StringParams();
        params.put("ad_space_id", String.valueOf(bannerslot.getType()));
        // The zero boundary counts as a real category. Only values below zero mean "no category
        // filter".
        if (categoryId >= 0) {
            params.put("category_id", String.valueOf(categoryId));
        }
        params.put("variety_type", String.valueOf(resourceType.getType()));
        params.put("page_no", String.valueOf(pageNo));
        params.put("page_size", String.valueOf(pageSize));
        params.putParams("time", String.valueOf(CommonUtil.getCurrentTimeSeconds()));
        params.putParams("sign", CommonUtil.signWithDefaultKey(CommonUtil.toSortedParamString(params)));
        request.setPostParams(params);
        request.setPriority(priority);
        this.highQueue.add(request);
    }

    /**
     * Sends the slot, optional category and resource type to the ad item list URL and parses the
     * reply into an AdItemCollectionModel built with the same slot and type. The negative-category
     * rule is the same as in getAdResourceList.
     */
    public void getAdResourceLayout(BannerSlot bannerslot, int categoryId, ResourceType resourceType, int pageNo, int pageSize, ResultCallback callback, int priority, String tag) {
        ThemeStoreRequest request = new ThemeStoreRequest(ApiUrls.getAdItemListUrl(), new ResponseCallback(callback), new ResponseCallback(callback), new AdItemCollectionModel(bannerslot, resourceType));
        if (tag != null) {
            request.setTag(tag);
        }
        StringParams params = new StringParams();
        params.put("ad_space_id", String.valueOf(bannerslot.getType()));
        if (categoryId >= 0) {
            params.put("category_id", String.valueOf(categoryId));
        }
        params.put("variety_type", String.valueOf(resourceType.getType()));
        params.putParams("time", String.valueOf(CommonUtil.getCurrentTimeSeconds()));
        params.putParams("sign", CommonUtil.signWithDefaultKey(CommonUtil.toSortedParamString(params)));
        request.setPostParams(params);
        request.setPriority(priority);
        this.highQueue.add(request);
    }

    /**
     * Builds the same request getAdResourceList builds: same URL, parser model, fields and
     * negative-category rule. A change to one of these two methods does not carry over to the
     * other.
     */
    public void getAdResourceListByType(BannerSlot bannerslot, int categoryId, ResourceType resourceType, int pageNo, int pageSize, ResultCallback callback, int priority, String tag) {
        ThemeStoreRequest request = new ThemeStoreRequest(ApiUrls.getNewCardListUrl(), new ResponseCallback(callback), new ResponseCallback(callback), new CardCollectionModel(bannerslot, resourceType));
        if (tag != null) {
            request.setTag(tag);
        }
        StringParams params = new StringParams();
        params.put("ad_space_id", String.valueOf(bannerslot.getType()));
        if (categoryId >= 0) {
            params.put("category_id", String.valueOf(categoryId));
        }
        params.put("variety_type", String.valueOf(resourceType.getType()));
        params.put("page_no", String.valueOf(pageNo));
        params.put("page_size", String.valueOf(pageSize));
        params.putParams("time", String.valueOf(CommonUtil.getCurrentTimeSeconds()));
        params.putParams("sign", CommonUtil.signWithDefaultKey(CommonUtil.toSortedParamString(params)));
        request.setPostParams(params);
        request.setPriority(priority);
        this.highQueue.add(request);
    }

    /**
     * Fetches a page of the subject list for one resource type into a SubjectListModel that keeps
     * the type. There is no category filter, and the request uses the caller's priority.
     */
    public void getVarietyResourceList(ResourceType resourceType, int pageNo, int pageSize, ResultCallback callback, int priority, String tag) {
        ThemeStoreRequest request = new ThemeStoreRequest(ApiUrls.getSubjectListUrl(), new ResponseCallback(callback), new ResponseCallback(callback), new SubjectListModel(resourceType));
        if (tag != null) {
            request.setTag(tag);
        }
        StringParams params = new StringParams();
        params.putParams("variety_type", String.valueOf(resourceType.getType()));
        params.put("page_no", String.valueOf(pageNo));
        params.put("page_size", String.valueOf(pageSize));
        params.putParams("time", CommonUtil.getCurrentTimeSeconds());
        params.putParams("sign", CommonUtil.signWithDefaultKey(CommonUtil.toSortedParamString(params)));
        request.setPostParams(params);
        request.setPriority(priority);
        this.highQueue.add(request);
    }

    /**
     * Fetches theme detail for one theme id and token into a WebThemeModel. No priority is set, so
     * the request keeps whatever priority the request class gives it by default.
     */
    public void getThemeDetail(String tokenId, int themeId, ResultCallback callback, String tag) {
        ThemeStoreRequest request = new ThemeStoreRequest(ApiUrls.getThemeLastUrl(), new ResponseCallback(callback), new ResponseCallback(callback), new WebThemeModel());
        if (tag != null) {
            request.setTag(tag);
        }
        StringParams params = new StringParams();
        params.put("token_id", tokenId);
        params.put("theme_id", String.valueOf(themeId));
        params.put("time", CommonUtil.getCurrentTimeSeconds());
        params.put("sign", CommonUtil.signWithDefaultKey(CommonUtil.toSortedParamString(params)));
        // find_more is added after sign was computed. It is sent in the body but is not part of
        // the signed string. Moving it above the sign line would change the signature the server
        // receives.
        params.put("find_more", "1");
        request.setPostParams(params);
        this.highQueue.add(request);
    }

    /**
     * Fetches font detail into a FontModel, sending token_id, font_id and the signed time. It is
     * built like getThemeDetail, but with no find_more field.
     */
    public void getFontInfo(String tokenId, int fontId, ResultCallback callback, String tag) {
        ThemeStoreRequest request = new ThemeStoreRequest(ApiUrls.getFontLastUrl(), new ResponseCallback(callback), new ResponseCallback(callback), new FontModel());
        if (tag != null) {
            request.setTag(tag);
        }
        StringParams params = new StringParams();
        params.put("token_id", tokenId);
        params.put("font_id", String.valueOf(fontId));
        params.put("time", CommonUtil.getCurrentTimeSeconds());
        params.put("sign", CommonUtil.signWithDefaultKey(CommonUtil.toSortedParamString(params)));
        request.setPostParams(params);
        this.highQueue.add(request);
    }

    /**
     * Fetches the root category list for one resource type. sourceTag is not sent. It goes only
     * into the CategoryCollection parser, so it affects parsing and not the request.
     */
    public void getVarietyCategory(ResourceType resourceType, ResultCallback callback, int priority, String tag, String sourceTag) {
        ThemeStoreRequest request = new ThemeStoreRequest(ApiUrls.getCategoryRootUrl(), new ResponseCallback(callback), new ResponseCallback(callback), new CategoryCollection(sourceTag));
        if (tag != null) {
            request.setTag(tag);
        }
        StringParams params = new StringParams();
        params.putParams("variety_type", String.valueOf(resourceType.getType()));
        params.putParams("time", CommonUtil.getCurrentTimeSeconds());
        params.putParams("sign", CommonUtil.signWithDefaultKey(CommonUtil.toSortedParamString(params)));
        request.setPostParams(params);
        request.setPriority(priority);
        this.highQueue.add(request);
    }

    /**
     * Pages themes in one category into a WebThemeCollection built with resSetInfoBean. A negative
     * categoryId drops category_id, so the server gets only paging, time and sign.
     */
    public void getCategoryPageList(int categoryId, int pageNo, int pageSize, ResultCallback callback, int priority, String tag, ResSetInfoBean resSetInfoBean) {
        ThemeStoreRequest request = new ThemeStoreRequest(ApiUrls.getThemeListByCategoryUrl(), new ResponseCallback(callback), new ResponseCallback(callback), new WebThemeCollection(resSetInfoBean));
        if (tag != null) {
            request.setTag(tag);
        }
        StringParams params = new StringParams();
        if (categoryId >= 0) {
            params.put("category_id", String.valueOf(categoryId));
        }
        params.put("page_no", String.valueOf(pageNo));
        params.put("page_size", String.valueOf(pageSize));
        params.putParams("time", CommonUtil.getCurrentTimeSeconds());
        params.putParams("sign", CommonUtil.signWithDefaultKey(CommonUtil.toSortedParamString(params)));
        request.setPostParams(params);
        request.setPriority(priority);
        this.highQueue.add(request);
    }

    /**
     * Pages wallpapers in one category into a WallpaperCollection. The negative-category and
     * signing rules are the same as in getCategoryPageList.
     */
    public void getCategoryList(int category, int pageNo, int pageSize, ResultCallback callback, int priority, String tag, ResSetInfoBean resSetInfoBean) {
        ThemeStoreRequest request = new ThemeStoreRequest(ApiUrls.getWallpaperListByCategoryUrl(), new ResponseCallback(callback), new ResponseCallback(callback), new WallpaperCollection(resSetInfoBean));
        if (tag != null) {
            request.setTag(tag);
        }
        StringParams params = new StringParams();
        if (category >= 0) {
            params.put("category_id", String.valueOf(category));
        }
        params.put("page_no", String.valueOf(pageNo));
        params.put("page_size", String.valueOf(pageSize));
        params.putParams("time", CommonUtil.getCurrentTimeSeconds());
        params.putParams("sign", CommonUtil.signWithDefaultKey(CommonUtil.toSortedParamString(params)));
        request.setPostParams(params);
        request.setPriority(priority);
        this.highQueue.add(request);
    }

    /**
     * Converts the ResourceFilter into its numeric type and delegates to getSectionRankList. The
     * request therefore hits the wallpaper top-list URL, with the filter value sent as rank_type.
     */
    public void getCategoryListByGroup(int category, ResourceFilter rankType, int pageNo, int pageSize, ResultCallback callback, int priority, String tag, String sourceTag, ResSetInfoBean resSetInfoBean) {
        getSectionRankList(category, rankType.getType(), pageNo, pageSize, callback, priority, tag, sourceTag, resSetInfoBean);
    }

    /**
     * Pages fonts in one category. sourceTag and resSetInfoBean go only to the WebFontCollection
     * parser and are not sent to the server.
     */
    public void getCategoryPageListEx(int categoryId, int pageNo, int pageSize, ResultCallback callback, int priority, String tag, String sourceTag, ResSetInfoBean resSetInfoBean) {
        ThemeStoreRequest request = new ThemeStoreRequest(ApiUrls.getFontListByCategoryUrl(), new ResponseCallback(callback), new ResponseCallback(callback), new WebFontCollection(sourceTag, resSetInfoBean));
        if (tag != null) {
            request.setTag(tag);
        }
        StringParams params = new StringParams();
        if (categoryId >= 0) {
            params.put("category_id", String.valueOf(categoryId));
        }
        params.put("page_no", String.valueOf(pageNo));
        params.put("page_size", String.valueOf(pageSize));
        params.putParams("time", CommonUtil.getCurrentTimeSeconds());
        params.putParams("sign", CommonUtil.signWithDefaultKey(CommonUtil.toSortedParamString(params)));
        request.setPostParams(params);
        request.setPriority(priority);
        this.highQueue.add(request);
    }

    /**
     * Pages ringtones in one category. sourceTag, bizCode and resSetInfoBean go only to the
     * RingCollection parser. The request body holds just the optional category_id, paging, time
     * and sign.
     */
    public void getCategoryPageListWithSection(int categoryId, int pageNo, int pageSize, ResultCallback callback, int priority, String tag, String sourceTag, int bizCode, ResSetInfoBean resSetInfoBean) {
        ThemeStoreRequest request = new ThemeStoreRequest(ApiUrls.getRingListByCategoryUrl(), new ResponseCallback(callback), new ResponseCallback(callback), new RingCollection(sourceTag, bizCode, resSetInfoBean));
        if (tag != null) {
            request.setTag(tag);
        }
        StringParams params = new StringParams();
        if (categoryId >= 0) {
            params.put("category_id", String.valueOf(categoryId));
        }
        params.put("page_no", String.valueOf(pageNo));
        params.put("page_size", String.valueOf(pageSize));
        params.putParams("time", CommonUtil.getCurrentTimeSeconds());
        params.putParams("sign", CommonUtil.signWithDefaultKey(CommonUtil.toSortedParamString(params)));
        request.setPostParams(params);
        request.setPriority(priority);
        this.highQueue.add(request);
    }

    /**
     * Pages the ringtone top list for one rankType. There is no category filter. The parser
     * settings are the same as in getCategoryPageListWithSection.
     */
    public void getRingRankList(int rankType, int pageNo, int pageSize, ResultCallback callback, int priority, String tag, String sourceTag, int bizCode, ResSetInfoBean resSetInfoBean) {
        ThemeStoreRequest request = new ThemeStoreRequest(ApiUrls.getRingTopListUrl(), new ResponseCallback(callback), new ResponseCallback(callback), new RingCollection(sourceTag, bizCode, resSetInfoBean));
        if (tag != null) {
            request.setTag(tag);
        }
        StringParams params = new StringParams();
        params.put("rank_type", String.valueOf(rankType));
        params.put("page_no", String.valueOf(pageNo));
        params.put("page_size", String.valueOf(pageSize));
        params.putParams("time", CommonUtil.getCurrentTimeSeconds());
        params.putParams("sign", CommonUtil.signWithDefaultKey(CommonUtil.toSortedParamString(params)));
        request.setPostParams(params);
        request.setPriority(priority);
        this.highQueue.add(request);
    }

    /**
     * Fetches cards related to a subject into a CardCollectionModel built with null slot and null
     * type. A negative subjectId leaves subject_id out, so the signed body holds only time.
     */
    public void getSubjectInfo(int subjectId, ResultCallback callback, int priority, String tag) {
        ThemeStoreRequest request = new ThemeStoreRequest(ApiUrls.getCardRelatedSubjectUrl(), new ResponseCallback(callback), new ResponseCallback(callback), new CardCollectionModel(null, null));
        if (tag != null) {
            request.setTag(tag);
        }
        StringParams params = new StringParams();
        if (subjectId >= 0) {
            params.put("subject_id", String.valueOf(subjectId));
        }
        params.putParams("time", String.valueOf(CommonUtil.getCurrentTimeSeconds()));
        params.putParams("sign", CommonUtil.signWithDefaultKey(CommonUtil.toSortedParamString(params)));
        request.setPostParams(params);
        request.setPriority(priority);
        this.highQueue.add(request);
    }

    /**
     * Fetches a subject's items into a SubjectDetailModel carrying sourceTag. subject_id is always
     * sent, even when negative, and no priority is set.
     */
    public void getSubjectItems(int subjectId, ResultCallback callback, String tag, String sourceTag) {
        ThemeStoreRequest request = new ThemeStoreRequest(ApiUrls.getSubjectByIdUrl(), new ResponseCallback(callback), new ResponseCallback(callback), new SubjectDetailModel(sourceTag));
        if (tag != null) {
            request.setTag(tag);
        }
        StringParams params = new StringParams();
        params.put("subject_id", String.valueOf(subjectId));
        params.put("time", CommonUtil.getCurrentTimeSeconds());
        params.put("sign", CommonUtil.signWithDefaultKey(CommonUtil.toSortedParamString(params)));
        request.setPostParams(params);
        this.highQueue.add(request);
    }

    /**
     * Pages the theme top list for one rankType. It can also be narrowed to a category, and a
     * negative category omits category_id. getRankListByGroup feeds this method.
     */
    public void getRankList(int category, int rankType, int pageNo, int pageSize, ResultCallback callback, int priority, String tag, ResSetInfoBean resSetInfoBean) {
        ThemeStoreRequest request = new ThemeStoreRequest(ApiUrls.getThemeTopListUrl(), new ResponseCallback(callback), new ResponseCallback(callback), new WebThemeCollection(resSetInfoBean));
        if (tag != null) {
            request.setTag(tag);
        }
        StringParams params = new StringParams();
        if (category >= 0) {
            params.put("category_id", String.valueOf(category));
        }
        params.put("rank_type", String.valueOf(rankType));
        params.put("page_no", String.valueOf(pageNo));
        params.put("page_size", String.valueOf(pageSize));
        params.putParams("time", CommonUtil.getCurrentTimeSeconds());
        params.putParams("sign", CommonUtil.signWithDefaultKey(CommonUtil.toSortedParamString(params)));
        request.setPostParams(params);
        request.setPriority(priority);
        this.highQueue.add(request);
    }

    /**
     * Pages the font top list with the same fields as getRankList. sourceTag reaches only the
     * WebFontCollection parser. getRankListByFilter feeds this method.
     */
    public void getRankListWithTag(int category, int rankType, int pageNo, int pageSize, ResultCallback callback, int priority, String tag, String sourceTag, ResSetInfoBean resSetInfoBean) {
        ThemeStoreRequest request = new ThemeStoreRequest(ApiUrls.getFontTopListUrl(), new ResponseCallback(callback), new ResponseCallback(callback), new WebFontCollection(sourceTag, resSetInfoBean));
        if (tag != null) {
            request.setTag(tag);
        }
        StringParams params = new StringParams();
        if (category >= 0) {
            params.put("category_id", String.valueOf(category));
        }
        params.put("rank_type", String.valueOf(rankType));
        params.put("page_no", String.valueOf(pageNo));
        params.put("page_size", String.valueOf(pageSize));
        params.putParams("time", CommonUtil.getCurrentTimeSeconds());
        params.putParams("sign", CommonUtil.signWithDefaultKey(CommonUtil.toSortedParamString(params)));
        request.setPostParams(params);
        request.setPriority(priority);
        this.highQueue.add(request);
    }

    /**
     * Converts the ResourceFilter to its numeric type and delegates to getRankList, which uses the
     * theme top-list URL.
     */
    public void getRankListByGroup(int category, ResourceFilter rankType, int pageNo, int pageSize, ResultCallback callback, int priority, String tag, ResSetInfoBean resSetInfoBean) {
        getRankList(category, rankType.getType(), pageNo, pageSize, callback, priority, tag, resSetInfoBean);
    }

    /**
     * Converts the SortOrder to its numeric type and delegates to getRankListWithTag, so that
     * value is sent as rank_type to the font top-list URL.
     */
    public void getRankListByFilter(int category, SortOrder sortOrder, int pageNo, int pageSize, ResultCallback callback, int priority, String tag, String sourceTag, ResSetInfoBean resSetInfoBean) {
        getRankListWithTag(category, sortOrder.getType(), pageNo, pageSize, callback, priority, tag, sourceTag, resSetInfoBean);
    }

    /**
     * Fetches the available rank types into a RankTypeCollection. bizCode is sent as variety_type,
     * so callers pass a resource type number here, not a ResourceType object.
     */
    public void getRankTypeList(int bizCode, ResultCallback callback, String tag) {
        ThemeStoreRequest request = new ThemeStoreRequest(ApiUrls.getRankTypeListUrl(), new ResponseCallback(callback), new ResponseCallback(callback), new RankTypeCollection());
        if (tag != null) {
            request.setTag(tag);
        }
        StringParams params = new StringParams();
        params.put("variety_type", String.valueOf(bizCode));
        params.put("time", CommonUtil.getCurrentTimeSeconds());
        params.put("sign", CommonUtil.signWithDefaultKey(CommonUtil.toSortedParamString(params)));
        request.setPostParams(params);
        this.highQueue.add(request);
    }

    /**
     * Pages the AOD list by subject into an AodCollection. Only paging, time and sign are sent.
     */
    public void getPagedList(int pageNo, int pageSize, ResultCallback callback, String tag) {
        ThemeStoreRequest request = new ThemeStoreRequest(ApiUrls.getAodListBySubjectUrl(), new ResponseCallback(callback), new ResponseCallback(callback), new AodCollection());
        if (tag != null) {
            request.setTag(tag);
        }
        StringParams params = new StringParams();
        params.put("page_no", String.valueOf(pageNo));
        params.put("page_size", String.valueOf(pageSize));
        params.put("time", CommonUtil.getCurrentTimeSeconds());
        params.put("sign", CommonUtil.signWithDefaultKey(CommonUtil.toSortedParamString(params)));
        request.setPostParams(params);
        this.highQueue.add(request);
    }

    /**
     * Fetches one AOD detail for aodId and token, parsed by AodDetailParser. It is built like the
     * other detail calls, with token_id, an id field, time and sign.
     */
    public void getAodInfo(String tokenId, int aodId, ResultCallback callback, String tag) {
        ThemeStoreRequest request = new ThemeStoreRequest(ApiUrls.getAodLastDetailUrl(), new ResponseCallback(callback), new ResponseCallback(callback), new AodDetailParser());
        if (tag != null) {
            request.setTag(tag);
        }
        StringParams params = new StringParams();
        params.put("token_id", tokenId);
        params.put("aod_id", String.valueOf(aodId));
        params.put("time", CommonUtil.getCurrentTimeSeconds());
        params.put("sign", CommonUtil.signWithDefaultKey(CommonUtil.toSortedParamString(params)));
        request.setPostParams(params);
        this.highQueue.add(request);
    }

    /**
     * Pages the dial list by subject into a DialCollectionModel. It sends only paging, time and
     * sign, like getPagedList.
     */
    public void getNewsPage(int pageNo, int pageSize, ResultCallback callback, String tag) {
        ThemeStoreRequest request = new ThemeStoreRequest(ApiUrls.getDialListBySubjectUrl(), new ResponseCallback(callback), new ResponseCallback(callback), new DialCollectionModel());
        if (tag != null) {
            request.setTag(tag);
        }
        StringParams params = new StringParams();
        params.put("page_no", String.valueOf(pageNo));
        params.put("page_size", String.valueOf(pageSize));
        params.put("time", CommonUtil.getCurrentTimeSeconds());
        params.put("sign", CommonUtil.signWithDefaultKey(CommonUtil.toSortedParamString(params)));
        request.setPostParams(params);
        this.highQueue.add(request);
    }

    /**
     * Fetches one dial detail into a DialDetailModel, keyed by dial_id and token_id.
     */
    public void getDialInfo(String tokenId, int dialId, ResultCallback callback, String tag) {
        ThemeStoreRequest request = new ThemeStoreRequest(ApiUrls.getDialLastUrl(), new ResponseCallback(callback), new ResponseCallback(callback), new DialDetailModel());
        if (tag != null) {
            request.setTag(tag);
        }
        StringParams params = new StringParams();
        params.put("token_id", tokenId);
        params.put("dial_id", String.valueOf(dialId));
        params.put("time", CommonUtil.getCurrentTimeSeconds());
        params.put("sign", CommonUtil.signWithDefaultKey(CommonUtil.toSortedParamString(params)));
        request.setPostParams(params);
        this.highQueue.add(request);
    }

    /**
     * Fetches one wallpaper detail into a WallpaperData. The id goes under the plain key "id", not
     * a type-prefixed key like the other detail calls use.
     */
    public void getWallpaperInfo(String tokenId, int wallpaperId, ResultCallback callback, String tag) {
        ThemeStoreRequest request = new ThemeStoreRequest(ApiUrls.getWallpaperLastUrl(), new ResponseCallback(callback), new ResponseCallback(callback), new WallpaperData());
        if (tag != null) {
            request.setTag(tag);
        }
        StringParams params = new StringParams();
        params.put("token_id", tokenId);
        params.put("id", String.valueOf(wallpaperId));
        params.put("time", CommonUtil.getCurrentTimeSeconds());
        params.put("sign", CommonUtil.signWithDefaultKey(CommonUtil.toSortedParamString(params)));
        request.setPostParams(params);
        this.highQueue.add(request);
    }

    /**
     * Pages same-designer theme recommendations for themeId. strategy is sent as exclude, and
     * label becomes the request tag. resSetInfoBean and resWhere go only to the WebThemeCollection
     * parser.
     */
    public void getThemeExcludeList(int themeId, int strategy, int pageNo, int pageSize, ResultCallback callback, String label, ResSetInfoBean resSetInfoBean, ResWhereBean resWhere) {
        ThemeStoreRequest request = new ThemeStoreRequest(ApiUrls.getRecommendSameDesignerUrl(), new ResponseCallback(callback), new ResponseCallback(callback), new WebThemeCollection(resSetInfoBean, resWhere));
        if (label != null) {
            request.setTag(label);
        }
        StringParams params = new StringParams();
        params.put("theme_id", String.valueOf(themeId));
        params.put("exclude", String.valueOf(strategy));
        params.put("page_no", String.valueOf(pageNo));
        params.put("page_size", String.valueOf(pageSize));
        params.putParams("time", CommonUtil.getCurrentTimeSeconds());
        params.putParams("sign", CommonUtil.signWithDefaultKey(CommonUtil.toSortedParamString(params)));
        request.setPostParams(params);
        this.highQueue.add(request);
    }

    /**
     * Same as getThemeExcludeList but for fonts: font_id replaces theme_id, and the reply is
     * parsed into a WebFontCollection.
     */
    public void getFontExcludeList(int fontId, int strategy, int pageNo, int pageSize, ResultCallback callback, String label, ResSetInfoBean resSetInfoBean, ResWhereBean resWhere) {
        ThemeStoreRequest request = new ThemeStoreRequest(ApiUrls.getRecommendSameDesignerFontUrl(), new ResponseCallback(callback), new ResponseCallback(callback), new WebFontCollection(resSetInfoBean, resWhere));
        if (label != null) {
            request.setTag(label);
        }
        StringParams params = new StringParams();
        params.put("font_id", String.valueOf(fontId));
        params.put("exclude", String.valueOf(strategy));
        params.put("page_no", String.valueOf(pageNo));
        params.put("page_size", String.valueOf(pageSize));
        params.putParams("time", CommonUtil.getCurrentTimeSeconds());
        params.putParams("sign", CommonUtil.signWithDefaultKey(CommonUtil.toSortedParamString(params)));
        request.setPostParams(params);
        this.highQueue.add(request);
    }

    /**
     * Posts to the related-font recommendation URL with category_id.
     * version_id comes from AbTestManager, so the server can choose results by the current
     * related-recommendation variant. That variant is part of the signed string.
     */
    public void getRelatedFontList(int categoryId, int strategy, int pageNo, int pageSize, ResultCallback callback, String label, ResSetInfoBean resSetInfoBean, ResWhereBean resWhere) {
        ThemeStoreRequest request = new ThemeStoreRequest(ApiUrls.getRecommendFontRelatedUrl(), new ResponseCallback(callback), new ResponseCallback(callback), new WebFontCollection(resSetInfoBean, resWhere));
        if (label != null) {
            request.setTag(label);
        }
        StringParams params = new StringParams();
        params.put("category_id", String.valueOf(categoryId));
        // The variant is read from AbTestManager on every call, so a change of variant applies to
        // the next request. Nothing caches it here.
        params.put("version_id", AbTestManager.getInstance().getRelatedRecommendationVersion());
        params.put("exclude", String.valueOf(strategy));
        params.put("page_no", String.valueOf(pageNo));
        params.put("page_size", String.valueOf(pageSize));
        params.putParams("time", CommonUtil.getCurrentTimeSeconds());
        params.putParams("sign", CommonUtil.signWithDefaultKey(CommonUtil.toSortedParamString(params)));
        request.setPostParams(params);
        this.highQueue.add(request);
    }

    /**
     * filterId is sent as theme_id. As in getRelatedFontList, version_id comes from the A/B test
     * manager and is signed with the rest.
     */
    public void getThemeFilterList(int filterId, int strategy, int pageNo, int pageSize, ResultCallback callback, String label, ResSetInfoBean resSetInfoBean, ResWhereBean resWhere) {
        ThemeStoreRequest request = new ThemeStoreRequest(ApiUrls.getRecommendThemeRelatedUrl(), new ResponseCallback(callback), new ResponseCallback(callback), new WebThemeCollection(resSetInfoBean, resWhere));
        if (label != null) {
            request.setTag(label);
        }
        StringParams params = new StringParams();
        params.put("theme_id", String.valueOf(filterId));
        // Read freshly on each call, as in getRelatedFontList.
        params.put("version_id", AbTestManager.getInstance().getRelatedRecommendationVersion());
        params.put("exclude", String.valueOf(strategy));
        params.put("page_no", String.valueOf(pageNo));
        params.put("page_size", String.valueOf(pageSize));
        params.putParams("time", CommonUtil.getCurrentTimeSeconds());
        params.putParams("sign", CommonUtil.signWithDefaultKey(CommonUtil.toSortedParamString(params)));
        request.setPostParams(params);
        this.highQueue.add(request);
    }

    /**
     * Fetches the auth ring URL into an IdentityConfig. Only time and sign are sent.
     */
    public void getCommonConfig(ResultCallback callback, String tag) {
        ThemeStoreRequest request = new ThemeStoreRequest(ApiUrls.getAuthRingUrl(), new ResponseCallback(callback), new ResponseCallback(callback), new IdentityConfig());
        if (tag != null) {
            request.setTag(tag);
        }
        StringParams params = new StringParams();
        params.put("time", CommonUtil.getCurrentTimeSeconds());
        params.put("sign", CommonUtil.signWithDefaultKey(CommonUtil.toSortedParamString(params)));
        request.setPostParams(params);
        this.highQueue.add(request);
    }

    /**
     * Fetches the auth config URL into an IdentityLevelConfig. The request is built like
     * getCommonConfig.
     */
    public void getStartupConfig(ResultCallback callback, String tag) {
        ThemeStoreRequest request = new ThemeStoreRequest(ApiUrls.getAuthConfigUrl(), new ResponseCallback(callback), new ResponseCallback(callback), new IdentityLevelConfig());
        if (tag != null) {
            request.setTag(tag);
        }
        StringParams params = new StringParams();
        params.put("time", CommonUtil.getCurrentTimeSeconds());
        params.put("sign", CommonUtil.signWithDefaultKey(CommonUtil.toSortedParamString(params)));
        request.setPostParams(params);
        this.highQueue.add(request);
    }

    /**
     * Fetches the feedback hot issues into a HotIssueCollection. Only time and sign are sent.
     */
    public void getMineConfig(ResultCallback callback, String tag) {
        ThemeStoreRequest request = new ThemeStoreRequest(ApiUrls.getFeedbackHotIssuesUrl(), new ResponseCallback(callback), new ResponseCallback(callback), new HotIssueCollection());
        if (tag != null) {
            request.setTag(tag);
        }
        StringParams params = new StringParams();
        params.put("time", CommonUtil.getCurrentTimeSeconds());
        params.put("sign", CommonUtil.signWithDefaultKey(CommonUtil.toSortedParamString(params)));
        request.setPostParams(params);
        this.highQueue.add(request);
    }

    /**
     * Fetches the auth result for one token into an IdentityResult. token_id is part of the signed
     * string.
     */
    public void getAccountInfo(String tokenId, ResultCallback callback, String tag) {
        ThemeStoreRequest request = new ThemeStoreRequest(ApiUrls.getAuthResultUrl(), new ResponseCallback(callback), new ResponseCallback(callback), new IdentityResult());
        if (tag != null) {
            request.setTag(tag);
        }
        StringParams params = new StringParams();
        params.put("token_id", tokenId);
        params.put("time", CommonUtil.getCurrentTimeSeconds());
        params.put("sign", CommonUtil.signWithDefaultKey(CommonUtil.toSortedParamString(params)));
        request.setPostParams(params);
        this.highQueue.add(request);
    }

    /**
     * Sends the caller's configuration string, signed with time, and parses the reply into a
     * SystemConfig.
     */
    public void uploadConfiguration(String con, ResultCallback callback, String tag) {
        ThemeStoreRequest request = new ThemeStoreRequest(ApiUrls.getConfigParaUrl(), new ResponseCallback(callback), new ResponseCallback(callback), new SystemConfig());
        if (tag != null) {
            request.setTag(tag);
        }
        StringParams params = new StringParams();
        params.put("configuration", con);
        params.put("time", CommonUtil.getCurrentTimeSeconds());
        params.put("sign", CommonUtil.signWithDefaultKey(CommonUtil.toSortedParamString(params)));
        request.setPostParams(params);
        this.highQueue.add(request);
    }

    /**
     * Posts content to the theme check-version list URL and parses the reply into an
     * UpdateInfoResult. find_more is put before sign, so here it is signed, unlike in
     * getThemeDetail. No tag is set, so cancelRequest cannot reach this request. Priority is fixed
     * at 0.
     */
    public void submitComment(String content, ResultCallback callback) {
        ThemeStoreRequest request = new ThemeStoreRequest(ApiUrls.getThemeCheckVersionListUrl(), new ResponseCallback(callback), new ResponseCallback(callback), new UpdateInfoResult());
        StringParams params = new StringParams();
        params.put("content", content);
        params.put("content", content);
        params.put("find_more", "1");
        params.putParams("time", CommonUtil.getCurrentTimeSeconds());
        params.putParams("sign", CommonUtil.signWithDefaultKey(CommonUtil.toSortedParamString(params)));
        request.setPostParams(params);
        request.setPriority(0);
        this.highQueue.add(request);
    }

    /**
     * Posts content with a resource type to the API check-version list URL, parsed into an
     * UpdateInfoResult. Like the overload above, it has no tag and a fixed priority of 0.
     */
    public void submitContentWithVariety(String content, ResourceType resourceType, ResultCallback callback) {
        ThemeStoreRequest request = new ThemeStoreRequest(ApiUrls.getApiCheckVersionListUrl(), new ResponseCallback(callback), new ResponseCallback(callback), new UpdateInfoResult());
        StringParams params = new StringParams();
        params.put("content", content);
        params.putParams("variety_type", String.valueOf(resourceType.getType()));
        params.putParams("time", CommonUtil.getCurrentTimeSeconds());
        params.putParams("sign", CommonUtil.signWithDefaultKey(CommonUtil.toSortedParamString(params)));
        request.setPostParams(params);
        request.setPriority(0);
        this.highQueue.add(request);
    }

    /**
     * The tokenId argument is used only as the request tag. The token_id actually sent is the
     * current account user name from AccountManager, so passing a different token does not change
     * what the server sees.
     */
    public void getResourceLicense(String tokenId, int resourceId, int itemId, ResourceType resourceType, ResultCallback callback) {
        ThemeStoreRequest request = new ThemeStoreRequest(ApiUrls.getPayAuthenticateUrl(), new ResponseCallback(callback), new ResponseCallback(callback), new AuthInfoCollection());
        if (request != null) {
            request.setTag(tokenId);
        }
        StringParams params = new StringParams();
        params.putParams("token_id", AccountManager.getInstance().getUserName());
        // imei, resource_id, item_id and variety_type all go in before sign, so the signature
        // covers the account name and the device together.
        params.putParams("imei", CommonUtil.getDeviceId());
        params.putParams("resource_id", String.valueOf(resourceId));
        params.putParams("item_id", String.valueOf(itemId));
        params.putParams("variety_type", String.valueOf(resourceType.getType()));
        params.putParams("time", CommonUtil.getCurrentTimeSeconds());
        params.putParams("sign", CommonUtil.signWithDefaultKey(CommonUtil.toSortedParamString(params)));
        request.setPostParams(params);
        this.highQueue.add(request);
    }

    /**
     * Fetches pay info for one resource into a PayOrderModel. Unlike getResourceLicense, token_id
     * here comes from the tokenId argument, and the tag is a separate parameter.
     */
    public void checkResourceLicense(String tokenId, String tag, int resourceId, ResourceType resourceType, ResultCallback callback) {
        ThemeStoreRequest request = new ThemeStoreRequest(ApiUrls.getPayInfoUrl(), new ResponseCallback(callback), new ResponseCallback(callback), new PayOrderModel());
        if (request != null) {
            request.setTag(tag);
        }
        StringParams params = new StringParams();
        params.putParams("token_id", tokenId);
        params.putParams("resource_id", String.valueOf(resourceId));
        params.putParams("imei", CommonUtil.getDeviceId());
        params.putParams("variety_type", String.valueOf(resourceType.getType()));
        params.putParams("time", CommonUtil.getCurrentTimeSeconds());
        params.putParams("sign", CommonUtil.signWithDefaultKey(CommonUtil.toSortedParamString(params)));
        request.setPostParams(params);
        this.highQueue.add(request);
    }

    /**
     * Pages ringtones in one subject section. categoryId is sent as subject_id, next to
     * section_id. The request uses the caller's priority, and the parser receives sourceTag,
     * bizCode and resSetInfoBean.
     */
    public void getSectionDetail(int categoryId, int sectionId, int pageNo, int pageSize, ResultCallback callback, int priority, String tag, String sourceTag, int bizCode, ResSetInfoBean resSetInfoBean) {
        ThemeStoreRequest request = new ThemeStoreRequest(ApiUrls.getRingListBySubjectUrl(), new ResponseCallback(callback), new ResponseCallback(callback), new RingCollection(sourceTag, bizCode, resSetInfoBean));
        if (tag != null) {
            request.setTag(tag);
        }
        StringParams params = new StringParams();
        params.put("subject_id", String.valueOf(categoryId));
        params.put("section_id", String.valueOf(sectionId));
        params.put("page_no", String.valueOf(pageNo));
        params.put("page_size", String.valueOf(pageSize));
        params.put("time", CommonUtil.getCurrentTimeSeconds());
        params.put("sign", CommonUtil.signWithDefaultKey(CommonUtil.toSortedParamString(params)));
        request.setPostParams(params);
        request.setPriority(priority);
        this.highQueue.add(request);
    }

    /**
     * Pages themes in one subject section, with the section chosen by its name rather than an id.
     * categoryName is sent as section_name and covered by the signature. sourceTag and
     * downloadBizCode go only to the WebThemeCollection parser.
     */
    public void getSubjectSectionDetail(int categoryId, String categoryName, int pageNo, int pageSize, ResultCallback callback, int priority, String tag, String sourceTag, int downloadBizCode) {
        ThemeStoreRequest request = new ThemeStoreRequest(ApiUrls.getThemeListBySubjectUrl(), new ResponseCallback(callback), new ResponseCallback(callback), new WebThemeCollection(sourceTag, downloadBizCode));
        if (tag != null) {
            request.setTag(tag);
        }
        StringParams params = new StringParams();
        params.put("subject_id", String.valueOf(categoryId));
        params.put("section_name", categoryName);
        params.put("page_no", String.valueOf(pageNo));
        params.put("page_size", String.valueOf(pageSize));
        params.put("time", CommonUtil.getCurrentTimeSeconds());
        params.put("sign", CommonUtil.signWithDefaultKey(CommonUtil.toSortedParamString(params)));
        request.setPostParams(params);
        request.setPriority(priority);
        this.highQueue.add(request);
    }

    /**
     * Pages wallpapers in one subject section, with categoryId sent as subject_id. The rest of the
     * request is built like getSectionDetail, with a WallpaperCollection as the parser.
     */
    public void getSectionThemeList(int categoryId, int sectionId, int pageNo, int pageSize, ResultCallback callback, int priority, String tag, String sourceTag, int bizCode, ResSetInfoBean resSetInfoBean) {
        ThemeStoreRequest request = new ThemeStoreRequest(ApiUrls.getWallpaperListBySubjectUrl(), new ResponseCallback(callback), new ResponseCallback(callback), new WallpaperCollection(sourceTag, bizCode, resSetInfoBean));
        if (tag != null) {
            request.setTag(tag);
        }
        StringParams params = new StringParams();
        params.put("subject_id", String.valueOf(categoryId));
        params.put("section_id", String.valueOf(sectionId));
        params.put("page_no", String.valueOf(pageNo));
        params.put("page_size", String.valueOf(pageSize));
        params.put("time", CommonUtil.getCurrentTimeSeconds());
        params.put("sign", CommonUtil.signWithDefaultKey(CommonUtil.toSortedParamString(params)));
        request.setPostParams(params);
        request.setPriority(priority);
        this.highQueue.add(request);
    }

    /**
     * Pages the wallpaper top list. A negative categoryId omits category_id.
     * getCategoryListByGroup delegates here as well.
     */
    public void getSectionRankList(int categoryId, int rankType, int pageNo, int pageSize, ResultCallback callback, int priority, String tag, String sourceTag, ResSetInfoBean resSetInfoBean) {
        ThemeStoreRequest request = new ThemeStoreRequest(ApiUrls.getWallpaperTopListUrl(), new ResponseCallback(callback), new ResponseCallback(callback), new WallpaperCollection(sourceTag, resSetInfoBean));
        if (tag != null) {
            request.setTag(tag);
        }
        StringParams params = new StringParams();
        if (categoryId >= 0) {
            params.put("category_id", String.valueOf(categoryId));
        }
        params.put("rank_type", String.valueOf(rankType));
        params.put("page_no", String.valueOf(pageNo));
        params.put("page_size", String.valueOf(pageSize));
        params.putParams("time", CommonUtil.getCurrentTimeSeconds());
        params.putParams("sign", CommonUtil.signWithDefaultKey(CommonUtil.toSortedParamString(params)));
        request.setPostParams(params);
        request.setPriority(priority);
        this.highQueue.add(request);
    }

    /**
     * Pages fonts in one subject section. subjectId and sectionId are always sent, including
     * negative values, because this method has no category check.
     */
    public void getSubjectSectionList(int subjectId, int sectionId, int pageNo, int pageSize, ResultCallback callback, int priority, String tag, String sourceTag, int bizCode, ResSetInfoBean resSetInfoBean) {
        ThemeStoreRequest request = new ThemeStoreRequest(ApiUrls.getFontListBySubjectUrl(), new ResponseCallback(callback), new ResponseCallback(callback), new WebFontCollection(sourceTag, bizCode, resSetInfoBean));
        if (tag != null) {
            request.setTag(tag);
        }
        StringParams params = new StringParams();
        params.put("subject_id", String.valueOf(subjectId));
        params.put("section_id", String.valueOf(sectionId));
        params.put("page_no", String.valueOf(pageNo));
        params.put("page_size", String.valueOf(pageSize));
        params.put("time", CommonUtil.getCurrentTimeSeconds());
        params.put("sign", CommonUtil.signWithDefaultKey(CommonUtil.toSortedParamString(params)));
        request.setPostParams(params);
        request.setPriority(priority);
        this.highQueue.add(request);
    }

    /**
     * Fetches hot comments for one resource item into a CommentCollection. varietyType is a raw
     * int here, not a ResourceType.
     */
    public void getCommentInfo(int resId, int itemId, int varietyType, ResultCallback callback, String tag) {
        ThemeStoreRequest request = new ThemeStoreRequest(ApiUrls.getHotCommentListUrl(), new ResponseCallback(callback), new ResponseCallback(callback), new CommentCollection());
        if (tag != null) {
            request.setTag(tag);
        }
        StringParams params = new StringParams();
        params.putParams("res_id", String.valueOf(resId));
        params.putParams("res_item_id", String.valueOf(itemId));
        params.putParams("variety_type", String.valueOf(varietyType));
        params.putParams("time", CommonUtil.getCurrentTimeSeconds());
        params.putParams("sign", CommonUtil.signWithDefaultKey(CommonUtil.toSortedParamString(params)));
        request.setPostParams(params);
        this.highQueue.add(request);
    }

    /**
     * Pages the comment list for one resource item into a CommentCollection. TextUtils.isEmpty is
     * true for both null and "", so in either case token_id is left out of the body and the
     * signature, and the rest of the request is still sent.
     */
    public void getPurchaseStatus(String tokenId, int resId, int itemId, int type, int pageNo, int pageSize, ResultCallback callback, String tag) {
        ThemeStoreRequest request = new ThemeStoreRequest(ApiUrls.getCommentListUrl(), new ResponseCallback(callback), new ResponseCallback(callback), new CommentCollection());
        if (tag != null) {
            request.setTag(tag);
        }
        StringParams params = new StringParams();
        if (!TextUtils.isEmpty(tokenId)) {
            params.putParams("token_id", tokenId);
        }
        params.putParams("res_id", String.valueOf(resId));
        params.putParams("res_item_id", String.valueOf(itemId));
        params.putParams("variety_type", String.valueOf(type));
        params.put("page_no", String.valueOf(pageNo));
        params.put("page_size", String.valueOf(pageSize));
        params.putParams("time", CommonUtil.getCurrentTimeSeconds());
        params.putParams("sign", CommonUtil.signWithDefaultKey(CommonUtil.toSortedParamString(params)));
        request.setPostParams(params);
        this.highQueue.add(request);
    }

    /**
     * Adds resIds to favorites as one comma-joined res_id. A null or empty list returns after
     * logging and never calls the callback, so a caller waiting on onSuccess or onError gets no
     * response.
     */
    public void collectResources(String tokenId, List<Integer> resIds, ResourceType resourceType, ResultCallback callback, String tag) {
        if (resIds == null || resIds.isEmpty()) {
            ThemeLog.infoAlways(TAG, "collectResource ids is null");
            return;
        }
        ThemeStoreRequest request = new ThemeStoreRequest(ApiUrls.getFavoriteAddUrl(), new ResponseCallback(callback), new ResponseCallback(callback), new FavoriteModel());
        if (tag != null) {
            request.setTag(tag);
        }
        StringParams params = new StringParams();
        StringBuilder sb = new StringBuilder();
        int len = resIds.size();
        // Each id is followed by a comma. For example, [12, 34] builds "12,34,", and the substring
        // below drops the last character to give "12,34". The early return above guarantees at
        // least one comma, so the length never reaches -1.
        for (int i = 0; i < len; i++) {
            sb.append(resIds.get(i)).append(",");
        }
        params.put("res_id", sb.substring(0, sb.length() - 1).toString());
        ThemeLog.info(TAG, "collectResource  sb.toString(): " + sb.substring(0, sb.length() - 1).toString() + "," + resIds);
        params.put("token_id", tokenId);
        params.put("variety_type", String.valueOf(resourceType.getType()));
        params.put("time", CommonUtil.getCurrentTimeSeconds());
        params.put("sign", CommonUtil.signWithDefaultKey(CommonUtil.toSortedParamString(params)));
        request.setPostParams(params);
        this.highQueue.add(request);
    }

    /**
     * Removes resIds from favorites using the same join and early-return rule as collectResources,
     * including no callback for a null or empty list.
     */
    public void unCollectResources(String tokenId, List<Integer> resIds, ResourceType resourceType, ResultCallback callback, String tag) {
        if (resIds == null || resIds.isEmpty()) {
            ThemeLog.infoAlways(TAG, "unCollectResource ids is null");
            return;
        }
        ThemeStoreRequest request = new ThemeStoreRequest(ApiUrls.getFavoriteCancelUrl(), new ResponseCallback(callback), new ResponseCallback(callback), new FavoriteModel());
        if (tag != null) {
            request.setTag(tag);
        }
        StringParams params = new StringParams();
        StringBuilder sb = new StringBuilder();
        int len = resIds.size();
        for (int i = 0; i < len; i++) {
            sb.append(resIds.get(i)).append(",");
        }
        params.put("res_id", sb.substring(0, sb.length() - 1).toString());
        params.put("token_id", tokenId);
        params.put("variety_type", String.valueOf(resourceType.getType()));
        params.put("time", CommonUtil.getCurrentTimeSeconds());
        params.put("sign", CommonUtil.signWithDefaultKey(CommonUtil.toSortedParamString(params)));
        request.setPostParams(params);
        this.highQueue.add(request);
    }

    /**
     * Adds purchase-history records for resIds. size() <= 0 is the same test as isEmpty, so an
     * empty list returns with no callback. Unlike the favorite calls, imei is also signed.
     */
    public void addPurchaseLists(String tokenId, ResourceType resourceType, List<Integer> resIds, ResultCallback callback, String tag) {
        if (resIds == null || resIds.size() <= 0) {
            ThemeLog.infoAlways(TAG, "addPurchaseLists ids is null");
            return;
        }
        ThemeStoreRequest request = new ThemeStoreRequest(ApiUrls.getPurchaseHistoryAddUrl(), new ResponseCallback(callback), new ResponseCallback(callback), new PurchaseHistoryOperateData());
        if (tag != null) {
            request.setTag(tag);
        }
        StringParams params = new StringParams();
        StringBuilder sb = new StringBuilder();
        int len = resIds.size();
        for (int i = 0; i < len; i++) {
            sb.append(resIds.get(i)).append(",");
        }
        params.put("res_id", sb.substring(0, sb.length() - 1).toString());
        params.put("token_id", tokenId);
        params.putParams("variety_type", String.valueOf(resourceType.getType()));
        params.putParams("imei", CommonUtil.getDeviceId());
        params.putParams("time", CommonUtil.getCurrentTimeSeconds());
        params.putParams("sign", CommonUtil.signWithDefaultKey(CommonUtil.toSortedParamString(params)));
        request.setPostParams(params);
        this.highQueue.add(request);
    }

    /**
     * Cancels purchase-history records. The early-return rule, id join and imei field are the same
     * as in addPurchaseLists.
     */
    public void cancelPurchaseLists(String tokenId, ResourceType resourceType, List<Integer> resIds, ResultCallback callback, String tag) {
        if (resIds == null || resIds.size() <= 0) {
            ThemeLog.infoAlways(TAG, "cancelPurchaseLists ids is null");
            return;
        }
        ThemeStoreRequest request = new ThemeStoreRequest(ApiUrls.getPurchaseHistoryCancelUrl(), new ResponseCallback(callback), new ResponseCallback(callback), new PurchaseHistoryOperateData());
        if (tag != null) {
            request.setTag(tag);
        }
        StringParams params = new StringParams();
        StringBuilder sb = new StringBuilder();
        int len = resIds.size();
        for (int i = 0; i < len; i++) {
            sb.append(resIds.get(i)).append(",");
        }
        params.put("res_id", sb.substring(0, sb.length() - 1).toString());
        params.put("token_id", tokenId);
        params.putParams("variety_type", String.valueOf(resourceType.getType()));
        params.putParams("imei", CommonUtil.getDeviceId());
        params.putParams("time", CommonUtil.getCurrentTimeSeconds());
        params.putParams("sign", CommonUtil.signWithDefaultKey(CommonUtil.toSortedParamString(params)));
        request.setPostParams(params);
        this.highQueue.add(request);
    }

    /**
     * Uploads feedback images as a multipart request on lowQueue. Only feedback_id and time are
     * signed. The files in paths are not part of the signed string.
     */
    public void uploadFeedback(int feedbackId, List<String> paths, ResultCallback callback, String tag) {
        StringParams params = new StringParams();
        params.put("feedback_id", String.valueOf(feedbackId));
        params.put("time", CommonUtil.getCurrentTimeSeconds());
        params.put("sign", CommonUtil.signWithDefaultKey(CommonUtil.toSortedParamString(params)));
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                encodedParams.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                encodedParams.append('&');
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        MultipartStoreRequest request = new MultipartStoreRequest(ApiUrls.getAddFeedbackFileUrl(), new ResponseCallback(callback), new ResponseCallback(callback), new FeedbackImageModel());
        if (tag != null) {
            request.setTag(tag);
        }
        // The signed map is attached as ordinary form fields of the multipart body.
        request.setExtraParams(params);
        ListParams files = new ListParams();
        // All paths go under the single key upload_file, so several images share one field name.
        files.putParams("upload_file", paths);
        request.setFileParams(files);
        try {
            // Builds the multipart body from the extra and file parameters set just above, so it
            // must come after both setters. An IOException or AuthFailureError is only printed,
            // and the request is queued anyway.
            request.addPartsToEntity();
        } catch (IOException e2) {
            e2.printStackTrace();
        } catch (AuthFailureError e3) {
            e3.printStackTrace();
        }
        // lowQueue has one thread, so concurrent uploads run one at a time.
        this.lowQueue.add(request);
    }

    /**
     * Sends feedback text with contact info and type, with token_id taken from AccountManager
     * rather than from an argument. String.valueOf turns a null content or contact into the
     * four-letter text "null", and that text is then signed and sent.
     */
    public void submitFeedbackWithContact(String content, String contact, int feedbackType, ResultCallback callback, String tag) {
        ThemeStoreRequest request = new ThemeStoreRequest(ApiUrls.getAddFeedbackUrl(), new ResponseCallback(callback), new ResponseCallback(callback), new FeedbackModel());
        if (tag != null) {
            request.setTag(tag);
        }
        StringParams params = new StringParams();
        params.put("token_id", AccountManager.getInstance().getUserName());
        params.put("feedback_content", String.valueOf(content));
        params.put("contact_info", String.valueOf(contact));
        params.put("feedback_type", String.valueOf(feedbackType));
        params.put("time", CommonUtil.getCurrentTimeSeconds());
        params.put("sign", CommonUtil.signWithDefaultKey(CommonUtil.toSortedParamString(params)));
        request.setPostParams(params);
        this.lowQueue.add(request);
    }

    /**
     * Posts a suggestion to the report URL and parses the reply into an EventUploadResult. This is
     * the only request on normalQueue. It has no tag and a fixed priority of 0.
     */
    public void submitSuggestion(String suggestionCon, ResultCallback callback) {
        ThemeStoreRequest request = new ThemeStoreRequest(ApiUrls.getReportUrl(), new ResponseCallback(callback), new ResponseCallback(callback), new EventUploadResult());
        StringParams params = new StringParams();
        params.put("content", suggestionCon);
        params.putParams("time", CommonUtil.getCurrentTimeSeconds());
        params.putParams("sign", CommonUtil.signWithDefaultKey(CommonUtil.toSortedParamString(params)));
        request.setPostParams(params);
        request.setPriority(0);
        this.normalQueue.add(request);
    }

    /**
     * Posts a user comment into a CommentResult. The content is passed through
     * EmojiCodec.encodeEmoji before signing, so the signature covers the encoded text, not the raw
     * input. res_name goes through String.valueOf, so a null name is sent as "null".
     */
    public void submitComment(String accountId, Comment comment, ResultCallback callback, String tag) {
        ThemeStoreRequest request = new ThemeStoreRequest(ApiUrls.getCommentUrl(), new ResponseCallback(callback), new ResponseCallback(callback), new CommentResult());
        if (tag != null) {
            request.setTag(tag);
        }
        StringParams params = new StringParams();
        params.putParams("token_id", accountId);
        params.putParams("res_id", String.valueOf(comment.getResId()));
        params.putParams("res_name", String.valueOf(comment.getResName()));
        params.putParams("res_item_id", String.valueOf(comment.getResItemId()));
        params.putParams("variety_type", String.valueOf(comment.getVarietyType()));
        params.put("version_code", String.valueOf(comment.getVersionCode()));
        params.put("version_name", comment.getVersionName());
        params.put("stars", String.valueOf(comment.getStars()));
        params.put("content", EmojiCodec.encodeEmoji(comment.getContent()));
        params.putParams("time", CommonUtil.getCurrentTimeSeconds());
        params.putParams("sign", CommonUtil.signWithDefaultKey(CommonUtil.toSortedParamString(params)));
        request.setPostParams(params);
        this.highQueue.add(request);
    }

    /**
     * Pages the token's favorites for one resource type into a FavoriteCollection, using the
     * caller's priority.
     */
    public void getVarietyListByToken(String tokenId, ResourceType resourceType, int pageNo, int pageSize, ResultCallback callback, int priority, String tag) {
        ThemeStoreRequest request = new ThemeStoreRequest(ApiUrls.getFavoriteListUrl(), new ResponseCallback(callback), new ResponseCallback(callback), new FavoriteCollection());
        if (tag != null) {
            request.setTag(tag);
        }
        StringParams params = new StringParams();
        params.put("token_id", tokenId);
        params.putParams("variety_type", String.valueOf(resourceType.getType()));
        params.put("page_no", String.valueOf(pageNo));
        params.put("page_size", String.valueOf(pageSize));
        params.putParams("time", CommonUtil.getCurrentTimeSeconds());
        params.putParams("sign", CommonUtil.signWithDefaultKey(CommonUtil.toSortedParamString(params)));
        request.setPostParams(params);
        request.setPriority(priority);
        this.highQueue.add(request);
    }

    /**
     * Pages the token's purchase history into a PurchaseHistoryData that keeps the resource type.
     * This call has no priority argument.
     */
    public void getVarietyListWithToken(String tokenId, ResourceType resourceType, int pageNo, int pageSize, ResultCallback callback, String tag) {
        ThemeStoreRequest request = new ThemeStoreRequest(ApiUrls.getPurchaseHistoryListUrl(), new ResponseCallback(callback), new ResponseCallback(callback), new PurchaseHistoryData(resourceType));
        if (tag != null) {
            request.setTag(tag);
        }
        StringParams params = new StringParams();
        params.put("token_id", tokenId);
        params.putParams("variety_type", String.valueOf(resourceType.getType()));
        params.put("page_no", String.valueOf(pageNo));
        params.put("page_size", String.valueOf(pageSize));
        params.putParams("time", CommonUtil.getCurrentTimeSeconds());
        params.putParams("sign", CommonUtil.signWithDefaultKey(CommonUtil.toSortedParamString(params)));
        request.setPostParams(params);
        this.highQueue.add(request);
    }

    /**
     * Cancels only requests on highQueue whose tag equals label. Requests on lowQueue and
     * normalQueue, and requests added without a tag, are not reached. Volley's cancelAll rejects a
     * null tag with IllegalArgumentException.
     */
    public void cancelRequest(String label) {
        this.highQueue.cancelAll(label);
    }

    /**
     * Reports a download or other action on a resource to the lottery task URL, on lowQueue.
     * action is sent as task, and token_id comes from AccountManager. time is put first here, but
     * sign still covers it because the sign is computed over the sorted map.
     */
    public void reportResourceDownload(long resId, int resType, int action, String tag, ResultCallback callback) {
        ThemeStoreRequest request = new ThemeStoreRequest(ApiUrls.getLotteryReportTaskUrl(), new ResponseCallback(callback), new ResponseCallback(callback), new CampaignReportModel());
        if (tag != null) {
            request.setTag(tag);
        }
        StringParams params = new StringParams();
        params.put("time", CommonUtil.getCurrentTimeSeconds());
        params.put("res_id", String.valueOf(resId));
        params.put("imei", CommonUtil.getDeviceId());
        params.put("variety_type", String.valueOf(resType));
        params.put("task", String.valueOf(action));
        params.put("token_id", AccountManager.getInstance().getUserName());
        params.put("sign", CommonUtil.signWithDefaultKey(CommonUtil.toSortedParamString(params)));
        request.setPostParams(params);
        this.lowQueue.add(request);
    }

    public void requestLottery(String tokenId, int lotteryId, String tag, ResultCallback callback) {
        // The only request in this class that uses the constructor overload with a leading int,
        // here 1. It fetches lottery resources for one lottery id and token into a
        // CampaignResourceModel.
        ThemeStoreRequest request = new ThemeStoreRequest(1, ApiUrls.getLotteryResourcesUrl(), new ResponseCallback(callback), new ResponseCallback(callback), new CampaignResourceModel());
        if (tag != null) {
            request.setTag(tag);
        }
        StringParams params = new StringParams();
        params.put("time", CommonUtil.getCurrentTimeSeconds());
        params.put("token_id", tokenId);
        params.put("lottery_id", String.valueOf(lotteryId));
        params.put("imei", CommonUtil.getDeviceId());
        params.put("sign", CommonUtil.signWithDefaultKey(CommonUtil.toSortedParamString(params)));
        request.setPostParams(params);
        this.highQueue.add(request);
    }

    /**
     * Pages the token's coupons into a CouponCollection. couponId is sent under the key type.
     */
    public void getMyCouponList(String tokenId, int couponId, int pageNo, int pageSize, ResultCallback callback, String tag) {
        ThemeStoreRequest request = new ThemeStoreRequest(ApiUrls.getMyCouponListUrl(), new ResponseCallback(callback), new ResponseCallback(callback), new CouponCollection());
        if (tag != null) {
            request.setTag(tag);
        }
        StringParams params = new StringParams();
        params.put("token_id", tokenId);
        params.put("type", String.valueOf(couponId));
        params.put("page_no", String.valueOf(pageNo));
        params.put("page_size", String.valueOf(pageSize));
        params.put("time", CommonUtil.getCurrentTimeSeconds());
        params.put("sign", CommonUtil.signWithDefaultKey(CommonUtil.toSortedParamString(params)));
        request.setPostParams(params);
        this.highQueue.add(request);
    }

    /**
     * Reports a purchase so coupons can be applied, and parses the reply into a CouponCollection.
     * The type argument is sent as variety_type, next to res_id and token_id.
     */
    public void reportCouponAfterPurchase(String tokenId, int type, int resId, ResultCallback callback, String tag) {
        ThemeStoreRequest request = new ThemeStoreRequest(ApiUrls.getCouponReportAfterPurchaseUrl(), new ResponseCallback(callback), new ResponseCallback(callback), new CouponCollection());
        if (tag != null) {
            request.setTag(tag);
        }
        StringParams params = new StringParams();
        params.put("token_id", tokenId);
        params.put("variety_type", String.valueOf(type));
        params.put("res_id", String.valueOf(resId));
        params.put("time", CommonUtil.getCurrentTimeSeconds());
        params.put("sign", CommonUtil.signWithDefaultKey(CommonUtil.toSortedParamString(params)));
        request.setPostParams(params);
        this.highQueue.add(request);
    }
}
