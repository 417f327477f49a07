/*
 * Font grid callbacks: downloaded ids, font updates with a refresh flag, the font in use, paging
 * and empty states, deletion progress and network errors. getFont and getFontCount let callers
 * read back the fonts that are shown.
 */
package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.model.data.FontModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Editable font grid. getFont takes positions among the fonts shown.
 */
public interface WallpaperGridView extends BaseView {

    void showDownloadedFonts(ArrayList<Integer> ids);

    void updateFonts(boolean refresh, List<FontModel> items);

    FontModel getFont(int position);

    void setUsingFontId(int fontId);

    void showNoData();

    void setHasMore(boolean hasMore);

    void hideLoadMore();

    void onLoadMoreFailed();

    void showNoNetwork();

    void showDeleting();

    void hideDeleting();

    void refreshList();

    int getFontCount();
}
