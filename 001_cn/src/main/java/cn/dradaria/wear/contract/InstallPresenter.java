package cn.dradaria.wear.contract;

public interface InstallPresenter {
}
