package cn.dradaria.wear.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.dradaria.thememanager.model.data.UserBean;

/**
 * The app store's view of the signed-in account. The account itself is the theme store's
 * (thememanager's AccountManager); this keeps the store's nickname and avatar beside it.
 */
public class AccountManager {

    private static final AccountManager instance = new AccountManager();

    private final cn.dradaria.thememanager.model.business.account.AccountManager account =
            cn.dradaria.thememanager.model.business.account.AccountManager.getInstance();
    private final LoginInfo loginInfo = new LoginInfo();
    private Bitmap avatarBitmap;

    public static AccountManager getInstance() {
        return instance;
    }

    /** A user is signed in and the account service has confirmed the login. */
    public boolean isVerified() {
        return account.isUserFlagSet();
    }

    public String getToken() {
        return account.getUserName();
    }

    public int getUserId() {
        return account.getUserId();
    }

    /** The name set in the store, else the signed-in account's own nickname. */
    public String getNickname() {
        UserBean user = account.getUserInfo();
        return loginInfo.getNickname() == null && user != null ? user.getNickname() : loginInfo.getNickname();
    }

    public void setNickname(String nickname) {
        loginInfo.setNickname(nickname);
    }

    public String getAvatarUrl() {
        return loginInfo.getAvatar();
    }

    public Bitmap getAvatarBitmap() {
        return avatarBitmap;
    }

    /** A new avatar chosen from a local file. */
    public void updateAvatar(String path) {
        avatarBitmap = BitmapFactory.decodeFile(path);
        loginInfo.setOriginalAvatar(path);
    }

    /** The current login state as one LoginInfo. */
    public LoginInfo readLoginInfoPref() {
        loginInfo.setUserId(getUserId());
        loginInfo.setTokenId(getToken());
        loginInfo.setLoginStatus(isVerified());
        return loginInfo;
    }

    public void autoLogin() {
        account.autoLogin();
    }

    public void logout() {
        avatarBitmap = null;
        loginInfo.setNickname(null);
        loginInfo.setAvatar(null);
        account.logout();
    }
}
