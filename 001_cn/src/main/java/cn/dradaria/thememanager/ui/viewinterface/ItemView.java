/*
 * A subject card list with paging states and per-item download callbacks.
 */
package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.model.data.SubjectModel;

import java.util.ArrayList;

/**
 * The type argument is SubjectModel, yet the inherited showConfirmDownloadDialog still takes a
 * ResourceItem.
 */
public interface ItemView extends BaseView, ItemCallbackView<SubjectModel> {

    void showCards(ArrayList<SubjectModel> subjects);

    void removeItems(ArrayList<String> localRingResNos);

    void onLoadMoreComplete();

    void showNoMoreData();

    void showLoadMoreError();

    void showNoData();
}
