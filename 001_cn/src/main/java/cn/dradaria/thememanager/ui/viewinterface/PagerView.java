package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.ui.adapter2.ThemeGridAdapter;

/**
 * Local theme grid (MyThemePresenter): its data source and redraws, the theme import, the deletion
 * and the one-key update bar's counts.
 */
public interface PagerView extends BaseView {

    void setAdapter(ThemeGridAdapter adapter);

    void notifyDataChanged();

    void notifyDownloadStatusChanged();

    void showImporting();

    void showImportSuccess();

    void showError(int errorCode);

    void showDeletedCount(int count);

    void showUpdateCounts(int updateThemeCount, int updateFontCount, int downloadingTaskFromUpdate,
            int pauseTaskFromUpdate);
}
