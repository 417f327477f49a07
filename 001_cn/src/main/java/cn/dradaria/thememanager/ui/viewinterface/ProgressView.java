/*
 * Shows the login state and an update tip with its count.
 */
package cn.dradaria.thememanager.ui.viewinterface;

public interface ProgressView {

    void setLoggedIn(boolean loggedIn);

    void showUpdateTip(boolean show, int updateNum);
}
