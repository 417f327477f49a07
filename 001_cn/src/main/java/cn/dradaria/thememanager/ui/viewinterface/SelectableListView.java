package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.model.data.SubjectModel;

import java.util.ArrayList;

/**
 * Selectable subject list. showCount takes the total count, showCount2 the selected count.
 */
public interface SelectableListView extends ContentView {

    void showCount(int totalCount);

    void showSubjects(ArrayList<SubjectModel> items);

    void showCount2(int selectedCount);

    void setSelectedIds(ArrayList<Integer> ids);

    void exitSelectMode();

    void removeItems(ArrayList<Integer> ids);

    void showPaths(ArrayList<String> paths);
}
