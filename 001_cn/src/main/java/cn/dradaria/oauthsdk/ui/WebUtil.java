/*
 * Builds the OAuth authorize URL from an OAuthInfo and converts between maps and URL query
 * strings. buildAuthorizeUrl delegates encoding to buildQuery, and WebOAuthActivity uses
 * parseQuery on the redirect fragment.
 */
package cn.dradaria.oauthsdk.ui;

import cn.dradaria.oauthsdk.OAuthInfo;
import cn.dradaria.oauthsdk.api.NetConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class WebUtil {

	public static String buildAuthorizeUrl(OAuthInfo info) {
		// A null info yields a null URL rather than a bare endpoint.
		if (info == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		sb.append(NetConfig.getBaseUrl()).append("/oauth2/authorize").append("?");
		// HashMap gives no fixed parameter order; each value goes through String.valueOf, so a
		// null value becomes the text null.
		Map<String, Object> query = new HashMap<String, Object>();
		query.put("client_id", info.getClientId());
		query.put("redirect_uri", info.getRedirectUri());
		query.put("response_type", info.getResponseType());
		query.put("scope", info.getScope());
		query.put("state", info.getState());
		query.put("skip_confirm", info.getSkipConfirm());
		sb.append(buildQuery(query));
		return sb.toString();
	}

	/**
	 * Joins entries as key=value with '&' between them, encoding values but not keys; {scope: "a
	 * b"} gives scope=a+b, and an empty or null map gives an empty string.
	 */
	public static String buildQuery(Map<String, Object> params) {
		StringBuffer sb = new StringBuffer();
		if (params != null) {
			Iterator<Map.Entry<String, Object>> iterator = params.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, Object> entry = iterator.next();
				String key = entry.getKey();
				Object value = entry.getValue();
				sb.append(key);
				sb.append("=");
				sb.append(encodeValue(value));
				boolean hasNext = iterator.hasNext();
				if (hasNext) {
					sb.append("&");
				}
			}
		}
		return sb.toString();
	}

	private static String encodeValue(Object value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}

	/**
	 * Splits on '&' and then on the first '=', so a=b=c maps a to b=c; values are not URL-decoded,
	 * later duplicates overwrite earlier ones, and a pair without '=' throws.
	 */
	public static Map<String, String> parseQuery(String query) throws Exception {
		Map<String, String> params = new LinkedHashMap<String, String>();
		String[] pairs = query.split("&");
		for (String pair : pairs) {
			int idx = pair.indexOf("=");
			String key = pair.substring(0, idx);
			params.put(key, pair.substring(idx + 1));
		}
		return params;
	}
}
