package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.ui.adapter2.ThemeGridAdapter;

/**
 * Paged theme grid with an optional page indicator. setPadding takes left, top, right and bottom
 * in that order.
 */
public interface PagerView extends BaseView {

    void setPadding(int left, int top, int right, int bottom);

    void setAdapter(ThemeGridAdapter adapter);

    void setCurrentPage(int position);

    void setPageCount(int count);

    void showPager();

    void hidePager();

    void showPageIndicator();

    void hidePageIndicator();
}
