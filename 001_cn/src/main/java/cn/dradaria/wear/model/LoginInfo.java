/*
 * Mutable holder for the signed-in user's nickname, avatar addresses, user id, token and login
 * flag. Strings and the bitmap start null, userId starts at -1 and the flag starts false, so
 * isLoggedIn reports false until setLoginStatus(true) is called. Nothing ties the flag to a token
 * or id being present; each value is only what its setter last stored.
 */
package cn.dradaria.wear.model;

import android.graphics.Bitmap;

import cn.dradaria.wear.utils.CommonUtils;

public class LoginInfo {

	private String nickname = null;
	private String avatar = null;
	private String originalAvatar = null;
	private int userId = -1;
	private String tokenId = null;
	private boolean loginStatus = false;
	private Bitmap avatarBitmap = null;

	public LoginInfo() {
		// do nothing
	}

	
	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	

	public void setLoginStatus(boolean loginStatus) {
		this.loginStatus = loginStatus;
	}

	/**
	 * Delegates to CommonUtils and reads no field of this object.
	 */
	public boolean checkEnvironment() {
		return CommonUtils.isEnvironmentSupported();
	}

	public Bitmap getAvatarBitmap() {
		return avatarBitmap;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getNickname() {
		return nickname;
	}

	public void setOriginalAvatar(String originalAvatar) {
		this.originalAvatar = originalAvatar;
	}

	public String getAvatar() {
		return avatar;
	}

	/**
	 * 设置用token
	 */
	public void setTokenId(String tokenId) {
		this.tokenId = tokenId;
	}

	public String getOriginalAvatar() {
		return originalAvatar;
	}

	public int getUserId() {
		return userId;
	}

	/**
	 * 得到用token
	 */
	public String getTokenId() {
		return tokenId;
	}

	public boolean isLoggedIn() {
		return loginStatus;
	}

	@Override
	public String toString() {
		// The string lists every field except the avatar bitmap.
		return "LoginInfo{" + "mNickname='" + nickname + '\''
				+ ", mAvatar='" + avatar + '\'' + ", mOriginalAvatar='"
				+ originalAvatar + '\'' + ", mUserId=" + userId + ", mTokenId='"
				+ tokenId + '\'' + ", mLoginStatus=" + loginStatus + '}';
	}
}
