package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.ui.adapter2.FontListAdapter;

/**
 * Local font grid (FontPresenter, MyFontFragment): its data source and redraws, the font import
 * and the deletion.
 */
public interface TabView extends BaseView {

    void setAdapter(FontListAdapter adapter);

    void notifyDataSetChanged();

    /**
     * A download ended or failed: the list is read again.
     */
    void showDownloadError();

    void showImportProgress();

    void showImportSuccess();

    void showImportError(int errorCode);

    void showDeleteSuccess(int count);
}
