/*
 * Loads a list of strings from a database cursor by handing the whole cursor to
 * ParseUtil.parseSearchHistoryCursor and storing the list it returns.
 */
package cn.dradaria.thememanager.model.data;

import android.database.Cursor;

import java.util.List;

import cn.dradaria.thememanager.util.ParseUtil;

public class StringListBean implements CursorLoadable {
    private List<String> items;

    public List<String> getItems() {
        return items;
    }

    @Override
    public void loadFromCursor(Cursor cursor) {
        setItems(ParseUtil.parseSearchHistoryCursor(cursor));
    }

    public void setItems(List<String> items) {
        this.items = items;
    }
}
