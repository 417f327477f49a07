package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.model.data.WebThemeModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Editable theme grid. setThemeList takes a refresh flag with the list, and positions refer to the
 * themes shown.
 */
public interface PurchasedThemeGridView extends BaseView {

    void setDownloadedThemeIds(ArrayList<Integer> ids);

    void setThemeList(boolean refresh, List<WebThemeModel> items);

    WebThemeModel getTheme(int position);

    void setUsingThemeId(int themeId);

    void showNoData();

    void setHasMore(boolean hasMore);

    void finishLoadMore();

    void showLoadMoreError();

    void showNoNetwork();

    void showProcessing();

    void hideProcessing();

    void refreshList();

    int getItemCount();
}
