/*
 * An install button that shows one app's download and install state as a text label plus a fill,
 * drawn through the level of the button background. initAttributes reads colours, sizes, labels
 * and background resources from InstallButtonProgress styled attributes. It also inflates the
 * layout into this view and routes debounced clicks to installPresenter and then to an optional
 * listener. showInstallPresenter ignores updates from any list view other than installPresenter,
 * then picks text, backgrounds and fill level for the given InstallAction and records it in
 * status. The style and background setters only change stored resource ids, which take effect the
 * next time showInstallPresenter applies them.
 */
package cn.dradaria.wear.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.dradaria.wear.R;
import cn.dradaria.wear.contract.AppListView;
import cn.dradaria.wear.model.AppDownloadTask;
import cn.dradaria.wear.presenter.InstallAction;

public class HorizontalProgressInstallButton extends BaseInstallButton {
    protected LinearLayout rootLayout;
    protected LinearLayout buttonLayout;
    protected ProgressBar progressBar;
    protected TextView installText;
    /**
     * Last action applied; null until the first accepted update. The DOWNLOADING case reads it to
     * skip resetting backgrounds on repeated progress updates.
     */
    protected InstallAction status;
    protected AppDownloadTask appInfo;

    private View contentView;
    private int textSize;
    private int smallTextSize;
    private int progressSize;
    private int installTextRes;
    private int installAwardTextRes;
    private int openTextRes;
    private int rootBgRes;
    private int rootDownloadingBgRes;
    private int buttonDownloadingBgRes;
    private ColorStateList textColor = null;
    /**
     * When true, the award install wording is never used.
     */
    private boolean isGamePlace = false;

    private OnInstallClickListener installClickListener;

    public HorizontalProgressInstallButton(Context context) {
        this(context, null);
    }

    public HorizontalProgressInstallButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalProgressInstallButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Builds a label such as "45%" from a whole-number percent.
     */
    private StringBuilder formatProgress(int progress) {
        return new StringBuilder(8).append(progress).append("%");
    }

    /**
     * Picks the award or the plain install label, using the resource ids read in initAttributes or
     * their defaults.
     */
    protected String getInstallText(boolean award) {
        return getResources().getString(award ? installAwardTextRes : installTextRes);
    }

    /**
     * Switches the label to smallTextSize, and does nothing before the label has been inflated.
     */
    public void attachPresenter() {
        if (installText != null) {
            installText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
        }
    }

