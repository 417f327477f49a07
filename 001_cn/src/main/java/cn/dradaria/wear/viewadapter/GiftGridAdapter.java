/*
 * Shows a grid of apps that have gifts, packing two apps into each list row: row n holds raw items
 * 2n and 2n+1. getCount reports the row count, while getRawCount and getItemAt reach the
 * underlying SimpleListAdapter data. Each half of a row shows the app's name and icon plus a gift
 * count whose digits are styled separately. Tapping a half opens GiftListActivity with that app's
 * info. When the raw count is odd, the last row hides its right half, and addItems replaces the
 * content instead of appending.
 */
package cn.dradaria.wear.viewadapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.wear.R;
import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.ui.gift.GiftListActivity;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.ImageLoaderManager;
import cn.dradaria.wear.utils.ViewUtils;

import java.util.List;

public class GiftGridAdapter extends SimpleListAdapter {

    /**
     * Used for inflating, for string and style lookups, and as the source context when starting
     * GiftListActivity.
     */
    private Context context;
    /**
     * Each bound half-row gets its own listener holding the app info to pass on, and a new one
     * replaces the previous listener on a recycled row.
     */
    private class GiftClickListener implements View.OnClickListener {
        private AppInfoBean appInfo;

        public GiftClickListener(AppInfoBean appInfo) {
            this.appInfo = appInfo;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(context, GiftListActivity.class);
            // The app info travels under the key "app_info"; putExtra accepts it because
            // AppInfoBean is Parcelable or Serializable.
            intent.putExtra("app_info", appInfo);
            context.startActivity(intent);
        }
    }
    private LayoutInflater inflater;

    public GiftGridAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);

    }

    /**
     * Builds "<count><count_gift text>" and styles only the leading digits; for 12 the span covers
     * indices 0 to 2, the two characters "12".
     */
    private SpannableStringBuilder buildCountText(int giftCount) {
        SpannableStringBuilder description = new SpannableStringBuilder();
        description.append(giftCount + "");
        description.append(context.getResources().getString(R.string.count_gift));
        description.setSpan(new TextAppearanceSpan(context, R.style.TextStyle_12sp_red_alpha100), 0,
                String.valueOf(giftCount).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return description;
    }

    public int getRawCount() {
        return super.getCount();
    }

    public AppItem getItemAt(int position) {
        return (AppItem) super.getItem(position);
    }

    /**
     * Clears before adding, so each call replaces the data.
     */
    @Override
    public void addItems(List items) {
        clearItems();
        super.addItems(items);
    }

    // Two items per row
    @Override
    public int getCount() {
        // Rounds half the raw count up: 5 items give 5 / 2 + 1 = 3 rows, 4 items give 2 rows, and
        // 0 items give 0.
        int listCount = super.getCount();
        if (listCount % 2 > 0) {
            listCount = super.getCount() / 2 + 1;
        } else {
            listCount = super.getCount() / 2;
        }
        return listCount;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_gift_center, parent, false);
        }

        ImageView leftAppIcon = ViewUtils.findViewCached(convertView, R.id.iv_app_gift_icon);
        TextView leftAppName = ViewUtils.findViewCached(convertView, R.id.tv_app_gift_name);
        TextView leftGiftNumber = ViewUtils.findViewCached(convertView, R.id.tv_app_gift_number);
        RelativeLayout leftLayout = ViewUtils.findViewCached(convertView, R.id.left_relativeLayout);

        // Counts the items left from this row's first slot: with 5 raw items, row 1 gives 5 - 2 =
        // 3, capped to 2 columns, while row 2 gives 1, so only its left half is filled.
        int less_one = getRawCount() - (position * 2);
        int numCol = less_one >= 2 ? 2 : less_one;

        AppInfoBean appLeftInfo = null;
        AppInfoBean appRightInfo = null;
        // The left slot exists for every row below getCount(), because rounding up guarantees
        // position*2 is less than the raw count.
        appLeftInfo = getItemAt(position * 2).getAppInfo();
        if (numCol == 2) {
            appRightInfo = getItemAt((position * 2) + 1).getAppInfo();
        }

        // 左边item
        GiftClickListener leftClickListener = new GiftClickListener(appLeftInfo);
        leftLayout.setOnClickListener(leftClickListener);

        leftAppName.setText(appLeftInfo.getName());
        leftGiftNumber.setText(buildCountText(appLeftInfo.getGiftCount()));

        String appIcon = appLeftInfo.getIconUrl();
        ImageLoaderManager.getInstance().displayImage(appIcon, leftAppIcon, CommonUtils.createImageOptions(R.drawable.ns_default_icon_162px));
        /*
         *右边item
         */
        RelativeLayout rigthLayout = ViewUtils.findViewCached(convertView, R.id.right_relativeLayout);

        ImageView rightAppIcon = ViewUtils.findViewCached(convertView, R.id.iv_app_gift_icon1);
        TextView rightAppName = ViewUtils.findViewCached(convertView, R.id.tv_app_gift_name1);
        TextView rightGiftNumber = ViewUtils.findViewCached(convertView, R.id.tv_app_gift_number1);

        // The right half is hidden when there is no second item, and otherwise made visible again
        // because a recycled row may have been hidden.
        if (appRightInfo != null) {
            rigthLayout.setVisibility(View.VISIBLE);

            GiftClickListener rightClickListener = new GiftClickListener(appRightInfo);
            rigthLayout.setOnClickListener(rightClickListener);

            rightAppName.setText(appRightInfo.getName());
            rightGiftNumber.setText(buildCountText(appRightInfo.getGiftCount()));

            String appgiftIcon = appRightInfo.getIconUrl();
            ImageLoaderManager.getInstance().displayImage(appgiftIcon, rightAppIcon, CommonUtils.createImageOptions(R.drawable.ns_default_icon_162px));

        } else {
            rigthLayout.setVisibility(View.GONE);
        }
        return convertView;
    }

}
