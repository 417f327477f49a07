package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.ui.adapter.WallpaperRankAdapter;

import java.util.ArrayList;

/**
 * A paged wallpaper rank list: its groups, the downloaded ones, and the states of loading more.
 */
public interface AdapterDataView extends BaseView {

    void setGroups(ArrayList<WallpaperRankAdapter.RankGroup> groups);

    void setDownloadedMd5s(ArrayList<String> md5s);

    void showNoData();

    void hideLoadMore();

    void showNoMoreData();

    void showLoadMoreError();
}
