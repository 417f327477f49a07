package cn.dradaria.wear.api;

import android.text.TextUtils;

import cn.dradaria.wear.parser.BaseParser;
import cn.dradaria.wear.utils.AppException;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * A store API request: the parameters of getParamMap go as a form (method 1, POST) and the
 * reply is read by the request's BaseParser, which is handed to the listener.
 */
public class ParserRequest extends Request<BaseParser> {

    /** How a reply may come from volley's cache. */
    public enum CacheMode {
        /** Always from the server. */
        HTTP,
        /** A cached reply while it is fresh (see setTimeout), else the server's. */
        CACHE,
        /** The cached reply at once, then the server's. */
        CACHE_HTTP,
        /** The server's reply, cached as its headers allow. */
        HTTP_CACHE
    }

    private final Response.Listener<BaseParser> listener;
    private final BaseParser parser;
    private CacheMode cacheMode = CacheMode.HTTP;
    private Priority priority = Priority.NORMAL;
    private long timeout;
    private Map<String, String> headers = new HashMap<>();

    public ParserRequest(int method, String url, Response.Listener<BaseParser> listener,
            Response.ErrorListener errorListener, BaseParser parser) {
        super(method, url, errorListener);
        this.listener = listener;
        this.parser = parser;
        setShouldCache(false);
    }

    /** The request's form parameters. */
    protected Map<String, Object> getParamMap() throws AuthFailureError {
        return new HashMap<>();
    }

    public void setCacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        setShouldCache(cacheMode != CacheMode.HTTP);
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    /** How long (ms) a cached reply stays fresh in CACHE mode; 0 leaves it to the headers. */
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public void setHeaders(Map<String, Object> headerParams) {
        for (Map.Entry<String, Object> e : headerParams.entrySet()) {
            headers.put(e.getKey(), String.valueOf(e.getValue()));
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        try {
            return VolleyClient.buildQueryString(getParamMap(), "UTF-8").getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AuthFailureError(e.getMessage());
        }
    }

    /** The url and the parameters that name the content (not Time and Sign, which change each call). */
    @Override
    public String getCacheKey() {
        try {
            Map<String, Object> key = new TreeMap<>(getParamMap());
            key.remove("Time");
            key.remove("Sign");
            return getUrl() + "?" + key;
        } catch (AuthFailureError e) {
            return getUrl();
        }
    }

    @Override
    protected Response<BaseParser> parseNetworkResponse(NetworkResponse response) {
        try {
            String charset = HttpHeaderParser.parseCharset(response.headers, "UTF-8");
            String content = new String(response.data, TextUtils.isEmpty(charset) ? "UTF-8" : charset);
            parser.parse(content);
            return Response.success(parser, cacheEntry(response));
        } catch (AppException e) {
            return Response.error(new ParseError(e));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }

    private Cache.Entry cacheEntry(NetworkResponse response) {
        Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
        if (entry == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        if (cacheMode == CacheMode.CACHE && timeout > 0) {
            entry.softTtl = now + timeout;
            entry.ttl = entry.softTtl;
        } else if (cacheMode == CacheMode.CACHE_HTTP) {
            entry.softTtl = 0;
            entry.ttl = Long.MAX_VALUE;
        }
        return entry;
    }

    @Override
    protected void deliverResponse(BaseParser response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
