package cn.dradaria.thememanager.model.business.account;

import android.app.Activity;
import android.graphics.Bitmap;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.business.CampaignReportBusiness;
import cn.dradaria.thememanager.model.business.ResultCallback;
import cn.dradaria.thememanager.model.data.UserDataParser;
import cn.dradaria.thememanager.model.data.UserBean;
import cn.dradaria.thememanager.util.BigDataReporter;
import cn.dradaria.thememanager.util.ReYunTracker;
import cn.dradaria.thememanager.util.ThemeLog;

import org.simple.eventbus.EventBus;

/**
 * Singleton that caches the user, avatar and login name. clearUserInfo resets all three together.
 */
public class AccountManager {


    /**
     * 单例
     */
    private static class InstanceHolder {
        private static AccountManager instance = new AccountManager();
    }

    public static AccountManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 是否正在自动登录
     */
    boolean autoLoginInProgress = false;

    /**
     * cache user info
     */
    private UserBean userInfo;
    /**
     * cache user image
     */
    Bitmap avatar = null;

    String loginName = null;


    private AccountManager() {
        userInfo = null;
    }


    /**
     * 检测自动登录环境是否有效
     */
    private void checkAutoLoginValid() {
        // No login is started from here, so the in-progress flag is cleared whatever the result;
        // otherwise no later auto-login could run.
        boolean valid = isValidAccountEnvironment();
        autoLoginInProgress = false;
        if (!valid) {
            ThemeLog.infoAlways("AccountManager", "autoLogin validCheck result is false");
        }
    }

    private boolean isValidAccountEnvironment() {
        boolean isValid = false;
        boolean isNubiaRom = isNubiaRom();
        boolean hasValidPermission = AccountHelper.hasAccountPermission();
        if (isNubiaRom && hasValidPermission) {
            isValid = true;
        } else  {
            ThemeLog.infoAlways("AccountManager", "validCheck not nubia rom or no permission");
        }
        return isValid;
    }

    private boolean isNubiaRom() {
        return true;
    }

    public void login(Activity activity, String name, String pwd) {
        BigDataReporter.reportLogin(name, pwd);
    }

    public void setUserInfo(UserBean bean) {
        // bean must be non-null, because it is logged before it is stored.
        ThemeLog.debug("AccountManager", "setUserInfo bean: " + bean.toString());
        userInfo = bean;
    }

    public UserBean getUserInfo() {
        return userInfo;
    }

    public int getUserId() {
        if (userInfo != null) {
            return userInfo.getUserId();
        } else {
            // -1 means no user is cached.
            return -1;
        }
    }

    public String getUserName() {
        if (userInfo != null) {
            // Returns the token id. Null when no user is cached.
            return userInfo.getTokenId();
        } else {
            return null;
        }
    }

    public boolean isUserFlagSet() {

        if (userInfo != null) {
            return userInfo.isLoginStatus();
        } else {
            return false;
        }
    }

    public String getLoginName() {
        return loginName;
    }

    public Bitmap getAvatar() {
        return avatar;
    }




    /**
     * 当session失效时自动登录
     *
     */
    public void autoLoginWhenSessionInvalid() {
        ThemeLog.debug("AccountManager", "autoLoginWhenSessionInvalid");
        boolean isAutoLogin = autoLoginInProgress;
        ThemeLog.debug("AccountManager", "isAutoLogin = " + isAutoLogin);
        // The guard lets only one auto-login run at a time. The flag is set before reporting, so a
        // second call made meanwhile returns early.
        if (isAutoLogin) {
            return;
        }
        autoLoginInProgress = true;

        BigDataReporter.reportLogin("1", "13");

        checkAutoLoginValid();
    }


    /**
     * 自动登录
     */
    public void autoLogin() {
        ThemeLog.debug("AccountManager", "autoLogin");
        boolean isAutoLogin = autoLoginInProgress;
        ThemeLog.debug("AccountManager", "isAutoLogin = " + isAutoLogin);
        if (isAutoLogin) {
            return;
        }
        autoLoginInProgress = true;
        // checkAutoLoginValid clears autoLoginInProgress again.
        checkAutoLoginValid();
    }


    public void checkSystemAccountInfo() {
        boolean validFlag = isValidAccountEnvironment();
        if (validFlag) {
            return;
        }
        ThemeLog.infoAlways("AccountManager", "getSystemAccountInfo validCheck result is false");
    }

    /**
     * 清除用户信息
     */
    public void clearUserInfo() {
        ThemeLog.infoAlways("AccountManager", "clearUserInfo");
        userInfo = null;
        avatar = null;
        loginName = null;
    }

    public void logout() {
        // Reported before clearUserInfo, which nulls userInfo.
        ReYunTracker.getInstance().trackUserProfile(null, userInfo);

        clearUserInfo();
        // Subscribers to this tag receive Boolean.FALSE.
        EventBus.getDefault().post(Boolean.FALSE, "account_already_logout_success");
    }

    /**
     * The creator fills these fields. avatar and loginName reach the manager only on success.
     */
    static class LoginResultCallback implements ResultCallback {
        AccountManager accountManager;
        Bitmap avatar;
        String loginName;

        @Override
        public void onSuccess(Object obj) {
            ThemeLog.infoAlways("AccountManager", "login loginAccount-success");
            if (obj instanceof UserDataParser) {
                BigDataReporter.reportLoginSuccess();
                UserDataParser userDataParser = (UserDataParser) obj;
                UserBean userBean = userDataParser.getUserBean();
                ThemeLog.debug("AccountManager", "login loginAccount-success bean: " + userBean.toString());
                // The user is stored before the success event is posted, so subscribers already see
                // the new user.
                accountManager.setUserInfo(userBean);
                accountManager.avatar = this.avatar;
                accountManager.loginName = this.loginName;
                ReYunTracker.getInstance().trackUserProfile(String.valueOf(userBean.getUserId()), userBean);
                EventBus.getDefault().post(new Object(), "request_check_login_success");
                CampaignReportBusiness.reportPendingCampaigns();
            } else {
                // A result that is not a UserDataParser is reported as failure 5, and cached user info
                // is kept.
                BigDataReporter.reportLoginFailed(5);
            }

            // Reset on both paths so a later auto-login can run.
            accountManager.autoLoginInProgress = false;
        }

        @Override
        public void onError(ResultCode errorCode, String errInfo) {
            ThemeLog.warnAlways("AccountManager", "login loginAccount onError, errorCode：" + errorCode);
            // A null errorCode is reported as UNKNOWN_ERROR.
            BigDataReporter.reportLoginFailed((errorCode == null ? ResultCode.UNKNOWN_ERROR : errorCode).getValue());

            accountManager.clearUserInfo();
            EventBus.getDefault().post(new Object(), "request_check_login_exception");
            accountManager.autoLoginInProgress = false;
        }
    }
}
