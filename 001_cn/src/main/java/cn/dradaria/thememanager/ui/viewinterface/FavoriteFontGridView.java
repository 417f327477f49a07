package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.model.data.FontModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Editable font grid. Positions refer to the fonts shown.
 */
public interface FavoriteFontGridView extends BaseView {

    void setDownloadedFontIds(ArrayList<Integer> ids);

    void setFonts(boolean refresh, List<FontModel> items);

    FontModel getFont(int position);

    void setUsingFontId(int fontId);

    void showNoData();

    void setLoadMoreEnabled(boolean enabled);

    void finishLoadMore();

    void loadMoreFailed();

    void showNoNetwork();

    void showProgress();

    void hideProgress();

    void refresh();

    int getItemCount();
}
