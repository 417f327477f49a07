/*
 * Provides a full-screen overlay for a wallpaper detail page: a top toolbar and bottom footbar
 * that slide out and back, lock-screen and desktop preview toggles, a favorite icon with a bounce
 * animation, and one apply/download button. Clicks pass through a RepeatClickGuard and become
 * ButtonAction values for the registered ButtonClickListener, except preview-image taps, which
 * toggle the bars here. The tone set from outside picks the text colors and which of two preview
 * bitmaps is shown. Those bitmaps are fetched on a background thread at construction, and bundled
 * drawables stand in while they are absent. animationIdle is shared by the bar and favorite
 * animations, so a new toggle waits for the running one.
 */
package cn.dradaria.thememanager.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.thememanager.util.BezierEvaluator;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.RepeatClickGuard;
import cn.dradaria.thememanager.util.StatisticsHelper;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.WallpaperUtil;
import cn.dradaria.wear.R;

public class WallpaperDetailCoverView extends FrameLayout implements View.OnClickListener {
    private TextView timeView;
    private TextView dateView;
    private ImageView previewImage;
    private Button desktopButton;
    private Button lockScreenButton;

    private ImageView favIcon;
    private FrameLayout favLayout;

    private LinearLayout toolbarLayout;
    private LinearLayout footbarLayout;
    private LinearLayout lockScreenDateTime;
    private Button singleButton;
    private TextView sourceView;
    private View navigationBarSpace;

    private NavigationListener navigationListener;

    /**
     * The background thread in getPreviewWallpaper writes these, and setBitmapGray reads them on
     * the UI thread. Either may stay null, in which case a bundled drawable is shown instead.
     */
    private Bitmap whitePreview, blackPreview;
    /**
     * NULL means neither preview is shown; passing the current state to setPreviewState again
     * returns to NULL.
     */
    private PreviewState previewState = PreviewState.NULL;
    private WallpaperUtil.WallpaperTone colorTone = WallpaperUtil.WallpaperTone.WHITE;
    private boolean barsHidden = false;
    private boolean favorited = false;
    /**
     * toggleBars clears this flag; the toolbar animation end listeners or the last step of the
     * favorite bounce set it back. While it is false, toggleBars ignores taps.
     */
    private boolean animationIdle = true;
    /**
     * Pixel values converted from 73 dp and 111 dp in initViews, used as the slide distances of
     * the two bars.
     */
    private int toolbarHeight, footbarHeight;
    private ButtonClickListener buttonClickListener;
    private Context context;
    private RepeatClickGuard clickGuard;

    public WallpaperDetailCoverView(Context context) {
        this(context, null);
    }

