/*
 * Sends form-encoded HTTPS POST requests on AsyncTask's thread pool and reports the outcome to an
 * HttpRequestListener. The public request methods pack their arguments as RequestParam pairs and
 * start a RequestTask, which posts to the ticket URL, or a ConfigurationRequestTask, which posts
 * to the configuration URL. Each task calls onStart, runs post in the background and then sorts
 * out the string that post returned. post puts every outcome into that one string: the response
 * body for status 200, otherwise "errorcode:" plus the status, or "errorcode:404" for any
 * exception. reportErrorCode turns that text back into onError or onComplete.
 */
package cn.dradaria.neopush.protocol.http;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import cn.dradaria.neopush.commons.BuildConfig;
import cn.dradaria.neopush.commons.NeoLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public class HttpUtils {

    /**
     * Keys go in unchanged while values are URL-encoded as UTF-8, joined with & and with no
     * trailing separator; for [time=5, sign=a b] the result is time=5&sign=a+b. A null or empty
     * list yields an empty body.
     */
    private static String getParamString(List<RequestParam> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        if (params != null && params.size() != 0) {
            int len = params.size();
            for (int i = 0; i < len; i++) {
                result.append(params.get(i).key);
                result.append("=");
                result.append(URLEncoder.encode(params.get(i).value, "utf-8"));
                if (i < len - 1) {
                    result.append("&");
                }
            }
            return result.toString();
        } else {
            return "";
        }

    }

    /**
     * Blocks, so it must run off the main thread, as both tasks do. The result is never null: each
     * line of a 200 body is followed by a newline, any other status gives errorcode:<status>, and
     * any exception gives errorcode:404. That includes the exception thrown when the body is left
     * null after an encoding failure.
     */
    public static String post(String strurl, List<RequestParam> params) {
        StringBuilder reuslt = new StringBuilder();
        String data = null;
        try {
            data = getParamString(params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpsTrustManager.initSSL();
        try {
            HttpsURLConnection client = (HttpsURLConnection) new URL(strurl).openConnection();
            // Both limits are 20000 ms, so a stalled connect or read ends in an IOException and
            // the errorcode:404 result.
            client.setConnectTimeout(20000);
            client.setReadTimeout(20000);
            client.setDoInput(true);
            client.setDoOutput(true);
            client.setRequestMethod("POST");
            client.setRequestProperty("Content-Length", String.valueOf(data.getBytes().length));
            client.setUseCaches(false);
            client.getOutputStream().write(data.getBytes("UTF-8"));
            client.getOutputStream().flush();
            client.getOutputStream().close();

            // Read only after the body has been written, flushed and closed, so the status answers
            // the complete form.
            int responseCode = client.getResponseCode();
            if (responseCode == HttpsURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(client.getInputStream()));
                String line = "";
                while ((line = reader.readLine()) != null) {
                    reuslt.append(line).append("\n");
                }
                reader.close();
            } else {
                // Any status other than 200, such as 302 or 500, yields errorcode:302 or
                // errorcode:500, and its body is not read.
                reuslt.append("errorcode:").append(responseCode);
            }
        } catch (MalformedURLException e) {
            NeoLog.e("NeoDebug", "MalformedURLException " + e.getMessage());
            reuslt.append("errorcode:").append(404);
            e.printStackTrace();
        } catch (IOException e) {
            NeoLog.e("NeoDebug", "IOException " + e.getMessage());
            reuslt.append("errorcode:").append(404);
            e.printStackTrace();
        } catch (Exception e) {
            NeoLog.e("NeoDebug", "Exception " + e.getMessage());
            reuslt.append("errorcode:").append(404);
            e.printStackTrace();
        }
        NeoLog.e("NeoDebug", "respones " + reuslt.toString() + "大小" + reuslt.toString().getBytes().length);
        return reuslt.toString();
    }

    @SuppressLint("NewApi")
    public static void reqeustTicketPost(long time, String sign, HttpRequestListener postListener) {
        // Uses THREAD_POOL_EXECUTOR so several requests can be in flight at once. An exception
        // thrown while starting the task is swallowed, and the listener may then never get
        // onComplete or onError.
        try {
            new RequestTask(postListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    new RequestParam("time", time + ""),
                    new RequestParam("sign", sign));
        } catch (Exception e) {
        }
    }

    @SuppressLint("NewApi")
    public static void reqeustTicketPost(long time, String sign, String netpkg, String deviceNo, String brand,
                                         String model, String imei, String Manuid, String zsoftVersion,
                                         String protoVersion, HttpRequestListener postListener) {
        // Posts to the same ticket URL as the two-argument form; each argument becomes one form
        // field under the name shown beside it.
        try {
            new RequestTask(postListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    new RequestParam("time", time + ""),
                    new RequestParam("sign", sign),
                    new RequestParam("package", netpkg),
                    new RequestParam("device_id", deviceNo),
                    new RequestParam("brand", brand),
                    new RequestParam("model", model),
                    new RequestParam("imei", imei),
                    new RequestParam("manuid", Manuid),
                    new RequestParam("software", zsoftVersion),
                    new RequestParam("neopush", protoVersion));
        } catch (Exception e) {
        }
    }

    public static void requestConfiguration(String type,
                                            String version, String deviceNo,
                                            String brand, String model,
                                            String imei, String Manuid,
                                            String zSoftVersion, String protoVersion, HttpRequestListener requestListener) {
        // Sends type and version plus the same device fields to CONFIGURATION_URL, and swallows
        // start-up exceptions in the same way.
        try {
            new ConfigurationRequestTask(requestListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    new RequestParam("type", type),
                    new RequestParam("version", version),
                    new RequestParam("device_id", deviceNo),
                    new RequestParam("brand", brand),
                    new RequestParam("model", model),
                    new RequestParam("imei", imei),
                    new RequestParam("manuid", Manuid),
                    new RequestParam("software", zSoftVersion),
                    new RequestParam("neopush", protoVersion));
        } catch (Exception e) {
        }
    }

    /** The code after the last "errorcode:" goes to onError; a reply without a number there is a result. */
    private static void reportErrorCode(String result, HttpRequestListener listener) {
        int code;
        try {
            // Adding 10 skips the ten characters of errorcode:, so errorcode:503 parses to 503. A
            // 200 body that contains the marker keeps its trailing newline, for example
            // errorcode:7 followed by a newline. That text fails to parse and is passed on as a
            // result.
            code = Integer.parseInt(result.substring(result.lastIndexOf("errorcode:") + 10));
        } catch (NumberFormatException e) {
            listener.onComplete(result);
            return;
        }
        listener.onError(code);
    }

    /**
     * The listener must be non-null. onStart runs on the thread that starts the task, and
     * onComplete or onError runs later on the main thread.
     */
    public static class RequestTask extends AsyncTask<RequestParam, Object, String> {

        private HttpRequestListener httpRequestListener;

        public RequestTask(HttpRequestListener listener) {
            this.httpRequestListener = listener;
        }

        @Override
        protected String doInBackground(RequestParam... params) {

            int len = params.length;
            // Copies the varargs into a list because post takes a List.
            ArrayList<RequestParam> array = new ArrayList<RequestParam>(len);
            for (int i = 0; i < len; i++) {
                array.add(params[i]);
            }
            return HttpUtils.post(BuildConfig.TICKET_URL, array);
        }

        @Override
        protected void onPostExecute(String resultData) {
            super.onPostExecute(resultData);
            NeoLog.e("NeoDebug", "https resultData " + resultData);
            if (resultData == null) {
                httpRequestListener.onError(0);
            } else if (resultData.contains("errorcode:")) {
                reportErrorCode(resultData, httpRequestListener);
            } else {
                httpRequestListener.onComplete(resultData);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            httpRequestListener.onStart();
        }
    }

    /**
     * Same flow as RequestTask, but it posts to CONFIGURATION_URL and logs under a different tag.
     */
    public static class ConfigurationRequestTask extends AsyncTask<RequestParam, Object, String> {
        private HttpRequestListener httpRequestListener;

        public ConfigurationRequestTask(HttpRequestListener requestListener) {
            httpRequestListener = requestListener;
        }

        @Override
        protected String doInBackground(RequestParam... params) {
            int len = params.length;
            ArrayList<RequestParam> list = new ArrayList<>(len);
            for (int i = 0; i < len; i++) {
                list.add(params[i]);
            }
            return HttpUtils.post(BuildConfig.CONFIGURATION_URL, list);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            NeoLog.e("NeoConfig", "https resultData " + result);
            if (result == null) {
                httpRequestListener.onError(0);
            } else if (result.contains("errorcode:")) {
                reportErrorCode(result, httpRequestListener);
            } else {
                httpRequestListener.onComplete(result);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            httpRequestListener.onStart();
        }
    }
}
