package cn.dradaria.thememanager.ui.viewinterface;

import android.graphics.Bitmap;

/**
 * Image load result: a bitmap with its url, or a failure with no details.
 */
public interface ImageLoadView {

    void onImageLoaded(String url, Bitmap bitmap);

    void onImageLoadFailed();
}
