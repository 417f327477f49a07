/*
 * Sends requests whose parameters are encrypted by a FormatData, then decrypts string replies.
 * Each call adds auth_token_id and lets the formatter rewrite the map. It then sends the map
 * through HttpRequestor, using a multipart request when files are given. While the reply is null
 * or empty it retries, up to the configured retry count. request returns the decrypted text, or
 * null when the retries run out; requestBytes returns the raw bytes without decrypting.
 */
package cn.dradaria.accountsdk.http.util;

import android.text.TextUtils;

import cn.dradaria.accountsdk.common.SDKLogUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

class ClientHttpRequestor {

    private final HttpRequestor requestor;
    private final FormatData formatData;
    private final String authTokenId;
    private final String key;
    private final String iv;
    /**
     * Supplies the retry count; the same object also configures the HttpRequestor.
     */
    private final HttpRequestorParams params;

    private ClientHttpRequestor(HttpRequestorParams params, FormatData formatData,String authTokenId,String key,String iv) {
        this.params = params;
        requestor = new HttpRequestor(params);
        this.authTokenId = authTokenId;
        this.key = key;
        this.iv = iv;
        this.formatData = formatData;
    }

    public ClientHttpRequestor(HttpRequestorParams params,String authTokenId,String key,String iv) {
        // Public entry point; it always uses the AES formatter.
        this (params,new AesFormatDataImpl(),authTokenId,key,iv);
    }

    private HttpRequestorResult doRequest(String urlStr, Map<String, Object> params,
                                          Map<String, File> fileParams,
                                          Map<String, String> headers) throws IOException {
        // A null or empty file map selects the plain request.
        if (fileParams != null && fileParams.size() > 0) {
            return requestor.requestWithFiles(urlStr, params, fileParams, headers);
        } else {
            return requestor.request(urlStr, params, headers);
        }
    }

    public String request(String urlStr, Map<String, Object> params) throws IOException {
        return request(urlStr, params, null);
    }

    public String request(String urlStr, Map<String, Object> params,
                          Map<String, String> headers) throws IOException {
        return request(urlStr, params, null, headers);
    }

    public String request(String urlStr, Map<String, Object> params,
                          Map<String, File> fileParams,
                          Map<String, String> headers) throws IOException {
        if (params == null) {
            params = new HashMap<>();
        }
        // Must come before encryptParams, which copies the token out and puts it back beside the
        // ciphertext. It overwrites any token the caller supplied.
        params.put("auth_token_id", authTokenId);
        // From here the map holds only the formatter's output, and every retry resends it
        // unchanged with the first attempt's timestamp.
        formatData.encryptParams(params, key, iv);
        HttpRequestorResult httpResult = doRequest(urlStr, params, fileParams, headers);
        // Example: a retry count of 2 allows at most three attempts; 0 allows only the first one.
        int retryTimes = this.params.getRetryTimes();
        String result;
        while (httpResult == null || (httpResult != null && TextUtils.isEmpty(httpResult.getContent()))) {
            if (retryTimes <= 0) {
                return null;
            }

            SDKLogUtils.logDebug("retrytimes="+ retryTimes);
            // An IOException thrown here propagates at once and ends the retries.
            httpResult = doRequest(urlStr, params, fileParams, headers);
            retryTimes--;
        }
        // Can throw the runtime SecureClientException when the decrypted text is shorter than
        // eight characters.
        result = formatData.decrypt(httpResult.getContent(), key,iv);
        return result;
    }

    /**
     * Same encryption and retry rules as request, but the reply is returned as raw bytes without
     * decrypting.
     */
    public byte[] requestBytes(String urlStr, Map<String, Object> params, Map<String, String> headers) throws IOException {
        byte[] result = null;
        if (params == null) {
            params = new HashMap<String, Object>();
        }
        params.put("auth_token_id", authTokenId);
        formatData.encryptParams(params, key, iv);
        int retryTimes = this.params.getRetryTimes();
        result = requestor.requestBytes(urlStr, params, headers);
        while (result == null || (result != null && result.length == 0)) {//这里不把结果解析成字符串，因为可能返回图片这里需要返回bytes
            if (retryTimes <= 0) {
                // Once retries are exhausted, an empty array is reported as null.
                result = null;
                break;
            }

            SDKLogUtils.logDebug("retrytimes="+ retryTimes);
            result = requestor.requestBytes(urlStr, params, headers);
            retryTimes--;
        }
        return result;

    }
}
