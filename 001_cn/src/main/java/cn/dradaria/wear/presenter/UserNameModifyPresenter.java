/*
 * Submits a new nickname and shows the outcome through LoginView. onPackageChanged passes its
 * string to submitNickname, which calls AccountManager.setNickname. The result then arrives on the
 * "request_update_nickname" event bus as either an AppException or a LoginInfo. Both result
 * handlers first call showLoginSuccess on the view, then show a tip or the new nickname.
 */
package cn.dradaria.wear.presenter;

import android.content.res.Resources;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;
import cn.dradaria.wear.model.AccountManager;
import cn.dradaria.wear.model.LoginInfo;
import cn.dradaria.wear.utils.AppException;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.viewinterface.LoginView;

import org.simple.eventbus.Subscriber;

public class UserNameModifyPresenter extends
        BasePresenter implements PackageChangeView {

    private LoginView view;

    public UserNameModifyPresenter(LoginView view) {
        super();
        this.view = view;
    }

    @Override
    public void onPackageChanged(String packageName) {
        submitNickname(packageName);
    }

    private void submitNickname(String name) {
        // Without a view nothing is submitted at all, not just left unshown.
        if (view == null) {
            return;
        }
        view.showLoginForm();

        try {
            AccountManager.getInstance().setNickname(name);
        } catch (Exception e) {
            view.showLoginTip(AppContext.getResources().getString(
                    R.string.account_token_expired));
            e.printStackTrace();
        }
    }

    @Subscriber(tag = "request_update_nickname")
    public void updateFail(AppException exception) {
        // The error code is logged before the view changes, so every failure leaves a trace even
        // if the tip shown is the generic one.
        NeoStoreLog.infoWithTag("UserNameModifyPresenter", "updateFail %s",
                exception.getCode());
        view.showLoginSuccess();

        Resources resources = AppContext.getResources();
        // 3002: nickname already exists, 3004: nickname format rejected
        if (exception.getCode() == 3002) {
            view.showLoginTip(resources.getString(
                    R.string.modify_name_exist));
        } else if (exception.getCode() == 3004) {
            view.showLoginTip(resources.getString(
                    R.string.modify_name_fail_format));
        } else {
            view.showLoginTip(resources.getString(
                    R.string.modify_name_fail));
        }
    }

    @Subscriber(tag = "request_update_nickname")
    public void updateSuccess(LoginInfo loginInfo) {
        // The new nickname is passed to showLoginError only when loginInfo is non-null; a null
        // result only calls showLoginSuccess.
        view.showLoginSuccess();
        if (null != loginInfo) {
            NeoStoreLog.infoWithTag("UserNameModifyPresenter",
                    "updateNickNameSuccess");
            view.showLoginError(loginInfo.getNickname());
        }
    }

}
