/*
 * Receives the HTTP response for one DownloadItem and streams its body into the item's save path,
 * resuming at the byte count already saved when the server sends a partial response. The item
 * holds all progress and state: sizes and tag are updated here, and its state is polled during the
 * copy loop, so setting it to pause, interrupt or cancel from elsewhere ends the transfer.
 * Outcomes go to an optional DownloadListener through small helpers, and the error and finish
 * helpers also set the item's state. createNetTask supplies the DownloadTask built from the same
 * item.
 */
package com.zendalia.ssp.base.core.download;

import android.text.TextUtils;

import com.zendalia.ssp.base.core.download.bean.DownloadItem;
import com.zendalia.ssp.base.core.download.listener.DownloadListener;
import com.zendalia.ssp.base.core.frame.net.AbsNetProcessor;
import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.frame.net.http.HttpResult;
import com.zendalia.ssp.base.utils.FileUtils;
import com.zendalia.ssp.base.utils.LogUtils;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

public class DownloadProcessor extends AbsNetProcessor {

    /**
     * The single item this processor works on; every callback reports this same object, and its
     * fields carry progress between attempts.
     */
    private DownloadItem	mItem;
    /**
     * May stay null; each helper checks it, so events raised before setListener are dropped.
     */
    private DownloadListener	mListener;

    DownloadProcessor(DownloadItem downloadItem) {
        this.mItem = downloadItem;
    }

    /**
     * The state is set before notifying, so the listener already sees ERROR; every error raised in
     * this class uses code -8.
     */
    private void onError(int errorCode, String errorMsg) {
        // 8: error state
        mItem.setCurrentState(DownloadItem.STATE_ERROR);
        if (mListener != null) {
            mListener.onError(mItem, errorCode, errorMsg);
        }
    }

    private void onFinish(DownloadItem downloadItem) {
        // 5: finished state
        downloadItem.setCurrentState(DownloadItem.STATE_FINISH);
        if (mListener != null) {
            mListener.onFinish(downloadItem);
        }
    }

    private void onProcessing(DownloadItem downloadItem) {
        if (mListener != null) {
            mListener.onProcessing(downloadItem);
        }
    }

    private void onStart(DownloadItem vo) {
        if (mListener != null) {
            mListener.onStart(vo);
        }
    }

    /**
     * Leaves the state as whoever stopped the download set it, unlike the error and finish
     * helpers.
     */
    private void onStop(DownloadItem downloadItem) {
        if (mListener != null) {
            mListener.onStop(downloadItem);
        }
    }

    @Override
    protected AbsNetTask createNetTask() {
        return new DownloadTask(mItem);
    }

    @Override
    public void onDataReceived(HttpResult httpResult) throws Exception {
        BufferedInputStream bis = null;
        RandomAccessFile randomAccessFile = null;
        try {
            // A failure reading the header is only printed; the tag then falls back to the URL
            // below, so a server without ETag is identified by its URL.
            String etag = "";
            try {
                etag = httpResult.getHttpResponse().getHeaderField("ETag");
            } catch (Exception e) {
                e.printStackTrace();
            }
            long httpFileSize = httpResult.getLength();
            if (TextUtils.isEmpty(etag)) {
                etag = mItem.getDownLoadUrl();
            }
            // 判断是否已经存在ETag
            if (mItem.getCurrentFileSize() == 0) {
                mItem.setCurrentFileSize(httpFileSize);
                mItem.seteTag(etag);
            } else {
                if (!etag.equals(mItem.geteTag())) {
                    mItem.setCurrentFileSize(0);
                    mItem.setLocalFileSize(0);
                    LogUtils.i("reDownLoad");
                    process();
                    return;
                }
            }

            // Any code but 206 carries the whole file, so saved progress is discarded and the
            // total is taken from this response; e.g. 500 of 1000 bytes saved and a 200 reply give
            // offset 0 and total 1000. On 206 the total recorded earlier is kept.
            if (httpResult.getCode() != HttpURLConnection.HTTP_PARTIAL) {
                mItem.setLocalFileSize(0);
                mItem.setCurrentFileSize(httpFileSize);
            }

            File targetFile = new File(mItem.getSavePath());
            // 判断进度0，和文件存在
            if (mItem.getLocalFileSize() == 0 && targetFile.exists()) {
                // Deleting matters because RandomAccessFile never shortens a file: writing a
                // smaller body from offset 0 would leave the old tail in place. A failed delete is
                // only logged.
                boolean delete = targetFile.delete();
                if(delete){
                    LogUtils.d("删除文件成功");
                }else {
                    LogUtils.e("删除文件失败");
                }
            }
            // onStart runs while the item still has its previous state; it moves to DOWNLOADING
            // right after.
            onStart(mItem);
            // 1: downloading state
            mItem.setCurrentState(DownloadItem.STATE_DOWNLOADING);
            // Mode 'rwd' writes each chunk's content synchronously to storage, so the saved byte
            // count follows what is actually on disk.
            randomAccessFile = new RandomAccessFile(targetFile, "rwd");
            bis = new BufferedInputStream(httpResult.getInputStream());
            byte[] buffer = new byte[2048];
            int len;
            long pastTime;
            pastTime = 0;

            // 表示已经下载的文件长度
            long downedFileLength = mItem.getLocalFileSize();
            // Seeking to the saved length appends to the partial file; with 0 the write starts at
            // the beginning.
            randomAccessFile.seek(downedFileLength);

            while ((len = bis.read(buffer)) != -1) {
                // Checked before each write, so a chunk already read when the state changes is
                // dropped and not counted.
                if (mItem.getCurrentState() != DownloadItem.STATE_DOWNLOADING) {
                    break;
                }
                randomAccessFile.write(buffer, 0, len);
                mItem.setLocalFileSize(mItem.getLocalFileSize() + len);
                // pastTime starts at 0, so the first chunk always reports progress; after that,
                // reports come at most about once a second.
                if (System.currentTimeMillis() - pastTime > 1000) {
                    onProcessing(mItem);
                    pastTime = System.currentTimeMillis();
                }
            }

            int currentState = mItem.getCurrentState();
            // 3, 4, 7: stopped by the user or waiting
            if (currentState == DownloadItem.STATE_PAUSE || currentState == DownloadItem.STATE_INTERRUPT || currentState == DownloadItem.STATE_CANCEL) {
                onStop(mItem);
            } else if (mItem.getCurrentFileSize() == 0 || mItem.getCurrentFileSize() != mItem.getLocalFileSize()) {
                onError(-8, "File Size Cannot Match !");
            } else {
                onFinish(mItem);
            }
        } catch (IOException e) {
            onError(-8, "下载失败 : " + LogUtils.getThrowable(e));
            e.printStackTrace();
        } finally {
            FileUtils.close(new Closeable[]{bis, randomAccessFile});
        }
    }

    @Override
    public void onErrorReceived(String eroMsg, int eroCode) {
        LogUtils.e("----- onErrorReceived -----");
        LogUtils.e("----- eroCode : " + eroCode);
        LogUtils.e("----- eroMsg : " + eroMsg);

        // Goes through onError, so the item's state also becomes ERROR.
        onError(-8, eroMsg);
    }

    @Override
    public void onNetworkError() {
        // Logged and reported as an error with the same code, -8. The state stays, so the next
        // connectivity change resumes the download.
        LogUtils.e("----- onNetworkError -----");
        if (mListener != null) {
            mListener.onError(mItem, -8, "Network Error");
        }
    }

    /**
     * Must be set before the download runs, or onStart and early progress events are lost.
     */
    public void setListener(DownloadListener downloadListener) {
        this.mListener = downloadListener;
    }
}
