package com.dradaria.analytics.upload;

import android.content.Context;

import com.dradaria.analytics.util.LogConstants;
import com.dradaria.analytics.util.LogUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP posting of the analytics upload: form parameters in, a JSON object out.
 */
public class CommonStrings {

    public interface ResponseHandler {
        void onSuccess(int statusCode, JSONObject response);

        void onFailure(Throwable e, String responseBody);
    }

    /**
     * Posts on the upload executor; retries a failed post up to retryTimes more times.
     */
    public static void request(final Context context, final String url,
            final Map<String, String> params, final ResponseHandler handler, final int retryTimes) {
        StatisticsUtil.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Throwable error = null;
                String body = null;
                for (int i = 0; i <= retryTimes; i++) {
                    try {
                        body = post(url, params);
                        handler.onSuccess(200, new JSONObject(body));
                        return;
                    } catch (Exception e) {
                        error = e;
                        LogUtil.error(LogConstants.TAG, "post " + url + " failed: " + e);
                    }
                }
                handler.onFailure(error, body);
            }
        });
    }

    private static String post(String url, Map<String, String> params) throws Exception {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(entry.getKey()).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10 * 1000);
        conn.setReadTimeout(15 * 1000);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = conn.getOutputStream();
        out.write(form.toString().getBytes("UTF-8"));
        out.close();
        int status = conn.getResponseCode();
        InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while (in != null && (n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        conn.disconnect();
        String body = bytes.toString("UTF-8");
        if (status >= 400) {
            throw new java.io.IOException("HTTP " + status + " " + body);
        }
        return body;
    }
}
