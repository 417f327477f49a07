/*
 * Holds a mixed list of items together with the resource type, card segment source, total and tag
 * they came from. getItems never returns null and gives a new empty list when none was set. total
 * and tag have setters only.
 */
package cn.dradaria.thememanager.model.data;

import java.util.ArrayList;

public class ContentCollection {

    /**
     * Typed as Object, so callers must check each element's class before casting.
     */
    private ArrayList<Object> items;
    private ThemeDataTypes.ResourceType type;
    private ThemeDataTypes.CardSegmentResType source;
    private int total;
    private String tag;

    public ArrayList<Object> getItems() {
        return items != null ? items : new ArrayList<Object>();
    }

    public ThemeDataTypes.ResourceType getType() {
        return type;
    }

    public ThemeDataTypes.CardSegmentResType getSource() {
        return source;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setSource(ThemeDataTypes.CardSegmentResType source) {
        this.source = source;
    }

    public void setType(ThemeDataTypes.ResourceType type) {
        this.type = type;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setItems(ArrayList<Object> items) {
        this.items = items;
    }
}
