/*
 * Shows an install state as a text label on a rounded background instead of a progress ring.
 * initAttributes inflates layout_install_finish and makes the whole view send clicks to the
 * presenter. showInstallPresenter first sets the background, text color and enabled state from the
 * action, then picks the label for that action. Wait-type actions, as judged by
 * InstallAction.isAppWaitStatus, get the disabled background and faded text; an up-to-date app
 * whose package cannot be launched is disabled too.
 */
package cn.dradaria.wear.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.wear.R;
import cn.dradaria.wear.contract.AppListView;
import cn.dradaria.wear.model.AppDownloadTask;
import cn.dradaria.wear.presenter.InstallAction;
import cn.dradaria.wear.utils.PackageUtils;

public class InstallButtonFinished extends BaseInstallButton {
    private View rootView;
    private LinearLayout rootLayout;
    private LinearLayout buttonLayout;
    private TextView textView;

    public InstallButtonFinished(Context context) {
        super(context);
    }

    public InstallButtonFinished(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InstallButtonFinished(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Public and static, so it needs no instance. Wait states map to the disabled drawable, and
     * every other action maps to the circular one.
     */
    public static int getBackgroundResource(InstallAction installAction) {
        if (InstallAction.isAppWaitStatus(installAction)) {
            return R.drawable.ns_rad_bg_disable;
        }
        return R.drawable.ns_rad_bg_circular;
    }

    /**
     * Uses the same wait-status split as getBackgroundResource, so the default text color and
     * background change together.
     */
    private int resolveTextColor(InstallAction installAction) {
        int color;
        if (InstallAction.isAppWaitStatus(installAction)) {
            color = getResources().getColor(R.color.color_293156_30);
        } else {
            color = getResources().getColor(R.color.color_main);
        }
        return color;
    }

    @Override
    protected void initAttributes(AttributeSet attrs) {
        super.initAttributes(attrs);
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_install_finish, this, true);
        buttonLayout = rootView.findViewById(R.id.layout_button);
        rootLayout = rootView.findViewById(R.id.layout_root);
        textView = rootView.findViewById(R.id.tv_install);
        // The listener sits on this view itself, so a tap anywhere on it sends the hook to the
        // presenter; with no presenter set, the tap does nothing.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (installPresenter != null) {
                    installPresenter.onClick(hook);
                }
            }
        });
    }

    @Override
    public void showInstallPresenter(AppListView item, InstallAction btnAction, AppDownloadTask task, boolean isAwardGrid,
                                     boolean isUpdate) {
        if (!item.equals(installPresenter)) {
            return;
        }
        // Defaults for every action. INSTALL_NEWEST may replace them below.
        rootLayout.setBackgroundResource(getBackgroundResource(btnAction));
        textView.setTextColor(resolveTextColor(btnAction));
        // Re-enabled on every call, since only the INSTALL_NEWEST branch may disable it.
        setEnabled(true);
        switch (btnAction) {
            // Download states keep whatever label and button background were set before.
            case DOWNLOAD_APPOINT:
            case DOWNLOAD_PAUSE:
            case DOWNLOAD_WAIT:
            case DOWNLOAD_CONNECT:
            case DOWNLOADING:
                break;
            case DOWNLOAD_IDL:
            case DOWNLOAD_COMPLETE:
            case INSTALL_UPDATE:
            case INSTALL_UPDATE_ILLEGAL:
                textView.setText(R.string.app_install);
                // Resource id 0 clears the button layout's background.
                buttonLayout.setBackgroundResource(0);
                break;
            case INSTALLING:
                textView.setText(R.string.app_installing);
                buttonLayout.setBackgroundResource(0);
                break;
            case INSTALL_NEWEST:
                textView.setText(R.string.app_open);
                buttonLayout.setBackgroundResource(0);
                // When PackageUtils reports the package as not launchable, the button gets the
                // disabled drawable and faded text and stops taking clicks.
                if (!PackageUtils.isLaunchable(task.getPackageName())) {
                    rootLayout.setBackgroundResource(R.drawable.btn_install_disable);
                    textView.setTextColor(getResources().getColor(R.color.color_293156_30));
                    setEnabled(false);
                }
                break;
            case UNINSTALL:
                textView.setText(R.string.app_install);
                buttonLayout.setBackgroundResource(0);
                break;
        }
    }

}
