/*
 * Renders a list of coupons, one row per CouponInfo, and lets the user expand or collapse each
 * row's bottom details by tapping it. For each row, getView picks one of four amount styles from
 * the value of getUsedCount. The helpers bindPrice, bindDiscount and bindSurplus build size-mixed
 * text for that amount. Mode 1 then greys the row and shows a status icon, and the name, validity
 * dates, scope and rule text are filled in. A tap flips the coupon's isAvailable flag, writes it
 * back into the shared list and redraws the list, so the expanded state lives in the data and not
 * in the views.
 */
package cn.dradaria.thememanager.ui.adapter;

import android.content.Context;
import android.support.v4.widget.Space;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.thememanager.model.data.CouponInfo;
import cn.dradaria.thememanager.util.DateFormatUtil;
import cn.dradaria.wear.R;

import java.util.List;

public class CouponAdapter extends BaseAdapter {

    private Context context;
    /**
     * Only the value 1 changes rendering: it adds the status icon, the disabled background and
     * grey text; any other value gives normal colours.
     */
    private int mode;
    /**
     * Indexed directly by list position; row clicks write back with set, so the list passed in
     * must support set.
     */
    private List<CouponInfo> coupons;

    public CouponAdapter(Context context, int mode, List<CouponInfo> coupons) {
        this.context = context;
        this.mode = mode;
        this.coupons = coupons;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getItem and getView are not called for it.
        return coupons != null ? coupons.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Holds the row's child views so findViewById runs once per inflated row instead of on
        // every bind.
        class CouponViewHolder {
            public RelativeLayout itemLayout;
            public LinearLayout amountLayout;
            public TextView amountText;
            public Space decimalSpace;
            public TextView amountDescription;
            public TextView nameText;
            public TextView validTimeText;
            public RelativeLayout detailArrow;
            public TextView detailTitle;
            public ImageView arrowIcon;
            public ImageView invalidIcon;
            public LinearLayout bottomLayout;
            public TextView scopeText;
            public TextView ruleText;

            public CouponViewHolder(View view) {
                itemLayout = (RelativeLayout) view.findViewById(R.id.rl_coupon_item);
                amountLayout = (LinearLayout) view.findViewById(R.id.ll_coupon_amount);
                amountText = (TextView) view.findViewById(R.id.tv_coupon_amount);
                decimalSpace = (Space) view.findViewById(R.id.decimal_space);
                amountDescription = (TextView) view.findViewById(R.id.tv_coupon_amount_description);
                nameText = (TextView) view.findViewById(R.id.tv_coupon_name);
                validTimeText = (TextView) view.findViewById(R.id.tv_coupon_valid_time);
                detailArrow = (RelativeLayout) view.findViewById(R.id.rl_coupon_detail_arrow);
                detailTitle = (TextView) view.findViewById(R.id.tv_coupon_detail_title);
                arrowIcon = (ImageView) view.findViewById(R.id.iv_arrow);
                invalidIcon = (ImageView) view.findViewById(R.id.iv_invalid);
                bottomLayout = (LinearLayout) view.findViewById(R.id.ll_bottom);
                scopeText = (TextView) view.findViewById(R.id.tv_coupon_scope);
                ruleText = (TextView) view.findViewById(R.id.tv_coupon_rule);
            }
        }

        CouponViewHolder viewHolder;
        // A recycled row already carries its holder in the tag, so only a fresh row is inflated
        // and looked up.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).
                    inflate(R.layout.view_coupon_item, null);
            viewHolder = new CouponViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CouponViewHolder) convertView.getTag();
        }

        CouponInfo couponInfo = (CouponInfo) getItem(position);
        // 设置面值
        if (couponInfo.getUsedCount() == 0) {
            viewHolder.amountLayout.setBackgroundResource(R.drawable.bg_coupon_type_0);
            bindPrice(viewHolder.amountText, viewHolder.decimalSpace,couponInfo.getFaceValue());
            // A whole amount is passed as an int so that, for example, 100.0 reaches the format as
            // 100 rather than as a decimal.
            if (isWhole(couponInfo.getTotalAmount())) {
                viewHolder.amountDescription.setText(String.format(context.getString(R.string.over_how_much_is_available_format), (int)couponInfo.getTotalAmount()));
            } else {
                viewHolder.amountDescription.setText(String.format(context.getString(R.string.over_how_much_is_available_format), couponInfo.getTotalAmount()));
            }
        } else if (1 == couponInfo.getUsedCount()) {
            viewHolder.amountLayout.setBackgroundResource(R.drawable.bg_coupon_type_1);
            // Unlike the other branches, this one does not touch decimalSpace, so its visibility
            // stays as a previous bind of this row left it.
            bindDiscount(viewHolder.amountText, couponInfo.getFaceValue());
            viewHolder.amountDescription.setText(R.string.any_amount_available);
        } else if (2 == couponInfo.getUsedCount()) {
            viewHolder.amountLayout.setBackgroundResource(R.drawable.bg_coupon_type_2);
            bindPrice(viewHolder.amountText, viewHolder.decimalSpace,couponInfo.getFaceValue());
            viewHolder.amountDescription.setText(R.string.any_amount_available);
        }else if(3 == couponInfo.getUsedCount()){
            viewHolder.amountLayout.setBackgroundResource(R.drawable.bg_coupon_type_3);
            bindSurplus(viewHolder.amountText, viewHolder.decimalSpace,couponInfo.getFaceValue());
            // The same int-or-double choice as above, applied to the balance; a balance of 50.0 is
            // formatted as 50.
            if (isWhole(couponInfo.getBalance())) {
                viewHolder.amountDescription.setText(String.format(context.getString(R.string.rebate_coupon_format), (int)couponInfo.getBalance()));
            } else {
                viewHolder.amountDescription.setText(String.format(context.getString(R.string.rebate_coupon_format), couponInfo.getBalance()));
            }
        }

        // mode 1：显示使用状态图标并置灰文字
        if (1 == mode) {
            viewHolder.invalidIcon.setVisibility(View.VISIBLE);

            // A total count of exactly 1 shows the used icon; every other count shows the invalid
            // icon.
            if (1 == couponInfo.getTotalCount()) {
                viewHolder.invalidIcon.setImageResource(R.drawable.ic_coupon_status_used);
            } else {
                viewHolder.invalidIcon.setImageResource(R.drawable.ic_coupon_status_invalid);
            }
            viewHolder.amountLayout.setBackgroundResource(R.drawable.bg_coupon_type_disable);
            setPrimaryTextColor(viewHolder.nameText, false);
            setSecondaryTextColor(viewHolder.validTimeText, false);
            setSecondaryTextColor(viewHolder.detailTitle, false);
            setSecondaryTextColor(viewHolder.scopeText, false);
            setSecondaryTextColor(viewHolder.ruleText, false);
        } else {
            // Rows are recycled, so the icon must be hidden and the colours restored here, or a
            // row that showed a mode 1 coupon would stay grey.
            viewHolder.invalidIcon.setVisibility(View.GONE);
            setPrimaryTextColor(viewHolder.nameText, true);
            setSecondaryTextColor(viewHolder.validTimeText, true);
            setSecondaryTextColor(viewHolder.detailTitle, true);
            setSecondaryTextColor(viewHolder.scopeText, true);
            setSecondaryTextColor(viewHolder.ruleText, true);
        }

        // 设置名字
        viewHolder.nameText.setText(couponInfo.getExpireText());

        // 设置有效期
        String startTime = DateFormatUtil.formatDate(couponInfo.
                getStartTime() * 1000L, "yyyy.MM.dd");
        // Multiplying by the long literal 1000L makes the product a long, so the stored times are
        // scaled by a thousand without int overflow before being formatted as dates.
        String endTime = DateFormatUtil.formatDate(couponInfo.
                getEndTime() * 1000L, "yyyy.MM.dd");
        String validTime = startTime + "-" + endTime;
        viewHolder.validTimeText.setText(String.format(context.
                getString(R.string.coupon_valid_time_format), validTime));

        // 设置适用范围
        if (couponInfo.getCouponId() == 0) {
            // Coupon id 0 uses a fixed scope string, id 2 puts the title into a second format, and
            // any other id uses the title as it is. All three are then wrapped in the same outer
            // scope format.
            String scopeText = context.getString(R.string.coupon_scope_0);
            viewHolder.scopeText.setText(String.format(context.
                    getString(R.string.coupon_scope_format), scopeText));
        } else if (2 == couponInfo.getCouponId()) {
            String scopeText = String.format(context.
                    getString(R.string.coupon_scope_2_format), couponInfo.getTitle());
            viewHolder.scopeText.setText(String.format(context.
                    getString(R.string.coupon_scope_format), scopeText));
        } else {
            String scopeText = couponInfo.getTitle();
            viewHolder.scopeText.setText(String.format(context.
                    getString(R.string.coupon_scope_format), scopeText));
        }

        // 使用规则
        viewHolder.ruleText.setText(String.format(context.
                getString(R.string.coupon_rule_format), couponInfo.getUsageRule()));

        // 更新箭头状态
        if (couponInfo.isAvailable()) {
            // The coupon's isAvailable flag doubles as the expanded flag: true shows the bottom
            // details with an up arrow, false hides them with a down arrow.
            viewHolder.bottomLayout.setVisibility(View.VISIBLE);
            viewHolder.arrowIcon.setImageResource(R.drawable.ic_arrow_up);
        } else {
            viewHolder.bottomLayout.setVisibility(View.GONE);
            viewHolder.arrowIcon.setImageResource(R.drawable.ic_arrow_down);
        }

        // A new listener is attached on every bind, so a recycled row always acts on the coupon
        // and position it currently shows.
        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                couponInfo.setAvailable(!couponInfo.isAvailable());
                coupons.set(position, couponInfo);
                // Redrawing through the adapter rebinds the row, so the visibility and arrow
                // update comes from the branch above rather than from this listener.
                notifyDataSetChanged();
                // When the last row is expanded, its details may fall below the screen, so the
                // list is moved to that row.
                if (couponInfo.isAvailable()
                        && position == getCount() - 1
                        && parent instanceof ListView) {
                    ((ListView) parent).setSelection(position);
                }
            }
        });

        return convertView;
    }

    /**
     * With the English "off" unit, the amount is shown as the percentage taken off: 0.85 rounds to
     * 85 and shows "15% off". Otherwise it is scaled by ten, so 0.5 shows as 5 and 0.75 as 7.5,
     * followed by the unit.
     */
    private void bindDiscount(TextView text, double discount) {
        String unit = context.getString(R.string.coupon_discount);
        String numberText;
        if("off".equals(unit)){
            numberText = String.valueOf(100 - (int) Math.round(discount * 100));
            unit = "% " + unit;
        }else{
            double showNumber = discount * 10;
            if (isWhole(showNumber)) {
                numberText = String.valueOf((int)showNumber);
            } else {
                numberText = String.valueOf(showNumber);
            }
        }
        // Only the unit part, which starts right after the number, gets the smaller 12sp size; the
        // number keeps the TextView's own size.
        SpannableString spannableString = new SpannableString(numberText + unit);
        spannableString.setSpan(
                new AbsoluteSizeSpan(context.getResources().
                        getDimensionPixelSize(R.dimen.nt_12_sp)),
                numberText.length(),
                numberText.length() + unit.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setText(spannableString);
    }

    /**
     * A whole price is shown without decimals at size 36, with the spacer gone. A price such as
     * 9.9 keeps its decimals at size 24, with the spacer shown. The currency symbol at the front
     * is always set to 16sp.
     */
    private void bindPrice(TextView text, Space space , double price) {
        String unit = context.getString(R.string.rmb_symbol);
        SpannableString spannableString;
        if (isWhole(price)) {
            text.setTextSize(36);
            space.setVisibility(View.GONE);
            String numText = String.valueOf((int)price);
            spannableString = new SpannableString(unit + numText);
        } else {
            text.setTextSize(24);
            space.setVisibility(View.VISIBLE);
            String numText = String.valueOf(price);
            spannableString = new SpannableString(unit + numText);
        }
        spannableString.setSpan(new AbsoluteSizeSpan(
                context.getResources().getDimensionPixelSize(R.dimen.nt_16_sp)),
                0,
                unit.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setText(spannableString);
    }

    /**
     * Works like bindPrice but adds the surplus label. For whole values it goes after the number
     * at 12sp. For fractional values it goes on its own line above the symbol and number, and its
     * span covers the newline as well.
     */
    private void bindSurplus(TextView text, Space space , double price){
        String unit = context.getString(R.string.rmb_symbol);
        SpannableString spannableString;
        String surPlus = context.getString(R.string.coupon_surplus);
        if (isWhole(price)) {
            text.setTextSize(36);
            space.setVisibility(View.GONE);
            String numText = String.valueOf((int)price);
            spannableString = new SpannableString(unit + numText + surPlus);

            spannableString.setSpan(new AbsoluteSizeSpan(
                            context.getResources().getDimensionPixelSize(R.dimen.nt_16_sp)),
                    0,
                    unit.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(
                    new AbsoluteSizeSpan(context.getResources().
                            getDimensionPixelSize(R.dimen.nt_12_sp)),
                    unit.length() + numText.length(),
                    unit.length() + numText.length()+ surPlus.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            text.setTextSize(24);
            space.setVisibility(View.VISIBLE);
            String numText = String.valueOf(price);
            spannableString = new SpannableString(surPlus + "\n" + unit + numText);

            spannableString.setSpan(
                    new AbsoluteSizeSpan(context.getResources().
                            getDimensionPixelSize(R.dimen.nt_12_sp)),
                    0,
                    surPlus.length() + "\n".length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannableString.setSpan(new AbsoluteSizeSpan(
                            context.getResources().getDimensionPixelSize(R.dimen.nt_16_sp)),
                    surPlus.length() + "\n".length(),
                    surPlus.length() + "\n".length() + unit.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        text.setText(spannableString);
    }

    /**
     * True only when the value has no fraction and fits in an int: 3.0 gives true, and 3.5 gives
     * false because the cast truncates to 3. Values beyond the int range also give false, because
     * the cast clamps them.
     */
    private boolean isWhole(double number) {
        return number == (int) number;
    }

    /**
     * Picks the primary colour for a valid row and the shared disabled colour otherwise;
     * setSecondaryTextColor does the same with the secondary colour.
     */
    private void setPrimaryTextColor(TextView text, boolean isValid) {
        if (isValid) {
            text.setTextColor(context.getResources().getColor(R.color.color_text_primary));
        } else {
            text.setTextColor(context.getResources().getColor(R.color.color_text_disable));
        }
    }

    private void setSecondaryTextColor(TextView text, boolean isValid) {
        if (isValid) {
            text.setTextColor(context.getResources().getColor(R.color.color_text_second_primary));
        } else {
            text.setTextColor(context.getResources().getColor(R.color.color_text_disable));
        }
    }
}
