/*
 * Login screen states: an error text, a tip, success and the form.
 */
package cn.dradaria.wear.viewinterface;

public interface LoginView {

    void showLoginError(String loginError);

    void showLoginTip(String tip);

    void showLoginSuccess();

    void showLoginForm();
}
