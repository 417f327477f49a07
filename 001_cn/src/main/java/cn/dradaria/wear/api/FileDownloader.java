package cn.dradaria.wear.api;

import android.os.Handler;
import android.os.Looper;

import cn.dradaria.wear.utils.NeoStoreLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Downloads the store's APKs. A file is written to its path plus ".tmp" and renamed to the path
 * once complete; a .tmp left by a paused or broken download is resumed with a Range request. One
 * Controller per file path; the listener's calls arrive on the main thread.
 */
public class FileDownloader {

    public static final int STATE_IDLE = 0;
    public static final int STATE_WAITING = 1;
    public static final int STATE_CONNECT = 2;
    public static final int STATE_DOWNLOADING = 3;
    public static final int STATE_PAUSE = 4;
    public static final int STATE_SUCCESS = 5;
    public static final int STATE_DISCARD = 6;

    public enum DownloadError {
        NO_CONNECT, NET_ERROR, NO_SD_CARD, SD_CARD_FULL, FILE_NOT_FOUND, FILE_RANGE_WRONG, ERROR_DOWNLOAD,
        ERROR_WHEN_DOWNLOADING
    }

    public interface Listener {
        void onProgress(long totalBytes, long downloadedBytes);

        void onStateChanged(int state);

        void onRedirect(String url);

        void onError(DownloadError error, String message);
    }

