package cn.dradaria.fitapp.cloud.account;

import cn.dradaria.fitapp.FitAppApplication;
import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.cloud.model.AccountSocialData;
import cn.dradaria.fitapp.cloud.model.AuthTokenData;

import java.util.ArrayList;

/**
 * Stand-in for the account sign-in service (SMS codes, passwords, social sign-in), which is not
 * rebuilt here. It lets the program's account screens run: every request with its required
 * values present succeeds, an empty one fails with code 1. A sign-in answers a token whose openid
 * is the account itself. Results reach the callback on the main thread, as the screens expect.
 */
class AccountSignIn {

    static void signIn(String account, String credential, ResultCallback callback) {
        if (isEmpty(account) || isEmpty(credential)) {
            answer(callback, 1, null);
            return;
        }
        AuthTokenData token = new AuthTokenData();
        token.setOpenid(account);
        token.setUnionid(account);
        token.setToken("token-" + account);
        token.setAccess_token(token.getToken());
        answer(callback, 0, token);
    }

    /**
     * Succeeds with a null payload when every value is present.
     */
    static void request(ResultCallback callback, String... values) {
        for (String value : values) {
            if (isEmpty(value)) {
                answer(callback, 1, null);
                return;
            }
        }
        answer(callback, 0, null);
    }

    /**
     * Signed-in accounts here always have a password and no social binding.
     */
    static void passwordEmpty(ResultCallback callback) {
        answer(callback, 0, Boolean.FALSE);
    }

    static void socialBindList(ResultCallback callback) {
        answer(callback, 0, new ArrayList<AccountSocialData>());
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static void answer(final ResultCallback callback, final int code, final Object data) {
        if (callback == null) {
            return;
        }
        FitAppApplication.post(() -> {
            if (code == 0) {
                callback.onSuccess(data);
            } else {
                callback.onError(code, "empty value");
            }
        });
    }
}