    @Override
    protected void initAttributes(AttributeSet attrs) {
        super.initAttributes(attrs);
        // Every value read below falls back to a built-in resource when the attribute is absent.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.InstallButtonProgress);
        textColor = ta.getColorStateList(R.styleable.InstallButtonProgress_text_color);
        if (textColor == null) {
            textColor = getContext().getResources().getColorStateList(R.color.ns_selector_txt_install);
        }
        textSize = ta.getDimensionPixelSize(R.styleable.InstallButtonProgress_text_size, getResources().getDimensionPixelSize(R.dimen.ns_16_sp));
        progressSize = ta.getDimensionPixelSize(R.styleable.InstallButtonProgress_progressbar_size, getResources().getDimensionPixelSize(R.dimen.ns_16_sp));
        smallTextSize = ta.getDimensionPixelSize(R.styleable.InstallButtonProgress_text_size, getResources().getDimensionPixelSize(R.dimen.ns_12_sp));

        installTextRes = ta.getResourceId(R.styleable.InstallButtonProgress_text_install, R.string.app_install);
        installAwardTextRes = ta.getResourceId(R.styleable.InstallButtonProgress_text_install_award, R.string.install_award);
        openTextRes = ta.getResourceId(R.styleable.InstallButtonProgress_text_open, R.string.app_open);
        rootBgRes = ta.getResourceId(R.styleable.InstallButtonProgress_bg_layout_root, R.drawable.ns_button_install_main_bg_selector);
        rootDownloadingBgRes = ta.getResourceId(R.styleable.InstallButtonProgress_bg_layout_root_downloading, R.drawable.ns_button_install_main_progress_bg);
        buttonDownloadingBgRes = ta.getResourceId(R.styleable.InstallButtonProgress_bg_layout_button_downloading, R.drawable.ns_button_install_main_progress_downloading);

        // Recycled once all values are read; the TypedArray must not be used after this.
        ta.recycle();

        // Attaches the inflated layout to this view, so the child lookups below search inside it.
        contentView = LayoutInflater.from(getContext())
                .inflate(R.layout.layout_install_big, HorizontalProgressInstallButton.this, true);
        rootLayout = (LinearLayout) contentView.findViewById(R.id.layout_root);
        buttonLayout = (LinearLayout) contentView.findViewById(R.id.layout_button);
        progressBar = (ProgressBar) contentView.findViewById(R.id.progress);
        installText = (TextView) contentView.findViewById(R.id.tv_install);
        installText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        installText.setTextColor(textColor);

        // The progress bar is sized as a square of progressSize pixels.
        progressBar.setLayoutParams(new LinearLayout.LayoutParams(progressSize, progressSize));

        rootLayout.setBackgroundResource(rootBgRes);
        // No fill shows until a download state sets the downloading background.
        buttonLayout.setBackgroundResource(0);
        // The presenter is notified first with this button's hook, then the external listener;
        // either may be null.
        setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (installPresenter != null) {
                    installPresenter.onClick(hook);
                }

                if (installClickListener != null) {
                    installClickListener.onClick(v);
                }
            }
        });
    }

    @Override
    public void showInstallPresenter(AppListView listView, InstallAction action, AppDownloadTask appInfo, boolean award, boolean update) {
        // Updates from any view other than the attached presenter are ignored, leaving the text
        // and status unchanged.
        if (!listView.equals(installPresenter)) {
            return;
        }
        // 游戏场景下不显示奖励安装文案
        if (isGamePlace) {
            award = false;
        }

        this.appInfo = appInfo;
        switch (action) {
            // With nothing received yet, the button reads as connecting with no fill. Once bytes
            // exist, it shows the percentage and a partial fill.
            case DOWNLOAD_CONNECT :
                rootLayout.setBackgroundResource(rootDownloadingBgRes);
                if (appInfo.getCurrentSize() == 0) {
                    installText.setText(R.string.app_connect);
                    progressBar.setVisibility(View.GONE);
                    buttonLayout.setBackgroundResource(0);
                    status = action;
                    return;
                } else {
                    progressBar.setVisibility(View.GONE);
                    int progress = appInfo.getProgress();
                    StringBuilder sb = formatProgress(progress);
                    installText.setText(sb);
                }

                buttonLayout.setBackgroundResource(buttonDownloadingBgRes);
                // Drawable levels run from 0 to 10000, so 45 percent becomes 45 / 100.0 * 10000 =
                // 4500.
                buttonLayout.getBackground().setLevel((int) (appInfo.getProgress() / 100.0 * 10000));
                status = action;
                return;
            case DOWNLOADING :
                int progress = appInfo.getProgress();
                // Backgrounds are set only when entering DOWNLOADING. Later progress updates
                // change only the text and the level of the drawable already in place.
                if (status == null || !(status == InstallAction.DOWNLOADING)) {
                    rootLayout.setBackgroundResource(rootDownloadingBgRes);
                    buttonLayout.setBackgroundResource(buttonDownloadingBgRes);
                    progressBar.setVisibility(View.GONE);
                }

                StringBuilder sb = formatProgress(progress);
                installText.setText(sb);
                buttonLayout.getBackground().setLevel((int) (progress / 100.0 * 10000));
                status = action;
                return;
            case DOWNLOAD_PAUSE :
            // Paused and appointed downloads both read as paused and keep the fill at the progress
            // reached.
            case DOWNLOAD_APPOINT :
                progressBar.setVisibility(View.GONE);
                installText.setText(R.string.app_pause);
                rootLayout.setBackgroundResource(rootDownloadingBgRes);

                buttonLayout.setBackgroundResource(buttonDownloadingBgRes);
                buttonLayout.getBackground().setLevel((int) (appInfo.getProgress() / 100.0 * 10000));
                status = action;
                return;
            case DOWNLOAD_IDL :
                // 尚未开始下载时显示安装文案
                if (appInfo.getCurrentSize() == 0) {
                    installText.setText(getInstallText(award));
                    progressBar.setVisibility(View.GONE);
                    rootLayout.setBackgroundResource(rootBgRes);
                    buttonLayout.setBackgroundResource(0);
                    status = action;
                    return;
                } else {
                    // A partly downloaded idle task reads as paused and keeps its fill.
                    progressBar.setVisibility(View.GONE);
                    installText.setText(R.string.app_pause);
                    rootLayout.setBackgroundResource(rootDownloadingBgRes);
                }

                int idleProgress = appInfo.getProgress();
                buttonLayout.setBackgroundResource(buttonDownloadingBgRes);
                buttonLayout.getBackground().setLevel((int) (idleProgress / 100.0 * 10000));
                status = action;
                return;
            // Finished and install states remove the button background, so no fill shows.
            case DOWNLOAD_COMPLETE :
                installText.setText(R.string.status_downloaded);
                progressBar.setVisibility(View.GONE);
                rootLayout.setBackgroundResource(rootBgRes);
                buttonLayout.setBackgroundResource(0);
                status = action;
                return;
            case DOWNLOAD_WAIT :
                progressBar.setVisibility(View.GONE);
                installText.setText(R.string.app_waiting);
                rootLayout.setBackgroundResource(rootDownloadingBgRes);
                buttonLayout.setBackgroundResource(0);
                status = action;
                return;
            case INSTALL_NEWEST :
                progressBar.setVisibility(View.GONE);
                // Uses the open label id, which setTextOpenResId can replace.
                installText.setText(openTextRes);
                rootLayout.setBackgroundResource(rootBgRes);
                buttonLayout.setBackgroundResource(0);
                status = action;
                return;
            case INSTALLING :
                progressBar.setVisibility(View.GONE);
                installText.setText(R.string.app_installing);
                rootLayout.setBackgroundResource(rootBgRes);
                buttonLayout.setBackgroundResource(0);
                status = action;
                return;
            case INSTALL_UPDATE :
            case INSTALL_UPDATE_ILLEGAL :
                progressBar.setVisibility(View.GONE);
                installText.setText(R.string.app_update);
                rootLayout.setBackgroundResource(rootBgRes);
                buttonLayout.setBackgroundResource(0);
                status = action;
                return;
            case UNINSTALL :
                installText.setText(getInstallText(award));
                progressBar.setVisibility(View.GONE);
                rootLayout.setBackgroundResource(rootBgRes);
                buttonLayout.setBackgroundResource(0);
                status = action;
                return;
        }

        // Reached only by actions without a case above: the view is left as it was, but the action
        // is still recorded.
        status = action;
    }

    /**
     * Takes effect on the next state update; the current backgrounds stay until then.
     */
    public void setColorfulStyle() {
        buttonDownloadingBgRes = R.drawable.ns_button_install_colorful_progress_downloading;
        rootDownloadingBgRes = R.drawable.ns_button_install_colorful_progress_bg;
        rootBgRes = R.drawable.ns_button_install_colorful_bg_selector;
    }

    public void setMainStyle() {
        buttonDownloadingBgRes = R.drawable.ns_button_install_main_progress_downloading;
        rootDownloadingBgRes = R.drawable.ns_button_install_main_progress_bg;
        rootBgRes = R.drawable.ns_button_install_main_bg_selector;
    }

    public void setButtonDownloadingBgResource(int res) {
        this.buttonDownloadingBgRes = res;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        rootLayout.setEnabled(enabled);
        buttonLayout.setEnabled(enabled);
        installText.setEnabled(enabled);
    }

    public void setIsGamePlace(boolean isGamePlace) {
        this.isGamePlace = isGamePlace;
    }

    public void setOnInstallClickListener(OnInstallClickListener installClickListener) {
        this.installClickListener = installClickListener;
    }

    public void setRootBgResource(int res) {
        this.rootBgRes = res;
    }

    public void setRootDownloadingBgResource(int res) {
        this.rootDownloadingBgRes = res;
    }

    /**
     * Sets the label directly; the next accepted showInstallPresenter call overwrites it.
     */
    public void setTextInstall(int resId) {
        installText.setText(resId);
    }

    public void setTextOpenResId(int resId) {
        openTextRes = resId;
    }

    /**
     * Extra click callback, run after the presenter on each debounced click.
     */
    public interface OnInstallClickListener {
        public void onClick(View v);
    }
}
