package cn.dradaria.accountsdk.http.util;

import android.text.TextUtils;

import cn.dradaria.accountsdk.http.HttpApiConstants;
import cn.dradaria.oauthsdk.api.NetConfig;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;

/**
 * HTTP transport of the account SDK. Built with request settings it talks to the account server
 * of HttpApis' server environment (".zte" calls); built without, to the OAuth server of NetConfig.
 */
public class HttpRequestor {
    private final HttpRequestorParams params;
    private final boolean accountServer;

    public HttpRequestor(HttpRequestorParams params) {
        this.params = params == null ? new HttpRequestorParams() : params;
        this.accountServer = true;
    }

    public HttpRequestor() {
        this.params = new HttpRequestorParams();
        this.accountServer = false;
    }

    private String baseUrl() {
        if (!accountServer) {
            return NetConfig.getBaseUrl();
        }
        int env = HttpApis.getServerEnv();
        String host = HttpApiConstants.SERVER_HOSTS[env >= 0 && env < 3 ? env : 2];
        return System.getProperty(HttpApiConstants.HOST_PROPERTY, host);
    }

    static String encode(Map<String, ?> params) throws IOException {
        StringBuilder builder = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                Object value = entry.getValue();
                builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
            }
        }
        return builder.toString();
    }

    private HttpURLConnection open(String url, String method, Map<String, String> headers)
            throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(params.getConnectTimeout());
        conn.setReadTimeout(params.getReadTimeout());
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        return conn;
    }

    private static byte[] read(HttpURLConnection conn) throws IOException {
        InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
        }
        conn.disconnect();
        return out.toByteArray();
    }

    private HttpURLConnection post(String path, Map<String, ?> params, Map<String, String> headers)
            throws IOException {
        HttpURLConnection conn = open(baseUrl() + path, "POST", headers);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = conn.getOutputStream();
        out.write(encode(params).getBytes("UTF-8"));
        out.close();
        return conn;
    }

    private static HttpRequestorResult result(HttpURLConnection conn) throws IOException {
        int status = conn.getResponseCode();
        return new HttpRequestorResult(status, new String(read(conn), "UTF-8"));
    }

    public HttpRequestorResult request(String path, Map<String, Object> params,
            Map<String, String> headers) throws IOException {
        return result(post(path, params, headers));
    }

    public byte[] requestBytes(String path, Map<String, Object> params, Map<String, String> headers)
            throws IOException {
        return read(post(path, params, headers));
    }

    public HttpRequestorResult requestWithFiles(String path, Map<String, Object> params,
            Map<String, File> files, Map<String, String> headers) throws IOException {
        String boundary = UUID.randomUUID().toString();
        HttpURLConnection conn = open(baseUrl() + path, "POST", headers);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        DataOutputStream out = new DataOutputStream(conn.getOutputStream());
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                out.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
                        + entry.getKey() + "\"\r\n\r\n");
                out.write(String.valueOf(entry.getValue()).getBytes("UTF-8"));
                out.writeBytes("\r\n");
            }
        }
        for (Map.Entry<String, File> entry : files.entrySet()) {
            out.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
                    + entry.getKey() + "\"; filename=\"" + entry.getValue().getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
            FileInputStream in = new FileInputStream(entry.getValue());
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.writeBytes("\r\n");
        }
        out.writeBytes("--" + boundary + "--\r\n");
        out.close();
        return result(conn);
    }

    public HttpRequestorResult query(String path, Map<String, Object> params) throws IOException {
        String query = encode(params);
        String url = baseUrl() + path + (TextUtils.isEmpty(query) ? "" : "?" + query);
        return result(open(url, "GET", null));
    }

    public HttpRequestorResult submit(String path, Map<String, Object> params) throws IOException {
        return request(path, params, null);
    }

    public HttpRequestorResult upload(String path, Map<String, Object> params,
            Map<String, File> files, Map<String, String> headers) throws IOException {
        return requestWithFiles(path, params, files, headers);
    }
}
