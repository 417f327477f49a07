package cn.dradaria.wear.contract;

public interface RefreshView {

    void hideLoading();
}
