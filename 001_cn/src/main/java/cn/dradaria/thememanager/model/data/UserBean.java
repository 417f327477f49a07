/*
 * Holds one user's id, token, login flag, avatar and nickname as a mutable bean. Fields start in a
 * logged-out state, with id -1, false and nulls, until setters fill them; each getter returns the
 * last stored value.
 */
package cn.dradaria.thememanager.model.data;

public class UserBean {
    /**
     * -1 stays here until setUserId is called, so it can mark a bean that was never filled.
     */
    private int mUserId = -1;
    private String mTokenId = null;
    private boolean mLoginStatus = false;
    private String mAvatar = null;
    private String mNickname = null;

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int userId) {
        mUserId = userId;
    }

    public void setTokenId(String tokenId) {
        mTokenId = tokenId;
    }

    public void setLoginStatus(boolean loginStatus) {
        mLoginStatus = loginStatus;
    }

    public String getTokenId() {
        return mTokenId;
    }

    public void setAvatar(String avatar) {
        mAvatar = avatar;
    }

    public void setNickname(String nickname) {
        mNickname = nickname;
    }

    public boolean isLoginStatus() {
        return mLoginStatus;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public String getNickname() {
        return mNickname;
    }

    @Override
    public String toString() {
        return "UserBean [mUserId=" + mUserId + ", mTokenId=" + mTokenId
                + ", mLoginStatus=" + mLoginStatus + ", mAvatar=" + mAvatar
                + ", mNickname=" + mNickname + "]";
    }
}