    public WallpaperDetailCoverView(Context context,
                                    AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WallpaperDetailCoverView(Context context,
                                    AttributeSet attrs,
                                    int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    /**
     * 设置Y轴方向上的贝塞尔动画
     */
    private ValueAnimator animateTranslationY(final LinearLayout view,
                                              int duration,
                                              int order,
                                              PointF start, PointF end) {
        // Animates from start to end through a BezierEvaluator of the given order, applying only
        // the y of each PointF as translationY; x is ignored. Every caller passes order 0. The
        // animator is started here and then returned so callers can attach end listeners.
        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.setDuration(duration);
        valueAnimator.setObjectValues(start, end);
        valueAnimator.setEvaluator(new BezierEvaluator(order));
        valueAnimator.setTarget(view);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF target = (PointF) animation.getAnimatedValue();
                view.setTranslationY(target.y);
            }
        });
        valueAnimator.start();
        return valueAnimator;
    }

    /**
     * 喜欢图标缩放动画
     */
    private void animateFavScale(int duration, final float start, final float end) {
        ThemeLog.infoAlways("WallpaperDetailCoverView",
                "createFavScaleAnimator start = " + start + ", end = " + end);
        ValueAnimator animator = new ValueAnimator();
        animator.setDuration(duration);
        // Both coordinates of each point carry the same scale, so only y is read, and it sets
        // scaleX and scaleY together.
        animator.setObjectValues(new PointF(start, start), new PointF(end, end));
        animator.setEvaluator(new BezierEvaluator(1));
        animator.setTarget(favIcon);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF target = (PointF) animation.getAnimatedValue();
                favIcon.setScaleX(target.y);
                favIcon.setScaleY(target.y);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // 0 -> 1.13 -> 0.93 -> 1
                if (1.13F == end) {
                    animateFavScale(100, 1.13F, 0.93F);
                } else if (0.93F == end) {
                    animateFavScale(150, 0.93F, 1.0F);
                } else if (1.0F == end) {
                    animationIdle = true;
                }
            }
        });
        animator.start();
    }

    /**
     * Clicks are dropped silently when no listener has been set.
     */
    private void dispatchButtonClick(ButtonAction action) {
        if (null != buttonClickListener) {
            buttonClickListener.onClick(action);
        }
    }

    /**
     * BLACK gives dark text colors, and any other tone gives light ones. Button colors go through
     * applyButtonColor because a selected button keeps its own color.
     */
    private void applyTextColor(WallpaperUtil.WallpaperTone tone) {
        int color;
        if (WallpaperUtil.WallpaperTone.BLACK == tone) {
            color = getResources().getColor(R.color.nt_black_90);
        } else {
            color = getResources().getColor(R.color.nt_white_100);
        }
        timeView.setTextColor(color);
        dateView.setTextColor(color);
        applyButtonColor(tone);
        sourceView.setTextColor(color);
    }

    private void applyButtonColor(WallpaperUtil.WallpaperTone tone) {
        int color;
        if (WallpaperUtil.WallpaperTone.BLACK == tone) {
            color = getResources().getColor(R.color.nt_black_68);
        } else {
            color = getResources().getColor(R.color.nt_white_87);
        }
        // A selected preview button keeps nt_black_87 whatever the tone, the same color the show
        // preview methods give it.
        if (!desktopButton.isSelected()) {
            desktopButton.setTextColor(color);
        } else {
            desktopButton.setTextColor(getResources().getColor(R.color.nt_black_87));
        }
        if (!lockScreenButton.isSelected()) {
            lockScreenButton.setTextColor(color);
        } else {
            lockScreenButton.setTextColor(getResources().getColor(R.color.nt_black_87));
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // Inflating with this as root attaches the layout as children of this FrameLayout, so
        // rootView is this view itself.
        View rootView = inflate(context, R.layout.wallpaper_detail_cover_layout, this);
        toolbarLayout = (LinearLayout) rootView.findViewById(R.id.toolbar_layout);
        footbarLayout = (LinearLayout) rootView.findViewById(R.id.footbar_layout);
        lockScreenDateTime = (LinearLayout) rootView.findViewById(R.id.lockscreen_datetime);
        timeView = (TextView) rootView.findViewById(R.id.time_view);
        dateView = (TextView) rootView.findViewById(R.id.date_view);
        lockScreenButton = (Button) rootView.findViewById(R.id.preview_lockscreen);
        desktopButton = (Button) rootView.findViewById(R.id.preview_wallpaper);
        ImageView backBtn = (ImageView) rootView.findViewById(R.id.back_btn);
        favIcon = (ImageView) rootView.findViewById(R.id.fav_icon);
        favLayout = (FrameLayout) rootView.findViewById(R.id.fav_layout);
        previewImage = (ImageView) rootView.findViewById(R.id.preview_image);
        singleButton = (Button) rootView.findViewById(R.id.btn_single);
        sourceView = (TextView) rootView.findViewById(R.id.wallpaper_source);
        navigationBarSpace = rootView.findViewById(R.id.navigation_bar_space);

        // 字体字库
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "font/nubia_keyguard.ttf");
        timeView.setTypeface(typeface);

        lockScreenButton.setOnClickListener(this);
        desktopButton.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        favLayout.setOnClickListener(this);
        favIcon.setOnClickListener(this);
        // The favorite icon and its enclosing layout both map to the FAV action in onClick.
        singleButton.setOnClickListener(this);

        // 获取壁纸截屏
        getPreviewWallpaper();

        toolbarHeight = CommonUtil.dipToPx(context, 73.0F);
        footbarHeight = CommonUtil.dipToPx(context, 111.0F);
        clickGuard = new RepeatClickGuard();
        // Status 1 is the only value that shows the spacer at start; toggleBars, showBars and
        // hideFootbar test the same value.
        if (1 == CommonUtil.getNavigationBarStatus(context)) {
            navigationBarSpace.setVisibility(VISIBLE);
        }
    }

    /**
     * Deselects both buttons and gives them the current tone's unselected color, then hides both
     * previews; setPreviewState calls this when the same preview is chosen twice.
     */
    private void resetPreview() {
        lockScreenButton.setSelected(false);
        desktopButton.setSelected(false);
        lockScreenButton.setTextColor(WallpaperUtil.WallpaperTone.BLACK == colorTone
                ? getResources().getColor(R.color.nt_black_68)
                : getResources().getColor(R.color.nt_white_87));
        desktopButton.setTextColor(WallpaperUtil.WallpaperTone.BLACK == colorTone
                ? getResources().getColor(R.color.nt_black_68)
                : getResources().getColor(R.color.nt_white_87));
        previewState = PreviewState.NULL;
        previewImage.setVisibility(GONE);
        lockScreenDateTime.setVisibility(GONE);
    }

    /**
     * The time and date are formatted once when the preview opens and are not refreshed while it
     * stays open.
     */
    private void showLockScreenPreview() {
        lockScreenButton.setSelected(true);
        desktopButton.setSelected(false);
        lockScreenButton.setTextColor(getResources().getColor(R.color.nt_black_87));
        desktopButton.setTextColor(WallpaperUtil.WallpaperTone.BLACK == colorTone
                ? getResources().getColor(R.color.nt_black_68)
                : getResources().getColor(R.color.nt_white_87));
        previewState = PreviewState.LOCK_SCREEN;
        previewImage.setVisibility(GONE);
        timeView.setText(WallpaperUtil.formatTime(context));
        dateView.setText(WallpaperUtil.formatDate(context));
        lockScreenDateTime.setVisibility(VISIBLE);
    }

    /**
     * setBitmapGray makes the shown bitmap match the current tone; setColorTone repeats this only
     * while DESKTOP is shown.
     */
    private void showDesktopPreview() {
        lockScreenButton.setSelected(false);
        lockScreenButton.setTextColor(WallpaperUtil.WallpaperTone.BLACK == colorTone
                ? getResources().getColor(R.color.nt_black_68)
                : getResources().getColor(R.color.nt_white_87));
        desktopButton.setSelected(true);
        desktopButton.setTextColor(getResources().getColor(R.color.nt_black_87));
        previewState = PreviewState.DESKTOP;
        previewImage.setVisibility(VISIBLE);
        lockScreenDateTime.setVisibility(GONE);
        setBitmapGray(colorTone);
    }

    /**
     * Looks up the platform's navigation_bar_height dimension by name; getIdentifier returns 0
     * when no such resource exists, which leaves the height at 0.
     */
    private int getNavigationHeight() {
        int navigationBarHeight = 0;
        Resources rs = context.getResources();
        int id = rs.getIdentifier("navigation_bar_height", "dimen", "android");
        if (id > 0) {
            navigationBarHeight = rs.getDimensionPixelSize(id);
        }
        return navigationBarHeight;
    }

    /**
     * 获取截图
     */
    private void getPreviewWallpaper() {
        // The provider call runs off the UI thread and only stores the two bitmaps. A desktop
        // preview opened before it finishes shows the bundled drawable until setBitmapGray runs
        // again. Any exception is only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Uri uri = Uri.parse("content://cn.dradaria.launcher.settings/favorites");
                    Bundle myBundle = context.getContentResolver().call(uri,
                            "wallpaper", "screenShot", null);
                    // A null bundle leaves both bitmaps null, so setBitmapGray keeps using the
                    // drawables.
                    if (myBundle == null) {
                        return;
                    }
                    whitePreview = myBundle.getParcelable("screenShot_white");
                    blackPreview = myBundle.getParcelable("screenShot_black");
                } catch (Exception e) {
                    ThemeLog.warnAlways("WallpaperDetailCoverView", "getWallpaperPreview error:" + e.getMessage());
                }
            }
        }).start();
    }

    private void hideToolbar() {
        ThemeLog.infoAlways("WallpaperDetailCoverView", "hideToolBar");
        // Slides the toolbar up by toolbarHeight in 150 ms. Only its end listener clears the busy
        // state; the footbar slide, which hideFootbar runs for the same 150 ms, has no listener.
        ValueAnimator valueAnimator = animateTranslationY(toolbarLayout, 150,
                0, new PointF(0, 0), new PointF(0, -toolbarHeight));
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animationIdle = true;
            }
        });
    }

    private void hideFootbar() {
        ThemeLog.infoAlways("WallpaperDetailCoverView", "hideFootBar");
        // Moves the footbar down by footbarHeight, plus the navigation bar height when status is
        // 1. For example, with footbarHeight at 333 px and getNavigationHeight returning 144, the
        // end point is 477.
        animateTranslationY(footbarLayout, 150,
                0, new PointF(0, 0),
                new PointF(0, CommonUtil.getNavigationBarStatus(context) == 1 ? footbarHeight + getNavigationHeight() : footbarHeight));
    }

    private void showToolbar() {
        ThemeLog.infoAlways("WallpaperDetailCoverView", "showToolBar");
        // Slides the toolbar back from -toolbarHeight in 100 ms. At the end, a favorited icon
        // replays the bounce from scale 0, and animationIdle is set true at once rather than after
        // the bounce, which sets it again when it ends.
        ValueAnimator valueAnimator = animateTranslationY(toolbarLayout, 100,
                0, new PointF(0, -toolbarHeight), new PointF(0, 0));
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (favorited) {
                    animateFavScale(100, 0.0F, 1.13F);
                }
                animationIdle = true;
            }
        });
    }

    private void showFootbar() {
        ThemeLog.infoAlways("WallpaperDetailCoverView", "showFootBar");
        // Returns the footbar from footbarHeight to 0 over 100 ms, the same duration as the
        // toolbar.
        animateTranslationY(footbarLayout, 100,
                0, new PointF(0, footbarHeight), new PointF(0, 0));
    }

    /**
     * BLACK picks the black bitmap and any other tone the white one, each falling back to its
     * bundled drawable while the bitmap is null, whether it has not arrived yet or clearPreview
     * removed it.
     */
    private void setBitmapGray(WallpaperUtil.WallpaperTone tone) {
        ThemeLog.infoAlways("WallpaperDetailCoverView", "setBitmapGray");
        if (previewImage != null) {
            if (WallpaperUtil.WallpaperTone.BLACK == tone) {
                if (blackPreview != null) {
                    previewImage.setImageBitmap(blackPreview);
                } else {
                    previewImage.setImageResource(R.drawable.wallpaper_desktop_bg_black);
                }
            } else {
                if (whitePreview != null) {
                    previewImage.setImageBitmap(whitePreview);
                } else {
                    previewImage.setImageResource(R.drawable.wallpaper_desktop_bg_white);
                }
            }
        }
    }

    public void toggleBars() { // 第一次点击隐藏bar
        ThemeLog.infoAlways("WallpaperDetailCoverView", "setBarsVisibility mIsFinishAnim = " + animationIdle);
        // Taps during a running animation are dropped; the flag is cleared before the animations
        // start, so a second tap during the slide is ignored too.
        if (!animationIdle) {
            return;
        }
        animationIdle = false;
        // When showing, status 1 makes the spacer visible and returns, and any other status falls
        // through and hides it. When hiding, status 1 notifies navigationListener and then hides
        // the spacer, and any other status returns with the spacer left as it was.
        if (barsHidden) {
            ThemeLog.infoAlways("WallpaperDetailCoverView", "show");
            barsHidden = false;
            showToolbar();
            showFootbar();
            if (1 == CommonUtil.getNavigationBarStatus(context)) {
                navigationBarSpace.setVisibility(VISIBLE);
                return;
            }
        } else {
            ThemeLog.infoAlways("WallpaperDetailCoverView", "hide");
            barsHidden = true;
            hideToolbar();
            hideFootbar();
            if (1 == CommonUtil.getNavigationBarStatus(context)) {
                navigationListener.onNavigationHidden();
            } else {
                return;
            }
        }
        navigationBarSpace.setVisibility(GONE);
    }

    /**
     * Codes 2, 3 and 8 set the downloading label and 400 the apply label; any other code leaves
     * the text unchanged. The label matters because onClick picks the single button's action from
     * it.
     */
    public void refreshSingleButton(int state) {
        if (singleButton == null) {
            ThemeLog.debugAlways("WallpaperDetailCoverView", "refresh singleButton is null");
            return;
        }
        switch (state) {
            case 2:
            case 3:
            case 8:
                singleButton.setText(R.string.is_downloading);
                break;
            case 400:
                singleButton.setText(R.string.apply_theme);
                break;
            default:
                break;
        }
    }

    /**
     * A null tone is ignored and the previous one kept. The preview bitmap is swapped only while
     * DESKTOP is shown, but text and button colors are always updated.
     */
    public void setColorTone(WallpaperUtil.WallpaperTone tone) {
        if (tone == null) {
            return;
        }
        colorTone = tone;
        if (PreviewState.DESKTOP == previewState) {
            setBitmapGray(colorTone);
        }
        applyTextColor(tone);
    }

    /**
     * Works as a toggle: for example, LOCK_SCREEN while LOCK_SCREEN is shown resets to NULL, and
     * DESKTOP while LOCK_SCREEN is shown switches previews. Passing NULL while a preview is shown
     * matches neither branch and changes nothing.
     */
    public void setPreviewState(PreviewState state) {
        if (state.equals(previewState)) {
            resetPreview();
        } else {
            if (PreviewState.DESKTOP == state) {
                showDesktopPreview();
                StatisticsHelper.onEvent(context.getApplicationContext(), "wallpaper_lockscreenPreview");
            } else if (PreviewState.LOCK_SCREEN == state) {
                showLockScreenPreview();
                StatisticsHelper.onEvent(context.getApplicationContext(), "wallpaper_launcherPreview");
            }
        }
    }

    /**
     * While the bars are hidden both branches return early, so the spacer keeps whatever state
     * toggleBars left it in.
     */
    public void setNavigationBarVisible(boolean visible) {
        if (visible) {
            if (barsHidden) {
                return;
            }
            navigationBarSpace.setVisibility(VISIBLE);
        } else {
            if (barsHidden) {
                return;
            }
            navigationBarSpace.setVisibility(GONE);
        }
    }

    /**
     * Unlike toggleBars, this neither checks nor clears animationIdle. It does nothing when the
     * bars are already shown; status 1 restores the spacer.
     */
    public void showBars() {
        ThemeLog.infoAlways("WallpaperDetailCoverView", "show");
        if (barsHidden) {
            barsHidden = false;
            showToolbar();
            showFootbar();
            if (1 == CommonUtil.getNavigationBarStatus(context)) {
                navigationBarSpace.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Only swaps the static icon, with no animation.
     */
    public void setFavorite(boolean favorite) {
        this.favorited = favorite;
        if (favorite) {
            favIcon.setImageResource(R.drawable.nt_favorite_selected_icon);
        } else {
            favIcon.setImageResource(R.drawable.nt_favorite_unselected_icon_wallpaper);
        }
    }

    public void clearPreview() {
        previewImage.setImageBitmap(null);
        blackPreview = null;
        whitePreview = null;
    }

    /**
     * Sets the static icon through setFavorite first, then replaces it with the favorite or
     * unfavorite animation resource through CommonUtil.
     */
    public void updateFavorite(boolean fav) {
        this.favorited = fav;
        setFavorite(fav);
        if (fav) {
            CommonUtil.setAnimatedImageResource(favIcon, R.drawable.favorite_anim);
        } else {
            CommonUtil.setAnimatedImageResource(favIcon, R.drawable.unfavorite_wallpaper_anim);
        }
    }

    /**
     * These two labels are the exact strings onClick compares against to choose APPLY or DOWNLOAD.
     */
    public void setSingleButtonApply(boolean isApply) {
        if (singleButton == null) {
            ThemeLog.debugAlways("WallpaperDetailCoverView", "singleButton == null");
            return;
        }
        if (isApply) {
            singleButton.setText(R.string.apply_theme);
        } else {
            singleButton.setText(R.string.download_theme);
        }
    }

    @Override
    public void onClick(View v) {
        ButtonAction action;
        // RepeatClickGuard drops a fast repeat click before any id is read.
        if (clickGuard.isFastRepeatClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.back_btn) {
            action = ButtonAction.BACK;
        } else if (id == R.id.fav_layout || id == R.id.fav_icon) {
            action = ButtonAction.FAV;
        } else if (id == R.id.btn_single) {
            // The action comes from the button's current label: the apply label gives APPLY, the
            // download label DOWNLOAD. Any other text, such as the downloading label from
            // refreshSingleButton, dispatches nothing.
            String singleButtonText = singleButton.getText().toString();
            if (getResources().getString(R.string.apply_theme).equals(singleButtonText)) {
                ThemeLog.debugAlways("WallpaperDetailCoverView", "apply");
                action = ButtonAction.APPLY;
            } else if (getResources().getString(R.string.download_theme).equals(singleButtonText)) {
                ThemeLog.debugAlways("WallpaperDetailCoverView", "download");
                action = ButtonAction.DOWNLOAD;
            } else {
                return;
            }
        } else if (id == R.id.preview_lockscreen) {
            action = ButtonAction.PREVIEW_LOCK_SCREEN;
        } else if (id == R.id.preview_wallpaper) {
            action = ButtonAction.PREVIEW_DESKTOP;
        } else if (id == R.id.preview_image) {
            // Preview-image taps toggle the bars here and never reach the listener.
            toggleBars();
            return;
        } else {
            return;
        }
        dispatchButtonClick(action);
    }

    /**
     * A local wallpaper hides the favorite area and the source text with INVISIBLE, which keeps
     * their space in the layout, and gets the apply label. Other wallpapers show both and get the
     * download label.
     */
    public void setIsFromLocal(boolean isLocal) {
        if (favIcon != null) {
            favLayout.setVisibility(isLocal ? INVISIBLE : VISIBLE);
        }

        if (sourceView != null) {
            sourceView.setVisibility(isLocal ? INVISIBLE : VISIBLE);
        }
        setSingleButtonApply(isLocal);
    }

    public void setOnButtonClickListener(ButtonClickListener listener) {
        this.buttonClickListener = listener;
    }

    public void setOnNavigationListener(NavigationListener listener) {
        this.navigationListener = listener;
    }

    /**
     * The source label resource is joined directly to the given text, with nothing between them.
     */
    public void setSourceText(String text) {
        if (sourceView != null) {
            sourceView.setText(getResources().getString(R.string.wallpaper_source_sign) + text);
        }
    }

    public enum PreviewState {
        NULL, LOCK_SCREEN, DESKTOP
    }

    public enum ButtonAction {
        BACK, DOWNLOAD, APPLY, FAV,
        PREVIEW_LOCK_SCREEN, PREVIEW_DESKTOP
    }

    public interface ButtonClickListener {
        void onClick(ButtonAction action);
    }

    public interface NavigationListener {
        void onNavigationHidden();
    }
}
