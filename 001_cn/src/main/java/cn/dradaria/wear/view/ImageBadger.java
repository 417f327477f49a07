/*
 * Shows an app icon with an optional corner badge laid over it. Construction reads the icon size
 * from ImageBadger attributes, inflates the icon and badge views, applies the size to the icon and
 * hides the badge. setCornerType shows a badge drawable for corner values 0, 1 and 2, and hides it
 * for null, -1 or any other value. setBadgerResource swaps the drawable without changing
 * visibility.
 */
package cn.dradaria.wear.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.dradaria.wear.R;
import cn.dradaria.thememanager.model.data.CornerType;

public class ImageBadger extends FrameLayout {

    private ImageView appIconView;
    private ImageView badgerView;

    /**
     * Icon size in pixels, applied in initView.
     */
    private int iconWidth;
    private int iconHeight;

    public ImageBadger(Context context) {
        super(context);
        initView(context, null);
    }

    public ImageBadger(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public ImageBadger(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void hideBadger() {
        badgerView.setVisibility(View.GONE);
    }

    private void showBadger() {
        badgerView.setVisibility(View.VISIBLE);
    }

    private void initView(Context contenxt, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs,
                    R.styleable.ImageBadger);
            // 56 is a pixel value, used when the attributes are given but this one is absent.
            iconWidth = ta.getDimensionPixelSize(
                    R.styleable.ImageBadger_iconWidth, 56);
            iconHeight = ta.getDimensionPixelSize(
                    R.styleable.ImageBadger_iconHeight, 56);
            ta.recycle();
        }
        LayoutInflater layoutInflater = LayoutInflater.from(contenxt);
        View view = layoutInflater.inflate(R.layout.app_icon_badger, this);
        appIconView = (ImageView) view.findViewById(R.id.iv_app_list_icon);
        // Edits the icon's existing layout params in place, replacing the size from the inflated
        // layout.
        ViewGroup.LayoutParams layoutParams = appIconView.getLayoutParams();
        layoutParams.width = iconWidth;
        layoutParams.height = iconHeight;
        badgerView = (ImageView) view.findViewById(R.id.app_badger);
        // The badge starts hidden until setCornerType selects one.
        hideBadger();
    }

    public ImageView getAppIcon() {
        return appIconView;
    }

    public void setBadgerResource(int resId) {
        badgerView.setImageResource(resId);
    }

    public void setCornerType(CornerType cornerType) {
        // Null or -1 means no badge.
        if (cornerType != null && cornerType.getCornerValue() != -1) {
            showBadger();
            switch (cornerType.getCornerValue()) {
                case 0 : // 礼包
                    badgerView.setImageResource(R.drawable.ic_corner_gift);
                    return;
                case 1 : // 活动
                    badgerView.setImageResource(R.drawable.ic_corner_campaign);
                    return;
                case 2 :
                    badgerView.setImageResource(R.drawable.ic_corner_new);
                    return;
                // Unknown values fall out of the switch and reach hideBadger, undoing the
                // showBadger call above.
                default :
                    break;
            }
        }
        hideBadger();
    }

    /**
     * Only stores the height; the icon's layout params were already set in initView.
     */
    public void setImageAppIconHeight(int height) {
        iconHeight = height;
    }

    /**
     * Only stores the width; the icon's layout params were already set in initView.
     */
    public void setImageAppIconWidth(int widht) {
        iconWidth = widht;
    }
}
