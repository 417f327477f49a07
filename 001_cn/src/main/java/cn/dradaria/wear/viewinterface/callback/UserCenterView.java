package cn.dradaria.wear.viewinterface.callback;

import android.graphics.Bitmap;

/**
 * Display operations for the user center screen: avatar, nickname, sign state, score and level.
 */
public interface UserCenterView {
	void showLoading();
	void showAvatar(Bitmap bitmap);
	void showNickname(String nickName);
	void setSignEnabled(boolean enabled);
	void showSignState(boolean enabled, String label);
	void showScore(String score);
	void showLevel(String level);
	void showMessage(String message);
}
