/*
 * One entry in the points-zone list, holding the app's score info, an optional app item and a
 * visibility flag. When it is attached to a parent, it attaches its app item under itself, so the
 * item's inherited properties pass through this node. Its own inherited properties are only those
 * of its parent.
 */
package cn.dradaria.wear.model;

import org.json.JSONObject;

import cn.dradaria.wear.data.ScoreAppInfo;
import cn.dradaria.wear.utils.CommonUtils;

public class ScoreZone extends ContainerNode {

    private ScoreAppInfo info;

    private AppItem appItem;

    private boolean visible;

    public ScoreAppInfo getInfo() {
        return info;
    }

    public void setInfo(ScoreAppInfo info) {
        this.info = info;
    }

    public void setAppItem(AppItem appItem) {
        this.appItem = appItem;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    void assignParent(PropertyProvider parent) {
        super.assignParent(parent);
        // The item is optional; with none set, only this node joins the tree.
        if (appItem != null) {
            this.appItem.assignParent(this);
        }
    }

    @Override
    protected void onLayout(boolean isNew) {

    }

    public AppItem getAppItem() {
        return appItem;
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    protected JSONObject generateHeritedPropertyInner() {
        JSONObject json = new JSONObject();
        if (getParent() != null) {
            return CommonUtils.mergeJson(new JSONObject[]{json, getParent().generateHeritedProperty()});
        }
        return json;
    }

    @Override
    protected JSONObject generatePropertyInner() {
        return null;
    }
}
