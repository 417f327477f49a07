/*
 * Inflates a placeholder panel that `setState` switches between a spinning loading image and a
 * message panel with an icon, a text and up to two buttons. The message panel covers load-failed,
 * no-network, no-data, login and several "go elsewhere" cases. The fluent setters only store
 * texts, icons, the animation and the retry listener, and nothing shows until `setState` reads
 * them, so configure first and call `setState` afterwards. Each state rewrites only the shared
 * views it touches. Anything it leaves alone, such as the refresh button's width or the empty
 * panel's click listener, keeps what an earlier state set.
 */
package cn.dradaria.wear.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.wear.R;
import cn.dradaria.wear.ui.appoint.AppointmentListActivity;
import cn.dradaria.fitapp.home.HomeActivity;
import cn.dradaria.wear.utils.Startup;

public class EmptyViewLayout extends LinearLayout {

    private ImageView loadingImage;

    private ImageView loadingGifImage;

    private TextView tvFailed;

    private LinearLayout layoutFail;

    private RelativeLayout emptyLayout;

    private Button btnReload;

    private NestedScrollView scrollView;

    private String failedText;

    private String noDataText;

    /**
     * Animation played on `loadingImage` in state 0; `setLoadingAnimationDrawable` replaces it for
     * later `setState(0)` calls.
     */
    private int loadingAnimRes = R.anim.wws_anim_loading;

    private int noNetDrawableRes = R.drawable.bg_load_error_no_network;

    /**
     * Starts equal to the no-network drawable, so state 3 shows the same icon as states 1 and 2
     * until `setDrawableResNoData` changes it.
     */
    private int noDataDrawableRes = R.drawable.bg_load_error_no_network;

    private Button btnRefresh;

    /**
     * Read when `setState` runs, not when it is stored: state 1 puts it on the whole empty panel
     * and state 2 on the reload button, so a listener set afterwards takes effect only on the next
     * `setState`.
     */
    private OnClickListener clickListener;

    /**
     * Constructing context, used to load animations and to start activities from the button
     * handlers; only an Activity context lets state 5 finish its host.
     */
    private Context context;

    private View emptyView;

    public EmptyViewLayout(Context context) {
        this(context, null);
    }

