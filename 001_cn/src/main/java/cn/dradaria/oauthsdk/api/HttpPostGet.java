/*
 * Blocking HTTP helpers that send params to NetConfig's base URL plus an API path and return the
 * response body as one string. httpGet encodes params into the query string, while httpPost writes
 * them as the request body. Both read the normal stream, or the error stream for failures, and
 * join the lines without their line breaks. Exceptions are caught and logged, so callers get an
 * empty or partial string instead of an exception.
 */
package cn.dradaria.oauthsdk.api;

import android.text.TextUtils;

import cn.dradaria.nbaccount.SDKLogUtils;
import cn.dradaria.oauthsdk.utils.NetUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpPostGet {
    public static final String TAG = HttpPostGet.class.getSimpleName();

    public static String httpGet(String api, Map<String, String> params) {
        StringBuffer url = new StringBuffer();
        url.append(NetConfig.getBaseUrl());
        url.append(api);

        InputStream is = null;
        BufferedReader br = null;
        StringBuilder result = new StringBuilder();

        try {
            String pairs = NetUtils.buildQueryString(false, params);
            // The '?' and the query are added only when buildQueryString returns non-empty text,
            // so empty params give the bare path URL.
            if (!TextUtils.isEmpty(pairs) && pairs.length() > 0) {
                url.append("?");
                url.append(pairs);
            }
            SDKLogUtils.log(TAG, "url=" + url.toString());
            // With a null params map the call fails here at the latest, and httpGet returns an
            // empty string.
            SDKLogUtils.log(TAG, params.toString());

            URL uri = new URL(url.toString());
            HttpURLConnection
                    .setFollowRedirects(true);
            HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
            conn.setDoInput(true);
            conn.setRequestMethod("GET");
            // Waits up to 10 s to connect and up to 15 s for each read.
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(15 * 1000);
            conn.connect();

            // Fall back to the error body when the request failed
            try {
                is = conn.getInputStream();
            } catch (IOException e) {
                is = conn.getErrorStream();
            }

            // With neither stream available it throws, so the catch path returns what was read,
            // here an empty string.
            if (is == null) {
                throw new IOException();
            }

            InputStreamReader isr = new InputStreamReader(is);
            br = new BufferedReader(isr);
            String inputLine;
            while (((inputLine = br.readLine()) != null)) {
                result.append(inputLine);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Streams are closed in finally so they are released on failure too; an error while
            // closing is only logged.
            try {
                if (is != null) {
                    is.close();
                }
                if (br != null) {
                    br.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        SDKLogUtils.log(TAG, "result=" + result.toString());

        return result.toString();
    }

    /**
     * Unlike httpGet, the URL has no query string: the buildQueryString text goes in the body, and
     * no Content-Type header is set here.
     */
    public static String httpPost(String api, Map<String, String> params) {
        StringBuffer url = new StringBuffer();
        url.append(NetConfig.getBaseUrl());
        url.append(api);

        StringBuilder result = new StringBuilder();
        URL uri = null;

        SDKLogUtils.log(TAG,"url=" + url.toString());

        HttpURLConnection conn = null;
        OutputStream os = null;
        InputStream is = null;
        BufferedReader br = null;

        try {
            uri = new URL(url.toString());
            String pairs = NetUtils.buildQueryString(false, params);
            conn = (HttpURLConnection) uri.openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(15 * 1000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            // getOutputStream opens the connection, so the timeouts, doOutput and the method must
            // be set before it.
            os = conn.getOutputStream();
            OutputStreamWriter out = new OutputStreamWriter(os);
            out.write(pairs);
            // The writer uses the platform default charset; flush pushes the text to the
            // connection before the response is read.
            out.flush();

            // Asking for the response code completes the request. Codes 400 and above are read
            // from the error stream, and if that is null the reader throws and the result stays
            // empty.
            int respCode = conn.getResponseCode();

            if (respCode >= 400) {
                is = conn.getErrorStream();
            } else {
                is = conn.getInputStream();
            }

            InputStreamReader isr = new InputStreamReader(is);
            br = new BufferedReader(isr);

            String inputLine;

            while (((inputLine = br.readLine()) != null)) {
                result.append(inputLine);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (is != null) {
                    is.close();
                }
                if (br != null) {
                    br.close();
                }
                conn.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Unlike httpGet, the result is not logged; an empty string means nothing was read.
        return result.toString();
    }

}
