/*
 * Shows subject cards and the downloaded md5 list, plus load-more error, end-of-data and empty
 * states.
 */
package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.model.data.SubjectModel;

import java.util.ArrayList;

public interface FavoriteView extends BaseView {

    void showCards(ArrayList<SubjectModel> items);

    void setDownloadedMd5s(ArrayList<String> md5s);

    void showLoadMoreError();

    void showNoMoreData();

    void showNoData();
}
