/*
 * A Volley request for the theme store that sends form parameters, attaches device and feature
 * headers, and turns the JSON reply into the caller's JsonParsable. parseNetworkResponse runs
 * first: it decodes the body, intercepts the session-invalid code and otherwise fills
 * responseData. deliverResponse then hands that same object to the listener. getEncodedUrl
 * flattens the post parameters onto the URL.
 */
package cn.dradaria.thememanager.model.business.request;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.model.business.account.AccountManager;
import cn.dradaria.thememanager.model.data.JsonParsable;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.DeviceUtil;
import cn.dradaria.thememanager.util.SystemUtil;
import cn.dradaria.thememanager.util.ThemeException;
import cn.dradaria.thememanager.util.ThemeLog;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemeStoreRequest extends Request<JsonParsable> {
    private Response.Listener<JsonParsable> listener;

    /**
     * Caller-supplied object that parseNetworkResponse fills in place and passes on as the result.
     */
    private JsonParsable responseData;

    private StringParams postParams;

    /**
     * NORMAL doubles as "not set": getPriority falls back to Volley's default while this stays
     * NORMAL.
     */
    private Request.Priority priority = Request.Priority.NORMAL;

    public ThemeStoreRequest(int method, String url, Response.ErrorListener errorListener,
            Response.Listener<JsonParsable> listener, JsonParsable responseData) {
        super(method, url, errorListener);
        this.listener = listener;
        this.responseData = responseData;
    }

    public ThemeStoreRequest(String url, Response.ErrorListener listener,
            Response.Listener<JsonParsable> responseListener, JsonParsable responseData) {
        // Method 1 is Volley's Request.Method.POST, so the constructors without a method argument
        // always post.
        this(1, url, listener, responseListener, responseData);
    }

    public ThemeStoreRequest(String url, Response.ErrorListener errorListener,
            Response.Listener<JsonParsable> listener, JsonParsable responseData,
            Request.Priority priority) {
        this(1, url, errorListener, listener, responseData);
        this.priority = priority;
    }

    @Override
    public Request.Priority getPriority() {
        if (Request.Priority.NORMAL != priority) {
            return priority;
        }
        return super.getPriority();
    }

    @Override
    protected Response<JsonParsable> parseNetworkResponse(
            NetworkResponse response) {
        String str = null;
        try {
            // The charset comes from the Content-Type header; if it is not supported, the platform
            // default charset decodes the bytes.
            str = new String(response.data, HttpHeaderParser
                    .parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            str = new String(response.data);
        }

        VolleyError volleyError = null;
        try {
            ThemeLog.debug("ThemeStoreRequest", str);
            JSONObject object = new JSONObject(str);
            // optInt gives 0 for a missing or non-numeric code, so such replies take the normal
            // parse path.
            int code = object.optInt("code");
            String message = object.optString("message");
            // A session-invalid code starts an automatic login and fails this request with that
            // result code and the server's message.
            if (ResultCode.SESSION_INVAILD.getValue() == code) {
                ThemeLog.error("ThemeStoreRequest", "session invalid, auto login and return ResultCode(6001)");
                AccountManager.getInstance().autoLoginWhenSessionInvalid();
                volleyError = new VolleyError(
                        ThemeException.exception(ResultCode.SESSION_INVAILD, message));
                return Response.error(volleyError);
            } else {
                // parse may throw JSONException or ThemeException; both are caught below and
                // turned into a VolleyError.
                responseData.parse(str);
                return Response.success(responseData,
                        HttpHeaderParser.parseCacheHeaders(response));
            }
        } catch (JSONException je) {
            // The message joins the exception's string form with its message text.
            volleyError = new VolleyError(
                    ThemeException.exception(ResultCode.JSON_FORMAT_ERROR, je
                            + je.getMessage()));
        } catch (ThemeException ae) {
            ThemeLog.warnAlways("ThemeStoreRequest", "ParseNetworkResponse AppException: code = "
                    + ae.getCode() + ", message = " + ae.getMessage());
            volleyError = new VolleyError(ae);
        }
        return Response.error(volleyError);
    }

    @Override
    protected void deliverResponse(JsonParsable response) {
        listener.onResponse(response);
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Null until setPostParams is called.
        return postParams;
    }

    /**
     * Priority by its ordinal in Request.Priority: 0 LOW, 1 NORMAL, 2 HIGH, 3 IMMEDIATE; other
     * values keep the current one.
     */
    public void setPriority(int priority) {
        Request.Priority[] values = Request.Priority.values();
        if (priority >= 0 && priority < values.length) {
            this.priority = values[priority];
        }
    }

    public void setPostParams(StringParams params) {
        // params must not be null, since its toString is logged first.
        ThemeLog.debug("ThemeStoreRequest", "PostParams: " + params.toString());
        this.postParams = params;
    }

    /**
     * 添加公共参数
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Builds a User-Agent from feature flags. For example, generation 3, pay themes supported,
        // protocol not agreed and AOD on gives " gn:3 fullRes:1 isSupportFont:0 isLottery:2 isAd:1
        // isSupportBannerAd:1 rg:1 isSupportAod:1", with a leading space.
        Map<String, String> headers = new HashMap<String, String>();

        int gn = CommonUtil.getThemeGeneration();
        int fullRes = CommonUtil.isSupportPayTheme() ? 1 : 0;
        int isSupportFont = ThemeApplication.isAgreedProtocol() ? 1 : 0;
        int isSupportAod = SystemUtil.isAodFeatureOn() ? 1 : 0;
        StringBuilder headUserAgent = new StringBuilder();
        headUserAgent.append(" gn:").append(gn).append(" fullRes:")
                .append(fullRes).append(" isSupportFont:")
                .append(isSupportFont).append(" isLottery:").append(2)
                .append(" isAd:").append(1).append(" isSupportBannerAd:")
                .append(1).append(" rg:").append(1).append(" isSupportAod:")
                .append(isSupportAod);
        headers.put("User-Agent", headUserAgent.toString());
        ThemeLog.debug("ThemeStoreRequest", "debugMode = false, headUserAgent = "
                + headUserAgent.toString());
        // Added last, so any same-named header from DeviceUtil, User-Agent included, replaces the
        // one built above.
        headers.putAll(DeviceUtil.getHeaders());
        return headers;
    }

    /**
     * Appends every post parameter except time and sign as URL-encoded key=value& pairs directly
     * after the URL, in HashMap order. With URL "u" and {q: "a b"}, it returns "uq=a+b&".
     */
    public String getEncodedUrl() {
        StringBuilder encodedParams = new StringBuilder();
        try {
            Map<String, String> params = getParams();
            // With no parameters, the plain URL is returned.
            if (params == null) {
                return getUrl();
            }
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (!entry.getKey().equals("time")
                        && !entry.getKey().equals("sign")) {
                    encodedParams.append(URLEncoder.encode(entry.getKey(),
                            getParamsEncoding()));
                    encodedParams.append('=');
                    encodedParams.append(URLEncoder.encode(entry.getValue(),
                            getParamsEncoding()));
                    encodedParams.append('&');
                }

            }
        } catch (UnsupportedEncodingException unsup) {
            // This should never happen...
        } catch (AuthFailureError e) {
            // On either failure, the pairs appended so far are still returned after the URL.
            e.printStackTrace();
        }
        return getUrl() + encodedParams.toString();
    }
}
