package cn.dradaria.thememanager.ui.viewinterface;

public interface FeedbackDetailView {
    public void dismiss();

     void showMessage(String message);

    public void showLoading();
    public void hideLoading();
    public void showError();
}
