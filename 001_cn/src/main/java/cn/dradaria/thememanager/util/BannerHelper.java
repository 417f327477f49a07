/*
 * Prepares banner cards for display. An item whose ResSetDataBean extra is an AdLoader is shown as
 * an ad, either as a banner view or as bound native data depending on the ad type. Any other item
 * is shown as an icon image with an optional corner badge. The icon ImageView's tag holds the last
 * bound URL, so a recycled view can skip reloading the same image. The sizing helpers return
 * per-card-type dimensions and a height-to-width ratio, and loadAds starts ad requests for
 * whole-bar and half banner cards.
 */
package cn.dradaria.thememanager.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import cn.dradaria.thememanager.ad.AdLoadListener;
import cn.dradaria.thememanager.ad.AdLoader;
import cn.dradaria.thememanager.ad.AdManagerProxy;
import cn.dradaria.thememanager.model.data.ContentCollection;
import cn.dradaria.thememanager.model.data.CornerType;
import cn.dradaria.thememanager.model.data.Lottery;
import cn.dradaria.thememanager.model.data.ResSetDataBean;
import cn.dradaria.thememanager.model.data.SubjectCard;
import cn.dradaria.thememanager.model.data.SubjectModel;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.ui.view.ThemeImageBadger;
import cn.dradaria.wear.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.List;

public class BannerHelper {
    private static final String TAG = "BannerHelper";

    /**
     * Returns height divided by width for the card type, read as float dimensions so the ratio is
     * not rounded. Card types other than the three banner styles yield 0. For example, a height of
     * 300 over a width of 1000 gives 0.3.
     */
    public static double getBannerAdHeightScale(Context context, ThemeDataTypes.CardType cardType) {
        double heightScale = 0;
        if (cardType == ThemeDataTypes.CardType.AUTO_PLAY_BANNER) {
            heightScale = context.getResources().getDimension(R.dimen.common_auto_banner_height)
                    / context.getResources().getDimension(R.dimen.common_auto_banner_width);
        } else if (cardType == ThemeDataTypes.CardType.WHOLE_BAR_BANNER) {
            heightScale = context.getResources().getDimension(R.dimen.common_whole_banner_ad_height)
                    / context.getResources().getDimension(R.dimen.common_whole_banner_width);
        } else if (cardType == ThemeDataTypes.CardType.HALF_WHOLE_BANNER) {
            heightScale = context.getResources().getDimension(R.dimen.common_half_banner_height)
                    / context.getResources().getDimension(R.dimen.common_half_banner_width);
        }

        ThemeLog.debug(TAG, "getBannerAdHeightScale cardType = " + cardType + ", heightScale = " + heightScale);
        return heightScale;
    }

    /**
     * Binds one banner item. Ads take their own path and return early, which leaves the view's
     * icon, badge and URL tag as they were. For any other item the ad overlay is hidden before the
     * icon is loaded.
     */
    public static void bindItem(Activity context, ThemeDataTypes.CardType cardType, ResSetDataBean dataBean, ThemeImageBadger view, String iconUrl, DisplayImageOptions options, Drawable placeHolder) {
        Object dataItem = dataBean.getExtra();

        if (dataItem != null && dataItem instanceof AdLoader) {
            showAd(context, cardType, view, (AdLoader) dataItem, options);
            return;
        } else {
            view.setBannerAdVisibility(false, false);
        }

        Drawable d = view.getAppIcon().getDrawable();
        String url = (String) view.getAppIcon().getTag();
        // Reloads only when the view has no recorded URL, holds a different URL, or still shows
        // the placeholder, so a recycled view already showing this icon is not requested again.
        if (TextUtils.isEmpty(url) || !url.equals(iconUrl) || d.equals(placeHolder)) {
            ImageLoaderHelper.getInstance().displayImage(iconUrl, new ImageViewAware(view.getAppIcon()), options);
        }

        // With no extra, the badge is left from the previous binding. A lottery extra sets its
        // corner text and state, and any other extra clears the badge to null.
        if(dataItem != null){
            CornerType cornerType = null;
            if(dataItem instanceof Lottery){
                Lottery lottery = (Lottery) dataItem;
                cornerType = new CornerType(lottery.getCornerText(), lottery.getState());
            }
            view.setCornerType(cornerType);
        }
        // Recorded after the load request so the next bind can compare against it.
        view.getAppIcon().setTag(iconUrl);
    }

