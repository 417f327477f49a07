package cn.dradaria.thememanager.download;

import com.android.volley.VolleyError;

/**
 * Course of one ResumableFileRequest, called on the main thread: start, progress, error, done.
 */
public interface FileRequestListener {
    void a();

    void a(long downloaded, long total, long speed);

    void a(VolleyError error);

    void a(Object response);
}
