/*
 * Shows the detail page for one AOD (always-on display) watch face, which may come from an online,
 * downloaded or imported source. The caller builds the intent with start. onCreate then reads the
 * intent, binds the views, registers the screenshot receiver and creates an AodDetailPresenter
 * before asking it to load. From then on the presenter drives the screen through the DialogView
 * callbacks. It swaps between the loading, error, not-found and content layouts, reports download
 * or apply state to the bottom button, and opens confirmation dialogs. The delete action bar view
 * exists only for downloaded or imported faces, so every use of it checks for null.
 */
package cn.dradaria.thememanager.ui.activity;

import android.app.Activity;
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.base.BaseFragmentActivity;
import cn.dradaria.thememanager.download.model.DownloadProgress;
import cn.dradaria.thememanager.model.data.AodBean;
import cn.dradaria.thememanager.model.data.AodDetailIntentData;
import cn.dradaria.thememanager.model.data.LocalAod;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.presenter.AodDetailPresenter;
import cn.dradaria.thememanager.ui.fragment.ScrollBannerFragment;
import cn.dradaria.thememanager.ui.view.EmptyErrorView;
import cn.dradaria.thememanager.ui.view.ExpandTextView;
import cn.dradaria.thememanager.ui.view.NubiaStars;
import cn.dradaria.thememanager.ui.view.ProgressDialogHelper;
import cn.dradaria.thememanager.ui.view.ThemeDetailButton;
import cn.dradaria.thememanager.ui.viewinterface.DialogView;
import cn.dradaria.thememanager.util.BigDataReporter;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.DialogUtil;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.wear.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 表盘详情界面
 */
