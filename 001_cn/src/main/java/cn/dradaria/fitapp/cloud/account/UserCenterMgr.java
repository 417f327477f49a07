package cn.dradaria.fitapp.cloud.account;

import android.text.TextUtils;

import cn.dradaria.fitapp.cloud.base.BlankRequest;
import cn.dradaria.fitapp.cloud.base.BoundInfoHolder;
import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.cloud.model.AuthTokenData;
import cn.dradaria.fitapp.cloud.model.UserProfile;
import cn.dradaria.fitapp.cloud.task.AuthTokenTask;
import cn.dradaria.fitapp.cloud.task.BitmapFromCloudTask;
import cn.dradaria.fitapp.cloud.task.GetAccountDataTask;
import cn.dradaria.fitapp.cloud.task.LocationReportTask;
import cn.dradaria.fitapp.cloud.task.SetAccountDataTask;
import cn.dradaria.fitapp.cloud.task.UserDataSyncTask;
import cn.dradaria.fitapp.cloud.task.UserProfileSaveTask;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.PreferenceUtils;
import cn.dradaria.fitapp.utils.ThreadPoolUtil;

/**
 * The account facade. The signed-in user's id is kept under "USER_ID_KEY", which the data screens
 * read, and the phone number under that id plus "USER_ACCOUNT_NUM". Profile, picture, address and
 * token calls queue the cloud tasks with ThreadPoolUtil.execute; sign-in and password calls go to
 * the account service (AccountSignIn). Every method returns at once, and the outcome reaches the
 * caller only through the callback.
 */
public class UserCenterMgr {
    private static final String TAG = "UserCenterMgr";

    public static boolean isLogin() {
        return !TextUtils.isEmpty(getUserId());
    }

    public static String getUserId() {
        return PreferenceUtils.getString("USER_ID_KEY");
    }

    public static void logout() {
        LogUtils.debug(TAG, "logout");
        PreferenceUtils.remove("USER_ID_KEY");
        PreferenceUtils.remove("USER_TOKEN_KEY");
    }

    /**
     * Signs in with the password, or with the SMS code when the password is null. On success the
     * token's openid becomes the user id.
     */
    public static void login(final String phone, String password, String smsCode, final ResultCallback callback) {
        AccountSignIn.signIn(phone, password, smsCode, signedIn(phone, callback));
    }

    public static void loginWithSocial(String accessToken, String unionId, int platform, ResultCallback callback) {
        AccountSignIn.signInSocial(unionId, accessToken, signedIn(unionId, callback));
    }

    private static ResultCallback signedIn(final String phone, final ResultCallback callback) {
        return new ResultCallback() {
            @Override
            public void onError(int code, String message) {
                callback.onError(code, message);
            }

            @Override
            public void onSuccess(Object data) {
                AuthTokenData token = (AuthTokenData) data;
                PreferenceUtils.putString("USER_ID_KEY", token.getOpenid());
                PreferenceUtils.putString("USER_TOKEN_KEY", token.getToken());
                PreferenceUtils.putString(token.getOpenid() + "USER_ACCOUNT_NUM", phone);
                callback.onSuccess(token);
            }
        };
    }

    public static void fetchSmsCode(String phone, int type, ResultCallback callback) {
        AccountSignIn.sendCode(phone, callback);
    }

    public static void smsCodeCheck(String phone, int type, String smsCode, ResultCallback callback) {
        AccountSignIn.checkCode(phone, smsCode, callback);
    }

    public static void checkRegisterSmsCode(String phone, String smsCode, ResultCallback callback) {
        AccountSignIn.checkCode(phone, smsCode, callback);
    }

    public static void createAccount(String phone, String password, String type, ResultCallback callback) {
        AccountSignIn.setPassword(phone, password, callback);
    }

    public static void authPasswordReset(String phone, String password, String type, ResultCallback callback) {
        AccountSignIn.setPassword(phone, password, callback);
    }

    public static void userPasswordSet(String password, String type, ResultCallback callback) {
        AccountSignIn.setPassword(getUserId(), password, callback);
    }

    public static void userPasswordCheck(String password, ResultCallback callback) {
        AccountSignIn.checkPassword(getUserId(), password, callback);
    }

    public static void changePassword(String oldPassword, String password, ResultCallback callback) {
        AccountSignIn.changePassword(getUserId(), oldPassword, password, callback);
    }

    public static void userPasswordEmptyCheck(ResultCallback callback) {
        AccountSignIn.passwordEmpty(callback);
    }

    public static void oauthSocialBind(String openId, String accessToken, int platform, String phone, String smsCode,
                                        ResultCallback callback) {
        AccountSignIn.socialBind(openId, accessToken, platform, phone, smsCode, callback);
    }

    public static void getSocialBindList(ResultCallback callback) {
        AccountSignIn.socialBindList(getUserId(), callback);
    }

    public static void socialUnbind(String password, int accountType, ResultCallback callback) {
        AccountSignIn.socialUnbind(getUserId(), password, accountType, callback);
    }

    public static void getAccessTokenFromWX(String code, ResultCallback callback) {
        ThreadPoolUtil.execute(new AuthTokenTask(code, callback));
    }

    public static void getAccountInfoFromCloud(ResultCallback callback) {
        ThreadPoolUtil.execute(new GetAccountDataTask(new BlankRequest(), callback));
    }

    public static void updateAccountInfoToCloud(UserProfile profile, ResultCallback callback) {
        BoundInfoHolder holder = new BoundInfoHolder();
        holder.setBoundInfo(profile);
        ThreadPoolUtil.execute(new SetAccountDataTask(holder, callback));
    }

    public static void getUserDataFromDB(ResultCallback callback) {
        ThreadPoolUtil.execute(new UserDataSyncTask(callback));
    }

    public static void updateUserDataInDB(String userId, UserProfile profile) {
        ThreadPoolUtil.execute(new UserProfileSaveTask(userId, profile));
    }

    public static void getBitmapFromCloud(String url, ResultCallback callback) {
        ThreadPoolUtil.execute(new BitmapFromCloudTask(url, callback));
    }

    public static void reportAddress(ResultCallback callback) {
        ThreadPoolUtil.execute(new LocationReportTask(callback));
    }
}
