/*
 * Requests native ads through the base ad class and turns each returned Ad that carries a native
 * payload into a NativeResponse, handing the list to the NativeAdListener set by
 * requestAd(listener), or reporting error -7 when nothing usable came back. Each NativeResponse
 * holds the title, subtitle, source label and image URLs. The caller first binds its own view ids
 * to these, either directly or through a BindDataProxy, and then calls recordImpression with the
 * container view. recordImpression fills or checks those views and, once per response, starts a
 * visibility check that reports the impression tracker. The click, download and close handlers
 * forward to the ad controller only after recordImpression has run and while the view is not
 * covered.
 */
package com.zendalia.ssp.sdk.normal;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendalia.ssp.base.SDKInfo;
import com.zendalia.ssp.base.core.common.Config;
import com.zendalia.ssp.base.core.common.ConstantPool;
import com.zendalia.ssp.base.core.request.ad.bean.Ad;
import com.zendalia.ssp.base.core.view.gif.GifView;
import com.zendalia.ssp.base.core.view.imageloader.ImageLoader;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.Utils;
import com.zendalia.ssp.sdk.listener.NativeAdListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 原生广告
 * <p>
 */
public final class NativeAd extends AbsNormalAd {
    /**
     * Set only by requestAd(NativeAdListener), and dereferenced by onAdError and onNativeAdReach,
     * so that overload has to be called before any result arrives.
     */
    private NativeAdListener mNativeListener;

    /**
     * 广告对象
     *
     * @param activity
     * @param mAdSpaceId 广告位ID
     */

    public NativeAd(Activity activity, String mAdSpaceId) {
        super(activity, mAdSpaceId, ConstantPool.AdType.NATIVE, "");

    }

    /**
     * Skips null entries and entries without a native payload, so 3 ads where one has a null nativ
     * give 2 responses; adInfos itself must not be null.
     */
    private List<NativeResponse> parseData(List<Ad> adInfos) {
        List<NativeResponse> responseList = new ArrayList<>(adInfos.size());
        for (Ad adInfo : adInfos) {
            if (adInfo != null && adInfo.nativ != null) {
                responseList.add(new NativeResponse(adInfo));
            }
        }
        return responseList;

    }

    @Override
    protected AbsAdView createAdView(Context context) {
        // Native ads build no view of their own; the caller's layout is filled through
        // NativeResponse instead.
        return null;
    }

    /**
     * 释放资源
     */
    public void free() {
        // Only the context reference is dropped; the listener and any responses already handed out
        // keep their state.
        mContextWeak = null;
    }

    @Override
    protected String getDefaultImg() {
        return null;
    }

    @Override
    protected void onAdClose(int type) {
    }

    @Override
    public void onAdError(final String msg, final int code) {
        super.onAdError(msg, code);
        // Base error handling runs first, then the native listener is told.
        mNativeListener.onAdError(msg, code);
    }

    @Override
    public void onNativeAdReach(final List<Ad> adInfoList) {
        // Conversion and the listener callback run inside a runnable given to Utils.post, not
        // directly on the calling thread.
        Utils.post(new Runnable() {

            @Override
            public void run() {
                List<NativeResponse> responseList = parseData(adInfoList);
                // An empty result, for example when every Ad lacked a nativ payload, is reported
                // as code -7.
                if (responseList != null && responseList.size() > 0) {
                    mNativeListener.onAdReach(responseList);
                } else {
                    mNativeListener.onAdError("广告返回为空", -7);
                }
            }
        });

    }

    public void requestAd(NativeAdListener listener) {
        mNativeListener = listener;
        // The base request gets a null listener; results come back through the onNativeAdReach and
        // onAdError overrides here.
        super.requestAd(null);
    }

    /**
     * 原生广告样式
     */
    public class NativeResponse {
        /**
         * 分离类的样式 仅有ImageView 不包含文本
         */
        public final static int BIG_IMAG = 3;
        /**
         * 分离类的样式 仅有ImageView 不包含文本
         */
        public final static int IMAGS = 1;

        /**
         * 左右类
         */
        public final static int SMALL_IMAG = 2;

        /**
         * Set once by recordImpression; gates handleClick, downloadClick and closeClick, and is
         * read by the visibility check.
         */
        private boolean isShow;
        private Ad adInfo;
        private AdImage adImage;
        private AdText adSource;
        private AdText adSub_title;
        private AdText adTitle;
        /**
         * The proxies are set by the setters, which fill the views right away; recordImpression
         * then only verifies the bound ids and clears the proxy.
         */
        private BindDataProxy<View[], String[]> imagsBindDataProxy;
        private BindDataProxy<View, String> titleBindDataProxy;

