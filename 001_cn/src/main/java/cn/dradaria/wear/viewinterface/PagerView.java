/*
 * Pager control: select a page index, enable paging, show the end.
 */
package cn.dradaria.wear.viewinterface;

public interface PagerView {
    void selectPageIndex(int index);

    void setPagingEnabled(boolean isEnabled);

    void showPageEnd();
}
