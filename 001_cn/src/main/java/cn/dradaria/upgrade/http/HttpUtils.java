/*
 * Sends request bodies to the upgrade server and decodes its replies. post writes the given
 * parameter string as the POST body, reads the body of a 200 or 600 response, turns a 599 into
 * SERVER_BUSY, and decodes any other non-empty body through CommonUtils with the app key and
 * secret. postReport encodes a map with the same key pair, posts it with post, and passes the
 * decoded reply to ReportResponse.
 */
package cn.dradaria.upgrade.http;

import android.text.TextUtils;

import cn.dradaria.upgrade.model.ReportResponse;
import cn.dradaria.upgrade.util.CommonUtils;
import cn.dradaria.upgrade.util.NuLog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class HttpUtils {

    private static final String TAG = "HttpUtils";
    public static final String SERVER_BUSY = "server_busy";

    /**
     * Connect and read timeouts are 5000 ms each. The result is null for any code other than 200,
     * 599 or 600, and for an empty body. An IOException is logged and rethrown, and the connection
     * is disconnected in every case.
     */
    public static String post(String httpUrl, String param, String appkey, String secret)
            throws IOException {
        URL url = null;
        String httpResult = null;
        HttpURLConnection httpConnection = null;
        try {
            url = new URL(httpUrl);
            httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.setDoOutput(true);
            httpConnection.setRequestMethod("POST");
            httpConnection.setUseCaches(false);
            httpConnection.setConnectTimeout(5000);
            httpConnection.setReadTimeout(5000);
            DataOutputStream dos = new DataOutputStream(httpConnection.getOutputStream());
            // writeBytes keeps only the low eight bits of each char, so param must already be
            // ASCII, for example percent-encoded.
            dos.writeBytes(param);
            dos.flush();
            int responseCode = httpConnection.getResponseCode();
            NuLog.d(TAG, "HttpResponseCode:" + responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream is = httpConnection.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is);
                StringBuilder builder = new StringBuilder();
                String line;

                BufferedReader reader = new BufferedReader(new InputStreamReader(bis));
                while ((line = reader.readLine()) != null) {
                    // A "\n" is appended after every line, so the text always ends with a newline
                    // and CRLF line endings become LF before decoding.
                    builder.append(line).append("\n");
                }

                httpResult = builder.toString();
                is.close();
            } else if (responseCode == 600) {
                // The body of a 600 reply comes from the error stream, because HttpURLConnection's
                // getInputStream throws for error status codes.
                InputStream is = httpConnection.getErrorStream();
                BufferedInputStream bis = new BufferedInputStream(is);
                StringBuilder builder = new StringBuilder();
                String line;

                BufferedReader reader = new BufferedReader(new InputStreamReader(bis));
                while ((line = reader.readLine()) != null) {
                    builder.append(line).append("\n");
                }

                is.close();

                httpResult = builder.toString();
                NuLog.e(TAG, "encrypt 600 Error!!!:" + builder.toString());
            } else if (responseCode == 599) {
                // 599 has no body read; the marker alone stands for it and skips decoding below.
                httpResult = SERVER_BUSY;
            }

            if(responseCode != HttpURLConnection.HTTP_OK){
                NuLog.e(TAG, "getVersion error response code is " + responseCode);
            }
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
            NuLog.e(TAG,
                    "getVersion error " + e1.getMessage()
                            + "  check whether you network traffic is normal?");
            throw e1;
        } catch (IOException e) {
            e.printStackTrace();
            NuLog.e(TAG, "getVersion error " + e.getMessage() + "  network is not available?");
            throw e;
        } finally {
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }
        NuLog.d(TAG, "httpContent:" + httpResult);
        if (httpResult == null || TextUtils.isEmpty(httpResult)) return null;
        String result = null;
        // The marker is returned undecoded so callers can compare it with SERVER_BUSY; a read body
        // always ends in "\n", so it cannot equal the marker.
        if (httpResult.equals(SERVER_BUSY)) {
            result = httpResult;
        } else {
            result = CommonUtils.getInstance().decodeResult(httpResult, appkey, secret);
        }
        return result;
    }

    public static boolean postReport(Map<String, Object> data, String url, String appkey, String secret) {
        // Missing data, URL, app key or secret gives false without any network call.
        if (data == null || TextUtils.isEmpty(url) || TextUtils.isEmpty(appkey)) {
            return false;
        }
        if (TextUtils.isEmpty(secret)) {
            return false;
        }
        try {
            // Both IOException and any other exception, such as one from encoding, end in false.
            String response = HttpUtils.post(url,
                    CommonUtils.getInstance().encodeParam(data, appkey, secret), appkey, secret);
            NuLog.w(TAG, "post json string:" + response);
            // The outcome depends only on ReportResponse's reading of the decoded reply; a null
            // reply from post is passed to it as is.
            return ReportResponse.isOK(response);
        } catch (IOException e) {
            e.printStackTrace();
            NuLog.w(TAG, "e:" + e.getMessage());
        } catch (Exception e) {
            NuLog.w(TAG, "e:" + e.getMessage());
        }
        return false;
    }
}
