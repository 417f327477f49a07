/*
 * Checks the login form and signs in through UserCenterMgr.login, with two credential modes
 * switched by smsLoginMode. The view writes accountNumber, password and account directly.
 * sendSmsCode requests an SMS code for accountNumber, and login sends accountNumber with whichever
 * credential the current mode keeps. Form check failures are emitted at once with setValue, while
 * server outcomes are posted with postValue. loading brackets only the login request.
 */
package cn.dradaria.fitapp.home.settings.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.text.TextUtils;
import android.util.SparseArray;

import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.cloud.account.UserCenterMgr;
import cn.dradaria.fitapp.cloud.model.AuthTokenData;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.SingleLiveEvent;
import cn.dradaria.fitapp.utils.SystemUtils;

public class LoginViewModel extends AndroidViewModel {

    private SingleLiveEvent<Boolean> loading = new SingleLiveEvent<>();
    private SingleLiveEvent<SparseArray<Object>> result = new SingleLiveEvent<>();

    /**
     * Phone number for both methods. login trims it before the format check and the request, while
     * sendSmsCode checks and sends it as entered.
     */
    public String accountNumber;
    public ObservableInt countdown = new ObservableInt();
    public ObservableField<String> smsCodeText = new ObservableField<>();
    public ObservableBoolean passwordVisible = new ObservableBoolean(true);

    public String password;
    public String account;
    /**
     * Starts true. toggleLoginMode flips it, and login reads it to decide which credential to keep
     * and check.
     */
    public ObservableBoolean smsLoginMode = new ObservableBoolean(true);

    public LoginViewModel(Application application) {
        super(application);
    }

    /**
     * Wraps one action and its payload, so each result event has exactly one key.
     */
    private SparseArray<Object> buildResult(int action, Object message) {
        SparseArray<Object> array = new SparseArray<>();
        array.put(action, message);
        return array;
    }

    public SingleLiveEvent<SparseArray<Object>> getResult() {
        return result;
    }

    public SingleLiveEvent<Boolean> getLoading() {
        return loading;
    }

    /**
     * Errors 22003 and 20002 become action 10, and every other code becomes action 9, each with
     * the server message. For example, code 20002 with message m emits {10: m}.
     */
    private void handleError(int errorCode, String errorMessage) {
        LogUtils.error(LoginViewModel.class.getSimpleName(), "resolveErrorCode errorCode : " + errorCode + " ; errorMessage : " + errorMessage);
        if (22003 == errorCode || 20002 == errorCode) {
            result.postValue(buildResult(10, errorMessage));
        } else {
            result.postValue(buildResult(9, errorMessage));
        }
    }

    /**
     * 获取短信验证码
     */
    private void requestSmsCode(String phoneNumber) {
        LogUtils.debug(LoginViewModel.class.getSimpleName(), "enter getSmsCode");
        // Passes code type 18. Success only logs, because sendSmsCode has already emitted action
        // 1.
        UserCenterMgr.fetchSmsCode(phoneNumber, 18, new ResultCallback() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                LogUtils.debug(LoginViewModel.class.getSimpleName(), "fetchSmsCode errorCode : " + errorCode + " ; errorMessage : " + errorMessage);
                handleError(errorCode, errorMessage);
            }

            @Override
            public void onSuccess(Object data) {
                LogUtils.debug(LoginViewModel.class.getSimpleName(), "fetchSmsCode onSuccess");
            }
        });
    }

    /**
     * Checks run in order: empty number (4), format (3), the mode's credential checks, then
     * network (8). Each failure returns before loading is raised, and once raised, loading is
     * cleared in both callbacks.
     */
    public void login() {
        LogUtils.debug(LoginViewModel.class.getSimpleName(), "login eTAccountNumStr : " + accountNumber);
        if (TextUtils.isEmpty(accountNumber)) {
            result.setValue(buildResult(4, ""));
            return;
        }

        if (!SystemUtils.isPhoneNumber(accountNumber.trim())) {
            result.setValue(buildResult(3, ""));
            return;
        }

        // When smsLoginMode is true, account is cleared, and password must be non-empty (else
        // action 6) and pass isValidPassword (else action 7). When it is false, password is
        // cleared and account is required (else action 5). Either way, login receives only one
        // credential.
        if (smsLoginMode.get()) {
            account = null;
            if (TextUtils.isEmpty(password)) {
                result.setValue(buildResult(6, ""));
                return;
            } else if (!SystemUtils.isValidPassword(password)) {
                result.setValue(buildResult(7, ""));
                return;
            }
        } else {
            password = null;
            if (TextUtils.isEmpty(account)) {
                result.setValue(buildResult(5, ""));
                return;
            }
        }

        // The network check follows the form checks, so a form error is reported even when
        // offline.
        if (!SystemUtils.hasActiveNetwork()) {
            result.setValue(buildResult(8, ""));
            return;
        }

        loading.setValue(true);
        UserCenterMgr.login(accountNumber.trim(), password, account, new ResultCallback() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                loading.postValue(false);
                LogUtils.debug(LoginViewModel.class.getSimpleName(), "login onError : " + errorCode + " ; errorMessage : " + errorMessage);
                handleError(errorCode, errorMessage);
            }

            @Override
            public void onSuccess(Object data) {
                loading.postValue(false);
                // loading is cleared first. A success without AuthTokenData is then only logged,
                // so the view gets no result event.
                if (data instanceof AuthTokenData) {
                    AuthTokenData authTokenData = (AuthTokenData) data;
                    LogUtils.debug(LoginViewModel.class.getSimpleName(), "login");
                    result.postValue(buildResult(2, authTokenData));
                } else {
                    LogUtils.debug(LoginViewModel.class.getSimpleName(), "goToNubiaPhoneAccount onSuccess , but not instanceof");
                }
            }
        });
    }

    /**
     * Checks run in order: empty number (4), format (3), then network (8). Action 1 goes out
     * before the request, so a later fetch failure arrives afterwards as action 9 or 10 through
     * handleError.
     */
    public void sendSmsCode() {
        if (TextUtils.isEmpty(accountNumber)) {
            result.setValue(buildResult(4, ""));
            return;
        }

        if (!SystemUtils.isPhoneNumber(accountNumber)) {
            result.setValue(buildResult(3, ""));
            return;
        }

        LogUtils.debug(LoginViewModel.class.getSimpleName(), " setValue LOGIN_EVENT_DOWNTIMER");

        if (!SystemUtils.hasActiveNetwork()) {
            result.setValue(buildResult(8, ""));
            return;
        }

        result.setValue(buildResult(1, ""));
        requestSmsCode(accountNumber);
    }

    /**
     * The new mode takes effect on the next login call, which rereads smsLoginMode.
     */
    public void toggleLoginMode() {
        LogUtils.debug(LoginViewModel.class.getSimpleName(), "changeLoginMode");
        smsLoginMode.set(smsLoginMode.get() ? false : true);
    }
}
