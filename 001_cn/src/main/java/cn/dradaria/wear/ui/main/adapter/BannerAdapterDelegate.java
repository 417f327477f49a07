/*
 * Renders list rows for ad positions whose status is anything but 2, binding the ad into the image
 * of a recommend-banner row; the row's ad label is made visible once, at inflation.
 */
package cn.dradaria.wear.ui.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.wear.R;
import cn.dradaria.wear.utils.ViewUtils;
import cn.dradaria.wear.utils.ad.AdManagerProxy;
import cn.dradaria.wear.utils.ad.AdPosition;
import cn.dradaria.wear.view.adapterdelegates.listview.ViewAdapterDelegate;

public class BannerAdapterDelegate extends ViewAdapterDelegate {
	private Context mContext;

	public BannerAdapterDelegate(Context context) {
		this.mContext = context;
	}

	@Override
	public View getItemView(Object item,
			int position,
			View convertView,
			ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			view = inflater.inflate(R.layout.item_list_recommend_banner, parent, false);
			TextView tv = (TextView) view.findViewById(R.id.tv_banner_ad);
			tv.setVisibility(View.VISIBLE);
		}

		// Reference comparison with the item stored under convertTag: drawing the same object into
		// the same row again skips bindNativeAd, while any other item is bound and then stored.
		if(item != view.getTag(R.id.convertTag)) {
			ImageView imageView = (ImageView) ViewUtils.findViewCached(view, R.id.banner_image);
			AdManagerProxy.bindNativeAd((AdPosition) item, imageView);
		}
		view.setTag(R.id.convertTag, item);
		return view;
	}

	@Override
	public boolean isForViewType(Object item,
			int position) {
		return item instanceof AdPosition && ((AdPosition) item).getStatus() != 2;
	}
}
