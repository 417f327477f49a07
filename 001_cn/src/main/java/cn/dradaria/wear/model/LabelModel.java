/*
 * Paged list of apps for one label, loaded by a tag search on the label's name. Its inherited
 * properties carry the label id and the parent type "Label", plus whatever a subclass adds through
 * appendCustomProperty. Its own properties carry the label id merged with the parent's inherited
 * ones.
 */
package cn.dradaria.wear.model;

import cn.dradaria.wear.api.RequestProxy;
import cn.dradaria.wear.utils.CommonUtils;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LabelModel extends GroupModel implements Serializable {
	private int mId;
	private String mName;
	private List<TagListModel> mRelevantLabel;

	public LabelModel(int id, String name) {
		mId = id;
		mName = name;
	}

	public int getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public List<TagListModel> getRelevantLabel() {
		return mRelevantLabel;
	}

	/**
	 * Hook called after labelId and appParentType are put, so subclasses can add keys to the same
	 * object; a JSONException thrown here is printed and the object is still returned.
	 */
	protected void appendCustomProperty(JSONObject groupJsonObject)
			throws JSONException {
		// do nothing
	}

	@Override
	protected JSONObject generateGroupHeritedProperty(
			JSONObject groupJsonObject) {
		if (groupJsonObject == null) {
			return groupJsonObject;
		}
		try {
			groupJsonObject.put("labelId", mId);
			groupJsonObject.put("appParentType", "Label");
			appendCustomProperty(groupJsonObject);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return groupJsonObject;
	}

	@Override
	protected JSONObject generatePropertyInner() {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("labelId", mId);
			if (getParent() != null) {
				return CommonUtils.mergeJson(new JSONObject[] { jsonObject,
						getParent().generateHeritedProperty() });
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	public void loadData(int pageSize) {
		super.loadData(pageSize);
		// The search uses the name, not mId, and the page number is read after super.loadData has
		// run.
		RequestProxy.getInstance().requestTagSearch(mName, getCurrentPage(),
				pageSize, getRequestListener());
	}

	public void loadRelevantLabel() {
		// do nothing
	}

}
