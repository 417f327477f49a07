/*
 * Renders list rows for ad positions with status 2 by placing a cached banner ad view inside the
 * row's frame container. isForViewType claims such items, and getItemView inflates a row when none
 * is recycled and fills the container only while it is empty.
 */
package cn.dradaria.wear.ui.main.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.ViewUtils;
import cn.dradaria.wear.utils.ad.AdPosition;
import cn.dradaria.wear.utils.ad.BannerAdCache;
import cn.dradaria.wear.view.adapterdelegates.listview.ViewAdapterDelegate;

import com.zendalia.ssp.sdk.normal.BannerAd;

public class BannerAdAdapterDelegate extends ViewAdapterDelegate{
	private Context mContext;

	public BannerAdAdapterDelegate(Context context) {
		this.mContext = context;
		NeoStoreLog.debugWithTag("BannerAdAdapterDelegate", ": mContext " + mContext);
	}

	@Override
	public View getItemView(Object item,
			int position,
			View convertView,
			ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			view = inflater.inflate(R.layout.item_main_banner_ad, parent, false);
		}
		FrameLayout bannerLayout =  (FrameLayout) ViewUtils.findViewCached(view, R.id.banner_ad_layout);
		// A recycled row that already holds an ad view keeps it, so getItemView never adds a
		// second child to the container.
		if (bannerLayout.getChildCount() < 1) {
			AdPosition ad = (AdPosition) item;
			// The cached banner is fetched by the ad id as a string, using the current activity
			// from AppContext rather than mContext, and its close button is then hidden.
			BannerAd.BannerAdView adView = (BannerAd.BannerAdView) BannerAdCache.INSTANCE.getBannerAd(AppContext.peekInstance().getCurrentActivity(), String.valueOf(ad.getAdId())).getAdView();
			adView.setCloseBtnVisible(false);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			params.gravity = Gravity.CENTER;
			bannerLayout.addView(adView, params);
		}
		return view;
	}

	@Override
	public boolean isForViewType(Object item,
			int position) {
		return item instanceof AdPosition && ((AdPosition) item).getStatus() == 2;
	}
}
