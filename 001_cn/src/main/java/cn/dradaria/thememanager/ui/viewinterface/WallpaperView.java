package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.model.data.FontModel;

import java.util.ArrayList;

/**
 * Shows a subject info block and a paged font list. Fonts arrive as models or as ids; the
 * no-argument calls drive the list's load-more states.
 */
public interface WallpaperView extends BaseView {

    void showSubjectInfo(String desc, String imgUrl, String title);

    void showFonts(ArrayList<FontModel> items);

    void showDownloadedFonts(ArrayList<Integer> ids);

    void showUsingFont(int position);

    void showLoadMore();

    void onLoadFinished();

    void onLoadMoreFailed();

    void onNoMoreData();

    void onEmptyState();
}
