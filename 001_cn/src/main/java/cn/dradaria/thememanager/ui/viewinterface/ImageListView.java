package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.ui.adapter.GridExpandableAdapter;

import java.util.ArrayList;

/**
 * Grouped image grid built from GridExpandableAdapter groups.
 */
public interface ImageListView extends ContentView {

    void showGroups(ArrayList<GridExpandableAdapter.GroupItem> items);

    void showImageIds(ArrayList<Integer> ids);

    void selectImage(int position);

    void refreshImages();
}