    public EmptyViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor preview nothing is inflated and every view field stays null.
        if (isInEditMode()) {
            return;
        }
        this.context = context;
        initViews(context);
    }

    private void initViews(Context context) {
        // With attachToRoot true the returned view is this layout itself, so the lookups below
        // search its freshly inflated children.
        emptyView = LayoutInflater.from(context).inflate(R.layout.empty_view, this, true);
        loadingImage = (ImageView) emptyView.findViewById(R.id.loading);
        loadingGifImage = (ImageView) emptyView.findViewById(R.id.loading_img);
        tvFailed = (TextView) emptyView.findViewById(R.id.failed);
        btnRefresh = (Button) emptyView.findViewById(R.id.refresh);
        layoutFail = (LinearLayout) emptyView.findViewById(R.id.layout_fail);
        emptyLayout = (RelativeLayout) emptyView.findViewById(R.id.empty_layout);
        scrollView = (NestedScrollView) emptyView.findViewById(R.id.scroll);
        btnReload = (Button) emptyView.findViewById(R.id.chongxingjiazai);
    }

    private void playAnimation(ImageView imageView, int id) {
        // Clearing and invalidating first drops any running animation, so a repeated `setState(0)`
        // restarts the spin from its start instead of leaving the old one in place.
        imageView.clearAnimation();
        imageView.invalidate();
        imageView.startAnimation(AnimationUtils.loadAnimation(context, id));
    }

    public EmptyViewLayout setFailedIcon(int drawableTop) {
        tvFailed.setCompoundDrawablesWithIntrinsicBounds(0, drawableTop, 0, 0);
        return this;
    }

    public EmptyViewLayout setRetryListener(OnClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    /**
     * Stored only; states 1, 4 and 5 show it, and a null or empty value makes them fall back to
     * their built-in string.
     */
    public EmptyViewLayout setFailedText(String failedText) {
        this.failedText = failedText;
        return this;
    }

    public EmptyViewLayout setFailedTextColor(int color) {
        tvFailed.setTextColor(color);
        return this;
    }

    /**
     * Stored only; states 3, 6 and 7 show it, falling back to the built-in no-data string when it
     * is null or empty.
     */
    public EmptyViewLayout setNoDataText(String noDataText) {
        this.noDataText = noDataText;
        return this;
    }

    /**
     * Resolves the string immediately, so a later configuration change does not re-resolve it.
     */
    public EmptyViewLayout setFailedTextRes(int failedTextRes) {
        failedText = getResources().getString(failedTextRes);
        return this;
    }

    public EmptyViewLayout setNoDataTextRes(int noDataTextRes) {
        noDataText = getResources().getString(noDataTextRes);
        return this;
    }

    public void setDrawableResNoData(int noDataDrawableRes) {
        this.noDataDrawableRes = noDataDrawableRes;
    }

    public void setDrawableResNoNet(int noNetDrawableRes) {
        this.noNetDrawableRes = noNetDrawableRes;
    }

    public void setLoadingAnimationDrawable(int id) {
        this.loadingAnimRes = id;
    }

    public void setLoadingAnimationPaused(boolean paused) {
    }

    /**
     * Guarded because in edit mode no view was looked up and `scrollView` is null.
     */
    public void setLoadingBackground(int bgColor) {
        if (scrollView != null) {
            scrollView.setBackgroundColor(bgColor);
        }
    }

    /**
     * `loadingGifImage` is hidden in both branches; the false branch also clears the animation so
     * the hidden image stops spinning.
     */
    private void setLoadingStatus(boolean isLoading) {
        if (isLoading) {
            layoutFail.setVisibility(GONE);
            loadingGifImage.setVisibility(GONE);
            loadingImage.setVisibility(VISIBLE);
            playAnimation(loadingImage, loadingAnimRes);
        } else {
            loadingImage.setVisibility(GONE);
            loadingImage.clearAnimation();
            loadingGifImage.setVisibility(GONE);
            layoutFail.setVisibility(VISIBLE);
        }
    }

    public void setLoadingGifImg(int resourceId) {
    }

    public Button getBtnRefresh() {
        return btnRefresh;
    }

    public TextView getTvFailed() {
        return tvFailed;
    }

    public void setState(int state) {
        // Hidden on every call, so the reload button shows only in state 2, which turns it back
        // on.
        btnReload.setVisibility(GONE);
        switch (state) {
            // loading
            case 0:
                setLoadingStatus(true);
                break;
            // loading failed
            case 1:
                // `TextUtils.isEmpty` treats null and "" alike, so an unset or blank custom text
                // both give the default string.
                if (TextUtils.isEmpty(failedText)) {
                    tvFailed.setText(R.string.load_failed);
                } else {
                    tvFailed.setText(failedText);
                }
                // Icon is drawn above the text with its intrinsic size; a plain load failure uses
                // the no-network drawable too.
                tvFailed.setCompoundDrawablesWithIntrinsicBounds(0, noNetDrawableRes, 0, 0);
                setLoadingStatus(false);
                btnRefresh.setVisibility(GONE);
                // Makes the whole empty panel tappable for retry; with no listener stored this
                // sets null and the panel stays inert.
                emptyLayout.setOnClickListener(clickListener);
                break;
            // no network
            case 2:
                tvFailed.setText(R.string.empty_view_net_exception);
                tvFailed.setCompoundDrawablesWithIntrinsicBounds(0, noNetDrawableRes, 0, 0);
                setLoadingStatus(false);
                btnRefresh.setVisibility(VISIBLE);
                btnRefresh.setText(R.string.load_net_set);
                // Edits the existing params in place; states 3 and 5 do not set a width, so they
                // keep whatever an earlier state left here.
                btnRefresh.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
                btnReload.setVisibility(VISIBLE);
                btnReload.setOnClickListener(clickListener);
                btnRefresh.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // `ACTION_SETTINGS` opens the system settings screen; when no activity
                        // handles it the exception is printed and the tap does nothing else.
                        try {
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            // no data
            case 3:

                if (TextUtils.isEmpty(noDataText)) {
                    tvFailed.setText(R.string.no_data);
                } else {
                    tvFailed.setText(noDataText);
                }
                tvFailed.setCompoundDrawablesWithIntrinsicBounds(0, noDataDrawableRes, 0, 0);
                setLoadingStatus(false);
                btnRefresh.setVisibility(GONE);
                break;
            // login required
            case 4:
                if (TextUtils.isEmpty(failedText)) {
                    tvFailed.setText(R.string.load_failed);
                } else {
                    tvFailed.setText(failedText);
                }
                tvFailed.setCompoundDrawablesWithIntrinsicBounds(0, noNetDrawableRes, 0, 0);
                setLoadingStatus(false);
                btnRefresh.setVisibility(VISIBLE);
                btnRefresh.setText(R.string.to_login);
                // Fixed width from a dimension resource, converted to whole pixels by
                // `getDimensionPixelOffset`.
                btnRefresh.getLayoutParams().width = getResources().getDimensionPixelOffset(R.dimen.ns_164_dp);
                btnRefresh.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The login button hands the view's context to `Startup.init` and does
                        // nothing else.
                        Startup.init(context);
                    }
                });
                break;
            // no favorites
            case 5:
                setLoadingStatus(false);
                // Only this state sets the message visible explicitly; the others rely on it
                // already being visible.
                tvFailed.setVisibility(VISIBLE);
                if (TextUtils.isEmpty(failedText)) {
                    tvFailed.setText(R.string.no_app_found);
                } else {
                    tvFailed.setText(failedText);
                }
                tvFailed.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ns_error_fav, 0, 0);
                btnRefresh.setVisibility(VISIBLE);
                btnRefresh.setText(R.string.look_around);
                btnRefresh.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, HomeActivity.class);
                        context.startActivity(intent);
                        // With a non-Activity context the home screen opens and nothing is
                        // finished.
                        if (context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }
                });
                break;
            // no gifts, go to appointments
            case 6:
                if (TextUtils.isEmpty(noDataText)) {
                    tvFailed.setText(R.string.no_data);
                } else {
                    tvFailed.setText(noDataText);
                }
                tvFailed.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ns_no_gift, 0, 0);
                setLoadingStatus(false);
                btnRefresh.setVisibility(VISIBLE);
                btnRefresh.setText(R.string.to_appoint);
                btnRefresh.getLayoutParams().width = getResources().getDimensionPixelOffset(R.dimen.ns_164_dp);
                btnRefresh.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, AppointmentListActivity.class);
                        context.startActivity(intent);
                    }
                });
                break;
            // no data, go to home
            case 7:
                if (TextUtils.isEmpty(noDataText)) {
                    tvFailed.setText(R.string.no_data);
                } else {
                    tvFailed.setText(noDataText);
                }
                tvFailed.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ns_no_gift, 0, 0);
                setLoadingStatus(false);
                btnRefresh.setVisibility(VISIBLE);
                btnRefresh.setText(R.string.to_home);
                btnRefresh.getLayoutParams().width = getResources().getDimensionPixelOffset(R.dimen.ns_164_dp);
                btnRefresh.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Unlike state 5, the host activity is left running.
                        Intent intent = new Intent(context, HomeActivity.class);
                        context.startActivity(intent);
                    }
                });
                break;
            // Unknown codes change nothing beyond the reload button hidden above.
            default:
                break;
        }
    }

    /**
     * This is an int overload, not an override of View's float `setTranslationY`, and it moves
     * only the inner empty panel; a float argument reaches View's version and moves the whole
     * layout.
     */
    public void setTranslationY(int translationY) {
        emptyLayout.setTranslationY(translationY);
    }
}
