/*
 * Validates a password change form and submits it to the cloud. submitChangePassword runs its
 * checks in a fixed order and reports the first failure as a code in resultData. Only when every
 * check passes does it call changePassword; success logs the user out and posts code 6.
 */
package cn.dradaria.fitapp.home.settings.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.text.TextUtils;
import android.util.SparseArray;

import cn.dradaria.fitapp.cloud.account.UserCenterMgr;
import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.SingleLiveEvent;
import cn.dradaria.fitapp.utils.SystemUtils;

public class ChangePasswordViewModel extends AndroidViewModel {
    private static final String TAG = "ChangePasswordViewModel";

    /**
     * Form inputs that may be null until the user types; the TextUtils.isEmpty checks treat null
     * as empty.
     */
    public String account;
    public String password;
    public String confirmPassword;
    private SingleLiveEvent<SparseArray<Object>> resultData = new SingleLiveEvent<>();

    public SingleLiveEvent<SparseArray<Object>> getResultData() {
        return resultData;
    }

    private SingleLiveEvent<Boolean> loadingState = new SingleLiveEvent<>();

    public SingleLiveEvent<Boolean> getLoadingState() {
        return loadingState;
    }

    public ChangePasswordViewModel(Application application) {
        super(application);
    }

    private SparseArray<Object> wrapResult(int stateCode, Object result) {
        SparseArray<Object> arrayResult = new SparseArray<>();
        arrayResult.put(stateCode, result);
        return arrayResult;
    }

    /**
     * Result codes: 1 for any empty field, 3 when account fails isValidPassword, 2 when the
     * password is not strong, 4 when the confirmation differs, 5 for a cloud error with its
     * message, and 6 for success. For example, with a filled valid account and a strong password
     * but a different confirmation, the checks stop at code 4.
     */
    public void submitChangePassword() {
        if (TextUtils.isEmpty(account)) {
            resultData.setValue(wrapResult(1, ""));
            return;
        }
        if (!SystemUtils.isValidPassword(account)) {
            resultData.setValue(wrapResult(3, ""));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            resultData.setValue(wrapResult(1, ""));
            return;
        }
        if (!SystemUtils.isStrongPassword(password)) {
            resultData.setValue(wrapResult(2, ""));
            return;
        }
        if (TextUtils.isEmpty(confirmPassword)) {
            resultData.setValue(wrapResult(1, ""));
            return;
        }
        if (!password.equals(confirmPassword)) {
            resultData.setValue(wrapResult(4, ""));
            return;
        }
        loadingState.setValue(true);
        // The values are trimmed only here. The equality check above compares the untrimmed text,
        // so "pass1 " and "pass1" count as different.
        UserCenterMgr.changePassword(account.trim(), password.trim(), new ResultCallback() {
            @Override
            public void onError(int error_code, String error_message) {
                resultData.postValue(wrapResult(5, error_message));
            }

            @Override
            public void onSuccess(Object obj) {
                loadingState.setValue(false);
                goToLogin();
            }
        });
    }

    /**
     * Clears the session through logout before posting 6. Because it uses setValue, it must run on
     * the main thread.
     */
    protected void goToLogin() {
        LogUtils.debug(TAG, "goTologin()");
        UserCenterMgr.logout();
        resultData.setValue(wrapResult(6, ""));
    }
}
