package cn.dradaria.fitapp.home.settings.manual.download;

import b.ab;
import b.e;
import b.f;
import b.s;
import b.w;
import b.z;

import cn.dradaria.fitapp.utils.LogUtils2;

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
        w okHttpClient = new w.a_2()
            .a(20, TimeUnit.SECONDS)
            .b(60, TimeUnit.SECONDS).a();
        s s_url = s.e(url);
        final z request = new z.a_2()
            .a(s_url.m().c())
            .a();

        LogUtils2.debug("ManualHttpReq", "requestDownloadFile url : " + url);
        okHttpClient.a(request).a(new f() {
            @Override
            public void a(e call, IOException e) {
                LogUtils2.debug("ManualHttpReq", "requestDownloadFile onFailure ");
                listener.onFailure();
            }

            @Override
            public void a(e call, ab response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048] ;
                int len = 0;
                FileOutputStream fos = null;
                File filePath = new File(path);
                if (!filePath.exists()) {
                    filePath.mkdirs();
                }
                File downFile = new File(filePath, filename);
                 try {
                     is = response.f().c();
                     long total = response.f().b();
                    LogUtils2.debug("ManualHttpReq", "requestDownloadFile total : " + total);
                     fos = new FileOutputStream(downFile);
                     long sum = 0;
                     while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                         sum += len;
                         int progress = (int) (sum * 1.0f / total * 100);
                        LogUtils2.debug("ManualHttpReq", "requestDownloadFile progress : " + progress);
                         listener.onProgress(progress);
                     }
                    listener.onSuccess();
                    LogUtils2.debug("ManualHttpReq", "requestDownloadFile onDownloadSuccess  ");
                 } catch (Exception e) {
                    LogUtils2.debug("ManualHttpReq", "requestDownloadFile onDownloadFailed "
                            + e.getMessage());
                     listener.onFailure();
                 }  finally {
                     try {
                         if (is != null) is.close();
                         if (fos != null) {
                             fos.flush();
                             fos.close();
                         }
                     } catch (IOException e) {
                        LogUtils2.debug("ManualHttpReq", "requestDownloadFile IOException "
                                + e.getMessage());
                         listener.onFailure();
                     }
                 }
            }
        });
    }

}
