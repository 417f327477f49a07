/*
 * Checks a new password pair held in the public password and confirmPassword fields, then asks
 * UserCenterMgr to set a password, create an account or reset a password. Each outcome goes out on
 * resultLiveData as a one-entry SparseArray keyed by an event code. The three public actions share
 * the same checks in the same order and differ only in the UserCenterMgr call and the success
 * code. Views must fill both fields before calling an action. loadingLiveData is raised before
 * each remote call, and a successful call logs the user out before its success code is posted.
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

public class SetNewPassWordViewModel extends AndroidViewModel {


    private static final String TAG = "SetNewPassWordViewModel";
    /**
     * Codes used here: 1 when isStrongPassword rejects the password, 2 when either field is empty,
     * 3 when the fields differ, 4 on a server error with its message as value, 5 after a password
     * set or account creation, and 6 after a reset.
     */
    private SingleLiveEvent<SparseArray<Object>> resultLiveData = new SingleLiveEvent<>();

    private SingleLiveEvent<Boolean> loadingLiveData = new SingleLiveEvent<>();
    public String confirmPassword;
    public String password;

    public SetNewPassWordViewModel(Application application) {
        super(application);
    }

    /**
     * Wraps one event code and its payload, so the code is the array's only key and the payload
     * its only value.
     */
    private SparseArray<Object> buildResult(int event, Object obj) {
        SparseArray<Object> array = new SparseArray<>();
        array.put(event, obj);
        return array;
    }

    /**
     * Signs out through UserCenterMgr first and only then posts the code, so the code goes out
     * after sign-out has been requested; postValue lets this run from a callback thread.
     */
    protected void logout(int event) {
        LogUtils.debug(TAG, "goToLogout()");
        UserCenterMgr.logout();
        resultLiveData.postValue(buildResult(event, ""));

    }


    public void setUserPassword(String type) {
        LogUtils.debug(TAG, "enter userEmpytPasswordset ");
        // Checks run in a fixed order and stop at the first failure: with password "abc" and
        // confirmPassword "abd", code 1 is sent if isStrongPassword rejects "abc", and code 3 only
        // if it accepts it.
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassword)) {
            resultLiveData.setValue(buildResult(2, ""));
        } else if (!SystemUtils.isStrongPassword(
                password)) {
            resultLiveData.setValue(buildResult(1, ""));
        } else if (!password.equals(
                confirmPassword)) {
            resultLiveData.setValue(buildResult(3, ""));
        } else {
            // Raised before the request so the view can show progress; the success callback lowers
            // it before logging out.
            loadingLiveData.setValue(true);
            UserCenterMgr.userPasswordSet(password, type,
                    new ResultCallback() {
                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            LogUtils.debug(TAG,
                                    "userPasswordSet errorCode : " + errorCode + " ; errorMessage : "
                                            + errorMessage);
                            // The server's message is the payload of code 4.
                            resultLiveData.postValue(buildResult(4, errorMessage));
                        }

                        @Override
                        public void onSuccess(Object result) {
                            LogUtils.debug(TAG, "userPasswordSet onSuccess");
                            loadingLiveData.setValue(false);
                            // Code 5 is shared by setUserPassword and createAccount, so an
                            // observer cannot tell them apart by code alone.
                            logout(5);
                        }
                    });
        }
    }

    public void createAccount( String phoneNumAccount, String type) {
        LogUtils.debug(TAG, "enter createAccount ");
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassword)) {
            resultLiveData.setValue(buildResult(2, ""));
        } else if (!SystemUtils.isStrongPassword(
                password)) {
            resultLiveData.setValue(buildResult(1, ""));
        } else if (!password.equals(
                confirmPassword)) {
            resultLiveData.setValue(buildResult(3, ""));
        } else {
            loadingLiveData.setValue(true);
            UserCenterMgr.createAccount(phoneNumAccount,
                    password, type, new ResultCallback() {
                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            LogUtils.debug(TAG,
                                    "createAccount errorCode : " + errorCode + " ; errorMessage : "
                                            + errorMessage);
                            resultLiveData.postValue(buildResult(4, errorMessage));
                        }

                        @Override
                        public void onSuccess(Object result) {
                            LogUtils.debug(TAG,
                                    "createAccount onSuccess");
                            loadingLiveData.setValue(false);
                            logout(5);
                        }
                    });
        }
    }

    public SingleLiveEvent<SparseArray<Object>> getResultLiveData() {
        return resultLiveData;
    }

    /**
     * Runs the same checks as setUserPassword, but strAccount names the account whose password is
     * replaced, and success posts code 6 instead of 5.
     */
    public void resetPassword(String strAccount, String type) {
        LogUtils.debug(TAG, "enter resetPassword ");
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassword)) {
            resultLiveData.setValue(buildResult(2, ""));
        } else if (!SystemUtils.isStrongPassword(
                password)) {
            resultLiveData.setValue(buildResult(1, ""));
        } else if (!password.equals(
                confirmPassword)) {
            resultLiveData.setValue(buildResult(3, ""));
        } else {
            loadingLiveData.setValue(true);
            UserCenterMgr
                    .authPasswordReset(strAccount, password,
                            type, new ResultCallback() {
                                @Override
                                public void onError(int errorCode, String errorMessage) {
                                    LogUtils.debug(TAG,
                                            "resetPassword errorCode : " + errorCode + " ; errorMessage : "
                                                    + errorMessage);
                                    resultLiveData.postValue(buildResult(4, errorMessage));
                                }

                                @Override
                                public void onSuccess(Object result) {
                                    LogUtils.debug(TAG,
                                            "resetPassword onSuccess");
                                    loadingLiveData.setValue(false);
                                    logout(6);
                                }
                            });
        }
    }

    public SingleLiveEvent<Boolean> getLoadingLiveData() {
        return loadingLiveData;
    }
}
