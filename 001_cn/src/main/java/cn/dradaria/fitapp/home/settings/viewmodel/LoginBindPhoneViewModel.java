/*
 * Binds a phone number to a social login by checking the phone and SMS code fields, requesting a
 * bind SMS code, and then calling UserCenterMgr.oauthSocialBind. The view writes phone and smsCode
 * directly. It calls sendSmsCode first and checkRegisterSmsCode after the code arrives. Outcomes
 * reach the view on result as single-entry SparseArrays, keyed by an action number with a payload.
 * loading is raised before the bind request and cleared on each of its outcomes.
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
import cn.dradaria.fitapp.cloud.convert.CloudConverBase;
import cn.dradaria.fitapp.cloud.account.UserCenterMgr;
import cn.dradaria.fitapp.cloud.model.AuthTokenData;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.SingleLiveEvent;
import cn.dradaria.fitapp.utils.SystemUtils;

public class LoginBindPhoneViewModel extends AndroidViewModel {

    public String smsCode;

    /**
     * Written by the view. Both public methods emit action 2 and return when it is empty or fails
     * SystemUtils.isPhoneNumber.
     */
    public String phone;

    public SingleLiveEvent<Boolean> loading = new SingleLiveEvent<>();

    public SingleLiveEvent<SparseArray<Object>> result = new SingleLiveEvent<>();

    public ObservableField<String> smsCodeText = new ObservableField<>();
    public ObservableInt countdown = new ObservableInt();
    public ObservableField<String> phoneText = new ObservableField<>();
    public ObservableBoolean smsButtonEnabled = new ObservableBoolean(true);

    public LoginBindPhoneViewModel(Application application) {
        super(application);
    }

    /**
     * Wraps one action number and its payload in a SparseArray, so each event on result carries
     * exactly one key, for example {4: "message"}.
     */
    private SparseArray<Object> buildResult(int action, Object message) {
        SparseArray<Object> array = new SparseArray<>();
        array.put(action, message);
        return array;
    }

    /**
     * Shared failure path for both server calls. It logs, clears loading and emits action 4 with
     * the server message, so the view has text to show.
     */
    private void handleError(int errorCode, String errorMessage) {
        LogUtils.error(LoginBindPhoneViewModel.class.getSimpleName(), "resolveErrorCode errorCode : " + errorCode + " ; errorMessage : " + errorMessage);
        loading.postValue(false);
        result.postValue(buildResult(4, errorMessage));
    }

    private void getBindSmsCode(String phoneNumber) {
        LogUtils.debug(LoginBindPhoneViewModel.class.getSimpleName(), "enter getBindSmsCode");
        // Passes 14 as the code type. Success only logs, because sendSmsCode has already emitted
        // action 1 before this request starts.
        UserCenterMgr.fetchSmsCode(phoneNumber, 14, new ResultCallback() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                LogUtils.debug(LoginBindPhoneViewModel.class.getSimpleName(), "fetchSmsCode errorCode : " + errorCode + " ; errorMessage : " + errorMessage);
                handleError(errorCode, errorMessage);
            }

            @Override
            public void onSuccess(Object data) {
                LogUtils.debug(LoginBindPhoneViewModel.class.getSimpleName(), "fetchSmsCode onSuccess");
            }
        });
    }

    /**
     * Checks run in order: empty phone, phone format, then empty smsCode. The first failure emits
     * its action and returns before loading is raised. openId, accessToken and platformCode go
     * straight to oauthSocialBind with the stored phone and smsCode.
     */
    public void checkRegisterSmsCode(String openId, String accessToken, int platformCode) {
        if (TextUtils.isEmpty(phone)) {
            result.setValue(buildResult(2, ""));
            return;
        }
        if (!SystemUtils.isPhoneNumber(phone)) {
            result.setValue(buildResult(2, ""));
            return;
        }
        if (TextUtils.isEmpty(smsCode)) {
            result.setValue(buildResult(3, ""));
            return;
        }

        loading.setValue(true);
        UserCenterMgr.oauthSocialBind(openId, accessToken, platformCode, phone, smsCode, new ResultCallback() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                LogUtils.debug(LoginBindPhoneViewModel.class.getSimpleName(), "checkRegisterSmsCode errorCode : " + errorCode + " ; errorMessage : " + errorMessage);
                handleError(errorCode, errorMessage);
            }

            @Override
            public void onSuccess(Object data) {
                LogUtils.debug(LoginBindPhoneViewModel.class.getSimpleName(), "checkRegisterSmsCode onSuccess");
                // A success whose payload is not AuthTokenData is handled as error 1000 with the
                // message from CloudConverBase, so the view still gets action 4 and loading is
                // cleared.
                if (data instanceof AuthTokenData) {
                    AuthTokenData authTokenData = (AuthTokenData) data;
                    loading.postValue(false);
                    result.postValue(buildResult(5, authTokenData));
                } else {
                    handleError(1000, CloudConverBase.getErrorMessage(1000));
                }
            }
        });
    }

    public SingleLiveEvent<Boolean> getLoading() {
        return loading;
    }

    public SingleLiveEvent<SparseArray<Object>> getResult() {
        return result;
    }

    /**
     * Checks run in order: empty phone, phone format, then network (action 6). Action 1 is emitted
     * before the request, so any server error arrives afterwards as action 4.
     */
    public void sendSmsCode() {
        if (TextUtils.isEmpty(phone)) {
            result.setValue(buildResult(2, ""));
            return;
        }
        if (!SystemUtils.isPhoneNumber(phone)) {
            result.setValue(buildResult(2, ""));
            return;
        }
        if (!SystemUtils.hasActiveNetwork()) {
            result.setValue(buildResult(6, ""));
            return;
        }

        LogUtils.debug(LoginBindPhoneViewModel.class.getSimpleName(), " setValue LOGIN_REGISTER_EVENT_DOWNTIMER");
        result.setValue(buildResult(1, ""));
        getBindSmsCode(phone);
    }
}
