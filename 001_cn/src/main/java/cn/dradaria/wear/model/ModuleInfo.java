/*
 * Holds one display module: an AppItem, a title, a list of TagListModel items, a visibility flag,
 * an index and a CategoryNode header. getInfo creates an empty AppItem on first access, even after
 * setInfo(null), so it never returns null.
 */
package cn.dradaria.wear.model;

import java.util.List;

public class ModuleInfo {
    public AppItem getInfo() {
        if(info == null){
            info = new AppItem();
        }
        return info;
    }

    private AppItem info;
    private String title;
    private List<TagListModel> items;
    private boolean visible;
    private int index;

    public void setIndex(int index) {
        this.index = index;
    }

    public void setInfo(AppItem info) {
        this.info = info;
    }

    private CategoryNode header;

    public void setHeader(CategoryNode header) {
        this.header = header;
    }
    public void setTitle(String title) {
        this.title = title;
    }

    public void setItems(List<TagListModel> items) {
        this.items = items;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
    public int getIndex() {
        return index;
    }

    public String getTitle() {
        return title;
    }

    public List<TagListModel> getItems() {
        return items;
    }
}
