/*
 * Turns the install button into an uninstall-first flow. With no bound task, a click asks for
 * confirmation and passes the stored package to InstallUtil.installOrUninstall. With a task, the
 * parent's click flow runs, but its INSTALL_NEWEST branch here confirms, calls installOrUninstall,
 * then starts the task again when online.
 */
package cn.dradaria.wear.presenter;

import android.content.Context;
import android.view.View;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;

import cn.dradaria.wear.R;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.model.AppScanInfo;
import cn.dradaria.wear.model.DownloadManager;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.InstallUtil;
import cn.dradaria.wear.utils.NeoStoreLog;

public class UninstallPresenter extends InstallButtonPresenter {

    private Context context;
    private String packageName;
    private String appName;

    /**
     * packageName comes from getAppName() and appName from getVersionName(). The first goes to
     * InstallUtil, and the second fills the dialog text.
     */
    public UninstallPresenter(AppScanInfo app, Context ctx) {
        // The one-argument parent constructor keeps reporting enabled.
        super(app.getAppInfo());
        packageName = app.getAppName();
        appName = app.getVersionName();
        context = ctx;
        // appData is null when the scan info has no app info or an empty tracking id, which routes
        // clicks to the plain confirmation dialog.
        if (appData == null) {
            NeoStoreLog.warn("InstallSafePresenter mInstallationPackage null !!!!!!!");
        }
    }

    /**
     * Ignores both its argument and clickLocked and records no score; the stored packageName field
     * is used instead.
     */
    @Override
    protected void installPackage(String packageName) {
        CommonUtils.showContentDialog(context,
                context.getString(R.string.comfirm_uninstall_install), new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        int i = view.getId();
                        // Confirm dismisses the dialog, calls installOrUninstall, then starts the
                        // task only if the network check passes; close just dismisses.
                        if (i == R.id.footer_confirm_button) {
                            dialog.dismiss();
                            //click ensure button
                            InstallUtil.installOrUninstall(UninstallPresenter.this.packageName, null);
                            if (checkNetwork()) {
                                DownloadManager.getInstance().addAndStartTask(appData);
                            }
                        } else if (i == R.id.footer_close_button) {
                            dialog.dismiss();
                        }
                    }
                }
        );
    }

    /**
     * Unlike the parent, it calls the view even while buttonState is null, and it never shows a
     * beauty entry.
     */
    @Override
    public void setLoading(boolean isLoading) {
        if (view != null) {
            view.showInstallPresenter(this, buttonState, appData, false, isLoading);
        }
    }

    @Override
    public void onClick(final Hook mHook) {
        // Without a task the dialog names appName, and the parent flow is skipped entirely.
        if (appData == null) {
            CommonUtils.showContentDialog(context, String.format(context.getString(R.string.uninstall_app), appName),
                    new OnClickListener() {
                        @Override
                        public void onClick(DialogPlus dialog, View view) {
                            int i = view.getId();
                            if (i == R.id.footer_confirm_button) {
                                dialog.dismiss();
                                //click ensure button
                                InstallUtil.installOrUninstall(UninstallPresenter.this.packageName, null);
                            } else if (i == R.id.footer_close_button) {
                                dialog.dismiss();
                            }
                        }
                    }
            );
            return;
        }
        super.onClick(mHook);
    }
}
