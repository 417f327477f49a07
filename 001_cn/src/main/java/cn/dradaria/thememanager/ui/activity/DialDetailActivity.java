/*
 * Shows the detail page for one dial and relays user actions to a DialDetailPresenter. onCreate
 * reads the DialDetailIntentData from the launching intent, looks up the views, registers the
 * screenshot receiver, builds the presenter and asks it to load the detail. The presenter answers
 * through the ManagerView callbacks: loading and error states, showOnlineDetail or
 * showLocalDetail, button states and download progress, and the apply, delete and download
 * progress dialogs. The bottom button, the delete menu and the goto_online_theme view all send
 * their actions back to the presenter. onDestroy unregisters both the presenter and the receiver.
 */
package cn.dradaria.thememanager.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.base.BaseFragmentActivity;
import cn.dradaria.thememanager.model.data.DialDetailIntentData;
import cn.dradaria.thememanager.model.data.DialInfo;
import cn.dradaria.thememanager.model.data.LocalDial;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.download.model.DownloadProgress;
import cn.dradaria.thememanager.presenter.DialDetailPresenter;
import cn.dradaria.thememanager.ui.fragment.ScrollBannerFragment;
import cn.dradaria.thememanager.ui.view.EmptyErrorView;
import cn.dradaria.thememanager.ui.view.ExpandTextView;
import cn.dradaria.thememanager.ui.view.NubiaStars;
import cn.dradaria.thememanager.ui.view.ProgressDialogHelper;
import cn.dradaria.thememanager.ui.view.ThemeDetailButton;
import cn.dradaria.thememanager.ui.viewinterface.ManagerView;
import cn.dradaria.thememanager.util.BigDataReporter;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.DialogUtil;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.wear.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the presenter's ManagerView, as the ExpandTextView's expand-state listener, and as the
 * click handler that onClick routes by view id.
 */
