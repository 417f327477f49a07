/*
 * Shows a placeholder panel in place of content while it loads, or when loading fails or returns
 * nothing. It inflates empty_view_layout into itself, caches its child views and strings, and
 * starts in the loading state. setState maps each state code to a fixed mix of spinner, image,
 * message texts, the retry/settings buttons and an optional to-home section inflated lazily from a
 * ViewStub. Reload taps go to a RefreshListener but are ignored while the spinner is visible.
 * To-home taps go to a ButtonClickListener, and the settings button opens the system settings
 * screen.
 */
package cn.dradaria.thememanager.ui.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.wear.R;

public class EmptyErrorView extends LinearLayout {

    private RefreshListener refreshListener;
    private ImageView errorImage;
    private Button reloadButton;
    private Button settingButton;
    private TextView netExceptionText;
    private TextView textExceptionText;
    private LinearLayout buttonLayout;
    private LinearLayout errorInfoLayout;

    private String loadingText;
    private String errorText;
    private String noDataText;
    private String noPurchaseText;
    private String noFavoriteText;

    /**
     * Last code passed to setState, returned by getState.
     */
    private int state;
    private ImageView loadingView;
    private ButtonClickListener buttonClickListener;

    private LinearLayout toHomeLayout;
    private Button toHomeButton;
    /**
     * Constructor context, used to start the settings activity and to load the spinner animation.
     */
    private Context context;

    public EmptyErrorView(Context context) {
        this(context, null);
    }

