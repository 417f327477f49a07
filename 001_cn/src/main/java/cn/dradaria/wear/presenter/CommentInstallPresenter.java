/*
 * Reuses the install button as a comment entry. An app that is not installed goes through the
 * normal install flow. Otherwise the comment screen opens only for a verified account that passes
 * the identity check. Identity type 1 opens it directly, while types 2 and 3 first ask the server
 * for identity info and decide from the reply.
 */
package cn.dradaria.wear.presenter;

import android.content.Context;
import android.content.Intent;

import cn.dradaria.wear.R;
import cn.dradaria.wear.api.ApiCallback;
import cn.dradaria.wear.api.RequestProxy;
import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.model.AccountManager;
import cn.dradaria.wear.model.ModelDelegate;
import cn.dradaria.wear.model.PageInfo;
import cn.dradaria.wear.model.UpdateStatus;
import cn.dradaria.wear.ui.appdetail.CommentActivity;
import cn.dradaria.wear.utils.AppException;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.ad.AdManagerProxy;

public class CommentInstallPresenter extends InstallButtonPresenter {

    private AppInfoBean appInfo;
    private Context context;

    /**
     * Passing false keeps the parent from recording exposure and install-click reports for this
     * presenter.
     */
    public CommentInstallPresenter(AppInfoBean info, Context ctx) {
        super(info, false);
        appInfo = info;
        context = ctx;
        // appData stays null when info is null or its version has an empty tracking id; every
        // click then returns at once.
        if (appData == null) {
            NeoStoreLog.warn("InstallSafePresenter mInstallationPackage null !!!!!!!");
        }
    }

    /**
     * Sends the app id, version id, package, name and the ad source flag as extras to the comment
     * activity.
     */
    private void openComment() {
        Intent intent = new Intent(context, CommentActivity.class);
        intent.putExtra("isAd", AdManagerProxy.getItemSource(appInfo.getVersion().getAdInfo()));
        intent.putExtra("appId", appInfo.getAppId());
        intent.putExtra("versionId", appInfo.getVersion().getVersionId());
        intent.putExtra("packageName", appInfo.getPackageName());
        intent.putExtra("appName", appInfo.getAppName());
        context.startActivity(intent);
    }

    /**
     * Same redraw as the parent, except it always reports no beauty entry.
     */
    @Override
    public void setLoading(boolean isLoading) {
        if (view != null && buttonState != null) {
            view.showInstallPresenter(this, buttonState, appData, false,
                    isLoading);
        }
    }

    @Override
    public void onClick(final Hook mHook) {
        if (appData == null) {
            return;
        }
        if (!appData.isValid()) {
            return;
        }

        // An uninstalled app takes the parent's install path instead of the comment path.
        if (appData.getInstallState() == UpdateStatus.STATUS_NO_INSTALLED) {
            super.onClick(mHook);
            return;
        }

        // Commenting needs a verified account; otherwise a login prompt appears and the click
        // ends.
        if (!AccountManager.getInstance().isVerified()) {
            CommonUtils.showLoginDialog(context, context.getString(R.string.comment_after_login));
            return;
        }

        if (ModelDelegate.getInstance().getIdentityType() == 1) {
            openComment();
            return;
        }

        // The identity check result arrives asynchronously. Errors are ignored, so a failed
        // request leaves the click without visible effect.
        RequestProxy.getInstance().requestIdentityInfo(AccountManager.getInstance().getToken(),
                ModelDelegate.getInstance().getIdentityType(), new ApiCallback() {
                    @Override
                    public void onError(AppException e, String msg) {
                    }

                    @Override
                    public void onSuccess(Object obj, String msg) {
                        // The identity type is read again in the callback. For type 2 the check
                        // passes when the page equals 1, and for type 3 when the page size equals
                        // 1; any other value shows the certification dialog. A null result or any
                        // other type does nothing.
                        if (obj != null) {
                            PageInfo pageInfo = (PageInfo) obj;
                            if (ModelDelegate.getInstance().getIdentityType() == 2) {
                                if (pageInfo.getPage() == 1) {
                                    openComment();
                                } else {
                                    CommonUtils.showCertificationDialog(context);
                                }
                            }

                            if (ModelDelegate.getInstance().getIdentityType() == 3) {
                                if (pageInfo.getPageSize() == 1) {
                                    openComment();
                                } else {
                                    CommonUtils.showCertificationDialog(context);
                                }
                            }
                        }
                    }
                });
    }
}
