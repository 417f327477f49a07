/*
 * Single callback taking an install presenter item, its action, download task, and award-grid and
 * update flags.
 */
package cn.dradaria.wear.viewinterface;

import cn.dradaria.wear.contract.AppListView;
import cn.dradaria.wear.model.AppDownloadTask;
import cn.dradaria.wear.presenter.InstallAction;

public interface InstallPresenterView {
    void showInstallPresenter(AppListView item, InstallAction action, AppDownloadTask task, boolean isAwardGrid, boolean isUpdate);
}