public class DialDetailActivity extends BaseFragmentActivity<DialDetailPresenter>
        implements View.OnClickListener, ExpandTextView.ExpandStateListener,
        ManagerView {
    private static final String TAG = "DialDetailActivity";
    /**
     * The extra key under which start stores the Serializable detail data and readIntent reads it
     * back.
     */
    private static final String INTENT_DATA = "DialDetailIntentData";
    /**
     * The broadcast action ScreenShotReceiver listens for; its ACTIVITY_HASH extra picks which
     * open instance reacts.
     */
    private static final String ACTION_SCREENSHOT = "cn.dradaria.intent"
            + ".action.ScreenShot.CurrentIndex";
    /**
     * Serves only as the default page index, 0, when a screenshot broadcast carries no INDEX
     * extra.
     */
    private static final int SCREEN_SHOT_LAOD_FINISH = 0;
    private ScrollBannerFragment screenShotFragment;

    private TextView nameView;
    private TextView designerView;
    private NubiaStars starView;
    private TextView sizeView;
    private ExpandTextView resourceInfoView;
    private TextView moreArrowView;
    private TextView shrinkLayView;
    private ThemeDetailButton bottomButton;
    private RelativeLayout themeDetailLayout;
    private RelativeLayout errorNotFoundLayout;
    private EmptyErrorView emptyErrorView;
    /**
     * Set in readIntent and never null after it returns, because readIntent throws otherwise;
     * initViews, the presenter and onCreateOptionsMenu all read it.
     */
    private DialDetailIntentData detailData;
    private ScreenShotReceiver screenShotReceiver;
    /**
     * Each progress dialog is created lazily and set back to null after it is dismissed, so the
     * next show builds a fresh one.
     */
    private ProgressDialogHelper deleteProgressDialog;
    private ProgressDialogHelper applyProgressDialog;
    private ProgressDialogHelper downloadProgressDialog;
    /**
     * Exists only after onCreateOptionsMenu has run for a DOWNLOAD or IMPORT source, so every use
     * checks it for null.
     */
    private ImageView menuDeleteView;
    /**
     * Comes from the "from_main_skip" intent extra; when true, back navigation calls
     * CommonUtil.goHome before the normal back handling.
     */
    private boolean fromMainSkip = false;

    /**
     * Wraps the data object and its source type into a DialDetailIntentData, so the new activity
     * finds both under INTENT_DATA; onClick, for example, passes a DialInfo with source ONLINE.
     */
    public static void start(Activity activity,
                             ThemeDataTypes.ThemeSource detailType, Object data) {
        DialDetailIntentData detailData = new DialDetailIntentData(data, detailType);
        Intent intent = new Intent(activity, DialDetailActivity.class);
        intent.putExtra(INTENT_DATA, detailData);
        activity.startActivity(intent);
    }

    /**
     * A null or empty title falls back to the name in detailData. The toolbar's own title is
     * cleared and the name goes into nameView instead. initViews calls this with null, and the
     * bind methods call it again with the loaded name.
     */
    private void initToolbar(String title) {
        setBackIcon(R.drawable.toolbar_ic_back_white);
        setTitleTextColor(getResources().getColor(R.color.color_white_100));
        final String  name = TextUtils.isEmpty(title) ? detailData.getDialName() : title;
        setTitle("");
        nameView.setText(name);
    }

    /**
     * Registers this activity as the expand-state listener before setting the text, so
     * onStateChanged can show or hide the more arrow. The text is styled, capped at four lines,
     * then expanded.
     */
    private void bindDescription(String resourceInfo, String version,
                                 String logDetail) {
        resourceInfoView.setMoreArrowInterface(this);
        SpannableString description = buildDescription(resourceInfo,
                version, logDetail);
        resourceInfoView.setTextColor(getResources()
                .getColor(R.color.color_text_second_primary));
        resourceInfoView.setTextSize(12);
        resourceInfoView.setTextMaxLine(4);
        resourceInfoView.setTextLineSpacingExtra(getResources()
                .getDimension(R.dimen.nt_5_dp));
        resourceInfoView.setText(description);
        resourceInfoView.expand();
    }

    /**
     * setUrls takes an ArrayList, so the presenter's list has to be one for the cast to hold. If
     * the fragment was not found, the screenshots are simply not set.
     */
    private void setScreenShots(List<String> screenShotUrls) {
        if (screenShotFragment != null) {
            screenShotFragment.setUrls((ArrayList<String>) screenShotUrls);
        }
    }

    /**
     * Adds a version line only when the presenter is online and version is non-empty, and adds the
     * update-log section only when logDetail is also non-empty. Both callers in this class pass
     * null for version and logDetail, so they get resourceInfo alone.
     */
    private SpannableString buildDescription(String resourceInfo,
                                             String version, String logDetail) {
        if (presenter.isOnline() && !TextUtils.isEmpty(version)) {
            String versionStr = "\r\n" + getResources().getString(R.string.theme_version)
                    + version;
            if (!TextUtils.isEmpty(logDetail)) {
                String infoStr = versionStr + "\r\n\r\n";
                String logTitleStr = getResources().getString(
                        R.string.theme_update_log_title) + "\r\n";
                SpannableString spanableInfo = new SpannableString(
                        resourceInfo + infoStr + logTitleStr + logDetail);
                // The highlight covers exactly the log title line. With resourceInfo "abc" (3
                // chars) and an infoStr of 8 chars, start is 11, and end is 11 plus the length of
                // logTitleStr, including its trailing line break.
                int start = resourceInfo.length() + infoStr.length();
                int end = logTitleStr.length() + start;
                spanableInfo.setSpan(new ForegroundColorSpan(
                                getResources().getColor(R.color.color_text_primary)),
                        start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                return spanableInfo;
            }
            return new SpannableString(resourceInfo + versionStr);
        }
        return new SpannableString(resourceInfo);
    }

    /**
     * When the presenter is not online, the whole baseinfo_layout is hidden instead of being
     * filled. A null designer leaves designerView unchanged. The file size is read through
     * getDialVersion, so that call has to return a value here.
     */
    private void bindOnlineDetail(DialInfo dialInfo) {
        if (presenter.isOnline()) {
            initToolbar(dialInfo.getDialName());
            if (dialInfo.getDesigner() != null) {
                designerView.setText(dialInfo.getDesigner().getName());
            }
            starView.setRating(dialInfo.getStars());
            starView.setVisibility(View.VISIBLE);
            String formatFileSize = Formatter.formatFileSize(this,
                    dialInfo.getDialVersion().getFileSize());
            sizeView.setText(formatFileSize);
        } else {
            findViewById(R.id.baseinfo_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Local dials carry no rating, so starView keeps whatever visibility the layout gives it. Only
     * the title, author and formatted size are bound.
     */
    private void bindLocalDetail(LocalDial localDial) {
        initToolbar(localDial.getTitle());
        designerView.setText(localDial.getAuthor());
        String formatFileSize = Formatter.formatFileSize(this,
                localDial.getFileSize());
        sizeView.setText(formatFileSize);
    }

    /**
     * Has to run after setContentView, because the screenshot fragment and views come from the
     * layout, and after readIntent, because setHue and initToolbar read detailData.
     */
    private void initViews() {
        screenShotFragment = (ScrollBannerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.screen_shot_fragment);
        nameView = (TextView) findViewById(R.id.name);
        designerView = (TextView) findViewById(R.id.designer);
        starView = (NubiaStars) findViewById(R.id.star);
        sizeView = (TextView) findViewById(R.id.size);
        resourceInfoView = (ExpandTextView) findViewById(R.id.resource_info);
        moreArrowView = (TextView) findViewById(R.id.more_arrow);
        shrinkLayView = (TextView) findViewById(R.id.shrink_lay);
        bottomButton = (ThemeDetailButton) findViewById(R.id.bottom_button_layout);
        themeDetailLayout = (RelativeLayout) findViewById(R.id.theme_detail_layout);
        errorNotFoundLayout = (RelativeLayout) findViewById(R.id.error_not_found);
        emptyErrorView = (EmptyErrorView) findViewById(R.id.error_empty);
        // Retrying from the error view reloads the detail through the presenter.
        emptyErrorView.setRefreshListener(new EmptyErrorView.RefreshListener() {
            @Override
            public void onRefresh() {
                presenter.loadDetail();
            }
        });
        screenShotFragment.setHue(detailData.getHue());
        bottomButton.setOnThemeDetailButtonClick(new ButtonClickHandler());
        // Shows the name from detailData until the loaded detail replaces it.
        initToolbar(null);
    }

    /**
     * Ignores clicks on a button with empty text. Of the button positions, only SINGLE is
     * forwarded, as presenter.onActionClick; the rest are dropped.
     */
    private class ButtonClickHandler implements ThemeDetailButton.OnButtonClickListener {
        @Override
        public void onButtonClick(ThemeDetailButton.ButtonPosition buttonPosition, String text) {
            if (TextUtils.isEmpty(text)) {
                ThemeLog.infoAlways(TAG,
                        "buttonClick error ,button text is null");
                return;
            }
            switch (buttonPosition) {
                case SINGLE:
                    presenter.onActionClick();
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * Missing detail data throws a NullPointerException, which aborts creation. The detail
     * exposure is reported only on a first creation, not when the activity is recreated.
     */
    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            detailData = (DialDetailIntentData) intent
                    .getSerializableExtra(INTENT_DATA);
            fromMainSkip = intent.getBooleanExtra("from_main_skip", false);
            if (detailData == null || isRecreated()) {
                if (detailData == null) {
                    throw new NullPointerException(
                            "DialDetailIntentData is null");
                }
            } else {
                BigDataReporter.checkAndReportDetailExposure(intent, detailData);
            }
        }
    }

    private void showContent() {
        errorNotFoundLayout.setVisibility(View.GONE);
        emptyErrorView.setVisibility(View.GONE);
        themeDetailLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Registered in onCreate and unregistered in onDestroy; the field stays non-null between the
     * two, which onDestroy relies on.
     */
    private void registerScreenShotReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_SCREENSHOT);
        screenShotReceiver = new ScreenShotReceiver();
        registerReceiver(screenShotReceiver, intentFilter);
    }

    /**
     * Type 0 shows the download dialog, creating it if needed. A process of 0 switches it to the
     * indeterminate "doing" message. Any other type dismisses it and drops the reference, but only
     * if it is showing; otherwise it is kept.
     */
    @Override
    public void setViewVisibility(int process, int type) {
        if (type == 0) {
            if (downloadProgressDialog == null) {
                downloadProgressDialog = new ProgressDialogHelper(this);
            }
            if (process == 0) {
                downloadProgressDialog.setMessage(getResources()
                        .getString(R.string.doing));
                downloadProgressDialog.setIndeterminate(true);
            }
            if (!downloadProgressDialog.isShowing()) {
                downloadProgressDialog.show();
            }
        } else {
            if (downloadProgressDialog != null
                    && downloadProgressDialog.isShowing()) {
                downloadProgressDialog.dismiss();
                downloadProgressDialog = null;
            }
        }
    }

    @Override
    public void showMobileDataDialog(DialogInterface.OnClickListener listener) {
        DialogUtil.showMobileNetDialog(this, listener);
    }

    /**
     * Every error disables the delete menu; updateStatus re-enables it on APPLY_INIT. NOT_FOUND
     * shows the not-found layout and hides the delete menu. Other codes show emptyErrorView, with
     * state 2 for VOLLEY_ERROR and state 3 for anything else.
     */
    @Override
    public void showLoadError(ResultCode errorCode) {
        ThemeLog.infoAlways(TAG, "showErrorPage errorCode = " + errorCode);
        if (menuDeleteView != null) {
            menuDeleteView.setEnabled(false);
        }
        themeDetailLayout.setVisibility(View.GONE);
        if (ResultCode.NOT_FOUND == errorCode) {
            errorNotFoundLayout.setVisibility(View.VISIBLE);
            if (menuDeleteView != null) {
                menuDeleteView.setVisibility(View.GONE);
            }
            emptyErrorView.setVisibility(View.GONE);
        } else {
            if (ResultCode.VOLLEY_ERROR == errorCode) {
                emptyErrorView.setState(2);
            } else {
                emptyErrorView.setState(3);
            }
            errorNotFoundLayout.setVisibility(View.GONE);
            emptyErrorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Computes the percent in long arithmetic, so a large curr*100 does not overflow. For example,
     * 512 of 2048 bytes gives 51200/2048 = 25. A total of 0 or less is skipped, which avoids
     * dividing by zero.
     */
    @Override
    public void updateProgress(DownloadProgress progress) {
        long total = progress.getTotalSize();
        if (total > 0) {
            long curr = progress.getCurrentSize();
            int percent = (int) (curr * 100 / total);
            refreshButtonStyle(
                    ThemeDetailButton.ButtonStyle.SINGLE_PROGRESS, percent, null);
        }
    }

    /**
     * DOWNLOADING leaves the button alone, so updateProgress alone drives it during a download.
     * APPLYING and APPLY_COMPLETE also change nothing here. APPLY_INIT re-enables the delete menu
     * that showLoadError may have disabled.
     */
    @Override
    public void updateStatus(ThemeDataTypes.DownloadStatus status) {
        Resources resources = getResources();
        switch (status) {
            case DOWNLOAD_INIT:
                ThemeLog.infoAlways(TAG, "setDownloadStatus DOWNLOAD_INIT");
                refreshButtonStyle(ThemeDetailButton.ButtonStyle.SINGLE_GREEN, 0,
                        resources.getString(R.string.download_theme));
                break;
            case DOWNLOAD_CONNECTING:
                refreshButtonStyle(ThemeDetailButton.ButtonStyle.SINGLE_NORMAL, 0,
                        resources.getString(R.string.connecting_download));
                break;
            case DOWNLOADING:
                break;
            case DOWNLOAD_PAUSE:
                refreshButtonStyle(ThemeDetailButton.ButtonStyle.SINGLE_NORMAL, 0,
                        resources.getString(R.string.pausing));
                break;
            case IMPORTING:
                refreshButtonStyle(ThemeDetailButton.ButtonStyle.SINGLE_GREEN, 0,
                        resources.getString(R.string.importing));
                break;
            case IMPORT_FAILED:
                ToastUtils.showToast(R.string.import_fail);
                break;
            case APPLYING:
                break;
            case APPLY_COMPLETE:
                break;
            case APPLY_INIT:
                if (menuDeleteView != null) {
                    menuDeleteView.setEnabled(true);
                }
                refreshButtonStyle(ThemeDetailButton.ButtonStyle.SINGLE_GREEN, 0,
                        resources.getString(R.string.apply_theme));
                break;
            case LOCAL_FILE_INVALID:
                ThemeLog.infoAlways(TAG, "setDownloadStatus LOCAL_FILE_INVALID");
                refreshButtonStyle(ThemeDetailButton.ButtonStyle.SINGLE_GREEN, 0,
                        resources.getString(R.string.download_again));
                break;
            default:
                break;
        }
    }

    /**
     * Sets the screenshots first, then the name, rating and size, then the description without
     * version or log.
     */
    @Override
    public void showOnlineDetail(DialInfo dialInfo) {
        ThemeLog.infoAlways(TAG, "showOnlineDialDetail");
        setScreenShots(presenter.collectScreenShotUrls(dialInfo));
        bindOnlineDetail(dialInfo);
        bindDescription(dialInfo.getDescription(), null, null);
    }

    @Override
    public void showLocalDetail(LocalDial localDial) {
        ThemeLog.infoAlways(TAG, "showLocalAodDetail");
        setScreenShots(presenter.listLocalPreviewImages(localDial));
        bindLocalDetail(localDial);
        bindDescription(localDial.getDescription(), null, null);
    }

    /**
     * Logs, then forwards to the bottom button; process is the percent from updateProgress, or 0
     * for the label states set by updateStatus.
     */
    public void refreshButtonStyle(ThemeDetailButton.ButtonStyle buttonStyle, int process, CharSequence text) {
        ThemeLog.infoAlways(TAG, "refreshButtonStyle buttonStyle = "
                + buttonStyle + ", text = " + text);
        bottomButton.changeButtonStyle(buttonStyle, process, text);
    }

    /**
     * When the text can expand, the more arrow is shown and the shrink view hidden. Otherwise the
     * arrow turns INVISIBLE, so its space is kept, and the shrink view is hidden only in the
     * initial state.
     */
    @Override
    public void onStateChanged(boolean mShouldExpand, boolean isInitState) {
        if (mShouldExpand) {
            moreArrowView.setVisibility(View.VISIBLE);
        } else {
            moreArrowView.setVisibility(View.INVISIBLE);
            if (!isInitState) {
                return;
            }
        }
        shrinkLayView.setVisibility(View.GONE);
    }

    /**
     * The non-cancelable dialog uses the deleting message. It is built once and reused until
     * hideTransferProgress dismisses and drops it.
     */
    @Override
    public void showWearConnecting() {
        if (deleteProgressDialog == null) {
            deleteProgressDialog = new ProgressDialogHelper(this);
            deleteProgressDialog.setMessage(getResources().getString(R.string.deleteing));
            deleteProgressDialog.setIndeterminate(false);
            deleteProgressDialog.setCancelable(false);
        }
        deleteProgressDialog.show();
    }

    @Override
    public void hideTransferProgress() {
        if (deleteProgressDialog != null && deleteProgressDialog.isShowing()) {
            deleteProgressDialog.dismiss();
            deleteProgressDialog = null;
        }
    }

    /**
     * Reuses emptyErrorView as the loading indicator; hideLoading hides it again through
     * showContent.
     */
    @Override
    public void showLoading() {
        themeDetailLayout.setVisibility(View.GONE);
        errorNotFoundLayout.setVisibility(View.GONE);
        emptyErrorView.setVisibility(View.VISIBLE);
        emptyErrorView.setState(EmptyErrorView.LOADING);
    }

    @Override
    public void showApplyProgress() {
        if (applyProgressDialog == null) {
            applyProgressDialog = new ProgressDialogHelper(this);
            applyProgressDialog.setMessage(getResources().getString(R.string.wear_store_applying));
            applyProgressDialog.setIndeterminate(false);
            applyProgressDialog.setCancelable(false);
        }
        applyProgressDialog.show();
    }

    @Override
    public void hideLoading() {
        showContent();
    }

    @Override
    public void hideApplyProgress() {
        if (applyProgressDialog != null && applyProgressDialog.isShowing()) {
            applyProgressDialog.dismiss();
            applyProgressDialog = null;
        }
    }

    @Override
    public void showEmpty() {
    }

    /**
     * A successful delete closes the page, since the dial it showed is gone.
     */
    @Override
    public void showDeleteSuccess() {
        finish();
    }

    @Override
    public void showDeleteError() {
        ToastUtils.showToast(R.string.delete_res_error);
    }

    @Override
    public void showNoNetwork() {
        ToastUtils.showToast(R.string.load_more_toast);
    }

    /**
     * goHome runs first, and then the normal back handling still finishes this activity.
     */
    @Override
    public void onBackPressed() {
        if (fromMainSkip) {
            CommonUtil.goHome(this);
        }
        super.onBackPressed();
    }

    /**
     * Only the goto_online_theme view is handled. The presenter builds the online counterpart of
     * this dial; null gives a toast, otherwise a new detail page opens for it with source ONLINE.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.goto_online_theme) {
            DialInfo dialInfo = this.presenter.buildOnlineDial();
            if (dialInfo == null) {
                ToastUtils.showToast(R.string.no_online_theme);
                return;
            }
            DialDetailActivity.start(this, ThemeDataTypes.ThemeSource.ONLINE, dialInfo);
        }

    }

    /**
     * The order matters: the layout comes before the intent and views, and the views before the
     * presenter, because the presenter's callbacks touch the views as soon as loadDetail runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dial_detail);
        readIntent();
        initViews();
        registerScreenShotReceiver();
        this.presenter = new DialDetailPresenter(this, this, detailData);
        this.presenter.register();
        presenter.loadDetail();
    }

    /**
     * The delete action appears only for DOWNLOAD or IMPORT sources. A custom action view replaces
     * the first menu item, so the menu must hold at least one item. Tapping it asks for
     * confirmation before presenter.onTransferClick runs.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (detailData.getDetailType() == ThemeDataTypes.ThemeSource.DOWNLOAD
                || detailData.getDetailType() == ThemeDataTypes.ThemeSource.IMPORT) {
            getMenuInflater().inflate(R.menu.menu_delete, menu);
            menuDeleteView = (ImageView) LayoutInflater.from(this).inflate(R.layout.view_menu_delete, null);
            menuDeleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String hit = getResources().getString(R.string.confirm_delete_aod);
                    DialogUtil.showOkDialog(DialDetailActivity.this, hit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            presenter.onTransferClick();
                        }
                    });
                }
            });
            menu.getItem(0).setActionView(menuDeleteView);
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The presenter is null-checked before it is unregistered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.presenter != null) {
            presenter.unregister();
        }
        if (screenShotReceiver != null) {
            unregisterReceiver(screenShotReceiver);
        }
    }

    /**
     * Broadcasts reach every registered instance, so only one whose ACTIVITY_HASH equals this
     * activity's toString() is acted upon. That selects the screenshot page given by INDEX, or
     * page 0 when INDEX is absent.
     */
    private class ScreenShotReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                ThemeLog.infoAlways(TAG, "ScreenShot intent is null");
                return;
            }
            String activityHash = intent.getStringExtra("ACTIVITY_HASH");
            if (TextUtils.isEmpty(activityHash)
                    || !activityHash.equals(DialDetailActivity.this.toString())) {
                return;
            }
            int index = intent.getIntExtra("INDEX", SCREEN_SHOT_LAOD_FINISH);
            if (screenShotFragment != null) {
                screenShotFragment.selectPage(index);
            }
        }
    }

}
