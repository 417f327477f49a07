/*
 * Shows an app's detail page. It reads launch extras or a VIEW link into a Bundle, builds an
 * ActivityAppDetailPresenter and the intro and comment fragments from that Bundle, then fills the
 * header as results arrive through the BannerView methods. showBannerEvent is the main entry: it
 * fills the text and badges, decides from the icon URL and a color string whether the header uses
 * an ad background, and binds the install and comment buttons. The ad-background state lives in
 * hasAdBackground and adColor, which applyCustomStyle, the icon-load listener, the app-bar offset
 * listener and showBannerLists all read. initViews must run before initPresenter.
 */
package cn.dradaria.wear;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.wear.adapter.AppDetailSource;
import cn.dradaria.wear.adapter.VersionClickListener;
import cn.dradaria.wear.base.BaseFragmentActivity;
import cn.dradaria.wear.contract.app.ViewActionHandler;
import cn.dradaria.wear.data.AppAdItem;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.data.VersionBean;
import cn.dradaria.wear.presenter.CommentInstallPresenter;
import cn.dradaria.wear.presenter.InstallAction;
import cn.dradaria.wear.presenter.InstallButtonPresenter;
import cn.dradaria.wear.h.detail.ActivityAppDetailPresenter;
import cn.dradaria.wear.ui.appdetail.AppDetailIntroFragment;
import cn.dradaria.wear.ui.appdetail.BaseAppDetailFragment;
import cn.dradaria.wear.ui.appdetail.CommentListFragment;
import cn.dradaria.wear.ui.appdetail.HotPotFragment;
import cn.dradaria.wear.ui.appdetail.NoAppActivity;
import cn.dradaria.wear.ui.appdetail.VirusScanToastFragment;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.FragmentUtils;
import cn.dradaria.wear.utils.stat.ExhibitionType;
import cn.dradaria.wear.utils.ImageLoaderManager;
import cn.dradaria.wear.utils.LayoutUtils;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.view.HorizontalProgressInstallButton;
import cn.dradaria.wear.view.InstallButtonComment;
import cn.dradaria.wear.viewinterface.BannerView;

import com.zendalia.data.content.raw.info.HjInfoListItem;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract: subclasses supply the Hook through createHook and finish presenter setup through
 * initPresenter. onCreate calls initPresenter only after initViews has built the views and the
 * base presenter.
 */
