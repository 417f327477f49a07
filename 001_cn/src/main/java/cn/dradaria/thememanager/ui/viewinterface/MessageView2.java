package cn.dradaria.thememanager.ui.viewinterface;

public interface MessageView2 {
    public void dismiss();

     void showMessage(String message);

    public void showLoading();
    public void hideLoading();
    public void showError();
}