    /**
     * Ad type 2 shows a banner ad inside the fl_banner_ad container. Every other type hides that
     * container and binds native ad data into the view. The badge is cleared in both cases.
     */
    public static void showAd(Activity context, ThemeDataTypes.CardType cardType, ThemeImageBadger view, AdLoader ad, DisplayImageOptions options) {
        ThemeLog.debug(TAG, "showAd adId = " + ad.getAdId() + ", adType = " + ad.getAdType());

        if (ad.getAdType() == 2) {
            view.findViewById(R.id.fl_banner_ad).setVisibility(View.VISIBLE);
            AdManagerProxy.showBannerAd(context, cardType, view, ad);
        } else {
            view.findViewById(R.id.fl_banner_ad).setVisibility(View.GONE);
            AdManagerProxy.bindNativeAdData(ad, view, options);
        }
        view.setCornerType(null);
    }

    /**
     * Starts loading ads only for whole-bar and half banner subjects. An item marked ADVERTISEMENT
     * is expected to hold an AdLoader in its extra, which is loaded with the card style and the
     * listener. A null card list ends the method, and a collection with null items is skipped.
     */
    public static void loadAds(Activity context, SubjectModel model, AdLoadListener listener) {
        SubjectCard item = model.getSubject();
        if (item.getStyle() == ThemeDataTypes.CardType.WHOLE_BAR_BANNER
                || item.getStyle() == ThemeDataTypes.CardType.HALF_WHOLE_BANNER){
            List<ContentCollection> list = model.getSubject().getCards();
            if(list == null ){
                return;
            }
            for (ContentCollection collection : list) {
                List<ResSetDataBean> beans = (List) collection.getItems();
                if(beans == null ){
                    continue;
                }
                for (ResSetDataBean bean : beans) {
                    if (bean.getResSetCategory() == ThemeDataTypes.ResourceLinkType.ADVERTISEMENT) {
                        AdLoader ad = (AdLoader) bean.getExtra();
                        if (ad.getNativeResponse() != null) {
                            return;
                        }
                        ad.loadAd(context, item.getStyle(), listener);
                    }
                }
            }
        }
    }

    /**
     * Returns false for null or non-ResSetDataBean items and for a type-0 ad whose native response
     * is still null. All other items count as visible, including ads of other types whatever their
     * load state.
     */
    public static boolean isVisibleItem(Object item, ThemeDataTypes.CardType cardType) {
        if(item == null || !(item instanceof ResSetDataBean)){
            return false;
        }
        ResSetDataBean bean =  (ResSetDataBean) item;
        if (bean.getResSetCategory() == ThemeDataTypes.ResourceLinkType.ADVERTISEMENT) {
            AdLoader ad = (AdLoader) bean.getExtra();
            if(ad.getAdType() == 0){
                if (ad.getNativeResponse() == null) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Gives fixed pixel sizes per banner style, truncated to int by getDimensionPixelOffset. The
     * whole-bar style uses the ad height dimension, as getBannerAdHeightScale does. Other card
     * types fall back to WRAP_CONTENT in both directions.
     */
    public static ViewGroup.LayoutParams createBannerLayoutParams(Context context, ThemeDataTypes.CardType cardType) {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        if (cardType == ThemeDataTypes.CardType.AUTO_PLAY_BANNER) {
            int width = context.getResources().getDimensionPixelOffset(R.dimen.common_auto_banner_width);
            int height = context.getResources().getDimensionPixelOffset(R.dimen.common_auto_banner_height);
            params = new ViewGroup.LayoutParams(width, height);
        } else if (cardType == ThemeDataTypes.CardType.WHOLE_BAR_BANNER){
            int width = context.getResources().getDimensionPixelOffset(R.dimen.common_whole_banner_width);
            int height = context.getResources().getDimensionPixelOffset(R.dimen.common_whole_banner_ad_height);
            params = new ViewGroup.LayoutParams(width, height);
        }else if(cardType == ThemeDataTypes.CardType.HALF_WHOLE_BANNER){
            int width = context.getResources().getDimensionPixelOffset(R.dimen.common_half_banner_width);
            int height = context.getResources().getDimensionPixelOffset(R.dimen.common_half_banner_height);
            params = new ViewGroup.LayoutParams(width, height);
        }

        return params;
    }
}
