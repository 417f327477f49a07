/*
 * Extends BaseAppListAdapter with a per-list color theme. The color string of an AppListStyle
 * recolors the install button through onBindInstallButton, and it recolors the row texts after the
 * base bind. setItemBackgroundColor tints each row. With no style, or with an empty color string,
 * the base text and button look stays.
 */
package cn.dradaria.wear.viewadapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dradaria.wear.R;
import cn.dradaria.wear.data.AppListStyle;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.utils.ViewUtils;
import cn.dradaria.wear.view.InstallButton;

public class ThemedAppListAdapter extends BaseAppListAdapter {


    /**
     * -1 means unset; because -1 as an int color is also opaque white, passing white here falls
     * back to defaultBackgroundColor.
     */
    private int itemBackgroundColor = -1;
    private int defaultBackgroundColor = -1;
    private AppListStyle style;
    
    public ThemedAppListAdapter(Context context, Hook hook) {
        super(context, hook);
        defaultBackgroundColor = context.getResources().getColor(R.color.transparent);
    }

    public void setStyle(AppListStyle style) {
        this.style = style;
    }

    /**
     * Runs inside the base getView before the presenter is attached; Color.parseColor throws
     * IllegalArgumentException if the style color is not a parseable color string.
     */
    @Override
	protected void onBindInstallButton(InstallButton button) {
		if (style != null && !TextUtils.isEmpty(style.getColor())) {
			super.onBindInstallButton(button);
            button.setNormalTextColor(Color.parseColor(style.getColor()));
            button.setOpenTextColor(Color.parseColor(style.getColor()));
            button.setColorIndicator(Color.parseColor(style.getColor()));
            button.setBgColor(Color.parseColor(style.getColor()));
		}
	}
	
	public void setItemBackgroundColor(int c) {
        itemBackgroundColor = c;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base bind runs first, so everything below overrides its colors and divider state.
        View rowView = super.getView(position, convertView, parent);
        // Applies the same divider rule as the base class again, after the base bind.
        if (position == 0) {
            ViewUtils.findViewCached(rowView, R.id.line_id).setVisibility(View.INVISIBLE);
        } else {
            int lastPosition = this.getCount() - 1;
            ViewUtils.findViewCached(rowView, R.id.line_id).setVisibility(View.VISIBLE);
        }
        
        // Both branches set a color, so a recycled row never keeps another row's tint.
        if (itemBackgroundColor != -1) {
            View itemLayout = ViewUtils.findViewCached(rowView, R.id.app_item_layout);
            itemLayout.setBackgroundColor(itemBackgroundColor);
        } else {
            View itemLayout = ViewUtils.findViewCached(rowView, R.id.app_item_layout);
            itemLayout.setBackgroundColor(defaultBackgroundColor);
        }
        
        if (style != null && !TextUtils.isEmpty(style.getColor())) {
            TextView nameView = (TextView) ViewUtils.findViewCached(rowView, R.id.tv_app_list_name);
            nameView.setTextColor(Color.parseColor(style.getColor()));
            // Same color with a reduced alpha for the secondary texts
            int baseColor = Color.parseColor(style.getColor());
            // 0x8F is 143 of 255, about 56% opacity; for example, a base of #FF2288CC becomes
            // #8F2288CC.
            int alphaColor = Color.argb(0x8F, Color.red(baseColor), Color.green(baseColor), Color.blue(baseColor));

            TextView downloadView = (TextView) ViewUtils.findViewCached(rowView, R.id.tv_app_list_download_number);
            TextView sizeView = (TextView) ViewUtils.findViewCached(rowView, R.id.tv_app_list_size);
            TextView introView = (TextView) ViewUtils.findViewCached(rowView, R.id.tv_app_list_intro);

            downloadView.setTextColor(alphaColor);
            sizeView.setTextColor(alphaColor);
            introView.setTextColor(alphaColor);
        }
        return rowView;
    }
}
