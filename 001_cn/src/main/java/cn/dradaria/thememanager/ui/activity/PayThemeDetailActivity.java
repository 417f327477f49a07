/*
 * Shows the detail screen for one theme, either online or local, and drives its buttons, dialogs
 * and sub-fragments. onCreate reads a ThemeDetailIntentData from the intent, builds the views,
 * then creates a ThemeDetailPresenter. The presenter loads the data and calls back through the
 * ResourceDetailView methods: showDetail, refreshState, updateDownloadStatus, updateProgress and
 * the apply callbacks onProgress, onSuccess and onError. refreshState turns the status flags into
 * labels and styles on the bottom ThemeDetailButton. Taps on that button go back through
 * ButtonClickListener, which matches the label text, so the labels set here and the checks there
 * must use the same string resources. The progress dialog, the delete menu view and themeSource
 * are shared by many methods, and the presenter's prepared flag blocks the back key while a theme
 * is being applied.
 */
package cn.dradaria.thememanager.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.thememanager.base.BaseFragmentActivity;
import cn.dradaria.thememanager.download.model.DownloadProgress;
import cn.dradaria.thememanager.model.business.account.AccountManager;
import cn.dradaria.thememanager.model.business.localfile.LocalFileManager;
import cn.dradaria.thememanager.model.business.payment.TrialManager;
import cn.dradaria.thememanager.model.data.CommentableResource;
import cn.dradaria.thememanager.model.data.ImageInfo;
import cn.dradaria.thememanager.model.data.LocalTheme;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.DownloadStatus;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.ThemeSource;
import cn.dradaria.thememanager.model.data.ThemeBean;
import cn.dradaria.thememanager.model.data.ThemeDetailIntentData;
import cn.dradaria.thememanager.model.data.ThemeDetailStatusBean;
import cn.dradaria.thememanager.presenter.ThemeDetailPresenter;
import cn.dradaria.thememanager.delete.DeleteManager;
import cn.dradaria.thememanager.ui.fragment.HotCommentFragment;
import cn.dradaria.thememanager.ui.fragment.ScrollBannerFragment;
import cn.dradaria.thememanager.ui.fragment.ThemeHotRecommendationFragment;
import cn.dradaria.thememanager.ui.view.EmptyErrorView;
import cn.dradaria.thememanager.ui.view.ExpandTextView;
import cn.dradaria.thememanager.ui.view.NubiaStars;
import cn.dradaria.thememanager.ui.view.ProgressDialogHelper;
import cn.dradaria.thememanager.ui.view.ThemeDetailButton;
import cn.dradaria.thememanager.ui.viewinterface.ResourceDetailView;
import cn.dradaria.thememanager.util.ActivityStack;
import cn.dradaria.thememanager.util.BigDataReporter;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.DialogUtil;
import cn.dradaria.thememanager.util.FailureCodes;
import cn.dradaria.thememanager.util.NetworkUtils;
import cn.dradaria.thememanager.util.RepeatClickGuard;
import cn.dradaria.thememanager.util.StatisticsHelper;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.wear.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;

/**
 * Acts as the view for ThemeDetailPresenter and as the expand-state listener of the description
 * text. Most methods only translate presenter state into widget changes, while user actions are
 * forwarded back to the presenter.
 */
