/*
 * ImageListView plus a subject header and an end-of-list state.
 */
package cn.dradaria.thememanager.ui.viewinterface;

public interface RankView extends ImageListView {

    void showSubjectInfo(String desc, String image, String title);

    void showEndOfList();
}
