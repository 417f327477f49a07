/*
 * Shows a gift's exchange status as a clickable button backed by a `GiftAppPresenter`, and opens
 * the dialogs asked for through the `ShareDataView` callbacks. `setPresenter` binds this view and
 * attaches the presenter. Taps on the root layout go to `presenter.onClick`, and detaching the
 * view from its window calls `presenter.onDetach`. `showShareData` picks a background and text
 * colour from the status and the `appDetail` and `big` flags, shows a label or a progress spinner,
 * and enables the button only for actionable statuses. The flags are read only when
 * `showShareData` runs, so set them before a status arrives.
 */
package cn.dradaria.wear.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;
import cn.dradaria.wear.presenter.GiftAppPresenter;
import cn.dradaria.wear.presenter.GiftExchangeStatus;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.viewinterface.ShareDataView;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

public class GiftButton extends RelativeLayout implements ShareDataView {

    protected View rootView;

    protected LinearLayout layoutRoot;
    protected ProgressBar progressBar;
    protected TextView btnGift;

    /**
     * Null until `setPresenter`; the click handler checks for that.
     */
    private GiftAppPresenter presenter;


    private Context context;
    /**
     * Read by `getBackgroundRes`, `getTextColor` and the `TO_BE_CONTINUE` label choice.
     */
    private boolean big = false;
    /**
     * Takes priority over `big` in both resource lookups.
     */
    private boolean appDetail;

    public GiftButton(Context context) {
        super(context);
        initView(context);
    }

    public GiftButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GiftButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * `EXCHANGED` with `big` true and `appDetail` false gives `ns_button_gift_detail`, while
     * `TO_EXCHANGE` ignores `big` and gives `ns_button_gift`. Statuses in neither group, such as
     * `WAITING`, return 0, which keeps the current background.
     */
    private int getBackgroundRes(GiftExchangeStatus status) {
        switch (status) {
            case EXCHANGED:
            case TO_SUPPLY:
            case DISABLE_EXCHANGE:
            case DISABLE_CHANGE_ANOTHER:
            case TO_BE_CONTINUE:
                if (appDetail) {
                    return R.drawable.btn_w_o;
                }
                if (big) {
                    return R.drawable.ns_button_gift_detail;
                }
                return R.drawable.ns_button_gift;
            case TO_EXCHANGE:
            case TO_PICK_UP:
            case TO_CHANGE_ANOTHER:
                if (appDetail) {
                    return R.drawable.btn_w_o;
                }
                return R.drawable.ns_button_gift;
            default:
                return 0;
        }
    }

    /**
     * Same grouping as the background lookup, but here the actionable group also varies with
     * `big`; 0 keeps the current colour.
     */
    private int getTextColor(GiftExchangeStatus status) {
        switch (status) {
            case EXCHANGED:
            case TO_SUPPLY:
            case DISABLE_EXCHANGE:
            case DISABLE_CHANGE_ANOTHER:
            case TO_BE_CONTINUE:
                if (appDetail) {
                    return R.color.color_ffd200;
                }
                if (big) {
                    return R.color.color_text_btn_gift_detail_disable;
                }
                return R.color.color_text_btn_gift_disable;
            case TO_EXCHANGE:
            case TO_PICK_UP:
            case TO_CHANGE_ANOTHER:
                if (appDetail) {
                    return R.color.color_ffd200;
                }
                if (big) {
                    return R.color.color_text_btn_gift_detail_enable;
                }
                return R.color.color_text_btn_gift_enable;
            default:
                return 0;
        }
    }