public class PayThemeDetailActivity extends BaseFragmentActivity<ThemeDetailPresenter> implements
        ExpandTextView.ExpandStateListener, ResourceDetailView {
    private static final String TAG = "PayThemeDetailActivity";

    private ScrollBannerFragment screenShotFragment;
    private ImageView favoriteImageView;
    private HotCommentFragment commentFragment;
    private TextView nameView;
    private TextView designerView;
    private NubiaStars starsView;
    private TextView sizeView;
    private ExpandTextView resourceInfoView;
    private Button goToOnlineButton;
    /**
     * The one composite bottom bar. It is changed only through refreshButtonStyle, which assumes
     * initViews has already assigned this field.
     */
    private ThemeDetailButton bottomButton = null;

    private TextView shrinkLayView;
    private TextView moreArrowView;
    /**
     * Created lazily by showApplyDialog and set back to null when setLoadingVisibility dismisses a
     * showing dialog. A null value therefore means no apply dialog is up, and onProgress relies on
     * that to decide whether to open one.
     */
    private ProgressDialogHelper progressDialog;
    /**
     * Registered in onCreate only after the early-return checks have passed, so it stays null when
     * onCreate bails out; onDestroy checks for that.
     */
    private ScreenIndexReceiver screenIndexReceiver;
    /**
     * Read from the "from_main_skip" extra. When set, the back key first sends the user home
     * through CommonUtil.backToHome and then finishes as usual.
     */
    private boolean fromMainSkip = false;
    private RelativeLayout themeDetailLayout;
    private RelativeLayout notFoundLayout;
    private EmptyErrorView emptyErrorView;
    /**
     * Chooses between the online and the local layout in updateTitle, buildDescription,
     * updateBottomVisibility, showDetail and the options menu. It is set only through
     * setThemeSource.
     */
    private ThemeSource themeSource;
    private String pageName;
    private String searchKeyword;
    /**
     * Exists only after onCreateOptionsMenu ran for a DOWNLOAD or IMPORT source and is null
     * otherwise, so every use checks for null first.
     */
    private ImageView deleteMenuView;
    private ThemeDetailIntentData intentData;
    /**
     * Shared by onClick and ButtonClickListener to drop taps that come too close together. It is
     * assigned at the very end of onCreate.
     */
    private RepeatClickGuard clickGuard;
    /**
     * Copied from the intent data together with position. showThemeInfo sends a rank-click event
     * instead of the generic detail-view event when position is between 1 and 50.
     */
    private int rankListType = 0;
    private int position = 0;

    /**
     * The statistics page name is derived from the source: ONLINE gives the "_Online" name, and
     * every other value, null included, gives the "_Local" name.
     */
    private void setThemeSource(ThemeSource themeSource) {
        this.themeSource = themeSource;
        pageName = (ThemeSource.ONLINE == this.themeSource) ? "ThemeDetailActivity_Online" : "ThemeDetailActivity_Local";
    }

    /**
     * Sends one statistics event whose single parameter carries the theme name. onSuccess calls it
     * after a trial apply has started its timer.
     */
    private void reportTrailSuccess(String themeName) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("TapThemeTrailInfo", "ThemeName:" + themeName);
        StatisticsHelper.onEventWithParams(getApplicationContext(), "TapThemeDetailTrailSuccess", params);
    }

    @Override
    public String getPageName() {
        return pageName;
    }

    /**
     * The order here matters. Three guards can return early, after protocol handling, after a
     * permission request and when the intent data cannot be parsed, and in those cases no layout
     * is set and no presenter is created here. initViews needs intentData and themeSource, so it
     * must run after parseIntentData and after setContentView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (CommonUtil.handleProtocol(this)) {
            return;
        }
        if (CommonUtil.checkAndRequestPermissions(this)) {
            return;
        }
        if (!parseIntentData()) {
            return;
        }
        setContentView(R.layout.activity_theme_detail);
        initViews();
        // Keeps the loading view up until the presenter delivers data through showDetail.
        showLoadingState();

        presenter = new ThemeDetailPresenter(this, this, intentData);
        // Restores the trial flags written by onSaveInstanceState. A missing "isRecreate" key
        // reads as true, so after any recreation the presenter's doTrialAction ends up true unless
        // the bundle holds an explicit false.
        if (savedInstanceState != null) {
            boolean isAlreadyDo = savedInstanceState.getBoolean("isRecreate", true);
            boolean isTrialRecreate = savedInstanceState.getBoolean("trialRecreate", false);
            // onSaveInstanceState always writes "trialRecreate" as true, so any bundle saved by
            // this class resets the presenter's trial state before the flag is applied.
            if (isTrialRecreate) {
                presenter.resetTrialState();
            }
            ThemeLog.debug(TAG, "isAlreadyDoTrialAction = " + isAlreadyDo);
            presenter.getState().setDoTrialAction(isAlreadyDo);
        }
        presenter.register();
        // Listens for the screenshot index broadcast. ScreenIndexReceiver filters the broadcasts
        // down to those that name this instance.
        IntentFilter intentFilter = new IntentFilter("cn.dradaria.intent.action.ScreenShot.CurrentIndex");
        screenIndexReceiver = new ScreenIndexReceiver();
        registerReceiver(screenIndexReceiver, intentFilter);
        // Dismisses an apply dialog if one is showing; at this point none has been created yet.
        setLoadingVisibility(1, View.GONE);
        clickGuard = new RepeatClickGuard();
    }

    /**
     * Handles taps on the bottom bar. Taps with empty text, and taps the click guard counts as
     * repeats, are only logged. Decisions are made by comparing buttonText with localized strings,
     * so they depend on the labels that refreshState, updateButtonState and updateDownloadStatus
     * put on the button.
     */
    private class ButtonClickListener implements ThemeDetailButton.OnButtonClickListener {

        @Override
        public void onButtonClick(ThemeDetailButton.ButtonPosition button, String buttonText) {
            if (!TextUtils.isEmpty(buttonText) && !clickGuard.isRepeatClick()) {
                ThemeLog.debug(TAG, "onButton button = " + button + ", buttonText = " + buttonText);
                switch (button) {
                // Only the left button checks the network first. Without a connection it shows a
                // toast and returns without calling the presenter.
                case LEFT:
                    if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
                        ToastUtils.showToast(R.string.load_more_toast);
                        return;
                    }
                    // The trial label notifies LocalFileManager before the click is forwarded. The
                    // update label disables the delete menu only when the presenter needs no
                    // mobile-data confirmation, and the re-download label marks the local file
                    // invalid so the presenter treats the click as a new download.
                    if (buttonText.equals(getString(R.string.theme_trial_now))) {
                        LocalFileManager.getInstance().notifyTrialStatusWithPayment(13, 1, false, null);
                    } else if (buttonText.equals(getResources().getString(R.string.updateinfo))
                            && !presenter.shouldConfirmMobileDownload()) {
                        disableDeleteMenu();
                    } else if (buttonText.equals(getResources().getString(R.string.download_again))) {
                        presenter.setStatus(DownloadStatus.LOCAL_FILE_INVALID);
                    }
                    presenter.onButtonClick(button, buttonText);
                    break;
                case RIGHT:
                    if (buttonText.equals(getResources().getString(R.string.download_again))) {
                        presenter.setStatus(DownloadStatus.LOCAL_FILE_INVALID);
                    }
                    presenter.onButtonClick(button, buttonText);
                    break;
                // On the single button the update label is handled fully by presenter.handleUpdate
                // and returns early, so onButtonClick is never called for it.
                case SINGLE:
                    if (buttonText.equals(getResources().getString(R.string.download_again))) {
                        presenter.setStatus(DownloadStatus.LOCAL_FILE_INVALID);
                    } else if (buttonText.equals(getResources().getString(R.string.updateinfo))) {
                        presenter.handleUpdate();
                        return;
                    }
                    presenter.onButtonClick(button, buttonText);
                    break;
                default:
                    break;
                }
            } else {
                ThemeLog.infoAlways(TAG, "buttonClick error ,button text is null or fast click");
            }
        }

    };

    /**
     * Returns false when there is no intent or the "data" extra is missing, and onCreate then
     * stops before any layout is set. The detail exposure report is skipped on recreation so that
     * it is sent once per real opening.
     */
    private boolean parseIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            ThemeLog.infoAlways(TAG, "intent is null finish activity");
            return false;
        }
        fromMainSkip = getIntent().getBooleanExtra("from_main_skip", false);
        ThemeDetailIntentData data = (ThemeDetailIntentData) intent.getSerializableExtra("data");
        this.intentData = data;
        if (data == null) {
            ThemeLog.infoAlways(TAG, "getIntentData is null, finish activity");
            return false;
        }
        ThemeLog.info(TAG, "getIntentData srcType : " + data.getSrcType() + ", themeType = " + data.getThemeType());
        setThemeSource(data.getThemeType());
        rankListType = data.getRankListType();
        position = data.getPosition();
        if (!isRecreated()) {
            BigDataReporter.checkAndReportDetailExposure(intent, data);
        }
        return true;
    }

    /**
     * Null-safe because the menu view only exists for DOWNLOAD and IMPORT sources.
     */
    private void disableDeleteMenu() {
        if (deleteMenuView != null) {
            deleteMenuView.setEnabled(false);
        }
    }

    /**
     * The receiver is unregistered only if onCreate got far enough to register it. The dialog is
     * dismissed here because a dialog still showing when its activity is destroyed leaks its
     * window.
     */
    @Override
    public void onDestroy() {
        if (screenIndexReceiver != null) {
            unregisterReceiver(screenIndexReceiver);
        }
        setLoadingVisibility(1, View.GONE);
        super.onDestroy();
    }

    /**
     * The back key is ignored while the presenter reports it is preparing to use a theme.
     * onProgress sets that flag, and onSuccess and onError clear it.
     */
    @Override
    public void onBackPressed() {
        if (presenter != null && presenter.isPrepareToUse()) {
            return;
        }
        if (fromMainSkip) {
            CommonUtil.backToHome(this);
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Shows the coupon count with a format string, and tapping the label opens MyCouponsActivity.
     * The view is looked up on every call and made visible each time.
     */
    @Override
    public void showValidCouponCount(int validCount) {
        ThemeLog.debug(TAG, "showValidCouponCount count = " + validCount);
        TextView quanView = (TextView) findViewById(R.id.tv_valid_coupon);
        quanView.setVisibility(View.VISIBLE);

        quanView.setText(String.format(getResources().getString(R.string.detail_valid_coupon_count_format), validCount));
        quanView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PayThemeDetailActivity.this, MyCouponsActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Ignores results that arrive after the activity is finishing or destroyed. An online
     * ThemeBean goes to loadWebThemeDetail and any LocalTheme goes to loadLocalThemeDetail
     * whatever the source. Any other object only switches layouts.
     */
    @Override
    public void showDetail(ThemeDetailStatusBean status, Object detail) {
        if (isFinishing()) {
            return;
        }
        if (isDestroyed()) {
            return;
        }
        if (null == detail) {
            showOffShelf();
        }
        showDetailLayout();

        if (ThemeSource.ONLINE == themeSource && detail instanceof ThemeBean) {
            loadWebThemeDetail(status, (ThemeBean) detail);
        } else if (detail instanceof LocalTheme) {
            loadLocalThemeDetail(status, (LocalTheme) detail);
        }
    }

    /**
     * Fills the screen from an online ThemeBean. The baseData map must hold the keys designer,
     * version, stars and size, because showThemeInfo reads exactly those. Size stays empty when
     * the version reports a file size of 0. Stars is stored as text and later parsed back with
     * Float.parseFloat.
     */
    public void loadWebThemeDetail(ThemeDetailStatusBean status, ThemeBean detail) {
        updateBottomVisibility(ThemeSource.ONLINE);
        presenter.refreshThemeData();
        refreshState(status);
        int isFavorite = detail.getIsFavorite();
        ThemeLog.debug(TAG, "loadWebThemeDetail  isFavorite: " + isFavorite);
        setFavoriteIcon(isFavorite);
        String themeName = detail.getThemeName();
        String designer = (null != detail.getDesigner()) ? detail.getDesigner().getName() : "";
        Map<String, String> baseData = new HashMap<String, String>();
        baseData.put("designer", designer);
        String version = "";
        String size = "";
        String updateInfo = "";
        ThemeLog.debug(TAG, "version = " + detail.getVersion());
        if (detail.getVersion() != null) {
            version = String.valueOf(detail.getVersion().getVersionName());
            if (detail.getVersion().getFileSize() != 0) {
                ThemeLog.debug(TAG, "size = " + detail.getVersion().getFileSize());
                size = Formatter.formatFileSize(this, detail.getVersion().getFileSize());
            }
            updateInfo = detail.getVersion().getUpdateDesc();
        }
        baseData.put("version", version);
        baseData.put("stars", String.valueOf(detail.getStars()));
        baseData.put("size", size);
        // Uses the normal-size URL of each screenshot. The list stays empty when there is no
        // version or no screenshot list.
        List<String> images = new ArrayList<String>();
        if (detail.getVersion() != null) {
            if (detail.getVersion().getScreenShotList() != null) {
                for (ImageInfo image : detail.getVersion().getScreenShotList()) {
                    images.add(image.getNormalImageUrl());
                }
            }
        }
        String description = (detail.getDescription() == null) ? "" : detail.getDescription();
        showThemeInfo(themeName, baseData, images, description, updateInfo);

        // The comment fragment is created only once. Later changes to the apply state reach it
        // through updateCommentState.
        showComments(new CommentableResource(detail, presenter.getApplyState()));
        loadRelatedThemes(detail.getID());
        loadSameDesignerThemes(detail.getID());
    }

    /**
     * Adds the comment fragment on the first call only. Later calls are ignored even when given a
     * different resource.
     */
    public void showComments(CommentableResource commentableResource) {
        if (commentFragment == null) {
            commentFragment = HotCommentFragment.newInstance(commentableResource);
            ActivityStack.getInstance().addFragment(getSupportFragmentManager(), commentFragment, R.id.fl_comment);
        }
    }

    /**
     * Passes the presenter's apply state to the comment fragment as its can-comment flag. It does
     * nothing until showComments has created the fragment.
     */
    private void updateCommentState() {
        if (commentFragment != null) {
            ThemeLog.debug(TAG, "canComment: " + presenter.getApplyState());
            commentFragment.setCanComment(presenter.getApplyState());
        }
    }

    /**
     * Builds the same screen from a local theme's description XML. All text fields stay empty
     * strings when the XML is missing, the star value is fixed at "4", and the preview images come
     * from the presenter instead of from URLs.
     */
    public void loadLocalThemeDetail(ThemeDetailStatusBean status, LocalTheme detail) {
        ThemeLog.debug(TAG, "loadLocalThemeDetail");
        updateBottomVisibility(themeSource);
        String themeName = "";
        String description = "";
        String updateInfo = "";
        String designer = "";
        String version = "";
        Map<String, String> baseData = new HashMap<String, String>();
        refreshState(status);
        presenter.refreshThemeData();
        if (detail.getDescriptionXML() != null) {
            themeName = detail.getDescriptionXML().getTitleCn();
            designer = detail.getDescriptionXML().getAuthor();
            version = detail.getDescriptionXML().getVersionName();
            description = detail.getDescriptionXML().getDescription();
            updateInfo = detail.getDescriptionXML().getUpdateInfo();
        }
        baseData.put("designer", designer);
        baseData.put("version", version);
        baseData.put("stars", String.valueOf("4"));
        baseData.put("size", Formatter.formatFileSize(this, detail.getThemeSize()));
        showThemeInfo(themeName, baseData, presenter.getPreviewImages(), description, updateInfo);
    }

    /**
     * Skipped on recreation because the fragment manager restores fragments it added before, so
     * adding them again would duplicate them.
     */
    public void loadRelatedThemes(int themeId) {
        if (isRecreated() == false) {
            ThemeHotRecommendationFragment.showInActivity(getSupportFragmentManager(), themeId, R.id.fl_related_recommendation,
                    2);
        }
    }

    /**
     * Same recreation rule as loadRelatedThemes, using the same-designer container.
     */
    public void loadSameDesignerThemes(int themeId) {
        if (isRecreated() == false) {
            ThemeHotRecommendationFragment.showInActivity(getSupportFragmentManager(), themeId, R.id.fl_same_designer_themes,
                    1);
        }
    }

    /**
     * The go-online button is shown only for DOWNLOAD. The base info block is hidden for DOWNLOAD,
     * IMPORT, PREDEFINED and DEFAULT. Any other value leaves both unchanged.
     */
    private void updateBottomVisibility(ThemeSource themeType) {
        switch (themeType) {
        case ONLINE:
            goToOnlineButton.setVisibility(View.GONE);
            break;
        case DOWNLOAD:
            goToOnlineButton.setVisibility(View.VISIBLE);
            hideBaseInfoLayout();
            break;
        case IMPORT:
        case PREDEFINED:
        case DEFAULT:
            goToOnlineButton.setVisibility(View.GONE);
            hideBaseInfoLayout();
            break;
        default:
            break;
        }
    }

    private void hideBaseInfoLayout() {
        RelativeLayout baseinfoLayout = (RelativeLayout) findViewById(R.id.baseinfo_layout);
        baseinfoLayout.setVisibility(View.GONE);
    }

    /**
     * The status bean's flags are read under local names: enabled means local, visible means an
     * update exists, couldTrial means trial is allowed, default or predefined source means
     * authorized, cached means paid, locked means authorization is pending, showInList means the
     * file is valid, desc is the price and thumbUrl is the sale price. Unpaid and unauthorized
     * themes get a price on the right plus a left button. Authorized or paid themes with an update
     * get a right action plus a left update button. All others get one single button.
     */
    @Override
    public void refreshState(ThemeDetailStatusBean status) {
        boolean isLocal = status.isEnabled();
        boolean hasUpdate = status.isVisible();
        boolean isAuth = status.isCouldTrial();
        boolean hasAuth = status.isDefaultSource() || status.isPredefinedSource();
        boolean pay = status.isCached();
        boolean isOnAuth = status.isLocked();
        boolean checkFileValid = status.isShowInList();
        String price = status.getDesc();
        ThemeLog.debug(TAG, "initDetailButton isLocal = " + isLocal + ", hasUpdate = " + hasUpdate + ", hasAuth = " + hasAuth
                + ", pay = " + pay + "price = " + price + ", checkFileValid = " + checkFileValid + "\uff0cisOnAuth = " + isOnAuth);
        if (!hasAuth && !pay) {
            ThemeLog.debug(TAG, "has no auth, salePrice = " + status.getThumbUrl() + ", payPrice = " + status.getDesc());
            String salePrice = status.getThumbUrl();
            String realPrice = getString(R.string.rmb_symbol)
                    + price;
            // With a sale price both amounts go into one span string. If the currency symbol is
            // one character, a sale price "12" becomes the prefix "S12 " of length 4, and a price
            // "6" fills 4 to 6. The size and strikethrough spans cover only that second part.
            if (!TextUtils.isEmpty(salePrice)) {
                salePrice = getString(R.string.rmb_symbol)
                        + salePrice + " ";
                SpannableString priceSpans = new SpannableString(salePrice + realPrice);
                priceSpans.setSpan(new AbsoluteSizeSpan(36), salePrice.length(), salePrice.length() + realPrice.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                priceSpans.setSpan(new StrikethroughSpan(), salePrice.length(), salePrice.length() + realPrice.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                refreshButtonStyle(ThemeDetailButton.ButtonStyle.RIGHT_GREEN, 0, priceSpans);
            } else {
                refreshButtonStyle(ThemeDetailButton.ButtonStyle.RIGHT_GREEN, 0, realPrice);
            }
            updateButtonState(isAuth, hasUpdate, isLocal, isOnAuth, checkFileValid);
        } else if (hasUpdate) {

            if (isOnAuth) {
                refreshButtonStyle(ThemeDetailButton.ButtonStyle.RIGHT_GREEN, 0, getString(R.string.auth_now));
            } else {
                refreshButtonStyle(ThemeDetailButton.ButtonStyle.RIGHT_GREEN, 0, getString(R.string.apply_theme));
            }
            updateButtonState(isAuth, hasUpdate, isLocal, isOnAuth, checkFileValid);
        } else {
            if (isOnAuth) {
                refreshButtonStyle(ThemeDetailButton.ButtonStyle.SINGLE_GREEN, 0, getString(R.string.auth_now));
            } else if (!checkFileValid) {
                refreshButtonStyle(ThemeDetailButton.ButtonStyle.SINGLE_GREEN, 0, getString(R.string.download_again));
            } else {
                if (isLocal) {
                    refreshButtonStyle(ThemeDetailButton.ButtonStyle.SINGLE_GREEN, 0, getString(R.string.apply_theme));
                } else {
                    refreshButtonStyle(ThemeDetailButton.ButtonStyle.SINGLE_GREEN, 0, getString(R.string.download_theme));
                }
            }
        }
        updateCommentState();
    }

    /**
     * Sets only the left part of a two-part bar. The isTrial argument is the status's couldTrial
     * flag and decides whether a trial button is enabled or shown disabled. An update whose
     * generation does not match uses the single style instead of the left one.
     */
    private void updateButtonState(boolean isTrial, boolean hasUpdate, boolean isLocal, boolean isOnAuth, boolean checkFileValid) {
        ThemeLog.debug(TAG, "checkFileValid = " + checkFileValid);
        if (hasUpdate) {
            if (presenter.isGenerationMatched()) {
                refreshButtonStyle(ThemeDetailButton.ButtonStyle.LEFT_NORMAL, 0, getString(R.string.updateinfo));
            } else {
                ThemeLog.infoAlways(TAG, "hasUpdate when generation is different");
                refreshButtonStyle(ThemeDetailButton.ButtonStyle.SINGLE_NORMAL, 0, getString(R.string.updateinfo));
            }
        } else {
            if (isLocal) {
                if (isOnAuth) {
                    refreshButtonStyle(ThemeDetailButton.ButtonStyle.LEFT_NORMAL, 0, getString(R.string.auth_now));
                } else if (checkFileValid) {
                    refreshButtonStyle(isTrial ? ThemeDetailButton.ButtonStyle.LEFT_NORMAL
                            : ThemeDetailButton.ButtonStyle.LEFT_DISABLE, 0, getString(R.string.theme_trial_now));
                } else {
                    refreshButtonStyle(ThemeDetailButton.ButtonStyle.LEFT_NORMAL, 0, getString(R.string.download_again));
                }
            } else {
                if (checkFileValid) {
                    refreshButtonStyle(isTrial ? ThemeDetailButton.ButtonStyle.LEFT_NORMAL
                            : ThemeDetailButton.ButtonStyle.LEFT_DISABLE, 0, getString(R.string.theme_trial));
                } else {
                    refreshButtonStyle(ThemeDetailButton.ButtonStyle.LEFT_NORMAL, 0, getString(R.string.download_again));
                }
            }
        }
    }

    /**
     * Any visibility other than VISIBLE means hide, and then state is ignored. The dialog is
     * dismissed and dropped only if it is showing, so a dialog that exists but is not showing is
     * kept for reuse.
     */
    @Override
    public void setLoadingVisibility(int state, int visibility) {
        if (visibility == View.VISIBLE) {
            showApplyDialog(state);
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Reuses one dialog across modes and only calls show when it is not already showing. Mode 1 is
     * the apply message, which changes to the configuring text for a default-source theme. Mode 2
     * is order info. Mode 3 is configuring. Any other mode shows a generic text. Modes 1 and 3 are
     * indeterminate.
     */
    private void showApplyDialog(int mode) {
        ThemeLog.debug(TAG, "createApplyThemeDialog");
        if (progressDialog == null) {
            progressDialog = new ProgressDialogHelper(this);
        }
        switch (mode) {
        case 1:
            String msg = getString(R.string.trial_apply_theme);
            if (presenter.getState().isDefaultSource()) {
                msg = getString(R.string.theme_configurating);
            }
            progressDialog.setMessage(msg);
            progressDialog.setIndeterminate(true);
            break;
        case 2:
            progressDialog.setMessage(getResources().getString(R.string.get_order_info));
            progressDialog.setIndeterminate(false);
            break;
        case 3:
            progressDialog.setMessage(getString(R.string.theme_configurating));
            progressDialog.setIndeterminate(true);
            break;
        default:
            progressDialog.setMessage(getResources().getString(R.string.doing));
            progressDialog.setIndeterminate(false);
            break;
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }

    }

    /**
     * While importing, the single button shows the importing text. When import ends, the apply
     * label is shown and then replaced right away by a full refreshState, so the final label comes
     * from the presenter's state.
     */
    public void setImportState(boolean isImporting) {
        String text = isImporting ? getString(R.string.importing) : getString(R.string.apply_theme);
        refreshButtonStyle(ThemeDetailButton.ButtonStyle.SINGLE_GREEN, 0, text);
        if (!isImporting) {
            refreshState(presenter.getState());
        }
    }

    /**
     * Progress matters only for the progress style, and updateProgress passes null text with it.
     */
    public void refreshButtonStyle(ThemeDetailButton.ButtonStyle buttonStyle, int progress, CharSequence buttonText) {
        ThemeLog.debug(TAG, "refreshButtonStyle buttonStyle = " + buttonStyle + ", text = " + buttonText);
        bottomButton.changeButtonStyle(buttonStyle, progress, buttonText);
    }

    /**
     * Float.parseFloat throws if "stars" is missing or not numeric, so both loaders always put a
     * numeric string there. Positions 1 to 50 count as a rank click; all others report a normal
     * detail view and resource action 4.
     */
    public void showThemeInfo(String title, Map<String, String> baseInfo, List<String> previewImages, String description,
            String updateInfo) {
        setScreenShots(previewImages);
        updateTitle(title);
        setBaseInfo(baseInfo.get("designer"), Float.parseFloat(baseInfo.get("stars")),
                baseInfo.get("size"));
        setDescription(description, baseInfo.get("version"), updateInfo);
        if (position > 0 && position <= 50) {
            presenter.uploadRankEvent("rank_click", position, rankListType);
        } else {
            presenter.uploadEvent("TapThemeDetailView", "State_Start");
            presenter.reportResAction(4, "0");
        }
        
    }

    private void setBaseInfo(String designer, float star, String size) {
        designerView.setText(designer);
        starsView.setRating(star);
        starsView.setVisibility(View.VISIBLE);
        sizeView.setText(size);
    }

    /**
     * Only online themes get version text. When there is update info, the blank line, the log
     * title and the log follow. The color span starts after the description and version text and
     * ends where updateInfo begins, so it covers exactly the log title and its line break. For
     * local themes the version and updateInfo are ignored.
     */
    private SpannableString buildDescription(String description, String version, String updateInfo) {
        if (themeSource == ThemeSource.ONLINE) { // 网络资源显示版本号
            String verDes = "\r\n" + getResources().getString(R.string.theme_version) + version;
            if (!TextUtils.isEmpty(updateInfo)) {
                verDes += "\r\n\r\n";
                String logTitle = getResources().getString(R.string.theme_update_log_title) + "\r\n";
                SpannableString result = new SpannableString(description + verDes + logTitle + updateInfo);
                int startLogDescription = description.length() + verDes.length();
                int endLogDescription = result.length() - updateInfo.length();
                result.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_text_primary)),
                        startLogDescription, endLogDescription, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                return result;
            } else {
                return new SpannableString(description + verDes);
            }
        } else {
            return new SpannableString(description);
        }
    }

    /**
     * Registers this activity as the expand listener before setting the text, so the collapsed
     * four-line state is reported through onStateChanged.
     */
    private void setDescription(String description, String version, String updateInfo) {
        resourceInfoView.setMoreArrowInterface(this);

        SpannableString spannable = buildDescription(description, version, updateInfo);
        resourceInfoView.setTextColor(getResources().getColor(R.color.color_text_second_primary));
        resourceInfoView.setTextSize(12);
        resourceInfoView.setTextMaxLine(4);
        resourceInfoView.setTextLineSpacingExtra(getResources().getDimension(R.dimen.nt_5_dp));
        resourceInfoView.setText(spannable);
    }

    /**
     * Shows only the empty/error view in its loading state, with both content layouts hidden.
     */
    private void showLoadingState() {
        ThemeLog.info(TAG, "showLoadingView");
        themeDetailLayout.setVisibility(View.GONE);
        notFoundLayout.setVisibility(View.GONE);
        emptyErrorView.setVisibility(View.VISIBLE);
        emptyErrorView.setState(EmptyErrorView.LOADING);
    }

    /**
     * State 2 is the view's state for this screen. The retry listener reloads only when the
     * network is back; otherwise a tap does nothing and the error stays. A new listener replaces
     * the old one on each call.
     */
    private void showNetworkError() {
        ThemeLog.info(TAG, "showNetWorkDisconnectedView");
        emptyErrorView.setVisibility(View.VISIBLE);
        themeDetailLayout.setVisibility(View.GONE);
        notFoundLayout.setVisibility(View.GONE);
        emptyErrorView.setState(2);
        EmptyErrorView.RefreshListener refreshListener = new EmptyErrorView.RefreshListener() {

            @Override
            public void onRefresh() {
                if (NetworkUtils.isNetworkConnected(getApplicationContext())) {
                    showLoadingState();
                    presenter.loadOnlineThemeData();
                }
            }
        };
        emptyErrorView.setRefreshListener(refreshListener);
    }

    /**
     * Shows the content layout and hides both the error and not-found views.
     */
    private void showDetailLayout() {
        emptyErrorView.setVisibility(View.GONE);
        notFoundLayout.setVisibility(View.GONE);
        themeDetailLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows only the not-found layout, whose button leads to HomeActivity.
     */
    @Override
    public void showOffShelf() {
        emptyErrorView.setVisibility(View.GONE);
        themeDetailLayout.setVisibility(View.GONE);
        notFoundLayout.setVisibility(View.VISIBLE);
    }

    /**
     * URLs are sorted through CommonUtil.sortImageNames before they reach the banner. Nothing
     * happens if the banner fragment was not found in the layout.
     */
    private void setScreenShots(List<String> urls) {
        if (screenShotFragment != null) {
            screenShotFragment.setUrls(CommonUtil.sortImageNames(urls));
        }
    }

    /**
     * An empty title falls back to the theme name from the intent. initViews calls this with null
     * so that name shows before data arrives. Online themes put the name in nameView and clear the
     * toolbar title. Other themes use the toolbar, and the app name if the title is still empty.
     */
    private void updateTitle(String title) {
        setBackIcon(R.drawable.toolbar_ic_back_white);
        setTitleTextColor(getResources().getColor(R.color.color_white_100));
        if (TextUtils.isEmpty(title)) {
            title = intentData.getThemeName();
        }
        if (ThemeSource.ONLINE == themeSource) {
            setTitle("");
            nameView.setText(title);
        } else {
            setTitle(TextUtils.isEmpty(title) ? getResources().getString(R.string.app_name) : title);
        }
    }

    /**
     * Ignores late results from an activity that is finishing or destroyed.
     */
    @Override
    public void updateFavoriteState(int isFavorite) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        setFavoriteIcon(isFavorite);
    }

    /**
     * 1 shows the selected icon and 0 the unselected one. Any other value leaves the icon as it
     * is.
     */
    private void setFavoriteIcon(int isFavorite) {
        if (favoriteImageView != null) {
            ThemeLog.debug(TAG, "setFavoriteImage  isFavorite: " + isFavorite);
            if (1 == isFavorite) {
                favoriteImageView.setImageResource(R.drawable.nt_favorite_selected_icon);
            } else if (0 == isFavorite) {
                favoriteImageView.setImageResource(R.drawable.nt_favorite_unselected_icon);
            }
        }
    }

    /**
     * On success the icon animates to the new state. On failure it is set back to the previous
     * state and a toast is shown, so a failed add shows unselected and a failed remove shows
     * selected.
     */
    @Override
    public void onFavoriteResult(boolean isFavorite, boolean isSuccess) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (this.favoriteImageView == null) {
            ThemeLog.infoAlways(TAG, "showFavoriteIcon error, mFavoriteImageView is null");
            return;
        }
        if (isFavorite) {
            if (isSuccess) {
                CommonUtil.setAnimatedImageResource(favoriteImageView, R.drawable.favorite_anim);
            } else {
                favoriteImageView.setImageResource(R.drawable.nt_favorite_unselected_icon);
                ToastUtils.showToast(R.string.add_favorite_fail);
            }
        } else {
            // 设置取消收藏动画
            if (isSuccess) {
                CommonUtil.setAnimatedImageResource(favoriteImageView, R.drawable.unfavorite_anim);
            } else {
                favoriteImageView.setImageResource(R.drawable.nt_favorite_selected_icon);
                ToastUtils.showToast(R.string.cancel_favorite_fail);
            }
        }
    }

    /**
     * The presenter deletes only after the user confirms. The result comes back through the
     * listener returned by getDeleteListener.
     */
    public void showConfirmDeleteDialog() {
        ThemeLog.debug(TAG, "showConfirmDeleteDialog");
        DialogUtil.showResOkDialog(this, R.string.confirm_delete_theme, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                presenter.deleteLocalTheme();
            }
        });
    }

    @Override
    public void showNoNetwork() {
        ToastUtils.showToast(R.string.load_more_toast);
    }

    /**
     * When confirmed is true, the OK button resumes a paused download. Otherwise it starts a
     * download or update and passes the disable flag on, disabling the delete menu first when that
     * flag is set. There is no cancel handler here.
     */
    @Override
    public void showMobileDataDialog(final boolean confirmed, final boolean disable) {
        ThemeLog.debug(TAG, "showConfirmDownloadDialog");
        DialogUtil.showMobileNetDialog(this, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (confirmed) {
                    presenter.resumeDownload();
                } else {
                    if (disable) {
                        disableDeleteMenu();
                    }
                    presenter.downloadOrUpdate(disable);
                }
            }
        });
    }

    /**
     * Maps download and apply statuses to the bar. APPLYING hands control back to
     * presenter.applyTheme. APPLY_INIT re-enables the delete menu and rebuilds the labels from
     * state. DOWNLOADING, APPLY_COMPLETE and any status not listed change nothing.
     */
    @Override
    public void updateDownloadStatus(DownloadStatus mStatus) {
        switch (mStatus) {
        case DOWNLOADING:
            break; 
        case IMPORTING:
            setImportState(true);
            break;
        case APPLY_COMPLETE:
            break;
        case APPLYING:
            presenter.applyTheme();
            break;
        case IMPORT_FAILED:
            ToastUtils.showToast(R.string.import_fail);
            break;
        case APPLY_INIT:
            if (deleteMenuView != null) {
                deleteMenuView.setEnabled(true);
            }
            setImportState(false);
            updateCommentState();
            break;
        case DOWNLOAD_INIT:
            ThemeLog.debug(TAG, "setDownloadStatus DOWNLOAD_INIT");
            refreshButtonStyle(ThemeDetailButton.ButtonStyle.SINGLE_GREEN, 0,
                    getResources().getString(R.string.download_theme));
            break;
        case DOWNLOAD_PAUSE:
            refreshButtonStyle(ThemeDetailButton.ButtonStyle.SINGLE_NORMAL, 0, getResources().getString(R.string.pausing));
            break;
        case DOWNLOAD_CONNECTING:
            refreshButtonStyle(ThemeDetailButton.ButtonStyle.SINGLE_NORMAL, 0, getResources().getString(
                    R.string.connecting_download));
            break;
        default:
            break;
        }

    }

    /**
     * The percentage is computed in long arithmetic before the int cast, so received 512 of total
     * 2048 gives 51200 / 2048 = 25. A total of 0 or less is skipped, which avoids a division by
     * zero.
     */
    @Override
    public void updateProgress(DownloadProgress status) {
        long total = status.getTotalSize();
        if (total > 0) {
            int per = (int) (status.getReceived() * 100 / total);
            refreshButtonStyle(ThemeDetailButton.ButtonStyle.SINGLE_PROGRESS, per, null);
            ThemeLog.debug(TAG, "init progress, per = " + per + " " + Thread.currentThread().getName());
        }
    }

    /**
     * When the text can expand, the more arrow shows. Otherwise the arrow becomes INVISIBLE, which
     * keeps its space, and when there are lines a description-tap event is sent for the current
     * source. The shrink view stays gone in both cases.
     */
    @Override
    public void onStateChanged(boolean startExpand, boolean hasLines) {
        goToOnlineButton.setFocusable(false);
        if (startExpand) {
            moreArrowView.setVisibility(View.VISIBLE);
            shrinkLayView.setVisibility(View.GONE);
        } else {
            moreArrowView.setVisibility(View.INVISIBLE);
            if (hasLines) {
                shrinkLayView.setVisibility(View.GONE);
                String event = (themeSource == ThemeSource.ONLINE) ? "TapOnlineThemeDetailDescription"
                        : "TapLocalThemeDetailDescription";
                StatisticsHelper.onEvent(this, event);
            }
        }
    }

    /**
     * Runs when the login screen returns with request code 10000, whatever the result code.
     */
    private void onLoginReturned() {
        presenter.clearLoginToken();
    }

    /**
     * Writes the two keys that onCreate reads. "trialRecreate" is always true, and "isRecreate" is
     * written only when the trial action was already done.
     */
    @Override
    protected void onSaveInstanceState(Bundle oldState) {
        super.onSaveInstanceState(oldState);
        boolean isAlreadyDoTrialAction = presenter.getState().isDoTrialAction();
        ThemeLog.debug(TAG, "onSave dotrial = " + isAlreadyDoTrialAction);
        oldState.putBoolean("trialRecreate", true);
        if (isAlreadyDoTrialAction) {
            oldState.putBoolean("isRecreate", true);
        }
    }

    /**
     * Request 10000 is the login return. Request 20000 acts only on RESULT_OK with data: action 1
     * restarts the trial from TrialManager's stored data with this activity's apply listener, and
     * action 2 goes to payment with "1". The superclass is always called last.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ThemeLog.debug(TAG, "onActivityResult requestCode=" + requestCode + "; resultCode=" + resultCode);
        if (requestCode == 10000) {
            ThemeLog.debug(TAG, "onActivityResult login status = " + AccountManager.getInstance().isUserFlagSet());
            onLoginReturned();
        } else if (requestCode == 20000) {
            if (RESULT_OK == resultCode && data != null) {
                int action = data.getIntExtra("actionData", 0);
                if (1 == action) {
                    ThemeLog.debug(TAG, "onActivityResult stoptrial");
                    TrialManager.startTrialWithCallback(TrialManager.getTrialData(), getApplyListener());
                } else if (2 == action) {
                    ThemeLog.debug(TAG, "onActivityResult go to pay");
                    presenter.goToPay("1");
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Replaces the whole screen with the retry view.
     */
    @Override
    public void onNetworkDisconnected() {
        showNetworkError();
    }

    /**
     * Only DOWNLOAD and IMPORT themes get the delete action. Its custom view is attached to the
     * first item of menu_delete and repeats the delete logic of onClick: a theme in use only shows
     * a toast, and anything else asks for confirmation.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (themeSource != null && (themeSource == ThemeSource.DOWNLOAD || themeSource == ThemeSource.IMPORT)) {
            getMenuInflater().inflate(R.menu.menu_delete, menu);
            deleteMenuView = (ImageView) LayoutInflater.from(this).inflate(R.layout.view_menu_delete, null);
            deleteMenuView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    StatisticsHelper.onEvent(PayThemeDetailActivity.this, "TapLocalThemeDetailDelete");
                    if (presenter.isThemeUniqueMatched()) {
                        ToastUtils.showToast(R.string.delete_using_theme);
                    } else {
                        showConfirmDeleteDialog();
                    }
                }
            });
            menu.getItem(0).setActionView(deleteMenuView);
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The broadcast can reach every open instance, so it carries ACTIVITY_HASH. Only the instance
     * whose toString matches moves the banner, and a missing INDEX selects page 0.
     */
    private class ScreenIndexReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                ThemeLog.infoAlways(TAG, "ScreenIndexBroadReceiver intent is null");
                return;
            }
            String hashCode = intent.getStringExtra("ACTIVITY_HASH");
            if (!TextUtils.isEmpty(hashCode) && hashCode.equals(PayThemeDetailActivity.this.toString())) {
                int index = intent.getIntExtra("INDEX", 0);
                if (screenShotFragment != null) {
                    screenShotFragment.selectPage(index);
                }
            }
        }

    }

    /**
     * onError opens this for error code 8. OK switches the presenter to update-download mode and
     * applies again, passing on the trial flag captured in onError. Cancel has no handler.
     */
    @Override
    public void showPartApplyDialog(final boolean applyAfterConfirm) {
        DialogUtil.showResDialogWithOption(this, R.string.dif_gn_apply_part, -1, R.string.ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        presenter.setUpdateDownloadMode(true);
                        presenter.applyThemeWithLockCheck(applyAfterConfirm);
                    }
                }, R.string.cancel, null);
    }

    /**
     * Apply progress may arrive off the UI thread, so the work is posted to it and skipped once
     * the activity is going away. A mode-1 dialog is opened if none exists, and the prepared flag
     * is set so the back key is blocked.
     */
    @Override
    public void onProgress(final int progress) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                if (progressDialog == null) {
                    setLoadingVisibility(1, View.VISIBLE);
                }
                ThemeLog.debug(TAG, "onApplyProgress");
                progressDialog.setProgress(progress);
                presenter.setPrepared(true);
            }
        });
    }

    /**
     * The dialog is dismissed first. A trial apply on a non-default source clears the trial flag,
     * starts the trial timer and reports it, while a default-source apply stops any running trial.
     * The prepared flag is cleared so back works again, and cached keys are cleared only after a
     * non-trial apply in update-download mode.
     */
    @Override
    public void onSuccess() {
        ThemeLog.debug(TAG, "onApplyComplete apply theme complete");
        BigDataReporter.reportResApplySuccess(intentData.getDataMap());
        setLoadingVisibility(1, View.GONE);

        boolean hasAuth = presenter.getState().isDefaultSource();
        boolean isTrial = presenter.getState().isTrialApply();
        if (isTrial && !hasAuth) {
            presenter.getState().setTrialApply(false);
            TrialManager.startTrial(intentData, presenter.getState().getTrialTime());
            reportTrailSuccess(intentData.getThemeName());
        } else if (hasAuth) {
            TrialManager.stopLastTrial();
        }
        ToastUtils.showToast(R.string.apply_theme_success);

        presenter.uploadEvent("TapThemeDetailApply", "State_Success");
        presenter.reportResAction(3, "1");
        presenter.setPrepared(false);
        if (!isTrial && presenter.isUpdateDownloadMode()) {
            presenter.clearCachedKeys();
        }
        ThemeLog.debug(TAG, "onApplyComplete hasHomeActivity = " + ActivityStack.getInstance().hasHomeActivity());
        // Without a HomeActivity on the stack, the screen finishes after a successful apply and
        // posts an event so other screens can close as well.
        if (!ActivityStack.getInstance().hasHomeActivity()) {
            ThemeLog.debug(TAG, "onApplyComplete, no HomeActivity, so finish");
            finish();
            EventBus.getDefault().post(true, "FINISH_MY_THEME_FORM_SETTING");
        }
    }

    /**
     * The failure is reported with a mapped failure code, the dialog is dismissed and back is
     * unblocked. The trial flag is read before it is cleared, so code 8 still passes the original
     * value to showPartApplyDialog. The trial-status notification is sent only when no trial data
     * is stored.
     */
    @Override
    public void onError(int errorCode) {
        BigDataReporter.reportResApplyFailed(intentData.getDataMap(),
                FailureCodes.ApplyFailureCode.getSystemApplyFailureCode(errorCode));
        ThemeLog.warnAlways(TAG, "onApplyError code: " + errorCode);
        setLoadingVisibility(1, View.GONE);
        presenter.setPrepared(false);
        boolean hasAuth = presenter.getState().isDefaultSource();
        boolean applyAfterConfirm = presenter.getState().isTrialApply();
        if (applyAfterConfirm && !hasAuth) {
            presenter.getState().setTrialApply(false);
            if (TrialManager.getTrialData() == null) {
                LocalFileManager.getInstance().notifyTrialStatusWithPayment(14, 1, false, null);
            }
        }
        if (errorCode == 8) {
            showPartApplyDialog(applyAfterConfirm);
        } else {
            ToastUtils.showToast(R.string.apply_theme_fail);
        }
    }

    /**
     * Returns a new listener on each call, used when onActivityResult restarts a trial. It uses
     * dialog mode 3, sets no progress value, and both the success and error paths dismiss the
     * dialog and unblock the back key.
     */
    @Override
    public LocalFileManager.ApplyListener getApplyListener() {
        return new LocalFileManager.ApplyListener() {
            @Override
            public void onProgress(final int progress) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (isDestroyed() || isFinishing()) {
                            return;
                        }
                        if (progressDialog == null) {
                            setLoadingVisibility(3, View.VISIBLE);
                        }
                        ThemeLog.debug(TAG, "trial onApplyProgress");
                        presenter.setPrepared(true);
                    }
                });
            }

            @Override
            public void onSuccess() {
                ThemeLog.debug(TAG, "trial onApplyComplete");
                setLoadingVisibility(3, View.GONE);
                presenter.setPrepared(false);
            }

            @Override
            public void onError(int code) {
                ThemeLog.debug(TAG, "trial onApplyError");
                setLoadingVisibility(3, View.GONE);
                presenter.setPrepared(false);
            }
        };
    }

    /**
     * Progress is ignored, an empty result shows an error toast, and completion closes the screen.
     */
    @Override
    public DeleteManager.DeleteListener getDeleteListener() {
        return new DeleteManager.DeleteListener() {
            @Override
            public void onProgress(int id, int resType) {
            }

            @Override
            public void onEmpty() {
                ThemeLog.debug(TAG, "delete theme failed");
                ToastUtils.showToast(R.string.delete_res_error);
            }

            @Override
            public void onComplete() {
                ThemeLog.debug(TAG, "delete theme success");
                PayThemeDetailActivity.this.finish();
            }
        };
    }

    /**
     * Dispatches by view id after the repeat-click check. Go-online opens the online detail for a
     * temporary bean built by the presenter, or shows a toast when none can be built. Delete uses
     * the same rule as the menu action. The description and arrow expand the text, shrink
     * collapses it, and the favorite icon toggles through the presenter.
     */
    public void onClick(View v) {
        if (clickGuard.isRepeatClick()) {
            return;
        }
        switch (v.getId()) {
        case R.id.goto_online_theme:
            ThemeBean webTheme = presenter.buildTmpThemeBean();
            if (webTheme != null) {
                StatisticsHelper.onEvent(this, "TapLocalThemeDetailToOnline");
                CommonUtil.startThemeDetailWithSource(this, webTheme, webTheme.getPayType(), 0, ThemeSource.ONLINE, searchKeyword);
            } else {
                ToastUtils.showToast(R.string.no_online_theme);
            }
            break;
        case R.id.delete_theme:
            StatisticsHelper.onEvent(this, "TapLocalThemeDetailDelete");
            if (presenter.isThemeUniqueMatched()) {
                ToastUtils.showToast(R.string.delete_using_theme);
            } else {
                showConfirmDeleteDialog();
            }
            break;
        case R.id.resource_info:
        case R.id.more_arrow:
            resourceInfoView.expand();
            break;
        case R.id.shrink_lay:
            resourceInfoView.collapse();
            break;
        case R.id.detail_favorite_img:
            if (presenter != null) {
                presenter.toggleFavorite();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Must run after setContentView and parseIntentData, because it reads intentData and
     * themeSource. The bar starts with the download label until refreshState replaces it. The
     * not-found button opens HomeActivity and finishes this screen.
     */
    private void initViews() {
        screenShotFragment = (ScrollBannerFragment) getSupportFragmentManager().findFragmentById(R.id.screen_shot_fragment);
        favoriteImageView = (ImageView) findViewById(R.id.detail_favorite_img);
        nameView = (TextView) findViewById(R.id.name);
        designerView = (TextView) findViewById(R.id.designer);
        starsView = (NubiaStars) findViewById(R.id.star);
        sizeView = (TextView) findViewById(R.id.size);
        goToOnlineButton = (Button) findViewById(R.id.goto_online_theme);
        resourceInfoView = (ExpandTextView) findViewById(R.id.resource_info);

        bottomButton = (ThemeDetailButton) findViewById(R.id.bottom_button_layout);
        refreshButtonStyle(ThemeDetailButton.ButtonStyle.SINGLE_GREEN, 0, getString(R.string.download_theme));
        moreArrowView = (TextView) findViewById(R.id.more_arrow);
        shrinkLayView = (TextView) findViewById(R.id.shrink_lay);
        themeDetailLayout = (RelativeLayout) findViewById(R.id.theme_detail_layout);
        notFoundLayout = (RelativeLayout) findViewById(R.id.error_not_found);
        Button toHomePage = (Button) findViewById(R.id.theme_not_found_button);
        emptyErrorView = (EmptyErrorView) findViewById(R.id.error_empty);
        toHomePage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PayThemeDetailActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
            }
        });
        moreArrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resourceInfoView.expand();
            }
        });
        bottomButton.setOnThemeDetailButtonClick(new ButtonClickListener());
        shrinkLayView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resourceInfoView.collapse();
            }
        });

        // The banner fragment comes from the layout, so it receives the source and hue here,
        // before any screenshots are set.
        screenShotFragment.setThemeType(themeSource);
        screenShotFragment.setHue(intentData.getHue());
        updateTitle(null);
    }

}
