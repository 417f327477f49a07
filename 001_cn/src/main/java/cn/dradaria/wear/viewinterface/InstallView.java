package cn.dradaria.wear.viewinterface;

import cn.dradaria.wear.adapter.AppListSource;

/**
 * Install display. showInstallState carries a percent plus indeterminate and enabled flags.
 */
public interface InstallView {

    void showInstallStart();

    void showInstallFailed();

    void showInstallDone();

    void showInstallState(AppListSource task, String action, AppListSource event, boolean progressIndetermine, boolean progressEnabled, int progressPercent);


}