        /**
         * The source label depends on ad_identify: 2 gives "广告", 3 gives "推广", and any other value
         * an empty string, which AdText.setValue later shows as an invisible view.
         */
        NativeResponse(Ad adInfo) {
            this.adInfo = adInfo;
            adTitle = new AdText(adInfo.nativ.title);
            adSub_title = new AdText(adInfo.nativ.sub_title);
            adImage = new AdImage(adInfo.nativ.imgurl);
            // Clears img on the Ad object, so images for this response come only from
            // nativ.imgurl.
            this.adInfo.img = null;
            String source = "";
            if (adInfo.ad_identify == 2) {
                source = "广告";
            } else if (adInfo.ad_identify == 3) {
                source = "推广";
            }
            adSource = new AdText(source);
        }

        /**
         * Runs on the main thread: if the view passes isViewCovered at the 0.5 threshold, tracker
         * 0 is reported; otherwise it retries every 500 ms. Once 3000 ms have passed since the
         * runnable was created, it reports error -5 instead of retrying again.
         */
        private void submitCheckViewTask(final View view, final Ad adInfo) {
            Utils.runInMainThread(new Runnable() {
                long time = System.currentTimeMillis();
                int checktime = 0;

                @Override
                public void run() {
                    // The first run always passes because checktime is still 0; later runs stop
                    // with -5 when isShow is false.
                    if (checktime != 0 && !isShow) {
                        String msg = "广告展现失败,aduid:" + getAdUUid();
                        onAdError(msg, -5);
                        return;
                    }
                    checktime++;

                    if (!isViewCovered(view, 0.5F)) {
                        mAdController.reportTracker(adInfo, 0);
                    } else {
                        // Example: the view stays covered, so checks run at about 0, 500, 1000 ms
                        // and so on; the first check at or past 3000 ms reports the failure.
                        long costtime = System.currentTimeMillis() - time;
                        if (costtime >= 3 * 1000) {
                            String msg = "广告没有展现成功,aduid:" + getAdUUid();
                            onAdError(msg, -5);
                        } else {
                            Utils.postDelayed(this, 500L);
                        }
                    }
                }
            });
        }

        /**
         * 绑定图片id
         *
         * @param imgResIDs
         */
        public void bindingImgUrl(int... imgResIDs) {
            // Ids are paired by index with the image URLs in AdImage.setValue, so the order must
            // match imgurl.
            adImage.imageViewIds = imgResIDs;
        }

        /**
         * 绑定来源显view
         *
         * @param resID
         */
        public void bindingSource(int resID) {
            adSource.textViewId = resID;
        }

        /**
         * 绑定子标题显view
         *
         * @param resID
         */
        public void bindingSub_title(int resID) {
            adSub_title.textViewId = resID;
        }

        /**
         * 绑定标题显view
         *
         * @param resID
         */

        public void bindingTitle(int resID) {
            adTitle.textViewId = resID;
        }

        /**
         * Used to confirm that views bound through the image proxy really sit inside the container
         * passed to recordImpression.
         */
        void checkSubView(View view, int id) {
            if (view.findViewById(id) == null) {
                throw new RuntimeException("数据和视图不匹配");
            }

        }

        /**
         * Same gate as downloadClick; type and tips are passed unchanged to clickAdClos.
         */
        public void closeClick(View v, int type, String tips) {
            LogUtils.i("&&&&downloadClick:");
            if (isShow && !isViewCovered(v, 0.5F)) {
                LogUtils.i("&&&&clickAdDownload:");
                mAdController.clickAdClos(adInfo, type, tips);
                if (SDKInfo.isMonkeyTest) {
                    // Under monkey testing the clicked view is removed after the click is
                    // reported.
                    Utils.removeSelf(v);
                }
            }
        }

        public void downloadClick(View v) {
            LogUtils.i("&&&&downloadClick:");
            if (isShow && !isViewCovered(v, 0.5F)) {
                LogUtils.i("&&&&clickAdDownload:");
                mAdController.clickAdDownload(adInfo);
                if (SDKInfo.isMonkeyTest) {
                    Utils.removeSelf(v);
                }
            }
        }

        String getAdUUid() {
            return adInfo.adUUID;
        }

        /**
         * 下载应用名
         *
         * @return
         */
        public String getDownloadAppName() {
            return adInfo.app_name;
        }

        /**
         * 返回图片的高度
         *
         * @return
         */