    private final Map<String, Controller> controllers = new HashMap<>();
    private final ThreadPoolExecutor executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public FileDownloader(int threadNum) {
        executor = new ThreadPoolExecutor(threadNum, threadNum, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
    }

    public int getThreadNum() {
        return executor.getMaximumPoolSize();
    }

    /** The number of files that download at once; the others wait. */
    public void setThreadNum(int threadNum) {
        if (threadNum > executor.getMaximumPoolSize()) {
            executor.setMaximumPoolSize(threadNum);
            executor.setCorePoolSize(threadNum);
        } else {
            executor.setCorePoolSize(threadNum);
            executor.setMaximumPoolSize(threadNum);
        }
    }

    /** The controller of path, when it downloads from url; null otherwise. */
    public synchronized Controller findController(String path, String url) {
        Controller controller = controllers.get(path);
        return controller != null && controller.url.equals(url) ? controller : null;
    }

    public Controller addController(String path, String url, Listener listener) {
        return addController(path, url, 0, listener);
    }

    /** A new controller of path, in place of one that downloaded path from another url. */
    public synchronized Controller addController(String path, String url, long size, Listener listener) {
        Controller old = controllers.get(path);
        if (old != null) {
            old.pause();
        }
        Controller controller = new Controller(path, url, size, listener);
        controllers.put(path, controller);
        return controller;
    }

    public class Controller implements Runnable {
        private final String path;
        private final String url;
        private final Listener listener;
        private long size;
        private boolean autoUpdate;
        private volatile boolean stopped;
        private Future<?> future;
        private final Object runLock = new Object();

        Controller(String path, String url, long size, Listener listener) {
            this.path = path;
            this.url = url;
            this.size = size;
            this.listener = listener;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public void setAutoUpdate(boolean autoUpdate) {
            this.autoUpdate = autoUpdate;
        }

        public boolean isAutoUpdate() {
            return autoUpdate;
        }

        public synchronized void start() {
            if (future != null && !future.isDone()) {
                return;
            }
            stopped = false;
            postState(STATE_WAITING);
            future = executor.submit(this);
        }

        /** Stops the download; the .tmp stays for a later start. */
        public synchronized void pause() {
            stopped = true;
            if (future != null) {
                future.cancel(false);
            }
            postState(STATE_PAUSE);
        }

        /** Stops the download and drops its partial file. */
        public void discard() {
            synchronized (this) {
                stopped = true;
                if (future != null) {
                    future.cancel(false);
                }
            }
            synchronized (FileDownloader.this) {
                if (controllers.get(path) == this) {
                    controllers.remove(path);
                }
            }
            new File(path + ".tmp").delete();
            postState(STATE_DISCARD);
        }

        @Override
        public void run() {
            Future<?> own;
            synchronized (this) {
                own = future;
            }
            synchronized (runLock) {
                download(own);
            }
        }

        private void download(Future<?> own) {
            if (stopped || (own != null && own.isCancelled())) {
                return;
            }
            File tmp = new File(path + ".tmp");
            File dir = tmp.getParentFile();
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                postError(DownloadError.NO_SD_CARD, dir.getPath());
                return;
            }
            long done = tmp.length();
            HttpURLConnection connection = null;
            try {
                postState(STATE_CONNECT);
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                if (done > 0) {
                    connection.setRequestProperty("Range", "bytes=" + done + "-");
                }
                int code = connection.getResponseCode();
                String finalUrl = connection.getURL().toString();
                if (!finalUrl.equals(url)) {
                    postRedirect(finalUrl);
                }
                if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                    postError(DownloadError.FILE_NOT_FOUND, url);
                    return;
                }
                if (code == 416) {
                    postError(DownloadError.FILE_RANGE_WRONG, "range " + done + "- refused");
                    return;
                }
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                    postError(DownloadError.ERROR_DOWNLOAD, "http " + code);
                    return;
                }
                if (code == HttpURLConnection.HTTP_OK) {
                    done = 0; // the server sends the whole file
                }
                long length = connection.getContentLength();
                long total = length >= 0 ? done + length : size;
                if (dir != null && total > 0 && dir.getUsableSpace() < total - done) {
                    postError(DownloadError.SD_CARD_FULL, dir.getPath());
                    return;
                }
                postState(STATE_DOWNLOADING);
                try (InputStream in = connection.getInputStream();
                        RandomAccessFile out = new RandomAccessFile(tmp, "rw")) {
                    out.setLength(done);
                    out.seek(done);
                    byte[] buffer = new byte[16 * 1024];
                    long lastReport = 0;
                    int n;
                    while (!stopped && !(own != null && own.isCancelled()) && (n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        long now = System.currentTimeMillis();
                        if (now - lastReport >= 200) {
                            lastReport = now;
                            postProgress(total, done);
                        }
                    }
                } catch (IOException e) {
                    postError(DownloadError.NET_ERROR, String.valueOf(e.getMessage()));
                    return;
                }
                if (stopped || (own != null && own.isCancelled())) {
                    return;
                }
                if (total > 0 && done < total) {
                    postError(DownloadError.ERROR_WHEN_DOWNLOADING, done + "/" + total);
                    return;
                }
                File file = new File(path);
                file.delete();
                if (!tmp.renameTo(file)) {
                    postError(DownloadError.ERROR_DOWNLOAD, "rename " + tmp);
                    return;
                }
                synchronized (FileDownloader.this) {
                    if (controllers.get(path) == this) {
                        controllers.remove(path);
                    }
                }
                postProgress(done, done);
                postState(STATE_SUCCESS);
            } catch (UnknownHostException | ConnectException e) {
                postError(DownloadError.NO_CONNECT, String.valueOf(e.getMessage()));
            } catch (FileNotFoundException e) {
                postError(DownloadError.FILE_NOT_FOUND, String.valueOf(e.getMessage()));
            } catch (IOException e) {
                postError(DownloadError.NET_ERROR, String.valueOf(e.getMessage()));
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        private void postState(final int state) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onStateChanged(state);
                }
            });
        }

        private void postProgress(final long total, final long done) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onProgress(total, done);
                }
            });
        }

        private void postRedirect(final String finalUrl) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onRedirect(finalUrl);
                }
            });
        }

        private void postError(final DownloadError error, final String message) {
            NeoStoreLog.infoWithTag("FileDownloader", "%s: %s %s", path, error, message);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(error, message);
                }
            });
        }
    }
}
