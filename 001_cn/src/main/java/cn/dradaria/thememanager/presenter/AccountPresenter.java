/*
 * Connects the account panel view to the AccountManager singleton. Login and status checks call
 * into AccountManager, and the outcomes come back as EventBus posts handled on the main thread.
 * register must run before those posts can reach the handlers, and unregister stops them. Each
 * success handler ignores its payload and refreshes the view from AccountManager's current name
 * and avatar, while the check-failure tag shows a login error instead.
 */
package cn.dradaria.thememanager.presenter;

import android.app.Activity;
import android.content.Context;

import cn.dradaria.thememanager.model.business.account.AccountManager;
import cn.dradaria.thememanager.ui.viewinterface.ImageLoadView;
import cn.dradaria.thememanager.util.ThemeLog;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * Presenter for the account panel. AccountManager reports results through the EventBus tags
 * handled below.
 */
public class AccountPresenter implements Presenter {
    private static final String TAG = "bw";
    private ImageLoadView mView = null;
    private Context mContext;

    public AccountPresenter(ImageLoadView imageLoadView, Context context) {
        this.mView = imageLoadView;
        this.mContext = context;
    }

    @Override
    public void register() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Starts a login only when AccountManager does not report the user flag as set, passing fixed
     * name and password strings; the outcome comes back through the subscribed tags, not a return
     * value.
     */
    public void login(Activity activity) {
        if (AccountManager.getInstance().isUserFlagSet()) {
            handleLoginRequired(activity);
        } else {
            loginWithAccount(activity, "0", "11");
        }
    }

    public void loginWithAccount(Activity activity, String name, String pwd) {
        AccountManager.getInstance().login(activity, name, pwd);
    }

    // Nothing to do when already logged in
    private void handleLoginRequired(Activity activity) {
    }

    /**
     * With the flag set, the view is filled at once from AccountManager. Otherwise autoLogin is
     * started, and the view only changes when one of the subscribed events arrives.
     */
    public void checkAccountStatus() {
        boolean isUserFlagSet = AccountManager.getInstance().isUserFlagSet();
        ThemeLog.debug(TAG, "checkAccountStatus  loginStatus: " + isUserFlagSet);
        if (isUserFlagSet) {
            refreshAccountInfo();
        } else {
            AccountManager.getInstance().autoLogin();
        }
    }

    public void refreshAccountInfo() {
        this.mView.onLoginSuccess(AccountManager.getInstance().getLoginName(), AccountManager.getInstance().getAvatar());
    }

    public void logout() {
        AccountManager.getInstance().checkSystemAccountInfo();
    }

    /**
     * Because singlePost is false, this runs on the main thread for every post of the tag; the
     * payload is not used.
     */
    @Subscriber(mode = ThreadMode.MAIN, singlePost = false, tag = "get_account_info_success")
    public void onGetAccountMessage(Object obj) {
        ThemeLog.debug(TAG, "onGetAccountMessage");
        refreshAccountInfo();
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = false, tag = "account_already_logout_success")
    public void onLogoutMessage(Boolean bool) {
        ThemeLog.debug(TAG, "onLogoutMessage res: " + bool);
        // The view is refreshed after logout too, so it shows whatever name and avatar
        // AccountManager returns by then.
        refreshAccountInfo();
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = false, tag = "request_check_login_success")
    public void onCheckSuccess(Object obj) {
        ThemeLog.debug(TAG, "onCheckSuccess");
        // logout only asks AccountManager to check the system account info. It runs first, so the
        // refresh that follows reads the state left after that call returns.
        logout();
        refreshAccountInfo();
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = false, tag = "request_check_login_exception")
    public void onCheckFail(Object obj) {
        ThemeLog.infoAlways(TAG, "onCheckFail");
        this.mView.showLoginError();
    }
}
