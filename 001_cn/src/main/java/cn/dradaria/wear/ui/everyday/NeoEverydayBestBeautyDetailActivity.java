/*
 * Detail page for one beauty, acting as the BeautyView for an ItemPresenter: a big header image,
 * icon, title, summary, install button and an HTML body in a WebView. onCreate makes the status
 * bar translucent and points a static WebView config object at the application WindowManager. It
 * then creates the presenter, builds the views, resolves the hook and asks the presenter to load
 * by the hook's source. The presenter answers through the loading, empty, data and favorite
 * callbacks. Scrolling fades a header and title bar in over the big image, and onDestroy tears the
 * WebView down and clears the static reference again.
 */
package cn.dradaria.wear.ui.everyday;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;
import cn.dradaria.wear.base.BaseFragmentActivity;
import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.data.BeautyBean;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.presenter.ActivityCallbackView;
import cn.dradaria.wear.presenter.InstallButtonPresenter;
import cn.dradaria.wear.presenter.ItemPresenter;
import cn.dradaria.wear.ui.search.SearchActivity;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.ImageLoaderManager;
import cn.dradaria.wear.utils.stat.ExhibitionStatUtils;
import cn.dradaria.wear.utils.stat.ExhibitionType;
import cn.dradaria.wear.view.EmptyViewLayout;
import cn.dradaria.wear.view.HorizontalProgressInstallButton;
import cn.dradaria.wear.view.MyWebView;
import cn.dradaria.wear.view.ObservableScrollView;
import cn.dradaria.wear.view.StickyLayout;
import cn.dradaria.wear.viewinterface.BeautyView;

import java.lang.reflect.Field;

/**
 * 每日优品详情页类
 */