    protected void initView(Context context) {
        this.context = context;
        // attachToRoot true, so `rootView` is this view and the lookups search its inflated
        // children.
        rootView = LayoutInflater.from(this.context).inflate(R.layout.layout_gift_button, this, true);
        layoutRoot = (LinearLayout) rootView.findViewById(R.id.layout_root);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        btnGift = (TextView) rootView.findViewById(R.id.btn_gift);
        layoutRoot.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the clicked view's content description and identity hash at verbose level.
                NeoStoreLog.verbose("onClick " + v.getContentDescription() + "," + v.hashCode());
                // Taps before `setPresenter` are ignored.
                if (presenter != null) {
                    presenter.onClick();
                }
            }
        });
    }

    @Override
    public void showShareData(GiftExchangeStatus status) {
        NeoStoreLog.verbose("showByStatus:" + status);

        // A zero from either lookup skips the update, so statuses outside both groups keep the
        // previous look.
        int textColorRes = getTextColor(status);
        if (textColorRes != 0) {
            btnGift.setTextColor(ContextCompat.getColor(getContext(), textColorRes));
        }
        int bgRes = getBackgroundRes(status);

        if (bgRes != 0) {
            layoutRoot.setBackgroundResource(bgRes);
        }
        // Actionable statuses (`TO_PICK_UP`, `TO_EXCHANGE`, `TO_CHANGE_ANOTHER`) enable the root
        // and return early. Those that break fall through to the disable below, and the default
        // case returns leaving the enabled state unchanged.
        switch (status) {
            case TO_SUPPLY:
                btnGift.setVisibility(VISIBLE);
                btnGift.setText(R.string.supplying);
                progressBar.setVisibility(GONE);
                break;
            case TO_BE_CONTINUE:
                btnGift.setVisibility(VISIBLE);
                btnGift.setText(big ? R.string.please_expecting : R.string.expecting);
                progressBar.setVisibility(GONE);
                break;
            case WAITING:
                // Hides the label and shows the spinner; the root is disabled after the switch, so
                // taps are ignored while waiting.
                btnGift.setVisibility(GONE);
                progressBar.setVisibility(VISIBLE);
                break;
            case TO_PICK_UP:
                btnGift.setVisibility(VISIBLE);
                btnGift.setText(R.string.pick_up);
                progressBar.setVisibility(GONE);
                layoutRoot.setEnabled(true);
                return;
            case TO_EXCHANGE:
                btnGift.setVisibility(VISIBLE);
                btnGift.setText(R.string.exchange);
                progressBar.setVisibility(GONE);
                layoutRoot.setEnabled(true);
                return;
            case TO_CHANGE_ANOTHER:
                btnGift.setVisibility(VISIBLE);
                btnGift.setText(R.string.change_another);
                progressBar.setVisibility(GONE);
                layoutRoot.setEnabled(true);
                return;
            case EXCHANGED:
                btnGift.setVisibility(VISIBLE);
                btnGift.setText(R.string.exchanged_gift);
                progressBar.setVisibility(GONE);
                break;
            case DISABLE_EXCHANGE:
                btnGift.setVisibility(VISIBLE);
                // Same label as `TO_EXCHANGE`; only the disabled state and the non-actionable
                // resources distinguish it.
                btnGift.setText(R.string.exchange);
                progressBar.setVisibility(GONE);
                break;
            case DISABLE_CHANGE_ANOTHER:
                btnGift.setVisibility(VISIBLE);
                btnGift.setText(R.string.change_another);
                progressBar.setVisibility(GONE);
                break;
            default:
                return;
        }
        layoutRoot.setEnabled(false);
    }

    @Override
    public void showShareText(String text) {
        CommonUtils.showLoginDialog(context, text);
    }

    @Override
    public void showShareTitle(final String coupon, final String couponSn) {
        // Inflated with no parent, leaving the dialog to supply the container.
        View contentView = LayoutInflater.from(context).inflate(R.layout.content_gift_dialog, null);
        TextView tvContent = (TextView) contentView.findViewById(R.id.content);
        tvContent.setText(coupon);
        TextView tvCoupon = (TextView) contentView.findViewById(R.id.coupon);
        // Places the coupon code after the coupon_sn label, styled through
        // `CommonUtils.buildHighlightedText`.
        tvCoupon.setText(CommonUtils.buildHighlightedText(context, AppContext.getResources().getString(R.string.coupon_sn), couponSn, R.style.TextStyle_12sp_red_alpha100));
        int margin = context.getResources().getDimensionPixelSize(R.dimen.ns_default_center_margin);
        DialogPlus.newDialog(context).setContentHolder(new ViewHolder(contentView))
                .setGravity(android.view.Gravity.CENTER)
                .setMargin(margin, margin, margin, margin)
                .setCancelable(true)
                .setContentBackgroundResource(android.R.color.transparent)
                .setOnClickListener(new com.orhanobut.dialogplus.OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View v) {
                        // Clicks inside the dialog content are routed here by view id; other ids
                        // do nothing.
                        switch (v.getId()) {
                            case R.id.footer_close_button:
                                dialog.dismiss();
                                break;
                            case R.id.footer_confirm_button:
                                dialog.dismiss();
                                // Dismisses first, then asks the presenter to copy the coupon
                                // code.
                                presenter.copyToClipboard(couponSn);
                                break;
                        }
                    }
                })
                .create().show();
    }

    @Override
    public void showShareHint(String hint) {
        // Confirm dialog whose single OK button only dismisses it.
        CommonUtils.showConfirmDialog(context, hint, null, context.getString(R.string.button_ok), new com.orhanobut.dialogplus.OnClickListener() {
            @Override
            public void onClick(DialogPlus dialog, View view) {
                dialog.dismiss();
            }
        }, null, null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Counterpart of the `onAttach` call in `setPresenter`; re-attaching the view to a window
        // does not call `onAttach` again.
        if (presenter != null) {
            presenter.onDetach();
        }
    }

    public void setBig(boolean big) {
        this.big = true;
        // Replaces `layoutRoot`'s size with fixed dimension resources, truncated to whole pixels
        // by the int casts.
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) layoutRoot.getLayoutParams();
        layoutParams.width = (int) AppContext.getResources().getDimension(R.dimen.ns_156_dp);
        layoutParams.height = (int) AppContext.getResources().getDimension(R.dimen.ns_32_dp);
        layoutRoot.setLayoutParams(layoutParams);
    }

    public void setBtnBgColor4AppDetail(boolean appDetail) {
        this.appDetail = appDetail;
        // Sets a background right away; the next `showShareData` replaces it for any status that
        // has a background resource.
        layoutRoot.setBackgroundResource(appDetail ? R.drawable.btn_w_o : R.drawable.btn_w_b);
        this.invalidate();
    }

    public void setPresenter(GiftAppPresenter presenter) {
        this.presenter = presenter;
        // Binds this view before calling `onAttach`.
        this.presenter.bindView(this);
        this.presenter.onAttach();
    }
}
