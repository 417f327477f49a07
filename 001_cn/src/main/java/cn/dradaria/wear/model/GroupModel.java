/*
 * Adds the number of laid-out children as "appChildrenCount" to the inherited properties of app
 * lists, leaving the key out while childCount still holds INVALID_VALUE.
 */
package cn.dradaria.wear.model;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GroupModel extends BaseListModel<AppItem> {

	@Override
	protected JSONObject generateGroupHeritedProperty(JSONObject groupJsonObject)
			throws JSONException {
		if (childCount != INVALID_VALUE && groupJsonObject != null) {
			groupJsonObject.put("appChildrenCount", childCount);
		}
		return groupJsonObject;
	}
}
