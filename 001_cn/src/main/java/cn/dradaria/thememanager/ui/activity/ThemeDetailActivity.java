/*
 * Shows the detail page for one theme, either an online catalogue entry or a theme already on the
 * device, and drives its download, apply, update, favourite and delete actions through a
 * RegularThemeDetailPresenter. onCreate reads a ThemeDetailIntentData from the intent, builds the
 * views in a loading state, creates and registers the presenter and, for online themes, asks it
 * for the latest version. The presenter then calls back through the ResourceDetailView methods
 * (showDetail, updateDownloadStatus, updateProgress, onProgress, onSuccess, onError and others) to
 * fill the page and restyle the bottom button. The source held in themeStatus decides the title
 * layout, which buttons and menu appear, and the analytics page name. A broadcast receiver moves
 * the screenshot banner to an index sent from elsewhere, and a progress dialog plus a
 * local-font-only flag on the presenter cover the apply phase, during which back is ignored.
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
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.thememanager.base.BaseFragmentActivity;
import cn.dradaria.thememanager.delete.DeleteManager;
import cn.dradaria.thememanager.download.model.DownloadProgress;
import cn.dradaria.thememanager.model.business.localfile.LocalFileManager;
import cn.dradaria.thememanager.model.business.payment.TrialManager;
import cn.dradaria.thememanager.model.data.CommentableResource;
import cn.dradaria.thememanager.model.data.ImageInfo;
import cn.dradaria.thememanager.model.data.LocalTheme;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.ThemeSource;
import cn.dradaria.thememanager.model.data.ThemeBean;
import cn.dradaria.thememanager.model.data.ThemeDetailIntentData;
import cn.dradaria.thememanager.model.data.ThemeDetailStatusBean;
import cn.dradaria.thememanager.model.data.UpdateInfoCollection;
import cn.dradaria.thememanager.presenter.RegularThemeDetailPresenter;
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

public class ThemeDetailActivity extends BaseFragmentActivity<RegularThemeDetailPresenter>
        implements ExpandTextView.ExpandStateListener, ResourceDetailView{

    private static final String logTag = "ThemeDetailActivity";

    private Button gotoOnlineButton;
    private HotCommentFragment commentFragment;

    private ExpandTextView resourceInfoView;
    private ThemeDetailButton bottomButton = null;

    private TextView moreArrowView;
    private TextView shrinkView;
    private ScrollBannerFragment screenShotFragment;
    private ImageView favoriteImage;
    private TextView nameView;
    private TextView designerView;
    private NubiaStars starsView;
    private TextView sizeView;

    private EmptyErrorView emptyErrorView;
    private RelativeLayout detailLayout;
    private RelativeLayout notFoundLayout;

    private ProgressDialogHelper progressDialog;

    private ImageView deleteMenuImage;

    /**
     * Source of the shown theme, assigned only through updateThemeStatus so analyticsTag stays in
     * step; read by the title, button, menu, description and statistics code.
     */
    private ThemeDataTypes.ThemeSource themeStatus;

    /**
     * Page name returned by getPageName: the online tag for ONLINE and the local tag for every
     * other source.
     */
    private String analyticsTag;
    /**
     * From the intent extra from_main_skip; when true, back first sends the user home through
     * CommonUtil.goHome and then runs the normal back handling.
     */
    private boolean fromMainSkip = false;
    private ThemeDetailIntentData themeIntentData;
    /**
     * Registered in onCreate only after the intent data passed its checks, so it can still be null
     * when onDestroy runs after an early return there.
     */
    private ScreenShotIndexReceiver screenShotReceiver;
    private String referrer;

    /**
     * Throttles onClick; created as the last step of onCreate.
     */
    private RepeatClickGuard clickGuard;

    /**
     * Taken from the intent data; a position from 1 to 50 makes showThemeDetail report a rank
     * click with this list type instead of the plain detail-view events.
     */
    private int rankListType;
    private int position;

    /**
     * Sets the source and derives the analytics tag from it in one step, so later code can rely on
     * both matching.
     */
    private void updateThemeStatus(ThemeSource newStatus){
        themeStatus = newStatus;
        analyticsTag = ( ThemeDataTypes.ThemeSource.ONLINE == themeStatus ?
                "ThemeDetailActivity_Online" : "ThemeDetailActivity_Local");
    }

    public ThemeDetailActivity(){
        bottomButton = null;
        fromMainSkip = false;
        rankListType = 0;
        position = 0;
    }

    /**
     * Styles the toolbar and shows the theme name. Online themes keep an empty toolbar title and
     * put the name in nameView; other sources put it in the toolbar, falling back to the app name.
     * A null or empty argument falls back to the intent's theme name, which is how initViews,
     * calling with null, shows a name before any data has loaded.
     */
    private void refreshTitle(String themeName){
        setBackIcon(R.drawable.toolbar_ic_back_white);
        setTitleTextColor(getResources().getColor(R.color.color_white_100));
        if(TextUtils.isEmpty(themeName)){
            themeName = themeIntentData.getThemeName();
        }
        if(ThemeDataTypes.ThemeSource.ONLINE == themeStatus){
            setTitle("");
            nameView.setText(themeName);
        }
        else{
            setTitle(TextUtils.isEmpty(themeName) ? getResources().getString(R.string.app_name) : themeName);
        }
    }

    /**
     * The stars view is made visible here, once a rating is known.
     */
    private void showDesignerRatingSize(String designer, float rating, String size){
        designerView.setText(designer);
        starsView.setRating(rating);
        starsView.setVisibility(View.VISIBLE);
        sizeView.setText(size);
    }

    /**
     * Shows the description collapsed to four lines; this activity is the listener, so expanding
     * and collapsing land in onStateChanged.
     */
    private void showDescription(String description, String version, String updateInfo){
        resourceInfoView.setMoreArrowInterface(this);
        SpannableString ssb = buildDescription(description, version, updateInfo);

        resourceInfoView.setTextColor(getResources().getColor(R.color.color_text_second_primary));
        resourceInfoView.setTextSize(12);
        resourceInfoView.setTextMaxLine(4);
        resourceInfoView.setTextLineSpacingExtra(getResources().getDimension(R.dimen.nt_5_dp));
        resourceInfoView.setText(ssb);
    }

    /**
     * URLs pass through CommonUtil.sortImageNames first, so the banner order comes from that sort
     * rather than from the caller's list order.
     */
    private void showScreenShots(List<String> urlList){
        if(null != screenShotFragment){
            screenShotFragment.setUrls(CommonUtil.sortImageNames(urlList));
        }
    }

    /**
     * Non-online sources get the plain description. Online ones get a line break, the version
     * label and version appended; if there is update text, a blank line, the update-log title and
     * the text follow, and only the title is coloured. Example: a 40-character description and a
     * 19-character padded version string give inStart 59; a 10-character title then spans 59 to
     * 69, so the update text after it keeps the view's colour.
     */
    private SpannableString buildDescription(String description, String version, String updateInfo){
        if (themeStatus != ThemeDataTypes.ThemeSource.ONLINE) {
            return new SpannableString(description);
        }
        String versionStrRaw = "\r\n" + this.getResources().getString(R.string.theme_version);
        String fullVersionStr = versionStrRaw + version;
        if (TextUtils.isEmpty(updateInfo)) {
            return new SpannableString(description + fullVersionStr);
        }
        fullVersionStr = fullVersionStr + "\r\n\r\n";
        String updateInfoTitle = this.getResources().getString(R.string.theme_update_log_title) + "\r\n";
        SpannableString ssb = new SpannableString(description + fullVersionStr + updateInfoTitle + updateInfo);
        // Offset where the update-log title begins, right after the description and the padded
        // version text.
        int inStart = description.length() + fullVersionStr.length();
        int graySpanEnd = updateInfoTitle.length() + inStart;
        ForegroundColorSpan graySpan = new ForegroundColorSpan(this.getResources().getColor(R.color.color_text_primary));
        ssb.setSpan(graySpan, inStart, graySpanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }


    /**
     * Requests online data and does nothing for other sources. Without network it switches to the
     * disconnected view, whose refresh action calls this method again. A non-positive id, missing
     * bean or data of another type ends the load without a request, so the loading view stays on
     * screen.
     */
    private void loadOnlineThemeData(ThemeDataTypes.ThemeSource themeStatus) {
        if (ThemeDataTypes.ThemeSource.ONLINE != themeStatus) {
            return;
        }

        if (!NetworkUtils.isNetworkConnected(this.getApplicationContext())) {
            showNetworkDisconnectedView();
            return;
        }
        ThemeLog.info(logTag, "getOnLineThemeData");

        int themeID;
        RegularThemeDetailPresenter localPresenter;
        // Source type 1 carries only a theme id. Every other type must carry a ThemeBean as
        // its data.
        if (1 == this.themeIntentData.getSrcType()) {
            themeID = this.themeIntentData.getThemeId();
            if (themeID <= 0) {
                ThemeLog.infoAlways(logTag, "showLoadingView error, mPushThemeId = 0");
                return;
            } else {
                localPresenter = this.presenter;
            }
        } else {
            Object data = this.themeIntentData.getData();
            if ((data != null) && !(data instanceof ThemeBean)) {
                return;
            }
            ThemeBean theme = (ThemeBean) data;
            if (theme != null) {
                themeID = theme.getID();
                localPresenter = this.presenter;
            } else {
                return;
            }
        }
        localPresenter.requestLatestVersion(themeID);
    }


    /**
     * Each early return leaves the activity without a layout. getIntentData must succeed before
     * initViews because initViews reads themeIntentData and themeStatus. The presenter is built
     * after the views exist, since the view callbacks it can invoke use them. loadOnlineThemeData
     * comes after the presenter because it calls presenter.requestLatestVersion.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(CommonUtil.handleProtocol(this)){
            return;
        }
        if(CommonUtil.checkAndRequestPermissions(this)){
            return;
        }

        if(!getIntentData()){
            return;
        }

        setContentView(R.layout.activity_theme_detail);

        initViews();
        showLoadingView();

        presenter = new RegularThemeDetailPresenter(this, this, themeIntentData);
        presenter.register();

        // Every instance listens on the same action; ScreenShotIndexReceiver keeps only broadcasts
        // whose ACTIVITY_HASH extra equals this instance's toString.
        IntentFilter filter = new IntentFilter("cn.dradaria.intent.action.ScreenShot.CurrentIndex");
        screenShotReceiver = new ScreenShotIndexReceiver();
        registerReceiver(screenShotReceiver, filter);

        loadOnlineThemeData(themeStatus);
        clickGuard = new RepeatClickGuard();
    }

    /**
     * ONLINE only hides the online-jump button. DEFAULT, PREDEFINED and IMPORT hide it and the
     * base-info block; DOWNLOAD shows the jump button and hides the base-info block, then falls
     * into the empty default. Any other source changes nothing.
     */
    private void updateButtonsForStatus(ThemeSource themeStatus) {
        switch (themeStatus) {
            case ONLINE:
                gotoOnlineButton.setVisibility(View.GONE);
                return;
            case DEFAULT:
            case PREDEFINED:
            case IMPORT:
                gotoOnlineButton.setVisibility(View.GONE);
                hideBaseInfoLayout();
                break;
            case DOWNLOAD:
                gotoOnlineButton.setVisibility(View.VISIBLE);
                hideBaseInfoLayout();
            default:
                break;
        }
    }

    /**
     * 1 shows the selected icon and 0 the unselected one; any other value leaves the image as it
     * is.
     */
    private void setFavoriteImage(int isFavorite) {
        if(null == favoriteImage){
            return;
        }
        ThemeLog.debug(logTag, "setFavoriteImage  isFavorite: " + isFavorite);
        if(1 == isFavorite){
            favoriteImage.setImageResource(R.drawable.nt_favorite_selected_icon);
        }
        else if(0 == isFavorite){
            favoriteImage.setImageResource(R.drawable.nt_favorite_unselected_icon);
        }
    }


    /**
     * Creates the dialog lazily and reuses it. Only showMenu 1 sets the configuring message and
     * indeterminate mode; other values show the dialog without them. show is skipped when the
     * dialog is already up, so repeated calls keep a single dialog.
     */
    private void showConfiguringDialog(int showMenu) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialogHelper(this);
        }
        if (1 == showMenu) {
            progressDialog.setMessage(getResources().getString(R.string.theme_configurating));
            progressDialog.setIndeterminate(true);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Returns false when there is no intent or no serialized "data" extra, which ends onCreate
     * before any layout is set. The detail exposure is reported only when isRecreated() is false,
     * so a recreated page does not report it again.
     */
    private boolean getIntentData(){
        Intent intent = getIntent();
        if(null == intent){
            return false;
        }

        fromMainSkip = intent.getBooleanExtra("from_main_skip", false);

        themeIntentData = (ThemeDetailIntentData)intent.getSerializableExtra("data");

        if(null == themeIntentData){
            ThemeLog.debug(logTag, "getIntentData, intent data is null, finish page");
            return false;
        }

        ThemeLog.info(logTag, "getIntentData srcType : " + themeIntentData.getSrcType() + ", themeType = " + themeIntentData.getThemeType());
        updateThemeStatus(themeIntentData.getThemeType());

        rankListType = themeIntentData.getRankListType();
        position = themeIntentData.getPosition();
        if(!isRecreated()){
            BigDataReporter.checkAndReportDetailExposure(intent, themeIntentData);
        }
        return true;
    }

    private void showLoadingView(){
        ThemeLog.info(logTag, "showLoadingView");
        emptyErrorView.setVisibility(View.VISIBLE);
        detailLayout.setVisibility(View.GONE);
        notFoundLayout.setVisibility(View.GONE);
        emptyErrorView.setState(EmptyErrorView.LOADING);
    }

    /**
     * Must run after setContentView and getIntentData: it passes themeStatus and the intent's hue
     * to the screenshot fragment, and sets the bottom button to the download label until a status
     * arrives. The not-found button opens the home page and closes this one.
     */
    private void initViews() {
        screenShotFragment = (ScrollBannerFragment)getSupportFragmentManager().findFragmentById(R.id.screen_shot_fragment);
        favoriteImage = (ImageView)findViewById(R.id.detail_favorite_img);
        nameView = (TextView)findViewById(R.id.name);
        designerView = (TextView)findViewById(R.id.designer);
        starsView = (NubiaStars)findViewById(R.id.star);
        sizeView = (TextView)findViewById(R.id.size);
        gotoOnlineButton = (Button)findViewById(R.id.goto_online_theme);
        resourceInfoView = (ExpandTextView)findViewById(R.id.resource_info);
        bottomButton = (ThemeDetailButton)findViewById(R.id.bottom_button_layout);
        refreshButtonStyle(ThemeDetailButton.ButtonStyle.SINGLE_GREEN, 0,getString(R.string.download_theme));
        moreArrowView = (TextView)findViewById(R.id.more_arrow);
        shrinkView = (TextView)findViewById(R.id.shrink_lay);
        detailLayout = (RelativeLayout)findViewById(R.id.theme_detail_layout);
        notFoundLayout = (RelativeLayout)findViewById(R.id.error_not_found);
        Button notFoundButton = (Button)findViewById(R.id.theme_not_found_button);
        emptyErrorView = (EmptyErrorView)findViewById(R.id.error_empty);

        notFoundButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CommonUtil.startHomeActivity(ThemeDetailActivity.this, 0);
                finish();
            }
        });
        bottomButton.setOnThemeDetailButtonClick(new ButtonClickListener());
        screenShotFragment.setThemeType(themeStatus);
        screenShotFragment.setHue(themeIntentData.getHue());
        refreshTitle(null);
    }

    /**
     * The refresh listener reloads only once the network is back; while still disconnected a
     * refresh leaves this view as it is.
     */
    private void showNetworkDisconnectedView(){
        ThemeLog.debug(logTag, "showNetWorkDisconnectedView");
        emptyErrorView.setVisibility(View.VISIBLE);
        detailLayout.setVisibility(View.GONE);
        notFoundLayout.setVisibility(View.GONE);
        emptyErrorView.setState(2);
        EmptyErrorView.RefreshListener refreshListener = new EmptyErrorView.RefreshListener() {
            @Override
            public void onRefresh() {
                if(NetworkUtils.isNetworkConnected(ThemeDetailActivity.this.getApplicationContext())){
                    showLoadingView();
                    loadOnlineThemeData(themeStatus);
                }
            }
        };
        emptyErrorView.setRefreshListener(refreshListener);
    }

    /**
     * Runs after returning from login (request code 10000 in onActivityResult) so the presenter
     * picks up the new token.
     */
    private void refreshAfterLogin() {
        presenter.refreshToken();
    }

    /**
     * Routes bottom-button taps to the presenter by position and ignores empty labels. SINGLE and
     * RIGHT pass straight through. LEFT is the update button set up by refreshState: it needs
     * network, puts the presenter in update mode before the click, and disables the delete menu
     * unless the presenter reports mobile data as restricted.
     */
    private class ButtonClickListener implements ThemeDetailButton.OnButtonClickListener {
        private ButtonClickListener() {
        }

        @Override
        public void onButtonClick(ThemeDetailButton.ButtonPosition position, String text) {
            if (TextUtils.isEmpty(text)) {
                ThemeLog.infoAlways(logTag, "buttonClick error ,button text is null");
                return;
            }

            ThemeLog.debug(logTag, "onButton");
            switch (position){
                case SINGLE:
                    presenter.onButtonClick(position,text);
                    break;
                case RIGHT:
                    presenter.onButtonClick(position, text);
                    break;
                case LEFT:
                    if(!NetworkUtils.isNetworkConnected(ThemeDetailActivity.this)){
                        ToastUtils.showToast(R.string.load_more_toast);
                        return;
                    }
                    presenter.setUpdateMode(true);
                    presenter.onButtonClick(position, text);

                    if (!presenter.isMobileDataRestricted()) {
                        disableDeleteMenu();
                    }
                    break;
            }
        }
    }

    private void hideBaseInfoLayout() {
        RelativeLayout baseinfoLayout = (RelativeLayout)findViewById(R.id.baseinfo_layout);
        baseinfoLayout.setVisibility(View.GONE);
    }

    /**
     * deleteMenuImage exists only after onCreateOptionsMenu has run for a DOWNLOAD or IMPORT
     * theme, hence the null check; the APPLY_INIT status enables it again.
     */
    private void disableDeleteMenu() {
        if (deleteMenuImage != null) {
            deleteMenuImage.setEnabled(false);
        }
    }

    private void showContentView(){
        emptyErrorView.setVisibility(View.GONE);
        notFoundLayout.setVisibility(View.GONE);
        detailLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The work is posted to the UI thread and dropped once the page is finishing or destroyed. If
     * no dialog exists yet, setLoadingVisibility(1, 0) creates and shows one before its progress
     * is set. Marking the presenter local-font-only makes onBackPressed ignore back until
     * onSuccess or onError clears the flag.
     */
    @Override
    public void onProgress(final int progressValue) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ThemeDetailActivity.this.isDestroyed() || isFinishing()) {
                    return;
                } else {
                    if (progressDialog == null) {
                        setLoadingVisibility(1, 0);
                    }
                    ThemeLog.debug(logTag, "onApplyProgress");
                    progressDialog.setProgress(progressValue);
                    presenter.setLocalFontOnly(true);
                }
            }
        });
    }

    /**
     * command 0 shows the dialog, with showType handled as in showConfiguringDialog; any other
     * command (this class passes 8) dismisses a showing dialog and drops it, so the next show
     * builds a fresh one.
     */
    @Override
    public void setLoadingVisibility(int showType, int command) {
        if (command == 0) {
            showConfiguringDialog(showType);
        } else if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    /**
     * Reports the failure with the mapped code, closes the dialog and clears the local-font-only
     * flag so back works again. Code 8 offers a partial apply, code 12 asks the user to download
     * again and resets the button for that; every other code only shows a generic failure toast.
     */
    @Override
    public void onError(int errorCode) {
        BigDataReporter.reportResApplyFailed(themeIntentData.getDataMap(), FailureCodes.ApplyFailureCode.getSystemApplyFailureCode(errorCode));
        ThemeLog.infoAlways(logTag, "onApplyThemeError, errorCode: " + errorCode);
        setLoadingVisibility(1, 8);
        presenter.setLocalFontOnly(false);
        if (errorCode == 8) {
            showPartApplyDialog(false);
        } else if (errorCode == 12) {
            ToastUtils.showToast(R.string.apply_failed_can_not_find_theme);
            refreshButtonStyle(ThemeDetailButton.ButtonStyle.SINGLE_GREEN, 0, getResources().getString(R.string.download_again));
        } else {
            ToastUtils.showToast(R.string.apply_theme_fail);
        }
    }

    public void onApplyWaiting(int waitType) {
    }

    /**
     * The first flag selects the add branch (favourite animation, or unselected icon plus
     * add-failure toast) and otherwise the cancel branch (unfavourite animation, or selected icon
     * plus cancel-failure toast); the second flag picks the animation or the failure outcome. Each
     * branch returns at once, and nothing changes when the page is closing or the image is
     * missing.
     */
    @Override
    public void onFavoriteResult(boolean isError, boolean operationResult) {
        if(isFinishing() || isDestroyed()){
            return;
        }
        if (null == favoriteImage) {
            ThemeLog.infoAlways(logTag, "showFavoriteIcon error, mFavoriteImageView is null");
        } else {
            if (isError) {
                if(operationResult){
                    CommonUtil.setAnimatedImageResource(favoriteImage,R.drawable.favorite_anim);
                    return;
                }
                else {
                    favoriteImage.setImageResource(R.drawable.nt_favorite_unselected_icon);
                    ToastUtils.showToast(R.string.add_favorite_fail);
                    return;
                }
            }
            if(operationResult){
                CommonUtil.setAnimatedImageResource(favoriteImage, R.drawable.unfavorite_anim);
                return;
            }
            else{
                favoriteImage.setImageResource(R.drawable.nt_favorite_selected_icon);
                ToastUtils.showToast(R.string.cancel_favorite_fail);
                return;
            }
        }
    }

    @Override
    public String getPageName(){
        return analyticsTag;
    }
    /**
     * Ignored once the page is finishing or destroyed; otherwise the state goes to
     * setFavoriteImage, where only 0 and 1 change the icon.
     */
    @Override
    public void updateFavoriteState(int state) {
        if (isFinishing() || isDestroyed()) {
            return;
        } else {
            setFavoriteImage(state);
        }
    }

    /**
     * Asks before using mobile data. On confirm, isStopDownload cancels the running download;
     * otherwise the download starts, with the delete menu disabled first when isHideMenu is set.
     * Only a confirm listener is passed here.
     */
    @Override
    public void showMobileDataDialog(final boolean isStopDownload, final boolean isHideMenu) {
        ThemeLog.debug(logTag, "showConfirmDownloadDialog");
        DialogUtil.showMobileNetDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (isStopDownload) {
                    presenter.cancelDownload();
                } else {
                    if (isHideMenu) {
                        disableDeleteMenu();
                    }
                    presenter.startDownload();
                }
            }
        });
    }

    @Override
    public LocalFileManager.ApplyListener getApplyListener() {
        return null;
    }

    /**
     * Turns byte counts into a whole percent; a total of 0 or less skips the update, avoiding a
     * division by zero. Multiplying by 100L before dividing keeps the precision: 512 of 2048 bytes
     * gives 51200 / 2048 = 25.
     */
    @Override
    public void updateProgress(DownloadProgress progressRate) {
        long totalLen = progressRate.getTotal();
        if (0 < totalLen) {
            int per = (int)(progressRate.getReceived() * 100L / totalLen);
            refreshButtonStyle(ThemeDetailButton.ButtonStyle.SINGLE_PROGRESS, per,null);
            ThemeLog.debug(logTag, "init progress, per = " + per + " " + Thread.currentThread().getName());
        }
    }

    public void onShowLoadingChanged(boolean isShowLoading) {
    }

    /**
     * The fragment is created and added once; later calls keep the first fragment and the resource
     * it was built with.
     */
    public void showHotComment(CommentableResource resource) {
        if (commentFragment == null) {
            commentFragment = HotCommentFragment.newInstance(resource);
            ActivityStack.getInstance().addFragment(getSupportFragmentManager(), commentFragment, R.id.fl_comment);
        }
    }
    public void showApplyingButton(boolean importing) {
        String text;
        if(importing){
            text = getString(R.string.importing);
        }
        else{
            text = getString(R.string.apply_theme);
        }
        refreshButtonStyle(ThemeDetailButton.ButtonStyle.SINGLE_GREEN, 0, text);
    }
    /**
     * Confirming keeps the font path and applies the local font; onSuccess later clears the font
     * cache because of that flag. Cancel does nothing.
     */
    public void showPartApplyDialog(boolean applyAfterConfirm) {
        DialogUtil.showResDialogWithOption(this, R.string.dif_gn_apply_part,-1,
                R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        presenter.setKeepFontPath(true);
                        presenter.applyLocalFont();
                    }
                },R.string.cancel, null);

    }

    /**
     * Deletion runs only after the user confirms; its outcome arrives through getDeleteListener.
     */
    public void showConfirmDeleteDialog() {
        ThemeLog.debug(logTag, "showConfirmDeleteDialog");
        DialogUtil.showResOkDialog(ThemeDetailActivity.this, R.string.confirm_delete_theme,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        presenter.deleteLocalTheme();
                    }
                });
    }
    /**
     * Returns a new listener on each call. onComplete closes the page; onEmpty only shows the
     * delete error and keeps the page open; progress reports are ignored.
     */
    @Override
    public DeleteManager.DeleteListener getDeleteListener() {
        return new DeleteManager.DeleteListener() {
            @Override
            public void onProgress(int progress, int total) {
            }
            @Override
            public void onEmpty() {
                ThemeLog.debug(logTag, "delete theme failed");
                ToastUtils.showToast(R.string.delete_res_error);
            }
            @Override
            public void onComplete() {
              ThemeLog.debug(logTag, "delete theme success");
              finish();
            }
        };
    }

    @Override
    public void updateDownloadStatus(ThemeDataTypes.DownloadStatus status) {
        int text;
        ThemeDetailButton.ButtonStyle style;
        switch (status){
            case DOWNLOAD_INIT:
                ThemeLog.debug(logTag, "setDownloadStatus DOWNLOAD_INIT");
                style = ThemeDetailButton.ButtonStyle.SINGLE_GREEN;
                text = R.string.download_theme;
                refreshButtonStyle(style, 0, getResources().getString(text));
                break;
            case DOWNLOAD_CONNECTING:
                style = ThemeDetailButton.ButtonStyle.SINGLE_NORMAL;
                text = R.string.connecting_download;
                refreshButtonStyle(style, 0, getResources().getString(text));
                break;
            // Download progress is drawn by updateProgress, so this state changes nothing
            // here.
            case DOWNLOADING:
                break;
            case DOWNLOAD_PAUSE:
                style = ThemeDetailButton.ButtonStyle.SINGLE_NORMAL;
                text = R.string.pausing;
                refreshButtonStyle(style, 0, getResources().getString(text));
                break;
            // The theme is ready to apply: the delete menu is enabled again after any update
            // disabled it, the button switches to apply, and the comment fragment, if present,
            // gets the presenter's apply status code.
            case APPLY_INIT:
                if(null != deleteMenuImage){
                    deleteMenuImage.setEnabled(true);
                }
                showApplyingButton(false);
                if(null != commentFragment){
                    ThemeLog.debug(logTag, "canComment: "+ presenter.getApplyStatusCode());
                    commentFragment.setCanComment(presenter.getApplyStatusCode());
                }
                break;
            // While applying, the presenter syncs the local theme; the button is left unchanged.
            case APPLYING:
                this.presenter.syncLocalTheme();
                break;
            case APPLY_COMPLETE: break;
            case IMPORTING:
                showApplyingButton(true);
                break;
            case IMPORT_FAILED:
                ToastUtils.showToast(R.string.import_fail);
                break;
        }
    }

    /**
     * isOpen shows the more arrow and hides the shrink control. Otherwise the arrow is made
     * invisible, and when isAnalyze is set the shrink control is hidden and a tap event is logged,
     * named after whether the theme is online.
     */
    @Override
    public void onStateChanged(boolean isOpen, boolean isAnalyze) {
        gotoOnlineButton.setFocusable(false);
        if (isOpen) {
            moreArrowView.setVisibility(View.VISIBLE);
            shrinkView.setVisibility(View.GONE);
        } else {
            moreArrowView.setVisibility(View.INVISIBLE);
            if (isAnalyze) {
                shrinkView.setVisibility(View.GONE);
                String analyzeTag = (themeStatus == ThemeSource.ONLINE ? "TapOnlineThemeDetailDescription" : "TapLocalThemeDetailDescription");
                StatisticsHelper.onEvent(this, analyzeTag);
            }
        }
    }

    /**
     * A pending update for the intent's theme id takes priority. When the presenter reports the
     * generation as unsupported, a single update button is shown; otherwise a left update button
     * and a right apply button. Without an update, any status other than APPLY_INIT is drawn by
     * updateDownloadStatus, and APPLY_INIT gives a single apply button.
     */
    public void refreshState(ThemeDetailStatusBean themeDetailStatusBean) {
        ThemeDetailButton.ButtonStyle style;
        int text;
        if (UpdateInfoCollection.getInstance().hasThemeUpdate(themeIntentData.getThemeId())) {
            if (!presenter.isGenerationSupported()) {
                ThemeLog.infoAlways(logTag, "hasUpdate when generation is different");
                style = ThemeDetailButton.ButtonStyle.SINGLE_NORMAL;
                text = R.string.updateinfo;
            } else {
                refreshButtonStyle(ThemeDetailButton.ButtonStyle.LEFT_NORMAL, 0, getString(R.string.updateinfo));
                style = ThemeDetailButton.ButtonStyle.RIGHT_GREEN;
                text = R.string.apply_theme;
            }
        } else if (themeDetailStatusBean.getResWhereBean() != ThemeDataTypes.DownloadStatus.APPLY_INIT) {
            ThemeDataTypes.DownloadStatus status = themeDetailStatusBean.getResWhereBean();
            updateDownloadStatus(status);
            return;
        } else {
            style = ThemeDetailButton.ButtonStyle.SINGLE_GREEN;
            text = R.string.apply_theme;
        }
        refreshButtonStyle(style, 0, getString(text));
    }

    /**
     * Fills the page from a theme stored on the device. Button state and presenter data are
     * refreshed first; the name, author, version, description and update text come from its
     * description XML and stay empty when there is none, in which case refreshTitle falls back to
     * the intent's name. Preview images come from the presenter.
     */
    public void loadLocalThemeDetail(ThemeDetailStatusBean themeDetailStatusBean, LocalTheme localTheme) {
        ThemeLog.debug(logTag, "loadLocalThemeDetail");
        updateButtonsForStatus(themeStatus);

        String name = "";
        String updateInfo = "";
        String description = "";
        String designer = "";
        String version = "";
        // Local themes carry no rating here, so a fixed 4 is passed through detailData as text.
        String stars = "4";
        String fileSize ;
        Map<String, String> detailData = new HashMap<>();
        refreshState(themeDetailStatusBean);
        presenter.refreshData();
        if (null != localTheme.getDescriptionXML()) {
            name = localTheme.getDescriptionXML().getTitleCn();
            designer = localTheme.getDescriptionXML().getAuthor();
            version = localTheme.getDescriptionXML().getVersionName();
            description = localTheme.getDescriptionXML().getDescription();
            updateInfo = localTheme.getDescriptionXML().getUpdateInfo();
        }
        detailData.put("designer", designer);
        detailData.put("version", version);
        detailData.put("stars", String.valueOf(stars));
        fileSize = Formatter.formatFileSize(this, localTheme.getThemeSize());
        detailData.put("size", fileSize);
        List<String> urlList = this.presenter.getPreviewImages();
        for (String url : urlList) {
            ThemeLog.debug(logTag, "url = " + url);
        }
        showThemeDetail(name, detailData, urlList, description, updateInfo);
    }

    /**
     * Fills the page from an online ThemeBean. It sets the favourite icon, builds the same
     * detailData keys as the local path from the bean's designer, version, stars and size, and
     * collects screenshot URLs from the version. It then adds the hot-comment fragment and the two
     * recommendation sections.
     */
    public void loadWebThemeDetail(ThemeDetailStatusBean themeDetailStatusBean , ThemeBean content) {
        String name;
        String version;
        String stars;
        String fileSize;
        String updateInfo;
        updateButtonsForStatus(ThemeSource.ONLINE);
        presenter.refreshData();
        refreshState(themeDetailStatusBean);
        int isFavorite = content.getIsFavorite();
        ThemeLog.debug(logTag, "loadWebThemeDetail  isFavorite: " + isFavorite);
        setFavoriteImage(isFavorite);
        name = content.getThemeName();
        Map<String, String> detailData = new HashMap<>();
        detailData.put("designer", content.getDesigner() != null ? content.getDesigner().getName() : "");
        version = "";
        fileSize = "";
        updateInfo = "";
        ThemeLog.debug(logTag, "version = " + content.getVersion());
        if (null != content.getVersion()) {
            version = String.valueOf(content.getVersion().getVersionName());
            // A file size of 0 leaves the size text empty instead of formatting zero bytes.
            if (content.getVersion().getFileSize() != 0) {
                ThemeLog.debug(logTag, "size = " + content.getVersion().getFileSize());
                fileSize = Formatter.formatFileSize(this, content.getVersion().getFileSize());
            }
            updateInfo = content.getVersion().getUpdateDesc();
        }
        detailData.put("version", version);
        stars = String.valueOf(content.getStars());
        detailData.put("stars", stars);
        detailData.put("size", fileSize);
        List<String> urlList = new ArrayList<>();
        if (null != content.getVersion() && null != content.getVersion().getScreenShotList()) {
            for (ImageInfo imageInfo : content.getVersion().getScreenShotList()) {
                urlList.add(imageInfo.getNormalImageUrl());
            }
        }
        String description = content.getDescription() == null ? "" : content.getDescription();
        showThemeDetail(name, detailData, urlList, description, updateInfo);
        showHotComment(new CommentableResource(content, this.presenter.getApplyStatusCode()));
        ThemeLog.debug(logTag,"loadWebThemeDetail isRecreateAfterApply: " + this.isRecreated());
        showRelatedRecommendation(content.getID());
        showSameDesignerThemes(content.getID());
    }

    /**
     * Ignored once the page is finishing or destroyed. Null content means the theme is no longer
     * available and shows the not-found layout.
     */
    @Override
    public void showDetail(ThemeDetailStatusBean themeDetailStatusBean,Object content) {
        if (isFinishing() || isDestroyed()) {
            ThemeLog.infoAlways(ThemeDetailActivity.logTag,
                    "isFinishing = " + this.isFinishing() +
                            ", isDestroyed = " + this.isDestroyed());
            return;
        }
        if(null == content){
            showOffShelf();
            return;
        }
        //设置详情之前，显示内容
        showContentView();

        // An online source with a ThemeBean fills the web layout and any LocalTheme fills the
        // local one; other content leaves the content view shown but unfilled.
        if (ThemeSource.ONLINE == themeStatus &&
                content instanceof ThemeBean) {
            loadWebThemeDetail(themeDetailStatusBean,(ThemeBean) content);
        } else if (content instanceof LocalTheme) {
            loadLocalThemeDetail(themeDetailStatusBean, (LocalTheme) content);
        }
    }

    /**
     * Every bottom-button change in this class passes through here to changeButtonStyle.
     */
    public void refreshButtonStyle(ThemeDetailButton.ButtonStyle buttonStyle, int percent, CharSequence otherText) {
        ThemeLog.debug(logTag, "refreshButtonStyle buttonStyle = " + buttonStyle + ", text = " + otherText);
        bottomButton.changeButtonStyle(buttonStyle,percent,otherText);
    }
    /**
     * Shared by the local and online paths, which both build detailData with the keys designer,
     * stars, size and version.
     */
    public void showThemeDetail(String name, Map<String, String> detailData, List<String> urlList, String description, String updateInfo) {

        refreshTitle(name);
        //设置截图
        showScreenShots(urlList);
        //设置作者，评分，大小
        showDesignerRatingSize(detailData.get("designer"), Float.parseFloat(detailData.get("stars")),
                detailData.get("size"));
        //设置描述
        showDescription(description,detailData.get("version"),updateInfo);
        // Position 7 reports a rank click with rankListType; 0 or 51 reports the
        // TapThemeDetailView start event and the numeric event 4 instead.
        if (0 < position && 50 >= position) {
            presenter.reportRankEvent("rank_click", position, rankListType);
        } else {
            presenter.reportThemeEvent("TapThemeDetailView", "State_Start");
            presenter.reportThemeEvent(4, "0");
        }
        return;
    }


    /**
     * Hides the loading and content views and shows the not-found layout with its button back to
     * home.
     */
    @Override
    public void showOffShelf() {
        this.emptyErrorView.setVisibility(View.GONE);
        detailLayout.setVisibility(View.GONE);
        notFoundLayout.setVisibility(View.VISIBLE);
    }


    @Override
    public void onNetworkDisconnected() {
        showNetworkDisconnectedView();
    }



    /**
     * Request code 10000 is the login return and refreshes the presenter's token; every result is
     * still passed to the base class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ThemeLog.debug(logTag, "onActivityResult requestCode=" + requestCode + "; resultCode=" + resultCode);
        if (requestCode == 10000) {
            ThemeLog.infoAlways(logTag, "onActivityResult REQUEST_CODE_LOGIN");
            refreshAfterLogin();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back is ignored while the presenter is in local-font-only mode, which starts with apply
     * progress and ends in onSuccess or onError.
     */
    @Override
    public void onBackPressed() {
        if (presenter != null && presenter.isLocalFontOnly()) {
            return;
        }
        if (fromMainSkip) {
            CommonUtil.goHome(this);
        }
        super.onBackPressed();
    }

    /**
     * Repeated taps within the guard's window are dropped. The online-jump button opens the online
     * detail of the theme the presenter builds, or shows a toast when it builds none. Delete is
     * refused for a theme the presenter reports as the unique font theme. The favourite image
     * toggles through the presenter, and the description expands or collapses.
     */
    public void onClick(View view) {
        if(clickGuard.isRepeatClick()){
            return;
        }
        switch (view.getId()) {
            case R.id.goto_online_theme:
                StatisticsHelper.onEvent(this, "TapLocalThemeDetailToOnline");
                ThemeBean onlineTheme = this.presenter.buildThemeDetail();

                if (null != onlineTheme) {
                    CommonUtil.startThemeDetailWithSource(this, onlineTheme, 0, 0,
                            ThemeDataTypes.ThemeSource.ONLINE, referrer);
                    return;
                }
                ToastUtils.showToast(R.string.no_online_theme);
                return;
            case R.id.delete_theme:
                StatisticsHelper.onEvent(this , "TapLocalThemeDetailDelete");
                if (!this.presenter.isUniqueFontTheme()) {
                    showConfirmDeleteDialog();
                    return;
                } else {
                    ToastUtils.showToast(R.string.delete_using_theme);
                    return;
                }
            case R.id.detail_favorite_img:
                if (null != this.presenter) {
                    this.presenter.toggleFavorite();
                    return;
                } else {
                    return;
                }
            case R.id.more_arrow:
            case R.id.resource_info:
                resourceInfoView.expand();
                return;
            case R.id.shrink_lay:
                resourceInfoView.collapse();
                return;
        }
    }

    /**
     * Only DOWNLOAD and IMPORT themes get a delete action. Its view is kept in deleteMenuImage so
     * download and status code can disable and enable it, and its tap repeats the delete check
     * used in onClick.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (themeStatus != null &&
                (themeStatus == ThemeSource.DOWNLOAD || themeStatus == ThemeSource.IMPORT)) {
            getMenuInflater().inflate(R.menu.menu_delete, menu);
            deleteMenuImage = (ImageView) (LayoutInflater.from(this).inflate(R.layout.view_menu_delete, null));
            deleteMenuImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    StatisticsHelper.onEvent(ThemeDetailActivity.this, "TapLocalThemeDetailDelete");
                    if (presenter.isUniqueFontTheme()) {
                        ToastUtils.showToast(R.string.delete_using_theme);
                    } else {
                        showConfirmDeleteDialog();
                    }
                }
            });
            menu.getItem(0).setActionView(deleteMenuImage);
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Unregisters the receiver only if onCreate got far enough to register it, and closes any
     * progress dialog still showing before the window goes.
     */
    @Override
    public void onDestroy() {
        if (null != screenShotReceiver) {
            unregisterReceiver(screenShotReceiver);
        }
        setLoadingVisibility(1, 8);
        super.onDestroy();
    }

    /**
     * Adds the same-designer section (type 1) only on a fresh page; when isRecreated() is true
     * this call does nothing.
     */
    public void showSameDesignerThemes(int themeId) {
        if (!isRecreated()) {
            ThemeHotRecommendationFragment.showInActivity(getSupportFragmentManager(), themeId, R.id.fl_same_designer_themes, 1);
        }
    }

    @Override
    public void showNoNetwork() {
        ToastUtils.showToast(R.string.load_more_toast);
    }
    /**
     * Adds the related-recommendation section (type 2) only when isRecreated() is false, like
     * showSameDesignerThemes.
     */
    public void showRelatedRecommendation(int themeId) {
        if (!isRecreated()) {
            ThemeHotRecommendationFragment.showInActivity(getSupportFragmentManager(), themeId, R.id.fl_related_recommendation, 2);
        }
    }
    /**
     * Closes the dialog, stops the last trial, reports success and clears the local-font-only flag
     * so back works again. The font cache is cleared only when the partial-apply dialog set
     * keepFontPath. With no home activity on the stack, the page finishes and posts a finish event
     * for the theme list opened from settings.
     */
    @Override
    public void onSuccess() {
        ThemeLog.debug(logTag, "onApplyComplete   apply theme complete");
        BigDataReporter.reportResApplySuccess(themeIntentData.getDataMap());
        setLoadingVisibility(1, 8);
        TrialManager.stopLastTrial();
        ToastUtils.showToast(R.string.apply_theme_success);
        presenter.reportThemeEvent("TapThemeDetailApply", "State_Success");
        presenter.reportThemeEvent(3, "1");
        presenter.setLocalFontOnly(false);
        if (presenter.isKeepFontPath()) {
            presenter.clearFontCache();
        }
        ThemeLog.debug(logTag, "onApplyComplete hasHomeActivity = " + ActivityStack.getInstance().hasHomeActivity());
        if (!ActivityStack.getInstance().hasHomeActivity()) {
            ThemeLog.debug(logTag, "onApplyComplete, no HomeActivity, so finish");
            finish();
            EventBus.getDefault().post(true, "FINISH_MY_THEME_FORM_SETTING");
        }
    }

    /**
     * Reacts only when the ACTIVITY_HASH extra equals this activity's toString, so other detail
     * pages ignore the broadcast; a missing INDEX selects page 0.
     */
    private class ScreenShotIndexReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                ThemeLog.infoAlways(logTag, "ScreenShotIndexBroadcastReceiver intent is null");
            } else {
                String activityHash = intent.getStringExtra("ACTIVITY_HASH");
                if ((!TextUtils.isEmpty(activityHash))
                        && (activityHash.equals(ThemeDetailActivity.this.toString()))) {
                    int index = intent.getIntExtra("INDEX", 0);
                    if (null != screenShotFragment) {
                        screenShotFragment.selectPage(index);
                    }
                }
            }
        }
    }
}