        public int getH() {
            return adInfo.h;
        }

        /**
         * 返回来源
         *
         * @return
         */
        public String getSource() {
            return adSource.text;
        }

        /**
         * 返回子标题,子标题可能为''
         */

        public String getSubTitle() {
            return adSub_title.text;
        }

        /**
         * 返回标题
         *
         * @return
         */
        public String getTitle() {
            return adTitle.text;
        }

        public int getType() {
            return adInfo.nativ.type;
        }

        /**
         * 返回图片的宽度
         *
         * @return
         */
        public int getW() {
            return adInfo.w;
        }

        /**
         * Reports the click and then tracker 0, but only after recordImpression has run and when
         * the view is not covered at the 0.5 threshold.
         */
        public void handleClick(View v) {
            if (isShow && !isViewCovered(v, 0.5F)) {
                mAdController.clickAd(adInfo);
                mAdController.reportTracker(adInfo, 0);
                if (SDKInfo.isMonkeyTest) {
                    Utils.removeSelf(v);
                }
            }
        }

        /**
         * 是否为下载应用信息
         *
         * @return
         */
        public boolean isDownloadApp() {
            // An interaction_type of 2 marks a download ad; any other value does not.
            return adInfo.interaction_type == 2;
        }

        /**
         * Recycles any bitmap stored earlier under TAG_BITMAP_KEY, clearing the drawable first so
         * the view does not draw a recycled bitmap. It then registers a detach listener that
         * recycles whatever bitmap is tagged at that time, and loads only http or https URLs
         * through the controller.
         */
        public void loadImage(View imageView, String url) {
            Bitmap bitmap = null;
            try {
                // A tag that is not a Bitmap throws ClassCastException, which is swallowed and
                // treated as no bitmap.
                bitmap = (Bitmap) imageView.getTag(Config.TAG_BITMAP_KEY);
            } catch (Exception e) {

            }

            if (bitmap != null) {
                if (imageView instanceof ImageView) {
                    ((ImageView) imageView).setImageDrawable(null);
                }
                imageView.setTag(Config.TAG_BITMAP_KEY, null);
                bitmap.recycle();
            }
            imageView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    Bitmap bitmap = null;
                    try {
                        bitmap = (Bitmap) v.getTag(Config.TAG_BITMAP_KEY);
                    } catch (Exception e) {

                    }
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }
            });
            if (imageView == null) {

                return;
            }
            if (TextUtils.isEmpty(url) || (!url.startsWith("http://") && !url.startsWith("https://"))) {
                return;
            }
            mAdController.loadImage(imageView, url);
        }

        /**
         * 收集点击曝光信息
         *
         * @param view
         */
        public void recordImpression(View view) {
            // With a title proxy the text was already placed by setTitlBindDataProxy, so the proxy
            // is only dropped; otherwise the title is filled by id with no match check.
            if (titleBindDataProxy == null) {
                adTitle.setValue(view, false);
            } else {
                titleBindDataProxy = null;
            }
            if (imagsBindDataProxy == null) {
                adImage.setValue(view);
            } else {
                // Proxy-bound images were filled by the caller; each id is only checked, throwing
                // RuntimeException when the container lacks it.
                for (int i : adImage.imageViewIds) {
                    checkSubView(view, i);
                }
                imagsBindDataProxy = null;
            }

            // The subtitle is touched only when it has text and an id is bound; otherwise its view
            // is left as it is.
            if (!TextUtils.isEmpty(adSub_title.text) && adSub_title.textViewId != 0) {
                adSub_title.setValue(view, false);
            }

            // The source is filled whenever an id is bound; an empty source makes the view
            // INVISIBLE.
            if (adSource.textViewId != 0) {
                adSource.setValue(view, false);
            }

            // The visibility check starts at most once per response, so later calls only refill
            // the views.
            if (!isShow) {
                submitCheckViewTask(view, adInfo);
                isShow = true;
            }
        }

        /**
         * The proxy gets the URLs and returns the views it filled, and their ids become
         * imageViewIds; a null or empty result throws RuntimeException.
         */
        public void setImagsBindDataProxy(BindDataProxy<View[], String[]> imagsBindDataProxy) {
            this.imagsBindDataProxy = imagsBindDataProxy;
            View[] views = imagsBindDataProxy.BindData(adImage.imageUrls);
            if (views != null && views.length > 0) {
                int[] viewIds = new int[views.length];
                for (int i = 0; i < views.length; i++) {
                    viewIds[i] = views[i].getId();
                }
                adImage.imageViewIds = viewIds;
            } else {
                throw new RuntimeException("绑定视图不存在");
            }
        }

        public void setTitlBindDataProxy(BindDataProxy<View, String> titleBindDataProxy) {
            this.titleBindDataProxy = titleBindDataProxy;
            // The id of the returned view becomes the title id, so recordImpression can find that
            // view later.
            View view = titleBindDataProxy.BindData(adTitle.text);
            adTitle.textViewId = view.getId();
        }

        class AdImage {
            private String[] imageUrls = new String[]{};
            private int[] imageViewIds = new int[]{};

            AdImage(String[] imgUrl) {
                imageUrls = imgUrl;
            }

            /**
             * Downloads the bytes on the ImageLoader thread pool, then on the main thread shows
             * the decoded bitmap if adapterData produced one, or else plays the raw bytes as a GIF
             * with COVER scaling.
             */
            private void setGifView(final GifView gifView, final String url) {
                Runnable mLoadImage = new Runnable() {
                    @Override
                    public void run() {
                        final byte[] data = ImageLoader.getByteArray(url);
                        final Bitmap bitmap = ImageLoader.adapterData(gifView, data);
                        Utils.runInMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (bitmap == null) {
                                    gifView.setGifImageType(GifView.GifImageType.COVER);
                                    gifView.setGifImage(data);
                                } else {
                                    gifView.setImageBitmap(bitmap);
                                }
                            }
                        });

                    }
                };
                ImageLoader.getmThreadPool().execute(mLoadImage);

            }

            public void setValue(View view) {
                // URL i goes to the view with id i; the loop stops at the first URL without an id,
                // so 3 URLs and 2 ids leave the third unused. An id missing from the container
                // throws.
                if (imageUrls != null && imageUrls.length > 0) {
                    for (int i = 0; i < imageUrls.length; i++) {
                        if (i >= imageViewIds.length) {
                            return;
                        }
                        View imageView = view.findViewById(imageViewIds[i]);
                        if (imageView != null) {
                            if (imageView instanceof GifView) {
                                final GifView gif = (GifView) imageView;
                                if (gif != null) {
                                    // Frees the GIF when its view leaves the window.
                                    imageView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

                                        @Override
                                        public void onViewAttachedToWindow(View v) {
                                        }

                                        @Override
                                        public void onViewDetachedFromWindow(View v) {
                                            try {
                                                GifView gif = (GifView) v;
                                                if (gif != null) {
                                                    gif.free();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                    setGifView(gif, imageUrls[i]);
                                }
                            } else {

                                // Recycles a bitmap left on this view by an earlier load before
                                // the new one is requested.
                                Bitmap bitmap = null;
                                try {
                                    bitmap = (Bitmap) imageView.getTag(Config.TAG_BITMAP_KEY);
                                } catch (Exception e) {
                                }

                                if (bitmap != null) {
                                    bitmap.recycle();
                                }
                                imageView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

                                    @Override
                                    public void onViewAttachedToWindow(View v) {
                                    }

                                    @Override
                                    public void onViewDetachedFromWindow(View v) {
                                        Bitmap bitmap = null;
                                        try {
                                            bitmap = (Bitmap) v.getTag(Config.TAG_BITMAP_KEY);
                                        } catch (Exception e) {

                                        }
                                        if (bitmap != null) {
                                            bitmap.recycle();
                                        }
                                    }
                                });

                                mAdController.loadImage(imageView, imageUrls[i]);

                            }

                        } else {
                            throw new RuntimeException("数据和视图不匹配");
                        }

                    }
                }
            }

        }

        class AdText {
            private int textViewId;
            private String text;

            AdText(String text) {
                this.text = text;
            }

            /**
             * Empty text hides the view with INVISIBLE, so it keeps its space in the layout. A
             * missing view throws only when verify is true, and every call in this class passes
             * false.
             */
            void setValue(View convertView, boolean verify) {
                TextView textView = (TextView) convertView.findViewById(textViewId);
                if (textView != null) {
                    int vis = View.VISIBLE;
                    if (!TextUtils.isEmpty(text)) {
                        textView.setText(text);
                    } else {
                        vis = View.INVISIBLE;
                    }
                    textView.setVisibility(vis);

                } else {
                    if (verify) {
                        throw new RuntimeException("数据和视图不匹配");
                    }
                }
            }
        }
    }

    /**
     * Caller-supplied binder: it receives the ad data, fills its own views, and returns them so
     * their ids can be recorded.
     */
    public interface BindDataProxy<T, D> {
        T BindData(D data);
    }

}
