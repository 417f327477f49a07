/*
 * Sends the app's server requests through Volley and routes each outcome either to an ApiCallback
 * or, when no callback is given, to the EventBus under the request's tag. A lazily created
 * singleton owns two request queues: the main queue, fed only through the consent check in
 * addRequestIfApproved, and diskQueue, which takes requests without that check. Requests come from
 * RequestBuilder or from inline ParserRequest subclasses that hand back the caller's params.
 * ResultListener treats state code 1 as success; error paths convert the VolleyError to an
 * AppException, may trigger auto-login on code 4009 and send an analytics event. A client-wide tag
 * set by setTag is stamped on later requests and overrides the per-call tag in the builder.
 */
package cn.dradaria.wear.api;

import android.app.ActivityManager;
import android.app.Application;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import cn.dradaria.wear.R;
import cn.dradaria.wear.AnalyticsHelper;
import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.config.AppConfig;
import cn.dradaria.wear.model.AccountManager;
import cn.dradaria.wear.model.ModelDelegate;
import cn.dradaria.wear.parser.BaseParser;
import cn.dradaria.wear.utils.AppException;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.view.CtaDialog;
import cn.dradaria.wear.view.ToastUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;

public class VolleyClient {

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built client.
     */
    private static volatile VolleyClient instance;
    private RequestQueue requestQueue;
    /**
     * Second queue for low-priority and header-carrying requests; nothing added here passes
     * through the consent check.
     */
    private RequestQueue diskQueue;
    /**
     * Exposed through getImageLoader; its counterpart thumbImageLoader is a separate instance
     * built the same way.
     */
    private FileDownloader imageLoader;
    private FileDownloader thumbImageLoader;
    /**
     * Client-wide request tag; while null, built requests fall back to their own per-call tag.
     */
    private Object tag;
    /**
     * Besides loading bitmaps, its presence is tested by cancelAll before cancelling.
     */
    private ImageLoader bitmapLoader;
    private ImageLoader bitmapCache;

    /**
     * Builds two queues, the main requestQueue and diskQueue, and the two APK downloaders. The
     * bitmap helpers share the main queue and one memory cache.
     */
    private VolleyClient() {

        // AppContext must already hold the Application when getInstance is first called, since
        // both queues are created from it.
        Application application = AppContext.getApplication();
        requestQueue = Volley.newRequestQueue(application);
        diskQueue = Volley.newRequestQueue(application);
        imageLoader = new FileDownloader(1);
        thumbImageLoader = new FileDownloader(1);
        // One cache instance backs both ImageLoaders, so a bitmap decoded through either one is
        // found by the other.
        BitmapLruCache cache = new BitmapLruCache();
        bitmapLoader = new ImageLoader(requestQueue, cache);
        bitmapCache = new ImageLoader(requestQueue, cache);
    }

    public static VolleyClient getInstance() {
        if (instance == null) {
            synchronized (VolleyClient.class) {
                if (instance == null) {
                    instance = new VolleyClient();
                }
            }
        }
        return instance;
    }

