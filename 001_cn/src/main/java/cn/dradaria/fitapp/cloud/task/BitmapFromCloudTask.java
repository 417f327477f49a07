/*
 * Runnable that downloads an image from a URL with a new HttpManager and reports either the Bitmap
 * or error code 1000 with an empty message to the callback.
 */
package cn.dradaria.fitapp.cloud.task;

import android.graphics.Bitmap;

import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.http.HttpManager;
import cn.dradaria.fitapp.utils.LogUtils;

import com.google.gson.JsonSyntaxException;

/**
 * 从云服务器获取图片
 */
public class BitmapFromCloudTask implements Runnable {
    private ResultCallback callback;
    private String bitmapUrl;

    public BitmapFromCloudTask(String bitmapUrl, ResultCallback callback) {
        this.bitmapUrl = bitmapUrl;
        this.callback = callback;
    }

    @Override
    public void run() {
        HttpManager httpManager = new HttpManager();
        Bitmap bitmap = httpManager.loadImage(bitmapUrl);

        // The callback is checked only after the download, so with a null callback the image is
        // still fetched and then discarded.
        if (null == callback) {
            return;
        }
        if (null == bitmap) {
            callback.onError(1000, "");
        } else {
            // The catch covers only exceptions thrown from inside onSuccess; a JsonSyntaxException
            // there is logged and followed by onError(1000, ""), so the callback can receive both
            // calls.
            try {
                callback.onSuccess(bitmap);
            } catch (JsonSyntaxException e) {
                LogUtils.debug("GetBitMapFromCloudTask", "GetBitMapFromCloudTask JsonSyntaxException : " + e.getMessage());
                callback.onError(1000, "");
            }
        }
    }
}
