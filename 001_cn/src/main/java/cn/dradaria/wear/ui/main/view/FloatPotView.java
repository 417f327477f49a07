/*
 * A floating badge view that stays hidden until a response delivers an exhibition position, then
 * shows a banner icon or an ad image. Results arrive through responseListener and handleResponse,
 * which uses only the first position. A banner reports its exposure and passes its icon URL to
 * setViewData. An ad position loads through AdPosition and binds its first image string through
 * the same method. setViewData picks a GIF load into gifView, a static load into imageView, or the
 * default icon. showView switches between the two image views, setFloatViewGone shows or hides the
 * root and tells FloatPotCallback, and taps on the root open currentItem.
 */
package cn.dradaria.wear.ui.main.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;
import cn.dradaria.wear.api.ApiCallback;
import cn.dradaria.wear.model.Banner;
import cn.dradaria.wear.model.ExhibitionHallList;
import cn.dradaria.wear.model.ExhibitionHallType;
import cn.dradaria.wear.model.ExhibitionPosition;
import cn.dradaria.wear.model.ExhibitionPositionType;
import cn.dradaria.wear.utils.AppException;
import cn.dradaria.wear.utils.CommonRouteActivityUtils;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.GifLoadTask;
import cn.dradaria.wear.utils.ImageLoaderManager;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.ad.AdPosition;
import cn.dradaria.wear.utils.ad.AdPositionListener;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.h;
import com.zendalia.ssp.sdk.normal.NativeAd;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.nio.ByteBuffer;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class FloatPotView extends LinearLayout implements View.OnClickListener {
    private ImageView imageView;
    private GifImageView gifView;
    private View rootView;

    private ExhibitionPosition currentItem;
    private Context context;

    private FloatPotCallback callback;
    private ExhibitionHallType pointType;

    private GifDrawable gifDrawable;

    public FloatPotView(Context context) {
        super(context);
        init(context);
    }

    public FloatPotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FloatPotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.float_view, this);
        rootView = view.findViewById(R.id.root_view);
        imageView = (ImageView) view.findViewById(R.id.float_id);
        rootView.setOnClickListener(this);
        gifView = (GifImageView)view.findViewById(R.id.float_id_gif);
        // The badge starts hidden. callback is still null during construction, so no visibility
        // event is sent for this first state.
        setFloatViewGone(true);
    }

    /**
     * Null results are ignored and errors are only logged, so the badge stays hidden in both
     * cases. The cast expects the result to be an ExhibitionHallList.
     */
    private ApiCallback responseListener = new ApiCallback() {
        @Override
        public void onSuccess(Object o, String msg) {
            if (o != null) {
                ExhibitionHallList list = (ExhibitionHallList) o;
                FloatPotView.this.handleResponse(list);
            }
        }

        @Override
        public void onError(AppException e, String msg) {
            NeoStoreLog.debugWithTag("FloatPotView", "onResponse-error");
        }
    };

    private void handleResponse(ExhibitionHallList list) {
        List<ExhibitionPosition> items = list.getList();
        if (CommonUtils.isListEmpty(items)) {
            NeoStoreLog.debugWithTag("FloatPotView", "onResponse-noData");
            return;
        }

        // Only the first position is used and the rest are ignored. It is kept in a field so
        // onClick can open it later.
        currentItem = items.get(0);

        if (currentItem.getPositionType() == ExhibitionPositionType.BANNER) {
            Banner banner = (Banner)currentItem.getContent();
            NeoStoreLog.debugWithTag("FloatPotView", "onResponse-banner: " + (banner == null ? "null" : banner.toString()));
            if (banner != null) {
                reportBannerShow(banner);
                // The root becomes visible before the image is loaded. An empty icon URL then
                // falls back to the default icon in setViewData.
                setFloatViewGone(false);
                setViewData(banner.getIcon());
            } else {
                NeoStoreLog.debugWithTag("FloatPotView", "onResponse-banner is null");
            }
        }else if(ExhibitionPositionType.ADPOSITION == currentItem.getPositionKind()){
            final AdPosition adPosition = (AdPosition) currentItem.getContent();
            // The ad loads against the current activity from AppContext. onFailure does nothing,
            // so the badge stays hidden if the ad fails.
            adPosition.loadAd(AppContext.peekInstance().getCurrentActivity(), new AdPositionListener() {

                @Override
                public void onSuccess() {
                    FloatPotView.this.setFloatViewGone(false);
                    if(adPosition.getNativeResponse() != null){
                        // The proxy treats the first string it receives as the image URL and hands
                        // back imageView as the view to bind. An empty or null array skips the
                        // image update but still returns imageView.
                        adPosition.setBindDataProxy(new NativeAd.BindDataProxy<View[], String[]>() {

                            public View[] bindViews(String[] datas) {
                                if (null != datas && datas.length > 0) {
                                    setViewData(datas[0]);
                                }
                                return new View[]{
                                        imageView
                                };
                            }

                            @Override
                            public View[] BindData(String[] data) {
                               return bindViews((String [])data);
                            }
                        });

                        // This routes taps on imageView to the ad's own click handling instead of
                        // the exhibition route in onClick.
                        imageView.setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View view) {
                                adPosition.handleClick(imageView);
                            }
                        });
                    }
                    // The impression is recorded after every successful load, even when there is
                    // no native response to bind.
                    adPosition.recordImpression(imageView);
                }
                @Override
                public void onFailure() {
                }
            });
        }
    }

    private void reportBannerShow(Banner banner){
        FloatPotStats.report(banner, pointType);
    }

    /**
     * Passing false also resets imageView to the default icon. A caller that has a real bitmap
     * must set it after this call.
     */
    private void showView(boolean isGif){
        NeoStoreLog.debugWithTag("FloatPotView", "showView isGif:%s", isGif);
        imageView.setVisibility(isGif ? GONE : VISIBLE);
        gifView.setVisibility(isGif ? VISIBLE : GONE);

        if(!isGif)
            imageView.setImageDrawable(AppContext.getResources().getDrawable(R.drawable.ns_float_icon));
    }

    private boolean isGifUrl(String imageUrl){
        // The check is case-sensitive and looks only at the end of the string. For example,
        // "a.gif?x=1" and "a.GIF" both return false and go through the static-image path.
        return imageUrl.endsWith(".gif");
    }

    /**
     * This listener is handed to GifLoadTask. A non-null buffer is passed with gifView to h.a, the
     * result is kept in gifDrawable, and the GIF view is shown. A null buffer or an error leaves
     * the display unchanged.
     */
    private  h.e getImageListener(){
        return new h.e() {
            @Override
            public void a(h.d_2 response, boolean isImmediate) {
                ByteBuffer byteBuffer = response.a();
                if (null != byteBuffer){
                    NeoStoreLog.debugWithTag("FloatPotView", "load gif success");
                    gifDrawable = h.a(gifView, byteBuffer);
                    showView(true);
                }
            }

            @Override
            public void a(VolleyError volleyError) {
            }
        };
    }

    /**
     * Every visibility change goes through here, so the callback always receives the visible flag,
     * which is the opposite of isGone.
     */
    private void setFloatViewGone(boolean isGone) {
        rootView.setVisibility(isGone ? View.GONE : View.VISIBLE);

        if (null != callback) {
            callback.onVisibilityChanged(!isGone);
        }
    }

    /**
     * 设置小浮标显示数据
     */
    private void setViewData(String imageUrl) {

        NeoStoreLog.errorWithTag("FloatPotView", "imageUrl is:" + imageUrl);
        // A null or empty URL notifies onDefaultShown and shows the default static icon.
        if (TextUtils.isEmpty(imageUrl)) {
            NeoStoreLog.errorWithTag("FloatPotView", "Url is null ,set default pic ");
            if (null != callback) {
                callback.onDefaultShown();
            }
            showView(false);
        } else {
            if(isGifUrl(imageUrl)){
                new GifLoadTask(imageUrl,
                        getImageListener(),
                        gifView).execute();
                // The GIF view is made visible right away, before the task finishes. The listener
                // calls showView(true) again once the data arrives.
                showView(true);
            }else{
                ImageLoaderManager.getInstance().loadImage(imageUrl, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        // A failed load only puts back the default icon and does not change which
                        // view is visible.
                        imageView.setImageDrawable(getResources().getDrawable(R.drawable.ns_float_icon));
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        NeoStoreLog.debugWithTag("FloatPotView", "png load success");
                        // showView(false) comes first because it resets the default drawable. The
                        // loaded bitmap must be set after it so it replaces that drawable.
                        showView(false);
                        imageView.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
            }

        }


    }

    @Override
    public void onClick(View view) {
        // Taps before any response has arrived do nothing. When pointType is set, its name is
        // passed along with the position.
        if (currentItem != null) {
            if (pointType != null) {
                CommonRouteActivityUtils.openExhibitionFrom(context, currentItem,pointType.name());
            } else {
                CommonRouteActivityUtils.openExhibition(context, currentItem);
            }
        }
    }


    public void setFloatPotViewCallBack(FloatPotCallback callback) {
        this.callback = callback;
    }

    /**
     * onVisibilityChanged fires on every call to setFloatViewGone. onDefaultShown fires only when
     * the image URL is empty.
     */
    public interface FloatPotCallback {

        void onVisibilityChanged(boolean isVisible);

        void onDefaultShown();
    }
}
