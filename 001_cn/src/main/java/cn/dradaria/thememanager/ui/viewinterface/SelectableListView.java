package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.model.data.SubjectModel;

import java.util.ArrayList;

/**
 * The theme home's card list: its subjects, the paging end and errors, and which themes, fonts and
 * wallpapers are downloaded or in use.
 */
public interface SelectableListView extends BaseView {

    void showUsingTheme(int themeId);

    void showSubjects(ArrayList<SubjectModel> items);

    void showUsingFont(int fontId);

    void showDownloadedFonts(ArrayList<Integer> ids);

    void showNoMoreData();

    void showLoadMoreError();

    void showNoData();

    void showDownloadedThemes(ArrayList<Integer> ids);

    void showDownloadedWallpapers(ArrayList<String> md5s);
}
