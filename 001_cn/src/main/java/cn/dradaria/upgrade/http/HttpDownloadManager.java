/*
 * Wraps one HttpDownLoader and lets only one request be active at a time. startDownload remembers
 * the last request it accepted and checks that request's state before handing a new one to the
 * loader. Pausing and cancelling both end up in the loader's cancel.
 */
package cn.dradaria.upgrade.http;

import android.content.Context;

public class HttpDownloadManager {

    private static final String TAG = "HttpDownloadManager";
    private HttpDownLoader mDownLoader = null;
    private DownloadRequest mRequest;
    private Context mContext;

    public HttpDownloadManager(Context context) {
        mDownLoader = new HttpDownLoader(context);
        mContext = context;
    }

    public void cancel() {
        if (mDownLoader != null) {
            mDownLoader.cancel();
        }
    }

    public void pauseDownload() {
        this.cancel();
    }

    public void releaseDownload() {
        if (mDownLoader != null) {
            mDownLoader.releaseDownload();
        }
    }

    /**
     * Synchronized so two callers cannot both take the same path. A null request is dropped
     * without calling the listener. A remembered request that is RUNNING or PREPARE blocks the new
     * one with an error code; in any other state the new request replaces it.
     */
    public synchronized void startDownload(Context cxt, DownloadRequest request, IDownLoadListener listener, String appKey, String secretKey) {
        if (request == null) {
            return;
        }
        if (mRequest == null) {
            mRequest = request;
            mDownLoader.doDownLoad(mRequest, listener, appKey, secretKey);
        } else {
            if (mRequest.getState() == DownloadRequest.State.RUNNING) {
                if (listener != null) {
                    // 任务正在Running
                    listener.onDownloadError(1002);
                }
                return;
            } else if (mRequest.getState() == DownloadRequest.State.PREPARE) {
                if (listener != null) {
                    // 任务正在初始化
                    listener.onDownloadError(1006);
                }
                return;
            } else {
                mRequest = request;
                // Resetting to PREPARE means that a further call made while the state is still
                // PREPARE is rejected with 1006.
                mRequest.mState = DownloadRequest.State.PREPARE;
                mDownLoader.doDownLoad(mRequest, listener, appKey, secretKey);
            }
        }
    }
}
