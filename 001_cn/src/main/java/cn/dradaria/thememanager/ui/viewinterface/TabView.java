package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.ui.adapter2.FontListAdapter;

/**
 * Tab strip paired with a FontListAdapter. selectTab takes a tab index.
 */
public interface TabView extends BaseView {

    void reset();

    void setAdapter(FontListAdapter adapter);

    void selectTab(int index);

    void setTabCount(int count);

    void showTabs();

    void hideTabs();

    void refreshTabs();
}
