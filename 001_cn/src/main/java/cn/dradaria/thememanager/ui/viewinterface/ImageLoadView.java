package cn.dradaria.thememanager.ui.viewinterface;

import android.graphics.Bitmap;

/**
 * Account header of the user centre: the signed-in name and avatar, or the signed-out look when
 * the login check failed.
 */
public interface ImageLoadView {

    void onLoginSuccess(String username, Bitmap headbitmap);

    void showLoginError();
}