public class NeoEverydayBestBeautyDetailActivity
        extends BaseFragmentActivity<ActivityCallbackView>
        implements StickyLayout.OnGiveUpTouchEventListener
        , BeautyView {


    private ImageView bigImage;
    private ImageView iconView;
    private TextView nameView;
    private TextView descView;
    private HorizontalProgressInstallButton installButton;
    /**
     * Created in code and added to webContainer, not inflated from the layout.
     */
    private WebView webView;
    private LinearLayout webContainer;
    private ImageView scrollHeadImage;
    private ObservableScrollView scrollView;
    private EmptyViewLayout emptyView;
    private RelativeLayout bottomLayout;
    private Context context;
    /**
     * The same object as context, kept for the presenter and status-bar calls; both are nulled in
     * onDestroy.
     */
    private Activity activity;
    private ImageView favoriteButton;
    private ImageView unfavoriteButton;
    private TextView titleView;
    private ImageView backArrow;
    private RelativeLayout searchEntrance;
    private ImageView searchIcon;

    /**
     * Replaces, via reflection, the WindowManager held by the WebView's static config callback.
     */
    private void fixWebViewWindowManager(WindowManager wManager) {
        // Follows WebView.mWebViewCore's type to mBrowserFrame's type and reads its static
        // sConfigCallBack. If any of these fields is absent on the running platform, the lookup
        // throws and the catch only prints the trace, so nothing is changed.
        try {
            Field webViewClassField = WebView.class.getDeclaredField("mWebViewCore");
            Class<?> webViewClassField_type = webViewClassField.getType();
            Field browserFrameField = webViewClassField_type.getDeclaredField("mBrowserFrame");
            Field sConfigCallbackField = browserFrameField.getType().getDeclaredField("sConfigCallBack");
            sConfigCallbackField.setAccessible(true);
            // get(null) is valid because the field is static; a null value means there is no
            // callback object, so there is nothing to replace.
            Object sConfigCallback = sConfigCallbackField.get(null);
            if (sConfigCallback == null) {
                return;
            }
            Field sConfigCallback_wManager = sConfigCallbackField
                    .getType().getDeclaredField("mWindowManager");
            sConfigCallback_wManager.setAccessible(true);
            sConfigCallback_wManager.set(sConfigCallback, wManager);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.setTranslucentStatusBar(this);
        context = this;
        activity = this;
        // Takes the WindowManager from the application context rather than from this activity, so
        // the static callback does not get this activity's window manager.
        WindowManager windowManager = (WindowManager) context.
                getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        fixWebViewWindowManager(windowManager);
        // activity must already be assigned here, because ItemPresenter receives it.
        initPresenter();
        initViews();
        // Must follow initViews, which assigns hook; loadDetail passes hook's source to the
        // presenter.
        loadDetail();
        ExhibitionStatUtils.reportExhibition(context, ExhibitionType.BEAUTY_DETAIL);
    }

    private void loadDetail() {
        // Also run by the empty view's retry button. hook must be non-null here, which the default
        // initHook guarantees.
        presenter.onPackageChanged(hook.getSource());
    }

    @Override
    protected void onDestroy() {
        // Stops and clears the WebView first; its clients are detached and it is removed from
        // webContainer before destroy is called.
        webView.removeAllViews();
        webView.stopLoading();
        webView.clearCache(true);
        webView.clearHistory();
        try {
            // Pauses 100 ms before the clients are detached; an interruption is only printed, and
            // teardown continues.
            Thread.sleep(100L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        unregisterForContextMenu(webView);
        unregisterComponentCallbacks(activity);
        // The WebView leaves its parent container before destroy() is called on it.
        webContainer.removeAllViews();
        webContainer = null;
        webView.destroy();
        webView = null;
        // From here on webView, webContainer, activity and context are null, so callbacks that
        // arrive later must not use them.
        activity = null;
        context = null;
        // Removes the WindowManager that onCreate set on the static callback, before
        // super.onDestroy runs.
        fixWebViewWindowManager(null);
        super.onDestroy();
    }

    private void initPresenter() {
        presenter = new ItemPresenter(this, getIntent().getExtras(), activity);
        presenter.onAttach();
    }

    private void initViews() {
        setContentView(R.layout.activity_everyday_best_beauty_detail);
        bottomLayout = (RelativeLayout) findViewById(R.id.layout_bottom);
        // Stays hidden until showBeauty makes it visible.
        bottomLayout.setVisibility(View.GONE);
        // The views registered with this are handled by onClick below.
        findViewById(R.id.iv_app_detail_share).setOnClickListener(this);
        favoriteButton = (ImageView) findViewById(R.id.iv_app_detail_favorite);
        unfavoriteButton = (ImageView) findViewById(R.id.iv_app_detail_un_favorite);
        favoriteButton.setOnClickListener(this);
        iconView = (ImageView) findViewById(R.id.list_item_iv);
        backArrow = (ImageView) findViewById(R.id.back_arrow);
        nameView = (TextView) findViewById(R.id.list_item_tv_title);
        descView = (TextView) findViewById(R.id.list_item_tv);
        installButton = (HorizontalProgressInstallButton) findViewById(R.id.btn_install);
        // Resolves hook before the install button and loadDetail use it; subclasses may override
        // initHook.
        hook = initHook(hook);
        installButton.setHook(hook);
        scrollView = (ObservableScrollView) findViewById(R.id.scroll_view_id);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setOnClickListener(this);
        findViewById(R.id.title_bar).setOnClickListener(this);
        bigImage = (ImageView) findViewById(R.id.big_img);
        searchEntrance = (RelativeLayout) findViewById(R.id.search_button_entrance);
        searchIcon = (ImageView) findViewById(R.id.search_button);
        searchEntrance.setOnClickListener(this);
        // Built with the application context, so the WebView itself does not hold this activity as
        // its context.
        webView = new MyWebView(context.getApplicationContext());
        webContainer = (LinearLayout) findViewById(R.id.web_view);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link loads in this same WebView; returning true tells WebView the URL was
                // already handled here.
                view.loadUrl(url);
                return true;
            }
        });
        webContainer.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        emptyView = (EmptyViewLayout) findViewById(R.id.empty);
        emptyView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDetail();
            }
        });
        scrollHeadImage = (ImageView) findViewById(R.id.scroll_view_head);
        scrollView.setScrollViewChangedListener(new ObservableScrollView.ScrollViewChangedListener() {
            @Override
            public void onScrollChanged(int l, int t2, int oldl, int oldt) {

                // Recomputed on every scroll from where the big image sits on screen, not from the
                // scroll offsets passed in.
                float alpha;
                int[] positions = new int[2];
                bigImage.getLocationOnScreen(positions);
                // A vertical position within 1 pixel of zero counts as the top and gives alpha 0.
                if (Math.abs(positions[1]) <= 1) {
                    alpha = 0;
                } else if (Math.abs(positions[1])
                        < Math.abs(bigImage.getMeasuredHeight())) {
                    // Alpha is the fraction of the image height scrolled away, capped at 0.94.
                    // With a height of 500, y -200 gives 0.4, and y -480 gives 0.96, which is
                    // capped to 0.94.
                    alpha = (float) Math.abs(positions[1])
                            / (Math.abs(bigImage.getMeasuredHeight()));
                    if (alpha >= 0.94f) {
                        alpha = 0.94f;
                    }
                } else {
                    // Once the offset reaches the full image height, alpha stays at the 0.94 cap.
                    alpha = 0.94f;
                }
                // Reaching the cap switches to a solid white status bar; any lower value makes it
                // translucent again.
                if (alpha >= 0.94f) {
                    CommonUtils.setStatusBarColor(activity, AppContext.getAppResources()
                            .getColor(R.color.color_white_100));
                } else {
                    CommonUtils.setTranslucentStatusBar(NeoEverydayBestBeautyDetailActivity.this);
                }
                scrollHeadImage.setAlpha(alpha);
                titleView.setAlpha(alpha);
                // The back arrow and search icon fade out as the header fades in: alpha 0.4 leaves
                // them at 0.6. At the cap they are hidden completely rather than left at 0.06.
                float iconAlpha = 1 - alpha;
                if (alpha >= 0.94f) {
                    iconAlpha = 0;
                }
                backArrow.setAlpha(iconAlpha);
                searchIcon.setAlpha(iconAlpha);
            }
        });
    }

    /**
     * Returns the given hook, or a new Hook named after ExhibitionType.BEAUTY_DETAIL when none is
     * set. initViews stores the result in hook and gives it to the install button.
     */
    protected Hook initHook(final Hook hook) {
        return hook == null
                ? new Hook(ExhibitionType.BEAUTY_DETAIL.name()) : hook;
    }

    @Override
    public void showBeautyLoading() {
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setState(1);
    }

    @Override
    public void showBeauty(BeautyBean beauty, AppInfoBean appInfo) {
        // Hides the empty view and shows the bottom bar before filling the views. Each call gives
        // the install button a new InstallButtonPresenter for appInfo.
        emptyView.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.VISIBLE);
        ImageLoaderManager.getInstance().displayImage(beauty.getBigImageUrl(), bigImage);
        ImageLoaderManager.getInstance().displayImage(beauty.getIconUrl(), iconView);
        installButton.setInstallPresenter(new InstallButtonPresenter(appInfo));
        nameView.setText(beauty.getTitle());
        descView.setText(beauty.getSummary());
        titleView.setText(beauty.getTitle());
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        // The body is the beauty's HTML content string, rendered directly rather than fetched from
        // a URL.
        webView.loadData(beauty.getContent(), "text/html;charset=UTF_8", null);
    }

    @Override
    public void setBeautyVisible(boolean visibility) {
        // Ignored once the activity is finishing, or before initViews has found favoriteButton.
        if (activity.isFinishing() || favoriteButton == null) {
            return;
        }
        favoriteButton.setImageResource(visibility
                ? R.drawable.ns_favorite_selected : R.drawable.ns_favorite_unselected);
    }

    @Override
    public boolean onGiveUpTouchEvent(MotionEvent event) {
        // Answers the StickyLayout listener: true only when the content is scrolled to its very
        // top.
        return scrollView.getScrollY() == 0;
    }

    @Override
    public void hideBeautyLoading() {
        emptyView.setState(0);
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setBeautyEnabled(boolean result) {
        if (result) {
            favoriteButton.setImageResource(R.drawable.ns_favorite_selected);
            // A true result plays the collect animation on the favorite image.
            favoriteButton.startAnimation(AnimationUtils
                    .loadAnimation(context, R.anim.anim_collect));
        } else {
            favoriteButton.setImageResource(R.drawable.ns_favorite_selected);
            favoriteButton.startAnimation(AnimationUtils
                    .loadAnimation(activity, R.anim.anim_uncollect));
            // Fades the unfavorite image in over 160 ms after a 100 ms delay; fillAfter keeps it
            // opaque once the animation ends.
            AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(160);
            animation.setStartOffset(100);
            animation.setFillAfter(true);
            unfavoriteButton.startAnimation(animation);
        }
    }

    @Override
    public void showBeautyEmpty() {
        emptyView.setState(2);
        // Sets the no-network text and then shows the empty view.
        emptyView.setFailedTextRes(R.string.load_no_net);
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the presenter after the base class has handled it.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        // Handles clicks from the title, title bar, share, favorite and search views that
        // initViews registers with this; any other id is ignored.
        switch (view.getId()) {
            case R.id.title_bar:
            case R.id.title:
                finish();
                break;
            case R.id.iv_app_detail_share:
                // The share icon passes itself to presenter.setInstallView.
                presenter.setInstallView(view);
                break;
            case R.id.iv_app_detail_favorite:
                // The favorite icon hands the presenter this page's context through onStart.
                presenter.onStart(context);
                break;
            case R.id.search_button_entrance:
                startActivity(new Intent(context, SearchActivity.class));
                break;
            default:
                break;
        }
    }
}
