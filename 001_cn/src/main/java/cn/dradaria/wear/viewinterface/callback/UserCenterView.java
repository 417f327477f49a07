package cn.dradaria.wear.viewinterface.callback;

import android.graphics.Bitmap;

/**
 * Display operations for the user center screen: upload progress, avatar, nickname, the guess-you-like
 * entry, score, sign text and upload errors.
 */
public interface UserCenterView {
	void showUploading();
	void setAvatarBitmap(Bitmap bitmap);
	void setNickname(String nickName);
	void showGuessYouLike(boolean visible);
	void setAvatarUrl(boolean loadCache, String url);
	void setScoreText(String score);
	void setSignText(String text);
	void showUploadError(String message);
}
