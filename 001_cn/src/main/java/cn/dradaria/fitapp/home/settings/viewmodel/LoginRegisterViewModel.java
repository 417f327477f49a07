/*
 * Drives phone registration and password login. sendSmsCode checks the phone and requests a
 * registration SMS code, verifyRegisterCode checks the entered code with the server, and login
 * signs in with phone and password. The view writes phone and smsCode before these calls. Every
 * outcome goes out on the single result stream as a single-entry SparseArray keyed by action
 * number. This class has no loading stream, so in login and verifyRegisterCode, action 2 before a
 * request and action 3 afterwards stand in for a busy state.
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

public class LoginRegisterViewModel extends AndroidViewModel {

    public String phone;
    public String smsCode;
    private SingleLiveEvent<SparseArray<Object>> result = new SingleLiveEvent<>();

    public ObservableInt countdown = new ObservableInt();
    public ObservableField<String> phoneText = new ObservableField<>();
    public ObservableBoolean smsButtonEnabled = new ObservableBoolean(true);

    public LoginRegisterViewModel(Application application) {
        super(application);
    }

    /**
     * Wraps one action and its payload, so each result event carries exactly one key.
     */
    private SparseArray<Object> buildResult(int action, Object message) {
        SparseArray<Object> array = new SparseArray<>();
        array.put(action, message);
        return array;
    }

    /**
     * Emits action 8 with the server message. Callers that need the busy state ended post action 3
     * themselves before calling this.
     */
    private void handleError(int errorCode, String errorMessage) {
        LogUtils.error(LoginRegisterViewModel.class.getSimpleName(), "resolveErrorCode errorCode : " + errorCode + " ; errorMessage : " + errorMessage);
        result.postValue(buildResult(8, errorMessage));
    }

    /**
     * 获取注册验证码.
     * phoneNumber: 注册手机号.
     */
    private void requestRegisterSmsCode(String phoneNumber) {
        LogUtils.debug(LoginRegisterViewModel.class.getSimpleName(), "enter getRegisterSmsCode");
        // Passes code type 1. Errors 2014 and 20022 become action 5 with an empty message instead
        // of the generic action 8, so the view can handle those two codes apart from other
        // failures.
        UserCenterMgr.fetchSmsCode(phoneNumber, 1, new ResultCallback() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                LogUtils.debug(LoginRegisterViewModel.class.getSimpleName(), "getSmsCode errorCode : " + errorCode + " ; errorMessage : " + errorMessage);
                if (errorCode == 2014 || errorCode == 20022) {
                    result.postValue(buildResult(5, ""));
                } else {
                    handleError(errorCode, errorMessage);
                }
            }

            @Override
            public void onSuccess(Object data) {
                LogUtils.debug(LoginRegisterViewModel.class.getSimpleName(), "getSmsCode onSuccess");
                LogUtils.debug(LoginRegisterViewModel.class.getSimpleName(), " setValue LOGIN_REGISTER_EVENT_DOWNTIMER");
                result.setValue(buildResult(1, ""));
            }
        });
    }

    /**
     * Checks run in order: network (action 6), then empty phone and phone format (both action 9).
     * The password is passed through without local checks, and the third login argument is null.
     */
    public void login(String password) {
        LogUtils.debug(LoginRegisterViewModel.class.getSimpleName(), "login");
        String eTAccountStr = phone;
        if (!SystemUtils.hasActiveNetwork()) {
            result.postValue(buildResult(6, ""));
            return;
        }

        if (TextUtils.isEmpty(eTAccountStr)) {
            result.postValue(buildResult(9, ""));
            return;
        }

        if (!SystemUtils.isPhoneNumber(phone)) {
            result.postValue(buildResult(9, ""));
            return;
        }

        // Action 2 is posted before the request, and action 3 is posted in both callbacks before
        // any other outcome.
        result.postValue(buildResult(2, ""));
        UserCenterMgr.login(eTAccountStr, password, null, new ResultCallback() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                LogUtils.debug(LoginRegisterViewModel.class.getSimpleName(), "login onError : " + errorCode + " ; errorMessage : " + errorMessage);
                result.postValue(buildResult(3, ""));
                handleError(errorCode, errorMessage);
            }

            @Override
            public void onSuccess(Object data) {
                result.postValue(buildResult(3, ""));
                // A success without AuthTokenData is only logged, so the view receives action 3
                // and nothing more.
                if (data instanceof AuthTokenData) {
                    AuthTokenData authTokenData = (AuthTokenData) data;
                    LogUtils.debug(LoginRegisterViewModel.class.getSimpleName(), "login");
                    result.postValue(buildResult(4, authTokenData));
                } else {
                    LogUtils.debug(LoginRegisterViewModel.class.getSimpleName(), "goToNubiaPhoneAccount onSuccess , but not instanceof");
                }
            }
        });
    }

    public SingleLiveEvent<SparseArray<Object>> getResult() {
        return result;
    }

    /**
     * An empty phone gives action 10, a bad format gives 9, and no network gives 6. Action 13 goes
     * out before the request, so a server reply comes later as 1, 5 or 8.
     */
    public void sendSmsCode() {
        if (TextUtils.isEmpty(phone)) {
            result.setValue(buildResult(10, ""));
            return;
        }
        if (!SystemUtils.isPhoneNumber(phone)) {
            result.postValue(buildResult(9, ""));
            return;
        }
        if (!SystemUtils.hasActiveNetwork()) {
            result.setValue(buildResult(6, ""));
            return;
        }

        result.setValue(buildResult(13, ""));
        requestRegisterSmsCode(phone);
    }

    /**
     * Uses the same phone checks as login, then an empty smsCode gives action 11. No network check
     * is made here.
     */
    public void verifyRegisterCode() {
        String eTAccountStr = phone;
        if (TextUtils.isEmpty(eTAccountStr)) {
            result.postValue(buildResult(9, ""));
            return;
        }

        if (!SystemUtils.isPhoneNumber(phone)) {
            result.postValue(buildResult(9, ""));
            return;
        }

        String sCodeStr = smsCode;
        if (TextUtils.isEmpty(sCodeStr)) {
            result.postValue(buildResult(11, ""));
            return;
        }

        // Action 2 is posted before the request. Success posts action 12; the error path posts
        // action 3 and then action 8 through handleError.
        result.postValue(buildResult(2, ""));
        UserCenterMgr.checkRegisterSmsCode(eTAccountStr, sCodeStr, new ResultCallback() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                result.postValue(buildResult(3, ""));
                handleError(errorCode, errorMessage);
            }

            @Override
            public void onSuccess(Object data) {
                LogUtils.debug(LoginRegisterViewModel.class.getSimpleName(), "checkRegisterSmsCode onSuccess");
                result.postValue(buildResult(12, ""));
            }
        });
    }

}
