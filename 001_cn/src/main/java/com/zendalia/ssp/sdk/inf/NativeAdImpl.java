/*
 * Adapts the normal-package NativeAd to the NativeAd interface by wrapping objects at every
 * crossing. requestAd wraps the caller's listener, the listener wrapper turns each delivered
 * response into a NativeResponseWrapper, and that wrapper wraps the caller's bind-data proxies
 * before handing them inward. Every wrapper checks its wrapped object for null first. A missing
 * listener, response or proxy therefore leads to a skipped call or a default return (0, null or
 * false) rather than an exception from this layer.
 */
package com.zendalia.ssp.sdk.inf;

import android.app.Activity;
import android.support.annotation.Keep;
import android.util.Log;
import android.view.View;

import com.zendalia.ssp.base.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class NativeAdImpl implements NativeAd {

    private com.zendalia.ssp.sdk.normal.NativeAd mNativeAd;

    @Keep
    public NativeAdImpl(Activity activity, String adSlotId) {
        // Logs the instance and its class loader before building the wrapped ad, so the log shows
        // which loader supplied this class.
        Log.d("AdModule", "NativeAdImpl " + this + " @ " + getClass().getClassLoader());
        mNativeAd = new com.zendalia.ssp.sdk.normal.NativeAd(activity, adSlotId);
    }

    @Override
    public void requestAd(NativeAdListener listener) {
        // A new wrapper is made on each call; if the caller's listener is null, the wrapper drops
        // the results.
        mNativeAd.requestAd(new NativeAdListenerWrapper(listener));
    }

    @Override
    public void free() {
        LogUtils.d("NativeAdImpl.free");
        mNativeAd.free();
    }

    @Override
    public Object getOrigin() {
        return mNativeAd;
    }

    /**
     * Converts callbacks from the inner listener type to the caller's NativeAdListener. It is
     * package-private and static, so it holds no reference to the enclosing NativeAdImpl.
     */
    static class NativeAdListenerWrapper implements com.zendalia.ssp.sdk.listener.NativeAdListener {

        private NativeAdListener mNativeAdListener;

        NativeAdListenerWrapper(NativeAdListener listener) {
            mNativeAdListener = listener;
        }

        @Override
        public void onAdReach(List<com.zendalia.ssp.sdk.normal.NativeAd.NativeResponse> nativeResponse) {
            if (mNativeAdListener != null) {
                // When the inner list is null the caller receives null, not an empty list.
                // Otherwise there is one wrapper per element, in the same order; three inner
                // responses, for example, yield a list of three NativeResponseWrapper objects.
                List<NativeAd.NativeResponse> nativeResponseWrapper = null;
                if (nativeResponse != null) {
                    nativeResponseWrapper = new ArrayList<NativeAd.NativeResponse>(nativeResponse.size());
                    for (com.zendalia.ssp.sdk.normal.NativeAd.NativeResponse i : nativeResponse) {
                        // Null elements are still wrapped: the log prints an empty string for
                        // them, and the resulting wrapper answers every call with its default.
                        LogUtils.d("NativeAdListenerWrapper.onAdReach: transform " + (i != null ? i.getTitle() + "/" + i.getSubTitle() : ""));
                        nativeResponseWrapper.add(new NativeResponseWrapper(i));
                    }
                }
                mNativeAdListener.onAdReach(nativeResponseWrapper);
            }
        }

        @Override
        public void onAdError(String message, int code) {
            if (mNativeAdListener != null) {
                // Message and code pass through unchanged; nothing is logged when no listener is
                // set.
                LogUtils.d("NativeAdListenerWrapper.onAdError " + message + ", " + code);
                mNativeAdListener.onAdError(message, code);
            }
        }
    }

    /**
     * Private, so callers see only the NativeAd.NativeResponse interface. If the wrapped response
     * is null, getType, getW and getH return 0, getTitle, getSubTitle, getSource and
     * getDownloadAppName return null, isDownloadApp returns false, and the other methods do
     * nothing.
     */
    private static class NativeResponseWrapper implements NativeAd.NativeResponse {

        private com.zendalia.ssp.sdk.normal.NativeAd.NativeResponse mNativeResponse;

        private NativeResponseWrapper(com.zendalia.ssp.sdk.normal.NativeAd.NativeResponse nativeResponse) {
            mNativeResponse = nativeResponse;
        }

        @Override
        public void setTitlBindDataProxy(BindDataProxy<View, String> titlBindDataProxy) {
            if (mNativeResponse != null) {
                // Each caller proxy is wrapped in a BindDataProxyWrapper before it reaches the
                // inner response, because the inner SDK expects its own BindDataProxy type.
                mNativeResponse.setTitlBindDataProxy(new BindDataProxyWrapper(titlBindDataProxy));
            }
        }

        @Override
        public void setImagsBindDataProxy(BindDataProxy<View[], String[]> imagsBindDataProxy) {
            if (mNativeResponse != null) {
                mNativeResponse.setImagsBindDataProxy(new BindDataProxyWrapper(imagsBindDataProxy));
            }
        }

        @Override
        public void handleClick(View view) {
            if (mNativeResponse != null) {
                mNativeResponse.handleClick(view);
            }
        }

        @Override
        public void loadImage(View imgView, String imagUrl) {
            if (mNativeResponse != null) {
                mNativeResponse.loadImage(imgView, imagUrl);
            }
        }

        @Override
        public int getType() {
            if (mNativeResponse != null) {
                return mNativeResponse.getType();
            }
            return 0;
        }

        @Override
        public void recordImpression(View iv) {
            if (mNativeResponse != null) {
                mNativeResponse.recordImpression(iv);
            }
        }

        @Override
        public void bindingTitle(int titleId) {
            if (mNativeResponse != null) {
                // Only bindingTitle, bindingSub_title, getTitle and getSubTitle write debug log
                // entries; the other forwards are silent.
                LogUtils.d("NativeResponseWrapper.bindingTitle " + titleId);
                mNativeResponse.bindingTitle(titleId);
            }
        }

        @Override
        public void bindingSub_title(int subTitleId) {
            if (mNativeResponse != null) {
                LogUtils.d("NativeResponseWrapper.bindingSub_title " + subTitleId);
                mNativeResponse.bindingSub_title(subTitleId);
            }
        }

        @Override
        public void bindingImgUrl(int... imgId) {
            if (mNativeResponse != null) {
                mNativeResponse.bindingImgUrl(imgId);
            }
        }

        @Override
        public String getTitle() {
            if (mNativeResponse != null) {
                LogUtils.d("NativeResponseWrapper.getTitle");
                return mNativeResponse.getTitle();
            }
            return null;
        }

        @Override
        public String getSubTitle() {
            if (mNativeResponse != null) {
                LogUtils.d("NativeResponseWrapper.getSubTitle");
                return mNativeResponse.getSubTitle();
            }
            return null;
        }

        @Override
        public String getSource() {
            if (mNativeResponse != null) {
                return mNativeResponse.getSource();
            }
            return null;
        }

        @Override
        public void bindingSource(int sourceId) {
            if (mNativeResponse != null) {
                mNativeResponse.bindingSource(sourceId);
            }
        }

        @Override
        public boolean isDownloadApp() {
            // Short-circuit evaluation returns false without touching the inner response when it
            // is null.
            return mNativeResponse != null && mNativeResponse.isDownloadApp();
        }

        @Override
        public void downloadClick(View v) {
            if (mNativeResponse != null) {
                mNativeResponse.downloadClick(v);
            }
        }

        @Override
        public String getDownloadAppName() {
            if (mNativeResponse != null) {
                return mNativeResponse.getDownloadAppName();
            }
            return null;
        }

        @Override
        public int getW() {
            if (mNativeResponse != null) {
                return mNativeResponse.getW();
            }
            return 0;
        }

        @Override
        public int getH() {
            if (mNativeResponse != null) {
                return mNativeResponse.getH();
            }
            return 0;
        }

        @Override
        public void closeClick(View v, int location, String text) {
            if (mNativeResponse != null) {
                mNativeResponse.closeClick(v, location, text);
            }
        }
    }

    /**
     * Raw types let one class serve both proxy kinds, title (String to View) and images (String[]
     * to View[]); the description and the result pass through without casts.
     */
    private static class BindDataProxyWrapper implements com.zendalia.ssp.sdk.normal.NativeAd.BindDataProxy {

        private BindDataProxy mBindDataProxy;

        private BindDataProxyWrapper(BindDataProxy bindDataProxy) {
            mBindDataProxy = bindDataProxy;
        }

        @Override
        public Object BindData(Object description) {
            // With no caller proxy the result is null, and that null is what the inner SDK
            // receives.
            if (mBindDataProxy != null) {
                return mBindDataProxy.BindData(description);
            }
            return null;
        }
    }
}