public class AodDetailActivity extends BaseFragmentActivity<AodDetailPresenter> implements View.OnClickListener, ExpandTextView.ExpandStateListener,
        DialogView {

    private static final String TAG = "AodDetailActivity";

    private ScrollBannerFragment bannerFragment;
    private TextView nameView;
    private TextView designerView;
    private NubiaStars starsView;
    private TextView sizeView;
    private ExpandTextView resourceInfoView;
    private TextView moreArrowView;
    private TextView shrinkView;
    private Button gotoOnlineButton;
    private ImageView deleteMenuView;
    private ThemeDetailButton bottomButton;
    private RelativeLayout detailLayout;
    private RelativeLayout notFoundLayout;
    private EmptyErrorView errorView;
    private AodDetailIntentData detailData;
    private ScreenShotReceiver screenShotReceiver;

    /**
     * Set from the "from_main_skip" extra. When it is true, onBackPressed also sends the user to
     * the home screen.
     */
    private boolean fromMainSkip = false;

    /**
     * Created lazily when the first loading state arrives. It is set back to null after it is
     * dismissed, so the next loading state builds a fresh dialog.
     */
    private ProgressDialogHelper loadingDialog;

    /**
     * Wraps the detail object and its source in a serializable AodDetailIntentData. It goes under
     * the same extra key that readIntentData reads back.
     */
    public static void start(Activity activity, ThemeDataTypes.ThemeSource sourceType, Object detailObj) {
        AodDetailIntentData data = new AodDetailIntentData(detailObj, sourceType);
        Intent intent = new Intent(activity, AodDetailActivity.class);
        intent.putExtra("AodDetailIntentData", data);
        activity.startActivity(intent);
    }

    /**
     * For online faces the title goes into the name view and the toolbar title is cleared. Other
     * sources show it in the toolbar. A null or empty title falls back to the name stored in the
     * intent data.
     */
    private void updateTitle(String title) {
        setBackIcon(R.drawable.toolbar_ic_back_white);
        setTitleTextColor(getResources().getColor(R.color.color_white_100));
        if (TextUtils.isEmpty(title)) {
            title = detailData.getAodName();
        }
        if (ThemeDataTypes.ThemeSource.ONLINE == detailData.getDetailType()) {
            setTitle("");
            nameView.setText(title);
        } else {
            setTitle(TextUtils.isEmpty(title) ? "" : title);
        }
    }

    private void showDescription(String aodName, String aodVersion, String updateLog) {
        resourceInfoView.setMoreArrowInterface(this);
        SpannableString desSpan = buildDescription(aodName, aodVersion, updateLog);
        resourceInfoView.setTextColor(getResources().getColor(R.color.color_text_second_primary));
        resourceInfoView.setTextSize(12);
        resourceInfoView.setTextMaxLine(4);
        resourceInfoView.setTextLineSpacingExtra(getResources().getDimension(R.dimen.nt_5_dp));
        resourceInfoView.setText(desSpan);
    }

    /**
     * The list is cast to ArrayList, so callers must supply an ArrayList. Nothing happens if the
     * banner fragment was not found in the layout.
     */
    private void showScreenShots(List<String> urls) {
        if(null != bannerFragment){
            bannerFragment.setUrls((ArrayList<String>) urls);
        }
    }
    /**
     * Returns the description unchanged unless the face is online and has a version. Otherwise it
     * appends a line with the localized version label and the version. When an update log is
     * present, it adds a blank line, a log title line and the log text. Only that title line,
     * including its line break, gets the primary text color. For example, a 3-character title
     * resource gives a span 5 characters long, starting where the title begins.
     */
    private SpannableString buildDescription(String description, String version, String upgradeLog) {
        if (!presenter.isOnlineAod() || TextUtils.isEmpty(version)) {
            return new SpannableString(description);
        }
        StringBuilder infoBuffer = new StringBuilder(description);
        String versionStr = getResources().getString(R.string.theme_version) + version;
        infoBuffer.append("\r\n").append(versionStr);
        if (!TextUtils.isEmpty(upgradeLog)) {
            infoBuffer.append("\r\n\r\n");
            int fontBgnIndex = infoBuffer.length();
            String logTitle = getResources().getString(R.string.theme_update_log_title) + "\r\n";
            infoBuffer.append(logTitle).append(upgradeLog);
            SpannableString ss = new SpannableString(infoBuffer.toString());
            // only the update log title is highlighted
            int fontEndIndex = fontBgnIndex + logTitle.length();
            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_text_primary)), fontBgnIndex, fontEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return ss;
        }
        return new SpannableString(infoBuffer.toString());
    }

    /**
     * Online faces fill in designer, star rating and formatted file size. For any other source the
     * whole base-info block is hidden, and aodBean is not read at all.
     */
    private void showOnlineInfo(AodBean aodBean) {
        if (presenter.isOnlineAod()) {
            updateTitle(aodBean.getAodName());
            if (null != aodBean.getDesigner()) {
                designerView.setText(aodBean.getDesigner().getName());
            }
            starsView.setRating(aodBean.getStars());
            starsView.setVisibility(View.VISIBLE);
            String aodSize = Formatter.formatFileSize(this, aodBean.getAodVersion().getFileSize());
            sizeView.setText(aodSize);
        } else {
            findViewById(R.id.baseinfo_layout).setVisibility(View.GONE);
        }
    }

    /**
     * readIntentData must run first, because this reads detailData for the source type and the
     * banner hue. The not-found button sends the user home and closes this page. The error view's
     * refresh retries through presenter.loadDetail.
     */
    private void initViews() {
        bannerFragment = (ScrollBannerFragment) getSupportFragmentManager().findFragmentById(R.id.screen_shot_fragment);
        nameView = (TextView) findViewById(R.id.name);
        designerView = (TextView) findViewById(R.id.designer);
        starsView = (NubiaStars) findViewById(R.id.star);
        sizeView = (TextView) findViewById(R.id.size);
        resourceInfoView = (ExpandTextView) findViewById(R.id.resource_info);
        moreArrowView = (TextView) findViewById(R.id.more_arrow);
        shrinkView = (TextView) findViewById(R.id.shrink_lay);
        gotoOnlineButton = (Button) findViewById(R.id.goto_online_theme);
        bottomButton = (ThemeDetailButton) findViewById(R.id.bottom_button_layout);
        detailLayout = (RelativeLayout) findViewById(R.id.theme_detail_layout);
        notFoundLayout = (RelativeLayout) findViewById(R.id.error_not_found);

        Button findButton = (Button) findViewById(R.id.theme_not_found_button);
        errorView = (EmptyErrorView) findViewById(R.id.error_empty);

        findButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtil.startHomeActivity(AodDetailActivity.this, 0);
                finish();
            }
        });
        errorView.setRefreshListener(new EmptyErrorView.RefreshListener() {
            @Override
            public void onRefresh() {
                presenter.loadDetail();
            }
        });
        if (detailData.getDetailType() == ThemeDataTypes.ThemeSource.DOWNLOAD) {
            gotoOnlineButton.setVisibility(View.VISIBLE);
        }
        bannerFragment.setHue(detailData.getHue());

        bottomButton.setOnThemeDetailButtonClick(new ButtonClickListener());

        updateTitle(null);
    }

    /**
     * Exposure is reported only on first creation, not when the activity is recreated. A missing
     * AodDetailIntentData extra throws, because every later step needs it.
     */
    private void readIntentData() {
        Intent intent = getIntent();
        if (null == intent) {
            return;
        }
        detailData = (AodDetailIntentData) intent.getSerializableExtra("AodDetailIntentData");
        fromMainSkip = intent.getBooleanExtra("from_main_skip", false);
        if (detailData != null && !isRecreated()) {
            BigDataReporter.checkAndReportDetailExposure(intent, detailData);
        } else if (detailData == null) {
            throw new NullPointerException("AodDetailIntentData is null");
        }
    }

    private void showDetailContent() {
        notFoundLayout.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        detailLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The receiver is kept in a field so that onDestroy can unregister it. The field stays null if
     * onCreate returned before this point.
     */
    private void registerScreenShotReceiver() {
        IntentFilter intentFilter = new IntentFilter("cn.dradaria.intent.action.ScreenShot.CurrentIndex");
        screenShotReceiver = new ScreenShotReceiver();
        registerReceiver(screenShotReceiver, intentFilter);
    }

    @Override
    public void setViewVisibility(int loadingType, int loadingState) {
        if (loadingState == 0) {
            if (loadingDialog == null) {
                loadingDialog = new ProgressDialogHelper(this);
            }

            if (loadingType == 0) {
                loadingDialog.setMessage(getResources().getString(R.string.doing));
                loadingDialog.setIndeterminate(true);
            }

            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }

        } else {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }

    @Override
    public void showDeleteConfirmDialog(DialogInterface.OnClickListener onClickListener) {
        DialogUtil.showResOkDialog(this, R.string.confirm_delete_aod, onClickListener);
    }

    @Override
    public void showError(ResultCode resultCode) {
        ThemeLog.debug(TAG, "showErrorPage errorCode = " + resultCode);
        // Delete stays disabled while an error page is shown. APPLY_INIT in updateStatus
        // enables it again.
        if (deleteMenuView != null) {
            deleteMenuView.setEnabled(false);
        }
        detailLayout.setVisibility(View.GONE);
        // NOT_FOUND gets its own layout with a button to the home screen. Every other code goes to
        // the error view, which gets state 2 for VOLLEY_ERROR and 3 for everything else.
        if (ResultCode.NOT_FOUND == resultCode) {
            notFoundLayout.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
        } else {
            errorView.setState(ResultCode.VOLLEY_ERROR == resultCode ? 2 : 3);
            notFoundLayout.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void updateProgress(DownloadProgress progress) {
        // A total size of 0 or less skips the update, which avoids dividing by zero. The math is
        // done in long, so large byte counts do not overflow before the division. For example, 512
        // of 2048 bytes gives 25 percent.
        long totalSize = progress.getTotalSize();
        if (totalSize > 0) {
            long currentProgress = progress.getDownloaded();
            int progressPercent = (int) (currentProgress * 100 / totalSize);
            refreshButtonStyle(ThemeDetailButton.ButtonStyle.SINGLE_PROGRESS, progressPercent, null);
        }
    }

    @Override
    public void updateStatus(ThemeDataTypes.DownloadStatus downloadStatus) {
        // SINGLE_GREEN is the default style. Only the connecting and paused states switch to
        // SINGLE_NORMAL. Cases that return early leave the button unchanged.
        ThemeDetailButton.ButtonStyle buttonStyle = ThemeDetailButton.ButtonStyle.SINGLE_GREEN;
        String btnText = null;
        switch (downloadStatus) {
            case DOWNLOAD_INIT:
                ThemeLog.debug(TAG, "setDownloadStatus DOWNLOAD_INIT");
                btnText = getResources().getString(R.string.download_theme);
                break;
            case DOWNLOAD_CONNECTING:
                buttonStyle = ThemeDetailButton.ButtonStyle.SINGLE_NORMAL;
                btnText = getResources().getString(R.string.connecting_download);
                break;
            // These states leave the button as it is. While downloading, updateProgress drives
            // it.
            case DOWNLOADING:
            case APPLYING:
            case APPLY_COMPLETE:
                return;
            case IMPORTING:
                btnText = getResources().getString(R.string.importing);
                break;
            // A failed import only shows a toast and does not change the button.
            case IMPORT_FAILED:
                ToastUtils.showToast(R.string.import_fail);
                return;
            case DOWNLOAD_PAUSE:
                buttonStyle = ThemeDetailButton.ButtonStyle.SINGLE_NORMAL;
                btnText = getResources().getString(R.string.pausing);
                break;
            case APPLY_INIT:
                if (deleteMenuView != null) {
                    deleteMenuView.setEnabled(true);
                }
                btnText = getResources().getString(R.string.apply_theme);
                break;
            case LOCAL_FILE_INVALID:
                ThemeLog.debug(TAG, "setDownloadStatus LOCAL_FILE_INVALID");
                btnText = getResources().getString(R.string.download_again);
                break;
            default:
                return;
        }
        refreshButtonStyle(buttonStyle, 0, btnText);
    }

    @Override
    public void showLocalAod(LocalAod aodDetail) {
        ThemeLog.debug(TAG, "showLocalAodDetail");
        showScreenShots(presenter.listLocalPreviewImages(aodDetail));
        showOnlineInfo(null);
        showDescription(aodDetail.getDescription(), null, null);
    }

    @Override
    public void showAodDetail(AodBean aodDetail) {
        ThemeLog.debug(TAG, "showOnlineAodDetail");
        showScreenShots(presenter.listScreenShotUrls(aodDetail));
        showOnlineInfo(aodDetail);
        showDescription(aodDetail.getDescription(), null, null);
    }

    /**
     * The progress argument matters only for progress styles. Status updates pass 0 together with
     * a text.
     */
    public void refreshButtonStyle(ThemeDetailButton.ButtonStyle buttonStyle, int currentProgress, CharSequence buttonText) {
        ThemeLog.debug(TAG, "refreshButtonStyle buttonStyle = " + buttonStyle + ", text = " + buttonText);
        bottomButton.changeButtonStyle(buttonStyle, currentProgress, buttonText);
    }

    @Override
    public void onStateChanged(boolean needExpand, boolean needFold) {
        if (!needExpand) {
            moreArrowView.setVisibility(View.INVISIBLE);
            if (!needFold) {
                return;
            }
        } else {
            moreArrowView.setVisibility(View.VISIBLE);
        }
        shrinkView.setVisibility(View.GONE);
    }

    @Override
    public void showConfirmDialog(DialogInterface.OnClickListener onClickListener) {
        DialogUtil.showMobileNetDialog(this, onClickListener);
    }

    @Override
    public void showSingleChoiceDialog(DialogInterface.OnClickListener onClickListener) {
        DialogUtil.showArrayDialog(this, R.string.apply_aod_time_setting_confirm, R.array.apply_aod_time_setting_items, onClickListener, R.string.cancel, null);
    }

    @Override
    public void refreshAfterDelete() {
        finish();
    }

    @Override
    public void showDeleteFailed() {
        ToastUtils.showToast(R.string.delete_res_error);
    }

    @Override
    public void showLoading() {
        detailLayout.setVisibility(View.GONE);
        notFoundLayout.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        errorView.setState(EmptyErrorView.LOADING);
    }

    @Override
    public void hideLoading() {
        showDetailContent();
    }

    @Override
    public void showEmpty() {

    }

    @Override
    public void showNoNetwork() {
        ToastUtils.showToast(R.string.load_more_toast);
    }

    @Override
    public void onBackPressed() {
        if (fromMainSkip) {
            CommonUtil.goHome(this);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more_arrow:
            case R.id.resource_info:
                resourceInfoView.expand();
                break;
            case R.id.shrink_lay:
                resourceInfoView.collapse();
                break;
            case R.id.goto_online_theme:
                // Asks the presenter for an online counterpart of this face. If it finds one, a
                // new detail page opens with the ONLINE source. If not, a toast says there is no
                // online version.
                AodBean aodDetail = presenter.buildAodDetail();
                if (aodDetail == null) {
                    ToastUtils.showToast(R.string.no_online_theme);
                    return;
                }
                start(this, ThemeDataTypes.ThemeSource.ONLINE, aodDetail);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (CommonUtil.handleProtocol(this)) {
            return;
        }
        if (CommonUtil.checkAndRequestPermissions(this)) {
            return;
        }

        setContentView(R.layout.activity_aod_detail);

        readIntentData();
        initViews();
        registerScreenShotReceiver();
        presenter = new AodDetailPresenter(this, this, detailData);
        presenter.register();
        presenter.loadDetail();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (detailData.getDetailType() != ThemeDataTypes.ThemeSource.DOWNLOAD
                && detailData.getDetailType() != ThemeDataTypes.ThemeSource.IMPORT) {
            return super.onCreateOptionsMenu(menu);
        }
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_delete, menu);

        // A custom image view replaces the first item of the inflated delete menu. Keeping a
        // reference to it lets showError and updateStatus enable or disable delete.
        deleteMenuView = (ImageView) LayoutInflater.from(this).inflate(R.layout.view_menu_delete, null);
        deleteMenuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.deleteLocalAod();
            }
        });
        MenuItem menuItem = menu.getItem(0);
        menuItem.setActionView(deleteMenuView);

        return true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.unregister();
        }
        if (screenShotReceiver != null) {
            unregisterReceiver(screenShotReceiver);
        }
    }

    /**
     * Clicks with an empty tag are logged and ignored. Only the SINGLE button position is
     * forwarded to presenter.onActionClick.
     */
    private class ButtonClickListener implements ThemeDetailButton.OnButtonClickListener {
        @Override
        public void onButtonClick(ThemeDetailButton.ButtonPosition position, final String tag) {
            if (TextUtils.isEmpty(tag)) {
                ThemeLog.infoAlways(TAG, "buttonClick error ,button text is null");
                return;
            }
            switch (position) {
                case SINGLE:
                    presenter.onActionClick();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * (大图轮播图的)当前位置广播接受者
     */
    private class ScreenShotReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                ThemeLog.infoAlways(TAG, "ScreenShot intent is null");
                return;
            }
            String activityHash = intent.getStringExtra("ACTIVITY_HASH");
            if (!TextUtils.isEmpty(activityHash) && activityHash.equals(AodDetailActivity.this.toString())) {
                int currIndex = intent.getIntExtra("INDEX", 0);
                if (bannerFragment != null) {
                    bannerFragment.selectPage(currIndex);
                }
            }
        }
    }
}
