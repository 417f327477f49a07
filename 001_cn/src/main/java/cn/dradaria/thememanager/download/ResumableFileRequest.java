package cn.dradaria.thememanager.download;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads url into savePath. The bytes go first to savePath + ".tmp"; a partial .tmp from an
 * earlier try is continued with a Range request, and on success the file takes its final name.
 */
public class ResumableFileRequest extends Request<Object> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final String savePath;
    private final File tempFile;
    private final FileRequestListener listener;
    private long offset;
    private long startTime;

    public ResumableFileRequest(String url, String savePath, final FileRequestListener listener) {
        super(Method.GET, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.a(error);
            }
        });
        this.savePath = savePath;
        this.tempFile = new File(savePath + ".tmp");
        this.listener = listener;
        setShouldCache(false);
        setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        offset = tempFile.isFile() ? tempFile.length() : 0;
        if (offset > 0) {
            headers.put("Range", "bytes=" + offset + "-");
        }
        startTime = SystemClock.elapsedRealtime();
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.a();
            }
        });
        return headers;
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError error) {
        // An HTTP error status reaches the downloader as a NetworkError with its response.
        if (error instanceof ServerError && error.networkResponse != null) {
            return new NetworkError(error.networkResponse);
        }
        return error;
    }

    @Override
    protected Response<Object> parseNetworkResponse(NetworkResponse response) {
        boolean partial = response.statusCode == 206;
        if (partial) {
            if (offset > 0 && !tempFile.isFile()) {
                return Response.error(new FileStorageError(1003));
            }
            String range = response.headers.get("Content-Range");
            if (range == null || !range.startsWith("bytes " + offset + "-")) {
                tempFile.delete();
                return Response.error(new FileStorageError(1002));
            }
        }
        File dir = tempFile.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            return Response.error(new FileStorageError(1000));
        }
        if (dir != null && dir.getUsableSpace() < response.data.length) {
            return Response.error(new FileStorageError(1001));
        }
        final long total = (partial ? offset : 0) + response.data.length;
        try {
            FileOutputStream out = new FileOutputStream(tempFile, partial);
            try {
                out.write(response.data);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            return Response.error(new FileStorageError(1000));
        }
        long millis = Math.max(1, SystemClock.elapsedRealtime() - startTime);
        final long speed = response.data.length * 1000L / millis;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.a(total, total, speed);
            }
        });
        File target = new File(savePath);
        target.delete();
        if (!tempFile.renameTo(target)) {
            return Response.error(new FileStorageError(1003));
        }
        return Response.success((Object) savePath, null);
    }

    @Override
    protected void deliverResponse(Object response) {
        listener.a(response);
    }
}
