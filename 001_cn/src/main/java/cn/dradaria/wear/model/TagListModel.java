/*
 * Label model for a tag page that adds only a fixed "where" entry to the label's JSON properties.
 */
package cn.dradaria.wear.model;

import org.json.JSONException;
import org.json.JSONObject;

public class TagListModel extends LabelModel {

    public TagListModel(int labelId, String labelName) {
        super(labelId,labelName);
    }

    @Override
    protected void appendCustomProperty(JSONObject obj) throws JSONException {
        obj.put("where","标签页");
    }

}
