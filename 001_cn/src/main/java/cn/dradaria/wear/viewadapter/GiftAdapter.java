/*
 * Lists GiftBean entries as rows with the app name, the gift name rendered as HTML, the coupon
 * code, the icon and a copy action. setGifts swaps in the caller's list and refreshes the view. In
 * mode 1 each row shows a GiftButton driven by a new GiftAppPresenter; in every other mode the
 * button is hidden and a fixed width is applied to a text view. Clicking the copy text puts the
 * row's coupon into a CouponClipboard, copies its code and shows a toast.
 */
package cn.dradaria.wear.viewadapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;
import cn.dradaria.wear.data.GiftBean;
import cn.dradaria.wear.data.GiftCouponBean;
import cn.dradaria.wear.model.CouponClipboard;
import cn.dradaria.wear.presenter.GiftAppPresenter;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.ImageLoaderManager;
import cn.dradaria.wear.utils.ViewUtils;
import cn.dradaria.wear.view.GiftButton;
import cn.dradaria.wear.view.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class GiftAdapter extends BaseAdapter {
	private List<GiftBean> gifts;
	private Context context;
	private int mode;

	public GiftAdapter(Context context, int mode) {
		this.context = context;
		this.gifts = new ArrayList<GiftBean>();
		this.mode = mode;
	}

	/**
	 * Keeps the caller's list itself rather than a copy, so later changes to it appear after the
	 * next refresh. null throws IllegalArgumentException instead of emptying the adapter.
	 */
	public void setGifts(List<GiftBean> items) {
		if (items != null) {
			gifts = items;
		} else {
			throw new IllegalArgumentException("my gift null");
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return gifts.size();
	}

	@Override
	public Object getItem(int position) {
		return gifts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_my_gift, parent, false);
		} else {
			view = convertView;
		}
		// A position past the end returns the inflated or recycled view without binding any data.
		if (position >= gifts.size()) {
			return view;
		}
		TextView appName = (TextView) ViewUtils.findViewCached(view,
				R.id.tv_app_list_name);
		appName.setText(gifts.get(position).getAppName());

		TextView giftName = (TextView) ViewUtils.findViewCached(view,
				R.id.tv_app_list_intro);
		
		// An empty or null gift name leaves the text from the earlier row on a recycled view.
		if (!TextUtils.isEmpty(gifts.get(position).getGiftName())) {
			giftName.setText(Html.fromHtml(gifts.get(position).getGiftName()));
		}

		// When the coupon is null, giftName still refers to the intro view, so the width set later
		// in non-1 modes lands on the intro text instead.
		GiftCouponBean coupon = gifts.get(position).getCoupon();
		if (coupon != null) {
			// 此后的宽度设置作用于优惠码文本
			giftName = (TextView) ViewUtils.findViewCached(view, R.id.coupon);
			// The coupon_sn label is followed by the coupon code, shown in the red highlight
			// style.
			giftName.setText(CommonUtils.buildHighlightedText(context,
					AppContext.getResources().getString(R.string.coupon_sn),
					coupon.getCode(), R.style.TextStyle_14sp_red_alpha100));
		} else {
			((TextView) ViewUtils.findViewCached(view, R.id.coupon)).setText("");
		}

		ImageView appIcon = (ImageView) ViewUtils.findViewCached(view,
				R.id.iv_gift_icon);
		ImageLoaderManager.getInstance().displayImage(
				gifts.get(position).getIconUrl(), appIcon, CommonUtils.createImageOptions(R.drawable.ns_default_icon_162px));
		GiftButton giftButton = (GiftButton) ViewUtils.findViewCached(view, R.id.gift_button);
		if (mode == 1) {
			giftButton.setVisibility(View.VISIBLE);
			giftButton.setPresenter(new GiftAppPresenter(gifts.get(position),
					null, 1));
		} else {
			giftButton.setVisibility(View.GONE);
			// The cast needs the view's parent to be a LinearLayout. The dimension is read in
			// pixels and cut to an int.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) giftName.getLayoutParams();
			int width = (int) AppContext.getResources().getDimension(R.dimen.ns_236_dp);
			lp.width = width;
			giftName.setLayoutParams(lp);
		}
		TextView copy_tx = (TextView) ViewUtils.findViewCached(view, R.id.copy_tx);
		// The listener reads gifts.get(position) when clicked, not when bound, so it copies
		// whatever entry sits at that index at click time.
		copy_tx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CouponClipboard mCouponClipboard = new CouponClipboard();
				mCouponClipboard.setCoupon(gifts.get(position).getCoupon());
				mCouponClipboard.copyCouponCode();
				ToastUtils.showToast(R.string.copy_suc, Toast.LENGTH_SHORT);
			}
		});
		
		return view;
	}
}
