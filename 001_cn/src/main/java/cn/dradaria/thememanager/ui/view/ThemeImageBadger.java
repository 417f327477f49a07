/*
 * FrameLayout that inflates an icon, a corner badge holding a text label, and two banner-ad views.
 * init takes the badge's left text padding and drawable from XML attributes, or from defaults when
 * built in code, and starts with the badge hidden. setCornerType shows or hides the badge,
 * choosing its text and drawable by corner value. setBannerAdVisibility switches between icon mode
 * and full-screen ad mode, and it hides the badge in every branch, so calling it after
 * setCornerType removes a badge that was shown.
 */
package cn.dradaria.thememanager.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.thememanager.model.data.CornerType;
import cn.dradaria.wear.R;

/**
 * the image view which has the badger function
 */
public class ThemeImageBadger extends FrameLayout {

    /**
     * Holds badgerText and carries the corner drawable as its background.
     */
    private FrameLayout badgerLayout;
    private TextView badgerText;
    private ImageView appIcon;

    //The left padding of the badger text
    private int textPaddingLeft;
    //The badger resource
    private int badgerResource;

    /**
     * constructor
     * @param context
     */
    public ThemeImageBadger(final Context context) {
        super(context);
        init(context, null);
    }

    /**
     * constructor
     * @param context
     * @param attrs
     */
    public ThemeImageBadger(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * constructor
     * @param context
     * @param attrs
     * @param defStyle
     */
    public ThemeImageBadger(final Context context, final AttributeSet attrs,
                        final int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Initialization
     * @param context
     * @param attrs
     */
    private void init(final Context context, final AttributeSet attrs) {
        // attrs is null only for the one-argument constructor; both paths then use the same
        // defaults, nt_6_dp and large_corner_start.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.ThemeImageBadger);
            textPaddingLeft = a.getDimensionPixelSize(
                    R.styleable.ThemeImageBadger_textPaddingLeft, context
                            .getResources().
                                    getDimensionPixelSize(R.dimen.nt_6_dp));
            badgerResource = a.getResourceId(
                    R.styleable.ThemeImageBadger_badgerImageSource,
                    R.drawable.large_corner_start);
            // The TypedArray must be recycled after the last read.
            a.recycle();
        } else {
            textPaddingLeft = context.getResources().
                    getDimensionPixelSize(R.dimen.nt_6_dp);
            badgerResource = R.drawable.large_corner_start;
        }

        inflate(getContext(), R.layout.theme_app_icon_badger,
                this);
        appIcon = (ImageView) findViewById(R.id.iv_app_list_icon);
        badgerLayout = (FrameLayout) findViewById(R.id.fl_badger);
        badgerText = (TextView) findViewById(R.id.app_badger_text);
        badgerLayout.setBackgroundResource(badgerResource);
        // Only the left padding can be configured; the right padding is always nt_10_dp.
        badgerText.setPadding(textPaddingLeft, 0, context.getResources().
                getDimensionPixelSize(R.dimen.nt_10_dp),
                0);
        // The badge stays hidden until setCornerType gets a value of 0, 1 or 2.
        hideBadger();
    }

    /**
     * show the badger
     */
    private void showBadger() {
        badgerLayout.setVisibility(VISIBLE);
    }

    /**
     * hide the badger
     */
    private void hideBadger() {
        badgerLayout.setVisibility(GONE);
    }

    /**
     * Shows or hides the banner ad views.
     */
    public void setBannerAdVisibility(boolean hideBadger, boolean isFullScreenImage) {
        // Full-screen mode hides the icon and shows both ad views. Otherwise the icon is shown,
        // fl_banner_ad is hidden, and tv_banner_ad is shown only when hideBadger is true.
        if (isFullScreenImage) {
            badgerLayout.setVisibility(ViewGroup.GONE);
            appIcon.setVisibility(View.GONE);
            findViewById(R.id.tv_banner_ad).setVisibility(View.VISIBLE);
            findViewById(R.id.fl_banner_ad).setVisibility(View.VISIBLE);
        } else {
            if (hideBadger) {
                badgerLayout.setVisibility(GONE);
                appIcon.setVisibility(View.VISIBLE);
                findViewById(R.id.tv_banner_ad).setVisibility(VISIBLE);
            } else {
                badgerLayout.setVisibility(GONE);
                appIcon.setVisibility(View.VISIBLE);
                findViewById(R.id.tv_banner_ad).setVisibility(View.GONE);
            }
            findViewById(R.id.fl_banner_ad).setVisibility(View.GONE);
        }
    }


    /**
     * Returns the inner ImageView so callers can set its image directly.
     */
    public ImageView getAppIcon() {
        return appIcon;
    }

    /**
     * Set the background resource for this image badger.
     * @param resource The resource of the badger background
     */
    public void setBadgerResource(final int resource) {
        // Does not update badgerResource, and a later setCornerType call with 0, 1 or 2 replaces
        // this background.
        badgerLayout.setBackgroundResource(resource);
    }

    /**
     * Set the corner type
     * @param cornerType
     */
    public void setCornerType(final CornerType cornerType) {
        // Example: value 2 sets the fixed activity_complete string and large_corner_end. Values 0
        // and 1 use the corner's own name with large_corner_start. Null, -1 or any other value
        // hides the badge.
        if (cornerType == null || cornerType.getCornerValue() == -1) {
            hideBadger();
        } else {
            showBadger();
            switch (cornerType.getCornerValue()) {
                case 0:
                case 1:
                    badgerText.setText(cornerType.getCornerName());
                    setBadgerBackground(R.drawable.large_corner_start,
                            R.drawable.large_corner_start);
                    break;
                case 2:
                    badgerText.setText(R.string.activity_complete);
                    setBadgerBackground(R.drawable.large_corner_end,
                            R.drawable.large_corner_end);
                    break;
                default:
                    hideBadger();
                    break;
            }
        }
    }

    /**
     * Uses the first id when textPaddingLeft equals the nt_6_dp default, otherwise the second;
     * both callers pass the same drawable in each position.
     */
    private void setBadgerBackground(int largeCornerId, int hdIconId) {
        if (textPaddingLeft == getContext().getResources().
                getDimensionPixelSize(R.dimen.nt_6_dp)) {
            badgerLayout.setBackgroundResource(largeCornerId);
        } else {
            badgerLayout.setBackgroundResource(hdIconId);
        }
    }
}
