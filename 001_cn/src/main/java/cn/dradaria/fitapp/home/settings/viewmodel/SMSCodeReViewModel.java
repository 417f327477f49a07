/*
 * Sends and checks SMS codes for a phone number passed in by the caller. Its codeType 3 or 4 is
 * mapped to server code type 6 or 0. sendSmsCode checks the number and network before requesting a
 * code, and verifySmsCode checks the code held in smsCode, which the view writes beforehand.
 * Results go out on result as single-entry SparseArrays, and loading brackets only the verify
 * request. Both server calls report failure as action 2 through handleError.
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
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.SingleLiveEvent;
import cn.dradaria.fitapp.utils.SystemUtils;

public class SMSCodeReViewModel extends AndroidViewModel {

    public String smsCode;
    private SingleLiveEvent<SparseArray<Object>> result = new SingleLiveEvent<>();
    private SingleLiveEvent<Boolean> loading = new SingleLiveEvent<>();

    public ObservableBoolean enabled = new ObservableBoolean(true);
    public ObservableInt countdown = new ObservableInt();
    public ObservableField<String> smsCodeText = new ObservableField<>();

    public SMSCodeReViewModel(Application application) {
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

    /**
     * Shared by both server calls. It posts action 2 with the server message, then logs.
     */
    private void handleError(int errorCode, String errorMessage) {
        result.postValue(buildResult(2, errorMessage));
        LogUtils.error(SMSCodeReViewModel.class.getSimpleName(), "resolveErrorCode errorCode :" + errorCode + " ; errorMessage :" + errorMessage);
    }

    /**
     * 获取短信验证码.
     * phoneNumber: 手机号.
     */
    private void requestSmsCode(String phoneNumber, int codeType) {
        LogUtils.debug(SMSCodeReViewModel.class.getSimpleName(), "enter getSmsCode");

        // Maps codeType 3 to 6 and 4 to 0. Any other value leaves -1, which is still passed to
        // fetchSmsCode. For example, codeType 4 requests a code of type 0.
        int getCodeType = -1;
        if (codeType == 3) {
            getCodeType = 6;
        } else if (codeType == 4) {
            getCodeType = 0;
        }
        LogUtils.debug(SMSCodeReViewModel.class.getSimpleName(), "getSmsCode getCodeType " + getCodeType);

        UserCenterMgr.fetchSmsCode(phoneNumber, getCodeType, new ResultCallback() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                LogUtils.debug(SMSCodeReViewModel.class.getSimpleName(), "getSmsCode errorCode :" + errorCode + " ; errorMessage :" + errorMessage);
                handleError(errorCode, errorMessage);
            }

            // Success only logs, because sendSmsCode has already emitted action 1 before calling
            // this.
            @Override
            public void onSuccess(Object data) {
                LogUtils.debug(SMSCodeReViewModel.class.getSimpleName(), "getSmsCode onSuccess");
            }
        });
    }

    /**
     * Checks run in order: empty number (7), format (4), then network (6). Action 1 is emitted
     * before the request, so a failure arrives later as action 2.
     */
    public void sendSmsCode(String phoneNumber, int codeType) {
        if (TextUtils.isEmpty(phoneNumber)) {
            result.setValue(buildResult(7, ""));
            return;
        }

        if (!SystemUtils.isPhoneNumber(phoneNumber)) {
            result.setValue(buildResult(4, ""));
            return;
        }

        if (!SystemUtils.hasActiveNetwork()) {
            result.setValue(buildResult(6, ""));
            return;
        }

        LogUtils.debug(SMSCodeReViewModel.class.getSimpleName(), " setValue LOGIN_EVENT_DOWNTIMER");
        result.setValue(buildResult(1, ""));
        requestSmsCode(phoneNumber, codeType);
    }

    public SingleLiveEvent<SparseArray<Object>> getResult() {
        return result;
    }

    /**
     * Only the number (action 4) and smsCode (action 3) are checked, and only for emptiness; there
     * is no format or network check. An empty number gives action 4 here but action 7 in
     * sendSmsCode.
     */
    public void verifySmsCode(String phoneNumber, int codeType) {
        if (TextUtils.isEmpty(phoneNumber)) {
            result.setValue(buildResult(4, ""));
            return;
        }

        if (TextUtils.isEmpty(smsCode)) {
            result.setValue(buildResult(3, ""));
            return;
        }

        loading.setValue(true);
        // Same mapping as requestSmsCode, so a given codeType sends the same server type when
        // sending and when checking. An unmatched value goes out as -1.
        int checkCodeType = -1;
        if (codeType == 3) {
            checkCodeType = 6;
        } else if (codeType == 4) {
            checkCodeType = 0;
        }
        LogUtils.debug(SMSCodeReViewModel.class.getSimpleName(), "checkSmsCode getCodeType :" + checkCodeType);

        UserCenterMgr.smsCodeCheck(phoneNumber, checkCodeType, smsCode, new ResultCallback() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                loading.postValue(false);
                handleError(errorCode, errorMessage);
            }

            // Success clears loading and posts action 5, while failure clears it and posts action
            // 2, so loading is cleared on both outcomes.
            @Override
            public void onSuccess(Object data) {
                loading.postValue(false);
                result.postValue(buildResult(5, ""));
            }
        });
    }

    public SingleLiveEvent<Boolean> getLoading() {
        return loading;
    }

}
