package cn.dradaria.thememanager.model.business.account;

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
 * The creator fills these fields. avatar and loginName reach the manager only on success.
 */
class AccountManager2$1 implements ResultCallback {
    AccountManager2 accountManager;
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
