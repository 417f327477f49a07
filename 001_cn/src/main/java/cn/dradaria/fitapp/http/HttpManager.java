package cn.dradaria.fitapp.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.cloud.convert.UploadFileConverter;
import cn.dradaria.fitapp.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Blocking HTTP calls of the cloud tasks; each runs on the caller's worker thread. A failed
 * request gives a null result, or onError(-1, message) where a callback is given.
 */
public class HttpManager {
    private static final String TAG = "HttpManager";

    /**
     * Posts the parameters form-encoded to url; path names the service for the log.
     */
    public String requestPost(String url, String path, Map<String, String> params) {
        LogUtils.debug(TAG, "requestPost " + path);
        return requestPostPlain(url, params);
    }

    public String requestPostPlain(String url, Map<String, String> params) {
        try {
            HttpURLConnection conn = post(url, "application/x-www-form-urlencoded", encode(params).getBytes("UTF-8"));
            return new String(read(conn.getInputStream()), "UTF-8");
        } catch (IOException e) {
            LogUtils.error(TAG, "requestPostPlain " + url + " : " + e);
            return null;
        }
    }

    /**
     * Posts the parameters and saves the response body as savePath/fileName; onSuccess gets the
     * saved file's path.
     */
    public void requestDownloadFile(String url, Map<String, String> params, String savePath, String fileName,
                                    ResultCallback callback) {
        try {
            HttpURLConnection conn = post(url, "application/x-www-form-urlencoded", encode(params).getBytes("UTF-8"));
            File file = new File(savePath, fileName);
            file.getParentFile().mkdirs();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                copy(in, out);
            }
            callback.onSuccess(file.getAbsolutePath());
        } catch (IOException e) {
            callback.onError(-1, e.toString());
        }
    }

    /**
     * Posts the parameters and the file as multipart/form-data; onSuccess gets the uploaded file's data.
     */
    public void requestPostWithFile(String url, String path, Map<String, String> params, File file,
                                    ResultCallback callback) {
        String boundary = "----" + System.currentTimeMillis();
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (Map.Entry<String, String> e : params.entrySet()) {
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                        + "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
            }
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                    + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            try (InputStream in = new FileInputStream(file)) {
                copy(in, body);
            }
            body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            HttpURLConnection conn = post(url, "multipart/form-data; boundary=" + boundary, body.toByteArray());
            new UploadFileConverter(new String(read(conn.getInputStream()), "UTF-8"), callback).convert();
        } catch (IOException e) {
            LogUtils.error(TAG, "requestPostWithFile " + path + " : " + e);
            callback.onError(-1, e.toString());
        }
    }

    public Bitmap loadImage(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            byte[] data = read(conn.getInputStream());
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IOException e) {
            LogUtils.error(TAG, "loadImage " + url + " : " + e);
            return null;
        }
    }

    private static HttpURLConnection post(String url, String type, byte[] body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", type);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body);
        }
        if (conn.getResponseCode() >= 400) {
            throw new IOException("HTTP " + conn.getResponseCode());
        }
        return conn;
    }

    private static String encode(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            copy(in, out);
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }
}
