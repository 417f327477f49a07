/*
 * Group node for one category that tags properties with the category id and fetches pages of its
 * apps by category type and id.
 */
package cn.dradaria.wear.model;

import cn.dradaria.wear.api.RequestProxy;
import cn.dradaria.wear.data.CategoryBean;

import org.json.JSONException;
import org.json.JSONObject;

import cn.dradaria.wear.utils.CommonUtils;

public class CategoryNode extends GroupModel {

    private CategoryBean category;

    public CategoryNode(CategoryBean category) {
        this.category = category;
    }

    public CategoryBean getCategory() {
        return category;
    }

    /**
     * A null object is passed back untouched; on a JSONException the keys already put stay.
     */
    @Override
    protected JSONObject generateGroupHeritedProperty(JSONObject json) {
        if (json == null) {
            return json;
        }

        try {
            json.put("categoryId", category.getId());
            json.put("appParentType", "Category");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Own property is just the category id, merged with the parent's inherited property when a
     * parent is linked.
     */
    @Override
    protected JSONObject generatePropertyInner() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("categoryId", category.getId());

            if (getParent() != null) {
                return CommonUtils.mergeJson(json, getParent().generateHeritedProperty());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public void loadData(int size) {
        // Paging state is advanced by the parent call before the page number is read for the
        // request.
        super.loadData(size);
        RequestProxy.getInstance().requestCategorySoftList(getRequestListener(), category.getType(), category.getId(), getCurrentPage(), size, "");
    }
}