    public EmptyErrorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmptyErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public EmptyErrorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initViews(context);
    }

    /**
     * All lookups and string loads have to finish before setState(LOADING) at the end, since
     * setState works on the cached views directly.
     */
    private void initViews(Context context) {
        inflate(getContext(), R.layout.empty_view_layout, this);

        errorImage = (ImageView) findViewById(R.id.empty_error_img);
        loadingView = (ImageView) findViewById(R.id.progress_bar);
        reloadButton = (Button) findViewById(R.id.empty_reload);
        settingButton = (Button) findViewById(R.id.empty_setting);

        if (null != reloadButton) {
            // refreshClickListener is a field initialiser, and those run right after super() and
            // before the rest of the constructor, so it is already set when initViews runs.
            reloadButton.setOnClickListener(refreshClickListener);
        }
        if (null != settingButton) {
            settingButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Rapid repeat taps are dropped through CommonUtil.isFastDoubleClick.
                    if (CommonUtil.isFastDoubleClick()) {
                        return;
                    }
                    try {
                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        EmptyErrorView.this.context.startActivity(intent);
                    } catch (ActivityNotFoundException anfe) {
                    }
                }
            });
        }

        netExceptionText = (TextView) findViewById(R.id.text_empty_net_exception);
        textExceptionText = (TextView) findViewById(R.id.text_empty_text_exception);
        buttonLayout = (LinearLayout) findViewById(R.id.empty_btn_lay);
        errorInfoLayout = (LinearLayout) findViewById(R.id.error_info_layout);

        loadingText = context.getResources().getString(R.string.empty_view_net_loading);
        errorText = context.getResources().getString(R.string.empty_view_net_exception);
        noDataText = context.getResources().getString(R.string.no_data);
        noPurchaseText = context.getResources().getString(R.string.empty_view_no_purchase);
        noFavoriteText = context.getResources().getString(R.string.no_favorite);

        // Every new view starts out showing the loading spinner.
        setState(LOADING);
    }

    /**
     * The stub is inflated only while toHomeLayout is null, because a ViewStub can be inflated
     * once; later calls reuse the cached layout and button.
     */
    private void showToHome(){
        ViewStub stub = (ViewStub) findViewById(R.id.empty_to_home);

        if(toHomeLayout == null){
            toHomeLayout = (LinearLayout)stub.inflate();
            toHomeButton = (Button) findViewById(R.id.empty_to_home_button);
        }

        // Looks the button up again if it was not found right after inflation.
        if(toHomeButton == null){
            toHomeButton = (Button) findViewById(R.id.empty_to_home_button);
        }

        if(toHomeLayout != null){
            toHomeLayout.setVisibility(View.VISIBLE);
        }
        if(toHomeButton != null){
            // Each call replaces the previous listener, so repeated calls do not stack handlers.
            toHomeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(buttonClickListener != null){
                        buttonClickListener.onButtonClick();
                    }
                }
            });
        }
    }

    /**
     * Does nothing until showToHome has inflated the stub.
     */
    private void hideToHome(){
        if(toHomeLayout != null){
            toHomeLayout.setVisibility(View.GONE);
        }
    }

    public void setDefaultErrorMargin() {
        setErrorMargin(getResources()
                .getDimensionPixelSize(R.dimen.nt_107_dp));
    }

    /**
     * Replaces the info block's layout params outright: wrap-content size, horizontally centred,
     * with the given top margin in pixels.
     */
    public void setErrorMargin(int topMargin) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = topMargin;
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        errorInfoLayout.setLayoutParams(lp);
    }

    public static interface RefreshListener {
        public void onRefresh();
    }

    /**
     * State codes for setState; only the first four are public.
     */
    public static final int LOADING = 0;
    public static final int NET_EXCEPTION = 1;
    public static final int NO_ENOUGH_STORAGE = 2;
    public static final int NO_NET_WORK = 3;
    private static final int NO_LOCAL_RES = 4;
    private static final int SOMETHING_WRONG = 5;
    private static final int NO_FAVORITE = 6;
    private static final int NO_PURCHASE = 7;
    private static final int NO_COUPONS = 8;

    public static interface ButtonClickListener{
        public void onButtonClick();
    }

    public int getState() {
        return state;
    }

    public void setButtonClickListener(ButtonClickListener listener){
        this.buttonClickListener = listener;
    }

    /**
     * Takes a string resource id; states that set their own message on this text replace it on the
     * next setState.
     */
    public void setErrorText(int text) {
        netExceptionText.setVisibility(View.VISIBLE);
        netExceptionText.setText(text);
    }

    /**
     * NO_LOCAL_RES and SOMETHING_WRONG set no text of their own, so they show whatever this method
     * left in the secondary text.
     */
    public void setNoDataText(int text) {
        textExceptionText.setVisibility(View.VISIBLE);
        textExceptionText.setText(text);
    }

    public void setNoErrorImg(boolean noErrorImg) {
        errorImage.setVisibility(noErrorImg ? View.GONE : View.VISIBLE);
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * Every branch sets the visibility of the spinner, buttons, image, to-home section and both
     * texts, so visibility does not depend on the previous state; the image resource is changed by
     * only some states, so NET_EXCEPTION, NO_ENOUGH_STORAGE and SOMETHING_WRONG keep the last
     * image set.
     */
    public void setState(int state) {
        this.state = state;
        switch (state) {
            case LOADING:
                loadingView.setVisibility(View.VISIBLE);
                // A fresh rotation is loaded each time LOADING is entered; the error states clear
                // it before hiding the spinner.
                Animation rotateAnim = AnimationUtils.loadAnimation(context,R.anim.wws_anim_loading);
                loadingView.startAnimation(rotateAnim);
                textExceptionText.setVisibility(View.GONE);
                netExceptionText.setVisibility(View.VISIBLE);
                netExceptionText.setText(loadingText);
                buttonLayout.setVisibility(View.GONE);
                hideToHome();
                errorImage.setVisibility(View.GONE);
                break;
            case NET_EXCEPTION:
            // Both codes show the same network error message together with the retry/settings
            // buttons.
            case NO_ENOUGH_STORAGE:
                loadingView.clearAnimation();
                loadingView.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.VISIBLE);
                hideToHome();
                errorImage.setVisibility(VISIBLE);
                textExceptionText.setVisibility(View.GONE);
                netExceptionText.setVisibility(View.VISIBLE);
                netExceptionText.setText(errorText);
                break;
            // Shows the no_data message and the no-resource image without any retry buttons.
            case NO_NET_WORK:
                loadingView.clearAnimation();
                loadingView.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.GONE);
                hideToHome();
                errorImage.setVisibility(VISIBLE);
                errorImage.setImageResource(R.drawable.bg_load_error_no_resource);
                textExceptionText.setVisibility(View.GONE);
                netExceptionText.setVisibility(View.VISIBLE);
                netExceptionText.setText(noDataText);
                break;
            case NO_LOCAL_RES:
                loadingView.clearAnimation();
                loadingView.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.GONE);
                hideToHome();
                errorImage.setVisibility(VISIBLE);
                errorImage.setImageResource(R.drawable.bg_load_error_no_local_resource);
                netExceptionText.setVisibility(View.GONE);
                textExceptionText.setVisibility(View.VISIBLE);
                break;
            case SOMETHING_WRONG:
                loadingView.clearAnimation();
                loadingView.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.GONE);
                hideToHome();
                errorImage.setVisibility(VISIBLE);
                netExceptionText.setVisibility(View.GONE);

                textExceptionText.setVisibility(View.VISIBLE);
                break;
            // The empty-list states show the to-home section and use the secondary text for their
            // message.
            case NO_FAVORITE:
                loadingView.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.GONE);
                showToHome();
                errorImage.setVisibility(VISIBLE);
                errorImage.setImageResource(R.drawable.bg_load_error_no_favorite);
                textExceptionText.setVisibility(View.VISIBLE);
                netExceptionText.setVisibility(GONE);
                textExceptionText.setText(noFavoriteText);
                break;
            case NO_PURCHASE:
                loadingView.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.GONE);
                showToHome();
                errorImage.setVisibility(VISIBLE);
                errorImage.setImageResource(R.drawable.bg_load_error_no_purchase_history);
                netExceptionText.setVisibility(View.GONE);
                // The hidden network text is also given the purchase message.
                netExceptionText.setText(noPurchaseText);
                textExceptionText.setVisibility(VISIBLE);
                textExceptionText.setText(noPurchaseText);
                break;
            case NO_COUPONS:
                loadingView.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.GONE);
                showToHome();
                errorImage.setVisibility(VISIBLE);
                errorImage.setImageResource(R.drawable.bg_load_error_no_coupons);
                textExceptionText.setVisibility(View.VISIBLE);
                netExceptionText.setVisibility(GONE);
                textExceptionText.setText(R.string.coupon_no_data);
            default:
                break;
        }
    }

    /**
     * Gated on the spinner's visibility, not the stored state; every state except LOADING hides
     * the spinner, so retries pass in all of those states.
     */
    private OnClickListener refreshClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ThemeLog.debug("EmptyErrorView", "mRefreshListener");
            // 加载中时不重复刷新
            if (refreshListener != null && loadingView.getVisibility() != VISIBLE) {
                refreshListener.onRefresh();
            }
        }
    };
}
