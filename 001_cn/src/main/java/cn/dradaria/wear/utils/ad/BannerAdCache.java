/*
 * Enum singleton that keeps BannerAd instances by banner id for reuse. getBannerAd returns a
 * cached ad only when its view has no parent; otherwise it creates a new ad. A new ad enters the
 * cache only after its listener's onDisplayAd fires, and only if no ad is already cached under
 * that id. recycleBannerAdView recycles every cached view and then empties the cache, even after
 * an exception.
 */
package cn.dradaria.wear.utils.ad;

import android.app.Activity;

import com.zendalia.ssp.sdk.normal.BannerAd;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public enum BannerAdCache {
    INSTANCE;

    private static final String TAG = "BannerAdCache";
    private HashMap<String, BannerAd> mCachedBannerAd = new HashMap<>();

    /**
     * The first ad displayed for an id is kept; later ads are not stored while that entry exists.
     */
    private void addInCachedBannerAd(String bannerID, BannerAd bannerAd) {
        synchronized (mCachedBannerAd) {
            if (!mCachedBannerAd.containsKey(bannerID)) {
                mCachedBannerAd.put(bannerID, bannerAd);
            }
        }
    }

    public BannerAd getBannerAd(Activity activity, final String bannerID) {
        try {
            BannerAd mBannerAd = mCachedBannerAd.get(bannerID);
            // A view with no parent is not attached anywhere, so reusing it does not give one view
            // two parents.
            if (mBannerAd != null && mBannerAd.getAdView().getParent() == null) {
                return mBannerAd;
            }
            final BannerAd bannerAd = new BannerAd(activity, bannerID, true);
            bannerAd.setHjAdListener(new AdListenerAdapter() {
                @Override
                public void onDisplayAd() {
                    addInCachedBannerAd(bannerID, bannerAd);
                }
            });
            return bannerAd;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void recycleBannerAdView() {
        try {
            Iterator<Map.Entry<String, BannerAd>> iterator = mCachedBannerAd.entrySet().iterator();
            while (iterator.hasNext()) {
                BannerAd item = iterator.next().getValue();
                if (item != null && item.getAdView() != null) {
                    ((BannerAd.BannerAdView) item.getAdView()).recycleBannerView();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // In finally, so the map is cleared even when recycling a view throws.
            mCachedBannerAd.clear();
        }
    }

}
