/*
 * A search suggestion container that holds matching AppItems and a list of suggestion words.
 * Setting the items asks for a layout. Layout numbers each item by its position and makes this
 * list its parent, and this list's inherited JSON carries appParentType AssociationWord.
 */
package cn.dradaria.wear.model;

import java.util.ArrayList;

import cn.dradaria.wear.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AssociationWordList extends ContainerNode {

    private ArrayList<AppItem> items;

    public ArrayList<AppItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<AppItem> items) {
        this.items = items;
        requestLayout();
    }

    private ArrayList<SearchListModel> words;

    public ArrayList<SearchListModel> getWords() {
        // Created on first read, so callers can add words without a null check. After
        // setWords(null), the next get creates a new empty list.
        if (words == null) {
            words = new ArrayList<>();
        }
        return words;
    }

    public void setWords(ArrayList<SearchListModel> words) {
        this.words = words;
    }

    @Override
    protected void onLayout(boolean changed) {
        // Returns early when nothing changed or the items list is null or empty. Otherwise items
        // [a, b] receive layout(0) and layout(1) in list order.
        if (!changed) {
            return;
        }
        if (CommonUtils.isListEmpty(items)) {
            return;
        }
        int totalItems = items.size();
        for (int i = 0; i < totalItems; i++) {
            AppItem item = items.get(i);
            item.layout(i);
            item.assignParent(this);
        }
    }

    @Override
    protected JSONObject generateHeritedPropertyInner() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("appParentType", "AssociationWord");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    protected JSONObject generatePropertyInner() {
        return null;
    }
}