    /**
     * 生成请求参数
     */
    public static String buildQueryString(Map<String, Object> params, String encoding) {
        // Each entry becomes key=value& with both sides URL-encoded, and a List value repeats its
        // key once per item; the trailing '&' is kept and an empty map gives "". Example: {id=[1,
        // 2]} yields "id=1&id=2&", {q="a b"} yields "q=a+b&", and a null value is written as
        // "null" by String.valueOf. Entry order is whatever the map iterates in.
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                Object obj = entry.getValue();
                if(obj instanceof List){
                    List<?> list = (List<?>)obj;
                    for(Object item:list){
                        encodedParams.append(URLEncoder.encode(entry.getKey(), encoding));
                        encodedParams.append('=');
                        encodedParams.append(URLEncoder.encode(String.valueOf(item), encoding));
                        encodedParams.append('&');
                    }
                }else {
                    encodedParams.append(URLEncoder.encode(entry.getKey(), encoding));
                    encodedParams.append('=');
                    encodedParams.append(URLEncoder.encode(String.valueOf(entry.getValue()), encoding));
                    encodedParams.append('&');
                }

            }
            return encodedParams.toString();
        } catch (UnsupportedEncodingException uee) {
            // An unknown encoding name surfaces to the caller as an unchecked exception instead of
            // a checked one.
            throw new RuntimeException("Encoding not supported: " + encoding, uee);
        }
    }

    /**
     * Adapts Volley's success callback to ApiCallback; the state code and result are read from the
     * parser given at construction, while the delivered response is only checked for null.
     */
    private class ResultListener implements Response.Listener<BaseParser> {

        private String tag;

        private BaseParser parser;

        private ApiCallback callback;

        public ResultListener(ApiCallback callback, String tag, BaseParser parser) {
            this.tag = tag;
            this.parser = parser;
            this.callback = callback;
        }

        @Override
        public void onResponse(BaseParser response) {
            int stateCode = parser.getStateCode();

            if (callback != null) {
                // state code 1 means success
                if (response == null || stateCode != 1) {
                    // Any state other than 1, or a null response, becomes an operation error
                    // carrying that code; for example state 0 gives AppException.appOperate(0).
                    callback.onError(AppException.appOperate(stateCode), tag);
                    return;
                }
                callback.onSuccess(parser.getResult(), tag);
            }
        }
    }

    /**
     * Runs after ErrorListener and postError dispatch an error; the no-callback error listener of
     * the header-carrying request does not call it. A null exception, which ErrorListener leaves
     * when it has no callback, does nothing.
     */
    private void handleTokenExpired(AppException appException) {
        // 4009: account token expired
        if (appException != null && appException.getCode() == 4009) {
            // Starts an automatic login and shows a toast each time a 4009 error arrives, so
            // several failing requests at once produce several attempts.
            AccountManager.getInstance().autoLogin();
            ToastUtils.showToast(R.string.account_token_expired, 1);
        }
    }

    /**
     * Converts a VolleyError for an ApiCallback: an AppException cause, such as the consent
     * rejection from addRequestIfApproved, is passed through unchanged, and any other error is
     * wrapped by AppException.volley.
     */
    private class ErrorListener implements Response.ErrorListener {

        private String tag;

        private ApiCallback callback;

        public ErrorListener(ApiCallback callback, String tag) {
            this.callback = callback;
            this.tag = tag;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            error.getLocalizedMessage();
            error.printStackTrace();
            // Stays null when there is no callback, so the token check below is skipped, though
            // the analytics report still runs.
            AppException appException = null;

            if (callback != null) {
                NeoStoreLog.infoWithTag("VolleyApi", "error.getLocalizedMessage()===" + error.getLocalizedMessage());

                if(error.getCause() instanceof AppException)
                    appException = (AppException)error.getCause();
                else appException = AppException.volley(error);

                callback.onError(appException, tag);
            }

            handleTokenExpired(appException);
            reportVolleyError(error);
        }
    }

    /**
     * Sends an event_error analytics event for a failed request, unless the UI is driven by the
     * monkey test tool or the device is offline.
     */
    private void reportVolleyError(VolleyError error) {
        if (ActivityManager.isUserAMonkey()) {
            return;
        }
        Application application = AppContext.getApplication();
        if (!CommonUtils.isNetworkAvailable(application)) {
            return;
        }

        // The event value starts with the build type name, '>', the version name and '>', followed
        // by a label for the error class.
        String errorVersion = CommonUtils.getAppVersionName(application) + ">";
        String buildVersion = AppConfig.buildType.name() + ">" + errorVersion;

        HashMap<String, String> errorMap = new HashMap<>();
        // Volley's NoConnectionError subclasses NetworkError and so lands in this first branch.
        // Each branch appends a space and the HTTP status when a response exists, else nothing
        // after the space.
        if (error instanceof NetworkError) {
            errorMap.put("key_error",
                    buildVersion + AnalyticsHelper.networkErrorLabel + " "
                            + (error.networkResponse == null ? "" : error.networkResponse.statusCode));
        } else if (error instanceof ParseError) {
            errorMap.put("key_error",
                    buildVersion + AnalyticsHelper.parseErrorLabel + " "
                            + (error.networkResponse == null ? "" : error.networkResponse.statusCode));
        } else if (error instanceof ServerError) {
            errorMap.put("key_error",
                    buildVersion + AnalyticsHelper.serverErrorLabel + " "
                            + (error.networkResponse == null ? "" : error.networkResponse.statusCode));
        } else if (error instanceof TimeoutError) {

            // The timeout label gets "other" appended before the space, unlike the three labels
            // above.
            String detail = "other";
            errorMap.put("key_error",
                    buildVersion + AnalyticsHelper.timeoutErrorLabel + detail + " "
                            + (error.networkResponse == null ? "" : error.networkResponse.statusCode));
        }
        // Sent even when the error matched no branch, for example an AuthFailureError or the
        // consent rejection; the event then has an empty map.
        AnalyticsHelper.trackEventWithValues(AppContext.getApplication(),
                "event_error", errorMap);
    }

    /**
     * Same conversion as ErrorListener, but the AppException is posted to the EventBus with the
     * request tag as the event tag; buildRequest uses it when no callback was given.
     */
    private void postError(VolleyError volleyError, String tag) {
        AppException exception;

        if(volleyError.getCause() instanceof  AppException)
            exception = (AppException)volleyError.getCause();
        else exception = AppException.volley(volleyError);

        EventBus.getDefault().post(exception, tag);

        handleTokenExpired(exception);

        reportVolleyError(volleyError);
    }

    /**
     * A null request is ignored. While the consent dialog is still required the request is never
     * queued; Volley's deliverError calls the request's error listener at once, on the caller's
     * thread, with an AppException cause that ErrorListener and postError pass through.
     */
    private void addRequestIfApproved(Request<?> request) {
        if (request == null) return;

        if (!CtaDialog.isCtaRequired(AppContext.getApplication())) {
            requestQueue.add(request);
        } else {
            VolleyError error = new VolleyError(AppException.appUnapproved("please agree cta first"));
            request.deliverError(error);
        }
    }

    /**
     * The built request goes through the consent check into the main queue.
     */
    public void execute(RequestBuilder builder) {
        ParserRequest request = builder.build();
        addRequestIfApproved(request);
    }

    /**
     * Overwrites any priority already set and queues on diskQueue, bypassing the consent check.
     */
    public void enqueue(ParserRequest request) {
        request.setPriority(Request.Priority.LOW);
        diskQueue.add(request);
    }

    /**
     * Applied to every later request built by buildRequest or the headered request. In
     * RequestBuilder.build it takes precedence over the per-call tag.
     */
    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * A null or empty tag cancels nothing; only the main queue is searched, so requests on
     * diskQueue keep running.
     */
    public void cancelAll(String tag) {
        if (bitmapLoader != null && !TextUtils.isEmpty(tag)) {
            requestQueue.cancelAll(tag);
        }
    }

    /** Cancels the main queue's requests tagged with tag. */
    public void addRequest(Object tag) {
        // Unlike cancelAll there is no emptiness check, and Volley's RequestQueue.cancelAll throws
        // IllegalArgumentException for a null tag.
        requestQueue.cancelAll(tag);
    }

    public void request(String baseUrl, ParamMap params, BaseParser parser) {
        // With no callback this class attaches no listeners, so the outcome is not reported
        // through a callback or the EventBus.
        request(baseUrl, params, parser, null);
    }

    public void request(String baseUrl, final ParamMap params, BaseParser parser, ApiCallback callback) {
        Response.Listener listener = null;
        Response.ErrorListener error = null;

        if (callback != null) {
            listener = new ResultListener(callback, "", parser);
            error = new ErrorListener(callback, "");
        }
        // Method 1 sends params in the body; getParamMap returns the caller's map itself, not a
        // copy. The request carries neither the client-wide tag nor a per-call tag and is queued
        // low-priority on diskQueue without the consent check.
        ParserRequest request = new ParserRequest(1, baseUrl, listener, error, parser) {

            @Override
            protected Map<String, Object> getParamMap() throws AuthFailureError {
                return params;
            }
        };
        request.setPriority(Request.Priority.LOW);
        diskQueue.add(request);
    }

    public void request(final String baseUrl, final ParamMap params, final String tag, final ApiCallback callback, final BaseParser parser) {
        // Defaults to CACHE mode at normal priority; requestHttp is the HTTP-mode equivalent.
        request(baseUrl, params, tag, callback, parser, ParserRequest.CacheMode.CACHE, Request.Priority.NORMAL);
    }

    public void request(final String baseUrl, final ParamMap params, final String tag, final ApiCallback callback, final BaseParser parser, ParserRequest.CacheMode cacheMode) {
        request(baseUrl, params, tag, callback, parser, cacheMode, Request.Priority.NORMAL);
    }

    public void request(final String baseUrl, final ParamMap params, final String tag, final ApiCallback callback, final BaseParser parser, ParserRequest.CacheMode cacheMode, Request.Priority priority) {
        RequestBuilder builder = buildRequest(baseUrl, params, tag, callback, parser);
        // Cache mode and priority are applied after buildRequest, and the client-wide tag set
        // there still wins over tag in build.
        ParserRequest request = builder.setPriority(priority).setCacheMode(cacheMode).build();
        addRequestIfApproved(request);
    }

    public void request(final String baseUrl, final ParamMap params, ParamMap headerParams, final String tag, final ApiCallback callback, final BaseParser parser) {
        NeoStoreLog.debugWithTag("url:%s ,api params: %s ,tag: %s",
                baseUrl, params, tag);
        Response.Listener listener = null;
        Response.ErrorListener error = null;

        if (callback != null) {
            listener = new ResultListener(callback, tag, parser);
            error = new ErrorListener(callback, tag);
        } else {
            // Without a callback the result is posted to the EventBus under tag; a null response
            // or null result posts appOperate(0) instead. The parser's state code is not checked
            // here, unlike ResultListener.
            listener = new Response.Listener<BaseParser>() {

                @Override
                public void onResponse(BaseParser response) {
                    if (response == null || response.getResult() == null) {
                        EventBus.getDefault().post(AppException.appOperate(0), tag);
                        return;
                    }
                    EventBus.getDefault().post(response.getResult(), tag);
                }
            };

            error = new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    AppException exception;

                    if (volleyError.getCause() instanceof AppException)
                        exception = (AppException) volleyError.getCause();
                    else exception = AppException.volley(volleyError);

                    // Unlike postError, this path reports the error but skips the 4009 token
                    // check.
                    EventBus.getDefault().post(exception, tag);

                    reportVolleyError(volleyError);
                }
            };
        }

        // With headers, params are also appended to the URL: each entry becomes key=value&, UTF-8
        // encoded, with List values written whole through String.valueOf rather than expanded as
        // buildQueryString does. For example {a=1} gives baseUrl?a=1&. params must be non-null
        // here, since entrySet is called on it.
        if (headerParams != null) {
            StringBuilder urlBuilder = new StringBuilder();
            try {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    urlBuilder.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                    urlBuilder.append('=');
                    urlBuilder.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                    urlBuilder.append('&');
                }
            } catch (UnsupportedEncodingException e) {
                // An encoding failure is only printed; the URL is built from whatever was appended
                // before it.
                e.printStackTrace();
            }

            ParserRequest request = new ParserRequest(1,
                    baseUrl + "?" + urlBuilder.toString(),
                    listener, error, parser) {

                @Override
                protected Map<String, Object> getParamMap() throws AuthFailureError {
                    return params;
                }
            };

            request.setHeaders(headerParams);

            // The per-call tag is used only for dispatch, not set on the request, so cancelling by
            // it finds this request only through the client-wide tag.
            if (this.tag != null) {
                request.setTag(this.tag);
            }
            // Header-carrying requests go to diskQueue without the consent check.
            diskQueue.add(request);
        } else {
            ParserRequest request = new ParserRequest(1, baseUrl, listener, error, parser) {

                @Override
                protected Map<String, Object> getParamMap() throws AuthFailureError {
                    return params;
                }
            };
            if (this.tag != null) {
                request.setTag(this.tag);
            }
            // Without headers the request takes the main queue through the consent check.
            addRequestIfApproved(request);
        }

    }

    public FileDownloader getImageLoader() {
        return imageLoader;
    }

    /**
     * Requests added straight to this queue skip addRequestIfApproved.
     */
    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public void requestHttp(String baseUrl, ParamMap params, String tag, ApiCallback callback, BaseParser parser) {

        // Same as the CACHE overload but with CacheMode.HTTP.
        request(baseUrl, params, tag, callback, parser, ParserRequest.CacheMode.HTTP, Request.Priority.NORMAL);
    }

    public RequestBuilder buildRequest(String url, ParamMap params, final String tag, ApiCallback callback, BaseParser parser) {
        NeoStoreLog.debugWithTag("url:%s ,api params: %s ,tag: %s, listener: %s",
                url, params, tag, callback);

        // The builder keeps the per-call tag as a fallback and the client-wide tag as an override,
        // so the latter wins whenever setTag was called on the client.
        RequestBuilder builder = new RequestBuilder(url, params, parser, tag).setTag(this.tag);

        Response.ErrorListener error = null;
        if (callback != null) {
            NeoStoreLog.debugWithTag("VolleyApi", "tag: " + tag + "-----listener:" + callback);
            builder.setResultListener(new ResultListener(callback, tag, parser));
            error = new ErrorListener(callback, tag);
        } else {
            // With no callback, success posts the result to the EventBus under tag, or
            // appOperate(0) when the response or its result is null; the parser's state code is
            // not consulted on this path.
            builder.setResultListener(new Response.Listener<BaseParser>() {

                @Override
                public void onResponse(BaseParser response) {
                    NeoStoreLog.debugWithTag("VolleyApi", "response");
                    if (response == null || response.getResult() == null) {
                        NeoStoreLog.debugWithTag("VolleyApi", "response exception----tag :" + tag);
                        EventBus.getDefault().post(AppException.appOperate(0), tag);
                        return;
                    }
                    NeoStoreLog.debugWithTag("VolleyApi", "response success----tag :" + tag);
                    EventBus.getDefault().post(response.getResult(), tag);
                }
            });

            error = new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    NeoStoreLog.debugWithTag("VolleyApi", "response errortag :" + tag);
                    postError(volleyError,tag);
                }
            };
        }
        builder.setErrorListener(error);
        return builder;
    }

    public void requestTagged(String baseUrl, ParamMap params, String tag, ApiCallback callback, BaseParser parser) {
        RequestBuilder builder = buildRequest(baseUrl, params, tag, callback, parser);
        // setTag(tag) replaces the client-wide tag that buildRequest set, so this request is always
        // tagged with its own tag.
        ParserRequest request = builder.setPriority(Request.Priority.NORMAL)
                .setCacheMode(ParserRequest.CacheMode.CACHE)
                .setTag(tag).build();
        addRequestIfApproved(request);
    }

    public FileDownloader getThumbImageLoader() {
        return thumbImageLoader;
    }

    public ImageLoader getBitmapLoader() {
        return bitmapLoader;
    }

    public ImageLoader getBitmapCache() {
        return bitmapCache;
    }

    /**
     * Gathers request settings, then build creates one ParserRequest. Defaults are HTTP cache
     * mode, method 1, no priority and no timeout, each of the last two left to ParserRequest when
     * unset.
     */
    public static class RequestBuilder {

        /**
         * 0 means unset; build then leaves the request's own timeout alone.
         */
        private long timeout;

        private ParserRequest.CacheMode cacheMode = ParserRequest.CacheMode.HTTP;

        /**
         * Null leaves ParserRequest's default priority in place.
         */
        private Request.Priority priority;

        // 1 sends the params in the body, 0 appends them to the url
        private int method = 1;

        private String url;

        private ParamMap params;

        private BaseParser parser;

        private Response.ErrorListener errorListener;

        private Response.Listener resultListener;

        /**
         * Fallback tag, applied only when tag below is null.
         */
        private String requestTag;

        /**
         * Override tag; VolleyClient fills it with its client-wide tag.
         */
        private Object tag;

        public RequestBuilder(String url, ParamMap params, BaseParser parser, String tag) {
            this.url = url;
            this.params = params;
            this.parser = parser;
            this.requestTag = tag;
        }

        public RequestBuilder setTimeout(long timeout) {
            this.timeout = timeout;
            return this;

        }

        public RequestBuilder setCacheMode(ParserRequest.CacheMode cacheMode) {
            this.cacheMode = cacheMode;
            return this;
        }

        public RequestBuilder setPriority(Request.Priority priority) {
            this.priority = priority;
            return this;
        }

        public RequestBuilder setErrorListener(Response.ErrorListener errorListener) {
            this.errorListener = errorListener;
            return this;
        }

        public RequestBuilder setResultListener(Response.Listener requestListener) {
            this.resultListener = requestListener;
            return this;
        }

        public RequestBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public ParserRequest build() {
            // With method 0 the query string is appended to the url field itself, so each further
            // build on the same builder appends another copy.
            if (method == 0) {
                url += "?" + buildQueryString(params, "UTF-8");
            }
            ParserRequest request = new ParserRequest(method, url, resultListener, errorListener, parser) {

                @Override
                protected Map<String, Object> getParamMap() throws AuthFailureError {
                    return params;
                }
            };
            request.setCacheMode(cacheMode);

            // Example: with client tag "home" and per-call tag "detail" the request is tagged
            // "home", so cancelAll("detail") misses it.
            if (tag != null) {
                request.setTag(tag);
            } else {
                request.setTag(requestTag);
            }

            if (priority != null) {
                request.setPriority(priority);
            }

            if (timeout != 0) {
                request.setTimeout(timeout);
            }

            return request;
        }
    }

    /** The decoded images that the bitmap helpers keep, up to an eighth of the heap. */
    private static class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

        BitmapLruCache() {
            // Budget in bytes, an eighth of the heap limit: a 256 MB heap gives 32 MB of decoded
            // bitmaps before the least recently used entries are evicted.
            super((int) (Runtime.getRuntime().maxMemory() / 8));
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Measured in bytes to match the byte budget set in the constructor.
            return value.getByteCount();
        }

        @Override
        public Bitmap getBitmap(String url) {
            // Volley's ImageLoader supplies its own cache key, which combines the URL with the
            // requested size, so the same URL at two sizes is cached twice.
            return get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            put(url, bitmap);
        }
    }
}