public abstract class NeoAppDetailActivity extends
        BaseFragmentActivity<ViewActionHandler>
        implements  
                View.OnClickListener, VersionClickListener, BannerView {
    private AppDetailIntroFragment introFragment;
    private CommentListFragment commentFragment;
    private HotPotFragment hotPotFragment;
    private boolean hasRecommendTab;
    /**
     * Starts false. enableAdBackground sets it to true and disableAdBackground sets it back to
     * false. The icon-load listener, the offset listener and showBannerLists read it to decide
     * between the ad style and the normal style.
     */
    private boolean hasAdBackground = false;
    /**
     * Holds a color string taken from the detail source in showBannerEvent. It is empty when there
     * is no ad icon URL, and "#00000000" is rewritten to "#00ffffff". parseColor turns an empty or
     * unparsable value into white.
     */
    private String adColor = "";
    private String defaultColor = "";
    /**
     * Stays false unless something assigns it. While it is false, the offset listener never swaps
     * the back-arrow drawable.
     */
    private boolean customBackIcon = false;
    private ImageView backArrow;
    /**
     * Kept so that the ad reaches the install buttons whether showBannerAd runs before or after
     * showBannerEvent.
     */
    private AppAdItem adItem;// 应用详情页广告数据
    /**
     * Set by showBannerEvent. showBannerAd uses a non-null value to know that buttons can be
     * rebound at once.
     */
    private AppDetailSource appDetail;

    /**
     * Paired with expandHandled so that each collapse or expand transition of the app bar is acted
     * on once. Repeated offset events in the same state are ignored.
     */
    private boolean collapseHandled;
    private boolean expandHandled;

    /**
     * Any failure is swallowed and white is returned. Color.parseColor throws
     * IllegalArgumentException on "" or a malformed value such as "#12", so both of those produce
     * Color.WHITE.
     */
    private int parseColor(String color) {
        try {
            return android.graphics.Color.parseColor(color);
        } catch (Exception e) {
        }
        return android.graphics.Color.WHITE;
    }

    /**
     * Keeps the RGB channels of the parsed color and replaces only the alpha. For example,
     * "#ff8800" with alpha 221 gives argb(221, 255, 136, 0). An unparsable color yields white with
     * the given alpha.
     */
    private int argbWithAlpha(String color, int alpha) {
        int intColor = parseColor(color);
        return android.graphics.Color.argb(alpha,
                android.graphics.Color.red(intColor),
                android.graphics.Color.green(intColor),
                android.graphics.Color.blue(intColor));
    }

    /**
     * Builds a vertical fade in one hue. enableAdBackground passes alphas 0 and 221, so the cover
     * shadow runs from fully transparent at the top to mostly opaque at the bottom.
     */
    private Drawable gradientDrawable(String color, int alpha1, int alpha2) {
        int startColor = argbWithAlpha(color, alpha1);
        int endColor = argbWithAlpha(color, alpha2);
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
                startColor, endColor });
    }

    /**
     * Shows up to two pass labels. jinshanText appears only when the install state is 2, and
     * antiText only when the app type is 2 or 3. Neither view is hidden again here, so a label
     * made visible stays visible.
     */
    private void warnSafe(AppDetailSource appDetailSource) {
        if (appDetailSource.getInstallState() == 2
                || appDetailSource.getAppType() == 2
                || appDetailSource.getAppType() == 3) {

            if (appDetailSource.getInstallState() == 2) {
                jinshanText
                        .setText(String.format(getString(R.string.safe_pass,
                                getString(R.string.jinshan_check))));
                jinshanText.setVisibility(View.VISIBLE);
            }

            if (appDetailSource.getAppType() == 2
                    || appDetailSource.getAppType() == 3) {

                antiText.setText(String.format(
                        getString(R.string.safe_pass, getString(R.string.anti_check))));
                antiText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * When type is true, the root background and the collapsed toolbar scrim take the ad color and
     * both buttons use the colorful style. Otherwise both surfaces use window_background and the
     * buttons use the main style. Text colors depend only on isTransparentAdColor: dark tones when
     * the ad color is transparent, white tones otherwise. The back arrow and the collapsed title
     * are always set to white.
     */
    private void applyCustomStyle(boolean type, String color) {
        if (type) {//hasAdBackground
            rootLayout.setBackgroundColor(parseColor(color));
            collapsingToolbar.setContentScrimColor(parseColor(color));
            installButton.setColorfulStyle();
            commentButton.setColorfulStyle();
        } else {
            rootLayout.setBackgroundColor(getResources().getColor(
                    R.color.window_background));
            collapsingToolbar.setContentScrimColor(getResources().getColor(
                    R.color.window_background));
            installButton.setMainStyle();
            commentButton.setMainStyle();
        }
        nameView.setTextColor(getResources().getColor(
                isTransparentAdColor() ? R.color.color_293156 : R.color.color_white_100));
        downloadCountView.setTextColor(getResources().getColor(
                isTransparentAdColor() ? R.color.color_293156_56 : R.color.color_white_56));
        sizeView.setTextColor(getResources().getColor(
                isTransparentAdColor() ? R.color.color_293156_56 : R.color.color_white_56));
        officialView.setTextColor(getResources().getColor(
                isTransparentAdColor() ? R.color.color_293156_56 : R.color.color_white_100));
        adView.setTextColor(getResources().getColor(
                isTransparentAdColor() ? R.color.color_293156_56 : R.color.color_white_100));
        safeView.setTextColor(getResources().getColor(
                isTransparentAdColor() ? R.color.color_293156_56 : R.color.color_white_100));
        backArrow.setImageResource(R.drawable.toolbar_ic_back_white);
        collapsingToolbar.setCollapsedTitleTextColor(android.graphics.Color.WHITE);
        bottomLayout.setBackgroundColor(getResources().getColor(
                type ? R.color.color_black_20 : R.color.window_background));
        // Only fragments already added to the activity are restyled; the rest are skipped. Every
        // fragment in the list must be a BaseAppDetailFragment, or the cast throws
        // ClassCastException.
        for (Fragment fragment : fragments) {
     
            NeoStoreLog.debugWithTag("AppDetailActivity", "colorStyle-setHasAdBackgroundStyle:%s",
                    type);
            if (fragment.isAdded()) {
                ((BaseAppDetailFragment) fragment).applyAdColorStyle(
                        type, color);
            }
        }
    }

    /**
     * Receives a negative header offset and passes half of it to the fragments. For example, with
     * a header 600px high, a 120px toolbar and a 72px status bar, the scroll is -600 + 120 + 72 =
     * -408, so both fragments are shifted by -204.
     */
    private void showRecommendTab(int scroll) {
        NeoStoreLog.debugWithTag(tag, "showRecommendTab()-scroll:"+scroll);
        scrollOffset = scroll;
        if (commentFragment != null) {
            commentFragment.setEmptyViewOffset(scroll / 2);
        }
        if (introFragment != null) {
            introFragment.setTranslationY(scroll / 2);
        }
    }

    /**
     * Shows the detail arrow and makes the intro row open the scan toast with this detail's type,
     * install state and default action. showBannerExtra replaces this listener, so whichever of
     * the two runs last decides what the toast shows.
     */
    private void bindVirusScan(final AppDetailSource detail) {
        arrowView.setVisibility(View.VISIBLE);
        introLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {           
                VirusScanToastFragment.showToast(getSupportFragmentManager(),
                        detail.getAppType(), detail.getInstallState(),
                        detail.getDefaultAction());
            }
            
        });
    }

    /**
     * The ad item, if any, is attached to the app info first so that the main presenter sees it.
     * Presenters are bound only when sourceType is 0, or when both sourceType and versionId are
     * non-zero. With sourceType 1 and versionId 0 nothing is bound and the buttons keep whatever
     * presenter they had. A null app info or version bean throws inside the try and is only
     * logged.
     */
    private void bindInstallButtons(AppDetailSource appDetailSource, boolean hasAd) {
        try {
            if (null != adItem) {
                appDetailSource.getAppInfo().setAdItem(adItem);
            }

            int sourceType = appDetailSource.getAppInfo().getSourceType();
            int versionId = appDetailSource.getAppInfo().getVersionBean().getVersionId();
            if ((sourceType != 0 && versionId != 0) || 0 == sourceType) {
                InstallButtonPresenter installButtonMain = new InstallButtonPresenter(
                        appDetailSource.getAppInfo(), hasAd);
                installButtonMain.setListAdapter(this);
                installButton.setInstallPresenter(installButtonMain);

                InstallButtonPresenter installButtonComment = new CommentInstallPresenter(
                        appDetailSource.getAppInfo(), this);
                installButtonComment.setListAdapter(this);
                commentButton.setInstallPresenter(installButtonComment);
            }
        } catch (Exception exp) {
            NeoStoreLog.warn(exp.getMessage());
        }
    }

    private LinearLayout contentLayout;
    private HorizontalProgressInstallButton installButton;
    private InstallButtonComment commentButton;
    private ImageView appIconView;
    private TextView nameView;
    private TextView downloadCountView;
    private TextView sizeView;
    private RatingBar ratingBar;
    private ImageView favoriteView;
    private TextView officialView;
    private TextView adView;
    private TextView safeView;

    private TextView jinshanText;
    private TextView antiText;
    private ArrayList<Fragment> fragments;

    private RelativeLayout rootLayout;
    private RelativeLayout headerLayout;
    /**
     * These three sizes come from getDimension in pixels, truncated to int. The collapse threshold
     * and the header offsets are built from them.
     */
    private int statusBarHeight;
    private int toolbarHeightPx;
    private int headerExtraOffset;
    private int scrollOffset;

    private AppBarLayout appBar;
    private RelativeLayout bottomLayout;

    private RelativeLayout introLayout;
    private ImageView arrowView;
    private ImageView coverShadow;

    private ImageView unFavoriteView;
    private CollapsingToolbarLayout collapsingToolbar;
    /**
     * Must run after setContentView, because every field here comes from findViewById. It also
     * creates the presenter and the fragments, so initPresenter and the BannerView callbacks
     * depend on it having run.
     */
    private void initViews() {
       
        appBar = (AppBarLayout) findViewById(R.id.appbar);
        rootLayout=(RelativeLayout) findViewById(R.id.rl_root);
        headerLayout = (RelativeLayout) findViewById(R.id.app_detail_header);

        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        contentLayout = (LinearLayout) findViewById(R.id.xiangqing);
        installButton = (HorizontalProgressInstallButton) findViewById(R.id.btn_install);
        bottomLayout = (RelativeLayout) findViewById(R.id.layout_bottom);
        
        // The hook is needed before installButton.setHook. The subclass's createHook is used only
        // when none exists yet.
        if(hook == null){
            hook=createHook();
        }
        // Appends the APP_DETAIL name to the existing path. Each call to initViews adds it again.
        hook.setPath(hook.getPath()+ ExhibitionType.APP_DETAIL.name());
        NeoStoreLog.debugWithTag(tag,"initView-mHook:",hook);
        installButton.setHook(hook);
        commentButton = (InstallButtonComment) findViewById(R.id.btn_comment);
        appIconView = (ImageView) findViewById(R.id.iv_app_detail_icon);
        nameView = (TextView) findViewById(R.id.tv_app_detail_name);
        downloadCountView = (TextView) findViewById(R.id.tv_app_detail_down_num);
        //下载次数修改为不显示
        downloadCountView.setVisibility(View.GONE);
        sizeView = (TextView) findViewById(R.id.tv_app_detail_size);
        ratingBar = (RatingBar) findViewById(R.id.ratting_app_detail_star);
        favoriteView = (ImageView) findViewById(R.id.iv_app_detail_favorite);
        //隐藏收藏图标
        favoriteView.setVisibility(View.INVISIBLE);
        unFavoriteView = (ImageView) findViewById(R.id.iv_app_detail_un_favorite);
        unFavoriteView.setVisibility(View.INVISIBLE);
        favoriteView.setOnClickListener(this);
        ImageView share = (ImageView) findViewById(R.id.iv_app_detail_share);
        share.setOnClickListener(this);
        share.setVisibility(View.INVISIBLE);

        officialView = (TextView) findViewById(R.id.tv_official);
        adView = (TextView) findViewById(R.id.tv_ad);
        safeView = (TextView) findViewById(R.id.tv_safe);

        backArrow=(ImageView) findViewById(R.id.back_arrow);
        backArrow.setOnClickListener(this);
        jinshanText = (TextView) findViewById(R.id.jinshan_tx);
        antiText = (TextView) findViewById(R.id.anti_tx);
        introLayout = (RelativeLayout) findViewById(R.id.intro_layout);
        arrowView = (ImageView) findViewById(R.id.arrow_detail);
        coverShadow = (ImageView) findViewById(R.id.cover_shadow);
        introLayout.setVisibility(View.GONE);

        // These values are read here rather than in the layout runnable so that the runnable and
        // the offset listener use the same pixel values.
        statusBarHeight = (int)getResources().getDimension(R.dimen.windows_status_bar_height);
        toolbarHeightPx = (int) getResources().getDimension(R.dimen.ns_40_dp);
        headerExtraOffset = (int) getResources().getDimension(R.dimen.ns_50_dp);
        
        // A missing extras Bundle is replaced by an empty one, so the later getString calls return
        // null instead of throwing.
        Bundle args = getIntent().getExtras();
        if(null==args){
            args=new Bundle();
        }
        // At this point hasAdBackground is still false unless enableAdBackground has already run,
        // so fragments normally receive false.
        args.putBoolean("has_ad_bg", hasAdBackground);
        try{
            // Fills the Bundle from a VIEW link. Any exception in this block, such as a
            // non-numeric version segment, is swallowed. In that case the keys written before the
            // failure remain, but app_detail_type_from is never stored.
            if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                Uri data = getIntent().getData();
                if(null!=data){
                    String appId = null;
                    String id=null;
                     appId=data.getQueryParameter("appId");
                     id = data.getQueryParameter("id");
                    String refer=args.getString("refer");
                        String type=args.getString("type");
                        String source=args.getString("source");
                    String type_from=null;
                    // An id query parameter selects the package-name path. Boolean.valueOf on a
                    // missing startDownload parameter gives false. A non-empty type extra marks
                    // the launch as from_rom, otherwise from_browser, and a source extra equal to
                    // the hot-word literal overrides both.
                    if (!TextUtils.isEmpty(id)) {
                        args.putString("app_detail_pacakge_name", id);
                        args.putString("app_detail_refer", refer);
                        args.putString("app_detail_type", type);
                        args.putBoolean("startDownload", Boolean.valueOf(data.getQueryParameter("startDownload")));
                        if(!TextUtils.isEmpty(type)){
                            type_from="from_rom";
                            NeoStoreLog.debugWithTag(tag, "ACTION_VIEW-1:"+"rom引流");
                        }else{
                            type_from="from_browser";
                            NeoStoreLog.debugWithTag(tag, "ACTION_VIEW-1:"+"浏览器引流");
                        }
                        //搜索热词
                        if("搜索热词".equals(source)){
                            type_from=source;
                            NeoStoreLog.debugWithTag(tag, "ACTION_VIEW-3:Search Hot word");
                        }

                    } else {                                         
                        // Without an appId, the last path segment must be an integer version id;
                        // for example, a link ending in /1234 stores 1234. With an appId, that
                        // parameter is parsed instead and the launch is marked from_all_search.
                        if (TextUtils.isEmpty(appId)) {
                            String lastPathSegment = data.getLastPathSegment();
                            int versionId = Integer.parseInt(lastPathSegment);
                            args.putInt("app_detail_version_id", versionId);
                            NeoStoreLog.debugWithTag(tag, "ACTION_VIEW-2:");
                        } else {
                            boolean startDownload = Boolean.valueOf(data.getQueryParameter("startDownload"));
                            int versionId = Integer.parseInt(appId);
                            args.putInt("app_detail_version_id", versionId);
                            args.putBoolean("startDownload", startDownload);
                            type_from="from_all_search";
                            NeoStoreLog.debugWithTag(tag, "ACTION_VIEW-3:全局搜索");
                        }
                    }
                    args.putString("app_detail_type_from",type_from);
                }
            }else{
                // Launches that are not VIEW take their origin from the hook.
                args.putString("app_detail_type_from",hook.getFromType());
            }
        }catch (Exception e){

        }
        // The presenter is created before the fragments. Only its string form is put in the
        // Bundle, so every fragment built from args carries that value.
        presenter = new ActivityAppDetailPresenter(this, args, this);
        args.putString("appDetailPresenter", presenter.toString());
        // The intro and comment fragments are both tracked for restyling, but only the intro
        // fragment is placed into the content container here.
        fragments = new ArrayList<Fragment>();
        introFragment = AppDetailIntroFragment.newInstance(args);
        commentFragment = CommentListFragment.newInstance(args);
        fragments.add(introFragment);
        fragments.add(commentFragment);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        fragmentTransaction.replace(R.id.xiangqing, introFragment);
        // commitAllowingStateLoss lets the transaction go through even if the activity state was
        // already saved, at the cost of losing it on restore.
        fragmentTransaction.commitAllowingStateLoss();

        afterViewsInit();

        presenter.onAttach();
        // The header height is 0 until layout has happened, so the offset is computed inside this
        // runnable. The extra ad offset is added only if the ad background is already on by then.
        LayoutUtils.runWhenLaidOut(headerLayout, new Runnable() {
            @Override
            public void run() {
                if (hasAdBackground) {
                    showRecommendTab(-headerLayout.getHeight() + toolbarHeightPx
                            + statusBarHeight + headerExtraOffset);
                } else {
                    showRecommendTab(-headerLayout.getHeight() + toolbarHeightPx
                            + statusBarHeight);
                }

            }
        });
    }

    private void afterViewsInit() {

    }

    /**
     * Returns early if the activity is gone, so no styling touches views of a finished activity.
     * Otherwise it sets the flag, clears the status bar color and shows the fading cover shadow. A
     * transparent ad color falls back to the normal style while keeping hasAdBackground true.
     */
    private void enableAdBackground() {
    	NeoStoreLog.debugWithTag(tag, ": setHasAdBackgroundStyle start");
    	if(FragmentUtils.isActivityGone(this)){
    		return;
    	}
        hasAdBackground = true;
        CommonUtils.setStatusBarColor(this, AppContext.getResources().getColor(R.color.transparent));
        coverShadow.setBackground(gradientDrawable(adColor, 0, 221));
        coverShadow.setVisibility(View.VISIBLE);
        if (!isTransparentAdColor()) {
            applyCustomStyle(true, adColor);
        } else {
            applyCustomStyle(false, "");
        }

        // Recomputes the fragment offset with headerExtraOffset once the header has been laid out.
        // With a 600px header, a 120px toolbar, a 72px status bar and a 150px extra offset, this
        // gives -258, so the fragments shift by -129.
        LayoutUtils.runWhenLaidOut(headerLayout, new Runnable() {
            @Override
            public void run() {
            	showRecommendTab(-headerLayout.getHeight() + toolbarHeightPx
                                + statusBarHeight + headerExtraOffset);
            }
        });
        NeoStoreLog.debugWithTag(tag,": setHasAdBackgroundStyle end");
    }

    /**
     * Unlike enableAdBackground, this does not recompute the fragment offset. The value set by the
     * runnable in initViews is left in place.
     */
    private void disableAdBackground() {
        hasAdBackground = false;
        CommonUtils.setStatusBarColor(this, AppContext.getResources().getColor(R.color.transparent));
        applyCustomStyle(false, "");
    }

    /**
     * Exact, case-sensitive match: "#00FFFFFF" would not count. showBannerEvent maps "#00000000"
     * to this value so that both forms are treated alike.
     */
    private boolean isTransparentAdColor() {
        return "#00ffffff".equals(adColor);
    }

    protected abstract void initPresenter();

    @Override
    public void showBannerExtra(int status, final Bundle info) {
        NeoStoreLog.debugWithTag(tag, "refreshSafeStatus:" + status + ", bundle:"
                + info);
        if (null == info) {
            return;
        }
        if (status == 0 || status == 3) {
            arrowView.setVisibility(View.VISIBLE);
        }
        final int antiState = info.getInt("anti_state");
        final int jinshanState = info.getInt("jinshan_state");
        final int baiduState = info.getInt("baidu_state");
        // Replaces any listener bound by bindVirusScan. The toast then uses the three scan states
        // from the Bundle instead of the detail's fields.
        introLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                VirusScanToastFragment.showToast(getSupportFragmentManager(),
                		antiState, jinshanState, baiduState);
            }
        });
    }

    @Override
    public void showBannerEvent(final AppDetailSource appDetailSource,
            boolean hasAd) {
        // Stored so that a later showBannerAd can rebind the buttons with the ad.
        appDetail=appDetailSource;
        final String name= appDetailSource.getAppDescription();
        nameView.setText(name);
        downloadCountView.setText(appDetailSource.getAppSummary());
        sizeView.setText(appDetailSource.getFormattedSize());
        ratingBar.setRating(appDetailSource.getStarRating());
        String adIconUrl = appDetailSource.getIconUrl();
        // The header color is read from getDownloadUrl. An empty icon URL then clears it, so an ad
        // style needs both an icon URL and a color.
        adColor = appDetailSource.getDownloadUrl();
        if("#00000000".equals(adColor)){
            adColor = "#00ffffff";
        }

        if (TextUtils.isEmpty(adIconUrl)) {
            adColor = "";
        }
        NeoStoreLog.debugWithTag(tag, "colorStyle-adIconUrl:%s;colorStyle-mAdColor:%s",
                adIconUrl, adColor);

        // When the icon finishes loading, the style is reapplied. The ad style is used only if the
        // background is on and the color is not transparent, otherwise the normal style with an
        // empty color.
        ImageLoaderManager.getInstance().displayImage(appDetailSource.getIconUrl(), appIconView,
                CommonUtils.getDefaultImageOptions(this),
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                            Bitmap loadedImage) {
                        boolean adStyle = hasAdBackground && !isTransparentAdColor();
                        applyCustomStyle(adStyle, adStyle ? adColor : "");
                    }
                });

        int iconTopMargin;
        // Chooses the icon's top margin in pixels for setMargins below. 232 is used without an ad
        // background and 543 with one.
        if (TextUtils.isEmpty(adIconUrl)||TextUtils.isEmpty(adColor)) {
            iconTopMargin=232;
            //隐藏广告背景及相关控件
            disableAdBackground();
        } else {
            iconTopMargin=543;
            //显示广告背景及相关控件
            enableAdBackground();
            ImageLoaderManager.getInstance().loadImage(adIconUrl,
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // Fades the loaded banner into the app bar. Over 500 ms the alpha
                            // rises from 0 to 255, and each frame sets it on the same
                            // BitmapDrawable and reassigns that drawable as the background. A
                            // failed or cancelled load leaves the app bar unchanged.
                            final BitmapDrawable background = new BitmapDrawable(
                                    getResources(), loadedImage);
                            ValueAnimator backgroundAnim = ValueAnimator.ofInt(0, 255);
                            backgroundAnim.setDuration(500);
                            backgroundAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    int alpha = (Integer) animation.getAnimatedValue();
                                    background.setAlpha(alpha);
                                    appBar.setBackground(background);
                                }
                            });
                            backgroundAnim.start();
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });
        }
        // Binds with the ad item if showBannerAd has already stored one.
        bindInstallButtons(appDetailSource, hasAd);

        RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) appIconView.getLayoutParams();
        lp.setMargins(0, iconTopMargin, 0, 0);
        appIconView.setLayoutParams(lp);

        // Adds a new listener on every call. The offset i is 0 when fully expanded and grows more
        // negative while collapsing. With a 600px header, a 120px toolbar and a 72px status bar,
        // the title shows the app name once i is at or below -408, and a single space above that.
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {

                if(i<=-headerLayout.getHeight()+toolbarHeightPx+statusBarHeight){
                        collapsingToolbar.setTitle(name);
                    if(customBackIcon
                            ){
                        backArrow.setImageResource(R.drawable.toolbar_ic_back);
                    }                      
                } else {
                    if(customBackIcon){
                        backArrow.setImageResource(R.drawable.toolbar_ic_back_white);
                    }
                    collapsingToolbar.setTitle(" ");
                }
                
                // Ad-background only. With a 500px toolbar layout, a 120px toolbar and a minimum
                // height of 100, the threshold is 120 + 200 = 320, so i = -200 gives 300 and
                // counts as collapsed. The flags flip so that each state is acted on once per
                // transition.
                if(hasAdBackground){
                    int mtoolbarHeightPx = toolbarHeightPx;
                    int minHeight = ViewCompat.getMinimumHeight(collapsingToolbar);
                    if (collapsingToolbar.getHeight() + i <
                            mtoolbarHeightPx + minHeight * 2) {
                        if (!collapseHandled) {
                            isTransparentAdColor();
                            collapseHandled = true;
                            expandHandled = false;
                        }
                    } else {
                        if (!expandHandled) {
                            expandHandled = true;
                            collapseHandled = false;
                        }
                    }
                }
            }
        });

        // 1为官方认证
        if (appDetailSource.getStatusCode() == 1) {
            officialView.setVisibility(View.VISIBLE);
            officialView.setText(R.string.is_official);
            officialView.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ns_official2, 0, 0, 0);
        } else {
            officialView.setVisibility(View.GONE);
        }

        // A rating count of 0 marks the app safe and binds the scan details. A count of 1 or 2
        // hides both the badge and the arrow, and 3 marks it dangerous. Any other value leaves
        // safeView as it was.
        if (appDetailSource.getRatingCount() == 0) {
            safeView.setText(R.string.is_safe);
            safeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ns_safe, 0, 0, 0);
            warnSafe(appDetailSource);
            bindVirusScan(appDetailSource);
        } else if (appDetailSource.getRatingCount() == 1
                || appDetailSource.getRatingCount() == 2) {
            safeView.setVisibility(View.GONE);
            arrowView.setVisibility(View.GONE);
        } else if (appDetailSource.getRatingCount() == 3) {
            safeView.setText(R.string.is_dangerous);
            safeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ns_red_warn, 0, 0, 0);
            bindVirusScan(appDetailSource);
        }

        // 广告 0:无广告 1：有插屏 2：有推送 3：有推送和插屏 4：未知
        if (appDetailSource.getDownloadCount() == 0) {
            adView.setText(R.string.is_no_ad);
            adView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ns_ad, 0, 0, 0);
        } else if (appDetailSource.getDownloadCount() == 1) {
            adView.setText(R.string.is_has_inner_ad);
            adView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ns_yellow_warn, 0, 0, 0);
        } else if (appDetailSource.getDownloadCount() == 2) {
            adView.setText(R.string.is_has_push_ad);
            adView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ns_yellow_warn, 0, 0, 0);
        } else if (appDetailSource.getDownloadCount() == 3) {
            adView.setText(R.string.is_has_inner_push_ad);
            adView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ns_yellow_warn, 0, 0, 0);
        } else if (appDetailSource.getDownloadCount() == 4) {
            adView.setText(R.string.is_unknown_ad);
            adView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ns_red_warn, 0, 0, 0);
        }
    }
   

    @Override
    public void showBannerAd(AppAdItem item) {
        // A null item throws here, through toString, before anything is stored.
        NeoStoreLog.infoWithTag(tag, "update AppAdItem :" + item.toString());
        adItem = item;
        // 如果有广告数据，在这再执行一次绑定按钮数据的操作
        if (null != appDetail) {
            boolean hasAd=true;
            bindInstallButtons(appDetail, hasAd);
        }
    }

    @Override
    public void showBannerLists(ArrayList<HjInfoListItem> games,
            ArrayList<HjInfoListItem> hottings, ArrayList<HjInfoListItem> zuixinList, String appName, String packageName) {
        // Nothing is created when all three lists are null or empty, or when the activity is gone.
        if ((isListEmpty(games) && isListEmpty(hottings) && isListEmpty(zuixinList))
        		||FragmentUtils.isActivityGone(this)) {
            return;
        }

        NeoStoreLog.debugWithTag(tag, "colorStyle-showHjHot:%s",
                (hasAdBackground && !isTransparentAdColor()));
        // The ad style is fixed at creation from the current state. Adding the fragment to the
        // list only lets applyCustomStyle restyle it once it is attached.
        hotPotFragment = HotPotFragment.newInstance(games, hottings, zuixinList,
                appName, packageName,
                (hasAdBackground && !isTransparentAdColor()));
        fragments.add(hotPotFragment);
    }

    @Override
    public void setBannerVisible(boolean favorited) {
        // The favorited branch plays the collect scale animation. The other branch plays the
        // uncollect animation and fades unFavoriteView in over 160 ms after a 100 ms delay.
        // setFillAfter keeps it fully opaque afterwards.
        if (favorited) {
            favoriteView.setImageResource(R.drawable.ns_favorite_selected);

            Animation scaleAnimation = AnimationUtils.loadAnimation(this,
                    R.anim.anim_collect);
            favoriteView.startAnimation(scaleAnimation);
        } else {

            favoriteView.setImageResource(R.drawable.ns_favorite_selected);

            /**
             * 收藏特效
             */
            Animation collectAnimation = AnimationUtils.loadAnimation(this,
                    R.anim.anim_uncollect);
            favoriteView.startAnimation(collectAnimation);

            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setDuration(160);
            alphaAnimation.setStartOffset(100);
            alphaAnimation.setFillAfter(true);
            unFavoriteView.startAnimation(alphaAnimation);
        }
    }
    
    /**
     * Treats null the same as an empty list, so callers need no separate null check.
     */
    public boolean isListEmpty(List<?> list){
        return null == list || list.isEmpty();
    }
    protected abstract Hook createHook();

    @Override
    public void setBannerLoading(boolean visible) {
        // Skips the update once the activity is finishing. The favorite icon is null-checked
        // because this can be called before initViews has assigned it.
        if (isFinishing()) {
            return;
        }
        if (favoriteView != null) {
            favoriteView.setImageResource((visible ? R.drawable.ns_favorite_selected
                    : R.drawable.ns_favorite_unselected));
        }
    }

    @Override
    public void showBannerEmpty() {
        NeoStoreLog.infoWithTag("packageinstaller", "showNoAppStatus");
        // Finishing right after the launch removes the empty detail page, so back does not return
        // to it.
        this.startActivity(new Intent(this, NoAppActivity.class));
        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded to the presenter, which initViews has already created by the
        // time results can arrive.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // The share and favorite icons are set INVISIBLE in initViews and do not receive clicks,
        // so their branches run only if those views are made visible again.
        int vId = v.getId();
        if (vId == R.id.iv_app_detail_share) {
            presenter.onViewReady(v);

        } else if (vId == R.id.iv_app_detail_favorite) {
            presenter.onContextReady(this);

        } else if (vId == R.id.back_arrow) {
            this.finish();
        }
    }

    @Override
    public void onClick(InstallAction status, VersionBean versionBean) {
        // Only update, uninstall and idle-download actions with a non-null version go past these
        // checks. Even then the method only logs hasRecommendTab, which nothing in this class
        // assigns, so the log reads false.
        if (status != InstallAction.INSTALL_UPDATE &&
                status != InstallAction.UNINSTALL &&
                status != InstallAction.DOWNLOAD_IDL) {
            return;
        }
        if (versionBean == null) {
            return;
        }
        NeoStoreLog.infoWithTag(
                tag, "onClick():mHasRecommendTab:" + hasRecommendTab);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, whose findViewById calls would otherwise return
        // null. The theme status-bar color is applied after initViews, and initPresenter then sees
        // the views and the presenter already in place.
        setContentView(R.layout.activity_app_detail);
        initViews();
        CommonUtils.setStatusBarColor(this, ThemeColors.STATUS_BAR);
        initPresenter();
        ActivityStackManager.getInstance().pushActivity(this);
    }
}
