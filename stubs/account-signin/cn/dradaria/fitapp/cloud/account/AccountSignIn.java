package cn.dradaria.fitapp.cloud.account;

import android.telephony.SmsManager;

import cn.dradaria.fitapp.FitAppApplication;
import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.cloud.model.AccountSocialData;
import cn.dradaria.fitapp.cloud.model.AuthTokenData;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the account sign-in service (SMS codes, passwords, social sign-in), which is not
 * rebuilt here. It lets the program's account screens run: every request with its required
 * values present succeeds, an empty one fails with code 1. A sign-in answers a token whose openid
 * is the account itself. It keeps each account's password once one is set, and refuses another
 * (code 2); it issues a six-digit code per phone, sent there by SMS through the host's SmsManager,
 * and refuses any other code (code 3); it keeps which social accounts are linked to which phone
 * account: a social sign-in of an unlinked one is answered 21001 (no phone account yet). Results
 * reach the callback on the main thread, as the screens expect.
 */
class AccountSignIn {
    private static final Map<String, String> passwords = new HashMap<>();
    /** Linked social accounts: unionid -> {phone account, account type}. */
    private static final Map<String, Object[]> socialLinks = new HashMap<>();
    /** The code last sent to each phone. */
    private static final Map<String, String> codes = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

    /**
     * Signs in with the password, or with the SMS code when the password is null; a password
     * other than the account's, or a code other than the one sent, is refused.
     */
    static void signIn(String account, String password, String smsCode, ResultCallback callback) {
        if (password != null && passwords.containsKey(account) && !passwords.get(account).equals(password)) {
            answer(callback, 2, null);
        } else if (password == null && !isEmpty(smsCode) && !smsCode.equals(codes.get(account))) {
            answer(callback, 3, null);
        } else {
            signIn(account, password != null ? password : smsCode, callback);
        }
    }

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
     * Sends the phone a new code by SMS.
     */
    static void sendCode(String phone, ResultCallback callback) {
        if (!isEmpty(phone)) {
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(phone, code);
            SmsManager.getDefault().sendTextMessage(phone, null, "acme code " + code, null, null);
        }
        request(callback, phone);
    }

    /**
     * Succeeds when the code is the one last sent to the phone.
     */
    static void checkCode(String phone, String code, ResultCallback callback) {
        if (!isEmpty(code) && !code.equals(codes.get(phone))) {
            answer(callback, 3, null);
        } else {
            request(callback, phone, code);
        }
    }

    /**
     * Signed-in accounts here always have a password.
     */
    static void passwordEmpty(ResultCallback callback) {
        answer(callback, 0, Boolean.FALSE);
    }

    static void setPassword(String account, String password, ResultCallback callback) {
        if (!isEmpty(account) && !isEmpty(password)) {
            passwords.put(account, password);
        }
        request(callback, account, password);
    }

    /**
     * Answers the password when it is the account's (or the account has none set yet).
     */
    static void checkPassword(String account, String password, ResultCallback callback) {
        if (isEmpty(account) || isEmpty(password)) {
            answer(callback, 1, null);
        } else if (passwords.containsKey(account) && !passwords.get(account).equals(password)) {
            answer(callback, 2, null);
        } else {
            answer(callback, 0, password);
        }
    }

    static void changePassword(String account, String oldPassword, String password, ResultCallback callback) {
        checkPassword(account, oldPassword, new ResultCallback() {
            @Override
            public void onError(int code, String message) {
                callback.onError(code, message);
            }

            @Override
            public void onSuccess(Object data) {
                setPassword(account, password, callback);
            }
        });
    }

    static void signInSocial(String unionId, String accessToken, ResultCallback callback) {
        Object[] link = socialLinks.get(unionId);
        if (link == null) {
            answer(callback, 21001, null);
        } else {
            signIn((String) link[0], accessToken, callback);
        }
    }

    /**
     * Links the social account to the phone account and signs that account in.
     */
    static void socialBind(String openId, String accessToken, int type, String phone, String smsCode,
                           ResultCallback callback) {
        if (isEmpty(openId) || isEmpty(phone) || isEmpty(smsCode)) {
            answer(callback, 1, null);
            return;
        }
        socialLinks.put(openId, new Object[]{phone, type});
        signIn(phone, accessToken, callback);
    }

    static void socialBindList(String account, ResultCallback callback) {
        ArrayList<AccountSocialData> list = new ArrayList<>();
        for (Map.Entry<String, Object[]> link : socialLinks.entrySet()) {
            if (link.getValue()[0].equals(account)) {
                AccountSocialData data = new AccountSocialData();
                data.setAccount_type((Integer) link.getValue()[1]);
                data.setNickname(link.getKey());
                list.add(data);
            }
        }
        answer(callback, 0, list);
    }

    static void socialUnbind(String account, String password, int type, ResultCallback callback) {
        checkPassword(account, password, new ResultCallback() {
            @Override
            public void onError(int code, String message) {
                callback.onError(code, message);
            }

            @Override
            public void onSuccess(Object data) {
                socialLinks.values().removeIf(link -> link[0].equals(account) && link[1].equals(type));
                callback.onSuccess(null);
            }
        });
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
                callback.onError(code, code == 2 ? "wrong password" : code == 3 ? "wrong code"
                        : code == 21001 ? "no phone account" : "empty value");
            }
        });
    }
}
