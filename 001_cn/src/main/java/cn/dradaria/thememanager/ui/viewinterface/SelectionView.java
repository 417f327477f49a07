package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.ui.adapter2.AodListAdapter;

/**
 * Selection UI for an AOD list: count, select bar and select-all state.
 */
public interface SelectionView extends BaseView {

    void clearSelection();

    void setAodAdapter(AodListAdapter adapter);

    void setSelectedCount(int count);

    void showSelectBar();

    void hideSelectBar();

    void enableSelectAll();

    void disableSelectAll();

    void refreshSelection();
}
