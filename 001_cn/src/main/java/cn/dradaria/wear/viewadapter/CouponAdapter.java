/*
 * Binds a list of Coupon objects to expandable coupon cards. setCoupons copies the items into the
 * adapter's own list and refreshes the view. getView first fills the shared text (code, date
 * range, scope, validity) and the expanded state. It then styles the amount area by the
 * constructor's mode and, within that mode, by coupon.getStatus(). Mode 2 colours each kind of
 * coupon; mode 1 greys everything and shows a stamp. The expanded state is stored on the Coupon
 * itself through its used flag, so it survives view recycling for as long as the same Coupon
 * objects stay in the list.
 */
package cn.dradaria.wear.viewadapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.wear.R;
import cn.dradaria.wear.model.Coupon;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.FormatUtils;
import cn.dradaria.wear.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class CouponAdapter extends BaseAdapter {
	private List<Coupon> coupons;
	private Context context;
	/**
	 * Only 2 and 1 have styling branches. Any other value leaves the amount area, colours and
	 * stamp as the inflated or recycled view had them.
	 */
	private int mode;

	public CouponAdapter(Context context, int mode) {
		this.context = context;
		this.coupons = new ArrayList<Coupon>();
		this.mode = mode;
	}

	/**
	 * Copies the items instead of keeping the caller's list, so later changes to that list show up
	 * only after another call. Passing null just empties the adapter.
	 */
	public void setCoupons(List<Coupon> items) {
		coupons.clear();
		if (items != null) {
			coupons.addAll(items);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return coupons == null ? 0 : coupons.size();
	}

	@Override
	public Object getItem(int position) {
		return coupons.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order and do not stay fixed to a
		// particular coupon.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The coupon is fetched before the view is reused so that the click listener below can
		// capture it as a final local.
		final Coupon coupon = (Coupon) getItem(position);
		View view = null;
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_coupon, parent, false);
		} else {
			view = convertView;
		}
		// topLayout, bottomLayout and arrow must be final because the expand listener uses them
		// after getView returns.
		final LinearLayout topLayout = (LinearLayout) ViewUtils.findViewCached(view, R.id.top_layout);
		final ImageView topImage = (ImageView) ViewUtils
				.findViewCached(view, R.id.img_top);
		final ImageView stampImage = (ImageView) ViewUtils
				.findViewCached(view, R.id.img_stamp);
		final TextView accountLeft = (TextView) ViewUtils.findViewCached(view,
				R.id.account_left);
		final TextView accountRight = (TextView) ViewUtils.findViewCached(view,
				R.id.account_right);
		final TextView accountUnit = (TextView) ViewUtils.findViewCached(view,
				R.id.account_unit);
		final TextView accountInstruction = (TextView) ViewUtils
				.findViewCached(view, R.id.account_instruction);
		TextView couponName = (TextView) ViewUtils.findViewCached(view,
				R.id.coupon_name);
		TextView couponExpiry = (TextView) ViewUtils.findViewCached(view,
				R.id.coupon_expiry);
		RelativeLayout couponDetailSwitch = (RelativeLayout) ViewUtils
				.findViewCached(view, R.id.coupon_detail_switch);
		TextView couponDetail = (TextView) ViewUtils.findViewCached(view,
				R.id.coupon_detail);
		final ImageView arrow = (ImageView) ViewUtils.findViewCached(view, R.id.arrow);
		final LinearLayout bottomLayout = (LinearLayout) ViewUtils
				.findViewCached(view, R.id.bottom_layout);
		TextView couponAvailableAppTitle = (TextView) ViewUtils
				.findViewCached(view, R.id.coupon_available_app_title);
		TextView couponAvailableApp = (TextView) ViewUtils.findViewCached(view,
				R.id.coupon_available_app);
		TextView couponInstructionTitle = (TextView) ViewUtils
				.findViewCached(view, R.id.coupon_instruction_title);
		TextView couponInstruction = (TextView) ViewUtils.findViewCached(view,
				R.id.coupon_instruction);

		couponName.setText(coupon.getCode());
		// The prefix string is followed by the formatted start and end times joined by "-".
		couponExpiry.setText(context.getResources().getString(
				R.string.coupon_expiry)
				+ CommonUtils.formatDate(coupon
						.getStartTime())
				+ "-"
				+ CommonUtils.formatDate(coupon
						.getEndTime()));
		// Quantity picks the scope text. 0 gives the all-apps string, 1 shows the use rule as is,
		// and 2 puts the use rule into the "except" format string. Any other value leaves the
		// previous text, which on a recycled view belongs to an earlier row.
		if (coupon.getQuantity() == 0) {
			String str = context.getResources().getString(
					R.string.coupon_scope_all);
			couponAvailableApp.setText(str);
		} else if (coupon.getQuantity() == 1) {
			String str = coupon.getUseRule();
			couponAvailableApp.setText(str);
		} else if (coupon.getQuantity() == 2) {
			String str = context.getResources().getString(R.string.coupon_scope_except, coupon.getUseRule());
			couponAvailableApp.setText(str);
		}
		couponInstruction.setText(coupon.getValidity());
		//设置是否展开
		setExpanded(coupon.isUsed(), topLayout, bottomLayout, arrow);

		// A new listener is set on each bind and replaces the one left on a recycled view, so a
		// click always flips the coupon that is bound now. Flipping the flag and calling
		// setExpanded again updates the card without rebinding.
		couponDetailSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				coupon.setUsed(!coupon.isUsed());
				setExpanded(coupon.isUsed(), topLayout, bottomLayout, arrow);
			}
		});
		
		// Resets the unit view and the left padding on every bind. Only the status-3 branches show
		// the unit and zero the padding, so without this reset a recycled status-3 card would
		// carry both over to other coupon kinds.
		accountUnit.setVisibility(View.GONE);
		accountRight.setPadding(context.getResources().getDimensionPixelSize(R.dimen.ns_6_dp) , 0,0,0);
		
		if (mode == 2) {
			// 处于可用优惠
			stampImage.setVisibility(View.GONE);
			couponName.setTextColor(context.getResources().getColor(
					R.color.color_293156));
			couponExpiry.setTextColor(context.getResources().getColor(
					R.color.color_293156_56));
			couponDetail.setTextColor(context.getResources().getColor(
					R.color.color_293156_56));
			couponAvailableAppTitle.setTextColor(context.getResources().getColor(
					R.color.color_293156_56));
			couponAvailableApp.setTextColor(context.getResources().getColor(
					R.color.color_293156_56));
			couponInstructionTitle.setTextColor(context.getResources().getColor(
					R.color.color_293156_56));
			couponInstruction.setTextColor(context.getResources().getColor(
					R.color.color_293156_56));

			// Status picks the amount layout. For 2 and 0, a small currency token sits on the left
			// and the large face value on the right. For 1 this is reversed, with the large face
			// value on the left and a small discount label on the right. For 3, a small label is
			// followed by the large value and a visible unit. Each kind also sets its own colour
			// and top image.
			if (coupon.getStatus() == 2) {
				// 红包
				accountLeft.setText(context.getResources().getString(
						R.string.money_token));
				accountLeft.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				accountLeft.setTextColor(context.getResources().getColor(
						R.color.color_coupon_red));
				accountRight.setText(FormatUtils.trimTrailingZeros(coupon
						.getFaceValue()));
				accountRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
				accountRight.setTextColor(context.getResources().getColor(
						R.color.color_coupon_red));
				accountInstruction.setText(context.getResources().getString(
						R.string.account_instruction));
				accountInstruction.setTextColor(context.getResources()
						.getColor(R.color.color_coupon_red));
				topImage.setImageResource(R.drawable.item_red_coupon);
			} else if (coupon.getStatus() == 1) {
				// 折扣券
				accountLeft.setText(coupon.getFaceValueYuan());
				accountLeft.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
				accountLeft.setTextColor(context.getResources().getColor(
						R.color.color_coupon_yellow));
				accountRight.setText(context.getResources().getString(
						R.string.discount));
				accountRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				accountRight.setTextColor(context.getResources().getColor(
						R.color.color_coupon_yellow));
				accountInstruction.setText(context.getResources().getString(
						R.string.account_instruction));
				accountInstruction.setTextColor(context.getResources()
						.getColor(R.color.color_coupon_yellow));
				topImage.setImageResource(R.drawable.item_yellow_coupon);
			} else if (coupon.getStatus() == 0) {
				// 优惠券
				accountLeft.setText(context.getResources().getString(
						R.string.money_token));
				accountLeft.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				accountLeft.setTextColor(context.getResources().getColor(
						R.color.color_coupon_blue));
				accountRight.setText(FormatUtils.trimTrailingZeros(coupon
						.getFaceValue()));
				accountRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
				accountRight.setTextColor(context.getResources().getColor(
						R.color.color_coupon_blue));
				// The full_reduce format string gets the coupon title as its argument, trimmed the
				// same way as the amounts.
				accountInstruction.setText(context.getResources().getString(
						R.string.full_reduce,
						FormatUtils.trimTrailingZeros(coupon.getTitle())));
				accountInstruction.setTextColor(context.getResources()
						.getColor(R.color.color_coupon_blue));
				topImage.setImageResource(R.drawable.item_blue_coupon);
			} else if (coupon.getStatus() == 3) {
				//返利券
				accountLeft.setText(context.getResources().getString(
						R.string.coupon_left));
				accountLeft.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				accountLeft.setTextColor(context.getResources().getColor(
						R.color.color_coupon_blue));
				accountRight.setText(FormatUtils.trimTrailingZeros(coupon
						.getFaceValue()));
				accountRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
				accountRight.setTextColor(context.getResources().getColor(
						R.color.color_coupon_blue));
				// The padding is removed only here; the reset before the mode check restores it
				// for the next coupon bound to this view.
				accountRight.setPadding(0, 0, 0, 0);
				// The unit text is the coupon's imageUrl value when it is non-empty, and the
				// coupon_unit string otherwise. The instruction below repeats this choice and
				// joins value, unit and the rebate text, for example "5" + unit + the rebate
				// introduction.
				accountUnit.setText(TextUtils.isEmpty(coupon.getImageUrl()) 
						? context.getResources().getString(R.string.coupon_unit) : coupon.getImageUrl());
				accountUnit.setVisibility(View.VISIBLE);
				accountUnit.setTextColor(context.getResources().getColor(
						R.color.color_coupon_blue));
				accountInstruction.setText(FormatUtils.trimTrailingZeros(coupon
						.getFaceValue())
						+ (TextUtils.isEmpty(coupon.getImageUrl()) 
								? context.getResources().getString(R.string.coupon_unit) : coupon.getImageUrl())
						+ context.getResources().getString(R.string.coupon_rebate_introduce));
				accountInstruction.setTextColor(context.getResources()
						.getColor(R.color.color_coupon_blue));
				topImage.setImageResource(R.drawable.item_blue_coupon);
			}
		} else if (mode == 1) {
			// 过去优惠
			stampImage.setVisibility(View.VISIBLE);
			// Every text, the unit and the top image are greyed here first. The status branches
			// below change only text and sizes, never colours, so the grey stays for every coupon
			// kind.
			topImage.setImageResource(R.drawable.item_gray_coupon);
			accountLeft.setTextColor(context.getResources().getColor(
					R.color.color_coupon_gray));
			accountRight.setTextColor(context.getResources().getColor(
					R.color.color_coupon_gray));
			couponInstruction.setTextColor(context.getResources().getColor(
					R.color.color_coupon_gray));
			couponName.setTextColor(context.getResources().getColor(
					R.color.color_coupon_gray));
			couponExpiry.setTextColor(context.getResources().getColor(
					R.color.color_coupon_gray));
			couponDetail.setTextColor(context.getResources().getColor(
					R.color.color_coupon_gray));
			couponAvailableAppTitle.setTextColor(context.getResources().getColor(
					R.color.color_coupon_gray));
			couponAvailableApp.setTextColor(context.getResources().getColor(
					R.color.color_coupon_gray));
			couponInstructionTitle.setTextColor(context.getResources().getColor(
					R.color.color_coupon_gray));
			couponInstruction.setTextColor(context.getResources().getColor(
					R.color.color_coupon_gray));
			
			accountInstruction.setTextColor(context.getResources().getColor(
					R.color.color_coupon_gray));
			accountUnit.setTextColor(context.getResources().getColor(
					R.color.color_coupon_gray));
			// Coupon type picks the stamp: 0 expired, 1 used. Any other type keeps whatever stamp
			// drawable the view already had, and the stamp is still shown.
			if (coupon.getCouponType() == 0) {
				// 已过期
				stampImage.setImageResource(R.drawable.expired_stamp);
			} else if (coupon.getCouponType() == 1) {
				//已使用
				stampImage.setImageResource(R.drawable.used_stamp);
			}
			// The same four amount layouts as mode 2, but without colour or top-image changes.
			if (coupon.getStatus() == 2) {
				// 红包
				accountLeft.setText(context.getResources().getString(
						R.string.money_token));
				accountLeft.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				accountRight.setText(FormatUtils.trimTrailingZeros(coupon
						.getFaceValue()));
				accountRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
				accountInstruction.setText(context.getResources().getString(
						R.string.account_instruction));
			} else if (coupon.getStatus() == 1) {
				// 折扣券
				accountLeft.setText(coupon.getFaceValueYuan());
				accountLeft.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
				accountRight.setText(context.getResources().getString(
						R.string.discount));
				accountRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				accountInstruction.setText(context.getResources().getString(
						R.string.account_instruction));
			} else if (coupon.getStatus() == 0) {
				// 优惠券
				accountLeft.setText(context.getResources().getString(
						R.string.money_token));
				accountLeft.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				accountRight.setText(FormatUtils.trimTrailingZeros(coupon
						.getFaceValue()));
				accountRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
				accountInstruction.setText(context.getResources().getString(
						R.string.full_reduce,
						FormatUtils.trimTrailingZeros(coupon.getTitle())));
			} else if (coupon.getStatus() == 3) {
				//返利券
				accountLeft.setText(context.getResources().getString(
						R.string.coupon_left));
				accountLeft.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				accountRight.setText(FormatUtils.trimTrailingZeros(coupon
						.getFaceValue()));
				accountRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
				accountRight.setPadding(0, 0, 0, 0);
				accountUnit.setText(TextUtils.isEmpty(coupon.getImageUrl())
						? context.getResources().getString(R.string.coupon_unit) : coupon.getImageUrl());
				accountUnit.setVisibility(View.VISIBLE);
				accountInstruction.setText(FormatUtils.trimTrailingZeros(coupon
						.getFaceValue())
						+ (TextUtils.isEmpty(coupon.getImageUrl()) 
								? context.getResources().getString(R.string.coupon_unit) :coupon.getImageUrl())
						+ context.getResources().getString(R.string.coupon_rebate_introduce));
			}
		}
		return view;
	}
	
	/**
	 * True shows the detail section, the "up" card background and the collapse arrow. False sets
	 * the detail section to GONE, so it takes no space, and restores the plain background and the
	 * expand arrow.
	 */
	private void setExpanded(boolean isExpanded, LinearLayout topLayout, LinearLayout bottomLayout, ImageView arrow) {
		if (isExpanded) {
			bottomLayout.setVisibility(View.VISIBLE);
			topLayout.setBackgroundResource(R.drawable.item_coupon_up_bg);
			arrow.setImageResource(R.drawable.ns_arrow_less);
		} else {
			bottomLayout.setVisibility(View.GONE);
			topLayout.setBackgroundResource(R.drawable.item_coupon_bg);
			arrow.setImageResource(R.drawable.ns_arrow_more);
		}
	}
}
