package cn.dradaria.thememanager.download;

import android.os.Handler;
import android.os.Looper;

import cn.dradaria.thememanager.util.ThemeLog;

import com.android.volley.AuthFailureError;
import com.android.volley.ExecutorDelivery;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

import java.util.LinkedList;

/**
 * Provides a simple interface for downloading files
 */
 public class FileDownloader {
    /**
     * The request queue to which all requests will be sent
     */
    private RequestQueue requestQueue;

    /**
     * The downloader instance that was created for getting the opportunity of singleton mode
     */
    private static FileDownloader instance;

    /**
     * A list that holds the created controllers until they are removed or downloaded successfully
     */
    private LinkedList<DownloadController> controllers;

    /**
     * Class constructor
     * @param threadPoolSize how many threads to use for downloading
     */
    private FileDownloader(int threadPoolSize) {
        // createRequestQueue starts the queue before returning it, so it is running as soon as the
        // singleton exists.
        this.requestQueue = createRequestQueue(threadPoolSize);
        this.controllers = new LinkedList<DownloadController>();
    }

    /**
     * Creates a new instance of FileDownloader or returns the already created instance
     * @return the FileDownloader instance
     */
    public static FileDownloader getInstance() {
        // Returns without locking once an instance exists. The null check is repeated under the
        // class lock, so two racing first callers build only one instance. The thread pool size is
        // fixed at 2.
        if (instance != null) {
            return instance;
        }
        synchronized ( FileDownloader.class) {
            if (instance == null) {
                instance = new FileDownloader(2);
            }
        }
        return instance;
    }

    /**
     * Creates a request queue to which all requests to the server will be sent
     * @param threadPoolSize how many threads to use for downloading
     * @return the request queue that was created
     */
    private RequestQueue createRequestQueue( int threadPoolSize) {
        HurlStack stack =
                new HurlStack();

        BasicNetwork network = new BasicNetwork(stack);
        RequestQueue queue = new RequestQueue(new NoCache(), network, threadPoolSize,
                new ExecutorDelivery(new Handler(Looper.getMainLooper())));
        // The queue is started here, before any request is given to it.
        queue.start();
        return queue;
    }

    /**
     * Creates a download request with the given parameters
     * @param url the url to download from
     * @param savePath the path to save the file in
     * @param listener the listener to forward the events of the download to
     * @return the request that was created
     */
    private ResumableFileRequest createRequest(
            String url, String savePath,
            FileRequestListener listener) {

        ResumableFileRequest request =
                new ResumableFileRequest(url, savePath, listener);
        return request;
    }

    /**
     * Removes a controller from the controllers list
     * @param controller the controller to remove
     */
    private void removeController(DownloadController controller) {
        // Locks on the list itself, as findController, startDownload and cancelAll do.
        synchronized (this.controllers) {
            this.controllers.remove(controller);
        }
    }

    /**
     * Checks that the current thread is the main thread, and throws an exception if not
     */
    private void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("FileDownloader must be invoked from the main thread.");
        }
    }

    /**
     * Finds the DownloadController for the given url, or returns null if no such controller exists.
     * @param savePath the path that the file is saved to (not used for matching)
     * @param url the url that the controller downloads
     */
    public DownloadController findController(String savePath, String url) {
        // Matches on url only, with equals. The first controller added for that url wins, and a
        // null url argument never matches.
        synchronized ( FileDownloader.this.controllers) {
            for ( DownloadController controller :  FileDownloader.this.controllers) {
                if(controller.url.equals(url)){
                    return controller;
                }
            }
        }
        return null;
    }

    /**
     * Starts a download operation for the file pointed by the url to the local path to save the
     * file to, and invoke the callbacks of the given listener on different phases of the download.
     * The method starts the download operation automatically.
     * @param savePath the path to save the file to
     * @param url the url to download from
     * @param listener the listener to forward the events of the download operation to
     * @return a DownloadController object which can be used to control the download operation
     */
    public DownloadController startDownload(
            String savePath, String url,
            DownloadListener listener) {
        // Throws IllegalStateException when called off the main thread. A new controller is added
        // for every call, even when one for the same url already exists. It joins the list before
        // start, so it can be found or cancelled at once.
        checkMainThread();
        DownloadController controller =
                new DownloadController(url, savePath, listener);
        synchronized (this.controllers) {
            this.controllers.add(controller);
        }
        controller.start();
        return controller;
    }

    /**
     * Only status 3 counts. Controllers that are queued (1) or started (2) return false.
     */
    public boolean hasActiveDownload() {
        if(controllers == null){
            return false;
        }
        for (DownloadController controller :  controllers) {
            if (controller.isDownloading()) {
                return true;
            }
        }
        
        return false;
    }

    /**
     * Cancels all the ongoing download operations
     */
    public void cancelAll() {
        synchronized (this.controllers) {
            // Each remove(false) call leaves status unannounced and calls removeController. That
            // method locks the same list again, which Java's re-entrant monitors allow from this
            // thread, and takes the head out so the loop moves on.
            while (this.controllers.size()>0) {
                this.controllers.get(0).remove(false);
            }
        }
    }

    /**
     * Release the downloading currently. if the new instance will be used later, you must call the
     * getInstance method.
     */
    public void release() {
        // Controllers are cancelled before the queue call and before the instance is cleared. A
        // later getInstance builds a new downloader with a new queue.
        cancelAll();
        this.requestQueue.stop();
        FileDownloader.instance = null;
    }
    
    /**
     * Controls a single download and forwards the events of its request to the listener
     */
    public class DownloadController {

        /**
         * The url that is downloaded
         */
        private String url;

        /**
         * The path to save the file to
         */
        private String savePath;

        /**
         * The listener to forward the events to
         */
        private DownloadListener listener;

        /**
         * The request of this downloader
         */
        private ResumableFileRequest request;

        /**
         * The current status of the download: 0 created, 1 queued, 2 started, 3 running,
         * 4 paused, 5 succeeded, 6 removed, 8 cancelled
         */
        private int status;

        /**
         * Class constructor
         */
        private DownloadController(String url, String savePath, DownloadListener listener) {
            super();
            this.url = url;
            this.listener = listener;
            this.savePath = savePath;
        }

        /**
         * @return is the controller currently downloading
         */
        public boolean isDownloading() {
            return this.status == 3;
        }

        /**
         * Pause the download.
         * @param notify if call listener
         * @return true if pause successful, else false(now is not downloading)
         */
        public boolean pause(boolean notify) {
            // Only statuses 1, 2 and 3 can pause; any other status returns false and changes
            // nothing. Status 4 is set before the listener and the request call run, so the
            // listener sees 4 and later progress callbacks are dropped.
            if (this.status == 3
                    || this.status == 2
                    || this.status == 1) {
                this.status = 4;
                if (notify) {
                    this.listener.onStatusChanged(this.status);
                }
                this.request.cancel();
                return true;
            }
            return false;
        }
        
        
        /**
         * Suspends the download at this very second (and sends an event to the listener)
         * @return true if the download was suspended, false if it could not be suspended
         */
        public boolean pauseNow() {
            return pause(true);
        }
        

        /**
         * Cancels the download (and forwards a cancellation event to the listener)
         * @param notify if call listener
         * @return true if the download was cancelled, false if it could not be cancelled
         */
        public boolean cancel(boolean notify) {
            // Accepts the same states as pause but ends at 8. resume treats 8 like 4.
            if (this.status == 3
                    || this.status == 2
                    || this.status == 1) {
                this.status = 8;
                if(notify){
                    this.listener.onStatusChanged(this.status);
                }
                this.request.cancel();
                return true;
            }
            return false;
        }

        /**
         * Resumes the download
         * @return true if the download was resumed, false if it could not be resumed
         */
        public boolean resume() {
            // From 4 or 8 the status goes back to 0 so execute builds a new request. From any
            // other status execute returns false, e.g. resuming a running download does nothing.
            if(this.status == 4
                    || 8 == this.status) {
                this.status = 0;
            }
            
            return execute();
        }

        /**
         * Call method means the download will be removed from queue.
         * We also delete it from FileDownloader so that cancel don't effect it.
         * @return whether it can be removed
         */
        public boolean remove(boolean notify) {
            // Finished (5) or already removed (6) controllers return false and stay as they are.
            // In every other state the controller leaves the list and true is returned. Status 6
            // is set and announced only if a request was ever created.
            if(this.status == 6) {
                return false;
            }
            if(this.status == 5) {
                return false;
            }
            if (this.request != null) {
                this.request.cancel();
                this.status = 6;
                if(notify) {
                    this.listener.onStatusChanged(this.status);
                }
            }
            removeController(this);
            return true;
        }

        /**
         * Executes the request represented by this class. Note that this method returns
         * immediately, and the real download operation is performed in the background.
         * @return true if the request was started successfully, and false otherwise
         */
        public boolean execute() {
            // Runs only from status 0. Each run builds a new request object with the same url and
            // save path.
            if (this.status == 0) {
                this.request =
                        createRequest(
                                this.url,
                                this.savePath, new FileRequestListener() {
                            @Override
                            public void a() {
                                // Moves to 2 only from 1, so a controller paused, cancelled or
                                // removed before this callback keeps that status.
                                if (DownloadController.this.status == 1) {
                                    DownloadController.this.status = 2;
                                    DownloadController.this.listener
                                            .onStatusChanged(DownloadController.this.status);
                                }
                            }

                            @Override
                            public void a(long downloaded, long total,
                                    long speed) {
                                // Progress after pause, remove or cancel is dropped, so those
                                // calls keep their status. The first accepted progress moves to 3
                                // and notifies once; later ones only report progress.
                                if (DownloadController.this.status == 4
                                        || DownloadController.this.status == 6) {
                                    return;
                                } else if (8 == DownloadController.this.status) {
                                    return;
                                }

                                if (DownloadController.this.status != 3) {
                                    DownloadController.this.status = 3;
                                    DownloadController.this.listener
                                            .onStatusChanged(DownloadController.this.status);
                                }

                                DownloadController.this.listener.onProgress(downloaded,
                                        total, speed, DownloadController.this.savePath);
                            }

                            @Override
                            public void a(VolleyError volleyError) {
                                // Every error leaves status 4, so resume() can build a new
                                // request. For error codes other than 1000 to 1003 in the t
                                // branch, no onError is sent.
                                DownloadController.this.status = 4;
                                ThemeLog.infoAlways("FileDownloader", "network error " + volleyError.getClass().getName());
                                if (volleyError instanceof NoConnectionError) {
                                    DownloadController.this.listener.onError(DownloadError.NO_CONNECT);
                                    ThemeLog.verbose("FileDownloader",
                                            "network error NoConnectionError");
                                } else if (volleyError instanceof NetworkError) {
                                    NetworkResponse networkResponse = volleyError.networkResponse;
                                    if (networkResponse != null) {
                                        ThemeLog.infoAlways("FileDownloader","error statusCode: " + networkResponse.statusCode);
                                        // 404 maps to FILE_NOT_FOUND and 416 to FILE_RANGE_WRONG.
                                        // Any other value, or a null networkResponse, gives
                                        // NET_ERROR.
                                        if (networkResponse.statusCode == 404) {
                                            DownloadController.this.listener
                                                    .onError(DownloadError.FILE_NOT_FOUND);
                                        } else if (networkResponse.statusCode == 416) {
                                            DownloadController.this.listener
                                                    .onError(DownloadError.FILE_RANGE_WRONG);
                                        } else {
                                            ThemeLog.verbose(
                                                    "FileDownloader",
                                                    "network error NoConnectionError 2");
                                            DownloadController.this.listener
                                                    .onError(DownloadError.NET_ERROR);
                                        }
                                    } else {
                                        ThemeLog.verbose(
                                                "FileDownloader",
                                                "network error NoConnectionError 3");
                                        DownloadController.this.listener
                                                .onError(DownloadError.NET_ERROR);
                                    }
                                } else if (volleyError instanceof FileStorageError) {
                                    FileStorageError fileError = (FileStorageError) volleyError;
                                    if (fileError.getErrorCode() == 1000) {
                                        DownloadController.this.listener
                                                .onError(DownloadError.NO_SD_CARD);
                                    } else if (fileError.getErrorCode() == 1001) {
                                        DownloadController.this.listener
                                                .onError(DownloadError.SD_CARD_FULL);
                                    } else if (fileError.getErrorCode() == 1002) {
                                        DownloadController.this.listener
                                                .onError(DownloadError.FILE_RANGE_WRONG);
                                    } else if (fileError.getErrorCode() == 1003) {
                                        DownloadController.this.listener
                                                .onError(DownloadError.TEMP_FILE_DELETED);
                                    }
                                } else if (volleyError instanceof AuthFailureError) {
                                    ThemeLog.verbose(
                                            "FileDownloader",
                                            "net work error NoConnectionError 4");
                                    DownloadController.this.listener
                                            .onError(DownloadError.AUTH_WRONG);
                                } else if (volleyError instanceof ServerError) {
                                    DownloadController.this.listener
                                            .onError(DownloadError.NETWORK_DISCONNECT);
                                } else if (volleyError instanceof TimeoutError) {
                                    DownloadController.this.listener
                                            .onError(DownloadError.TIMEOUT_WRONG);
                                } else {
                                    DownloadController.this.listener
                                            .onError(DownloadError.UNKNOW_WRONG);
                                }
                            }

                            @Override
                            public void a(Object response) {
                                ThemeLog.infoAlways("FileDownloader",
                                        "DownloadController deploy onResponse");
                                // Handles completion only once. The controller leaves the list
                                // before status becomes 5, so findController no longer returns it
                                // when the listener is told.
                                if (DownloadController.this.status != 5) {
                                    removeController(DownloadController.this);
                                    DownloadController.this.status = 5;
                                    DownloadController.this.listener
                                            .onStatusChanged(DownloadController.this.status);
                                }
                            }
                        });
                // Status 1 is set and announced before the request goes to the queue, so listeners
                // see 1 before any status the callbacks set.
                this.status = 1;
                this.listener.onStatusChanged(this.status);
                
                requestQueue.add(this.request);
                return true;
            }
            return false;
        }

        /**
         * Instructs the request to start downloading, and forwards a start event to the listener
         * @return true if the request was started
         */
        public boolean start() {
            ThemeLog.infoAlways("FileDownloader", "DownloadController start");
            // Forces status 0 from any state, so start() also restarts a paused, cancelled,
            // removed or finished controller with a new request.
            this.status = 0;
            return execute();
        }
    }

    /**
     * Interface for the object that forwards events from the download controller to some listener
     * object
     */
    public interface DownloadListener {

        /**
         * Invoked when the download's status is changed
         */
        void onStatusChanged(int status);

        /**
         * Invoked to indicate progress of the download
         */
        void onProgress(long downloaded, long total, long speed, String savePath);

        /**
         * Invoked in case of errors during the download operation
         * @param error the error that occurred during the download operation
         */
        void onError(DownloadError error);
    }

}
