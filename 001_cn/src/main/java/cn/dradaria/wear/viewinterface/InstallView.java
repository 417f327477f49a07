package cn.dradaria.wear.viewinterface;

import cn.dradaria.wear.adapter.AppListSource;

/**
 * Install display. showInstallState carries the install-again and related-recommend lists with
 * their more flags.
 */
public interface InstallView {

    void showInstallStart();

    void showInstallFailed();

    void showInstallDone();

    void showInstallState(AppListSource installAgainData, String softName, AppListSource relateRecommendData, boolean relateMoreVisible, boolean installMoreVisible, int appId);


}
