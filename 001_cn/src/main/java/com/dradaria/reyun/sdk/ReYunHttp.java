package com.dradaria.reyun.sdk;

import android.content.Context;

import com.dradaria.reyun.utils.CommonUtil;
import com.dradaria.reyun.utils.ReYunConst;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Form posts to the tracking server, answered as JSON on the manager's http thread.
 */
public class ReYunHttp {

    public interface IReYunHttpListener {
        void onSuccess(int statusCode, JSONObject response);

        void onFailure(Throwable e, String responseBody);
    }

    /**
     * Posts the form body, retrying a failed post up to retryTimes more times.
     */
    public static void postJson(Context context, final String url, final String body,
            final IReYunHttpListener listener, final int retryTimes) {
        ReYunSDKManager.getInstance().getHttpHandler().execute(new Runnable() {
            @Override
            public void run() {
                Throwable error = null;
                String text = null;
                for (int i = 0; i <= retryTimes; i++) {
                    try {
                        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                        conn.setConnectTimeout(10 * 1000);
                        conn.setReadTimeout(15 * 1000);
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        OutputStream out = conn.getOutputStream();
                        out.write((body == null ? "" : body).getBytes("UTF-8"));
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
                        text = bytes.toString("UTF-8");
                        if (status >= 400) {
                            throw new java.io.IOException("HTTP " + status);
                        }
                        listener.onSuccess(status, new JSONObject(text));
                        return;
                    } catch (Exception e) {
                        error = e;
                        CommonUtil.loge(ReYunConst.TAG, "post " + url + " failed: " + e);
                    }
                }
                listener.onFailure(error, text);
            }
        });
    }
}
