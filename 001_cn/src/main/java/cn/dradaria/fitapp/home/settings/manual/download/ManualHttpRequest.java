/*
 * Downloads one file asynchronously with OkHttp and streams it to path/filename, reporting to a
 * ManualDownloadListener. downloadFile only builds and enqueues the request, then returns at once.
 * The listener callbacks run on OkHttp's worker thread, not the caller's, so any UI work must be
 * posted elsewhere. Progress is computed from the bytes written so far against the response's
 * Content-Length. The file is written in 2048-byte reads.
 */
package cn.dradaria.fitapp.home.settings.manual.download;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import cn.dradaria.fitapp.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

/**
 * Http request to download the user manual binary file
 */

public class ManualHttpRequest {

    /**
     * Download user manual binary file from server
     * @param url http request url
     * @param path destination directory
     * @param filename destination file name
     * @param listener callback of download result
     */
    public static void downloadFile(final String url,
                                    final String path,
                                    final String filename,
                                    final ManualDownloadListener listener) {
        // A new client is built on each call, with a 20 second connect timeout and a 60 second
        // timeout between reads.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS).build();
        HttpUrl s_url = HttpUrl.parse(url);
        final Request request = new Request.Builder()
            .url(s_url.newBuilder().build())
            .build();

        LogUtils.debug("ManualHttpReq", "requestDownloadFile url : " + url);
        // enqueue runs the call on OkHttp's dispatcher thread; nothing below runs before
        // downloadFile returns.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.debug("ManualHttpReq", "requestDownloadFile onFailure ");
                // Reached for transport-level failures such as an unreachable host, a refused
                // connection or a timeout; no file is opened in this case.
                listener.onFailure();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048] ;
                int len = 0;
                FileOutputStream fos = null;
                // The target directory is created before the status is checked, so it exists even
                // when the server then answers with an error.
                File filePath = new File(path);
                if (!filePath.exists()) {
                    filePath.mkdirs();
                }
                // Opening a FileOutputStream on this file replaces any earlier content with the
                // new download.
                File downFile = new File(filePath, filename);
                 try {
                     // Non-2xx statuses end here. The response is closed and no file is written.
                     if (!response.isSuccessful()) {
                        LogUtils.debug("ManualHttpReq", "requestDownloadFile code : " + response.code());
                         response.close();
                         listener.onFailure();
                         return;
                     }
                     is = response.body().byteStream();
                     long total = response.body().contentLength();
                    LogUtils.debug("ManualHttpReq", "requestDownloadFile total : " + total);
                     fos = new FileOutputStream(downFile);
                     long sum = 0;
                     while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                         sum += len;
                         // For example, after 1024 of 4096 bytes the value is (int)(0.25 * 100) =
                         // 25. Because it is reported after every read, the same percentage can be
                         // sent several times in a row.
                         int progress = (int) (sum * 1.0f / total * 100);
                        LogUtils.debug("ManualHttpReq", "requestDownloadFile progress : " + progress);
                         listener.onProgress(progress);
                     }
                    // Sent once the stream reports end of data, before the streams are closed in
                    // finally.
                    listener.onSuccess();
                    LogUtils.debug("ManualHttpReq", "requestDownloadFile onDownloadSuccess  ");
                 } catch (Exception e) {
                    LogUtils.debug("ManualHttpReq", "requestDownloadFile onDownloadFailed "
                            + e.getMessage());
                     listener.onFailure();
                 }  finally {
                     // The output is flushed before closing so buffered bytes reach the file. A
                     // failure while closing is also reported through onFailure.
                     try {
                         if (is != null) is.close();
                         if (fos != null) {
                             fos.flush();
                             fos.close();
                         }
                     } catch (IOException e) {
                        LogUtils.debug("ManualHttpReq", "requestDownloadFile IOException "
                                + e.getMessage());
                         listener.onFailure();
                     }
                 }
            }
        });
    }

}
