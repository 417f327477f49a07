/*
 * Paged list for one ProgramBean, requested as a topic section list using the program's request
 * type and parameter. Its inherited properties put appChildrenCount and programId; its own
 * properties put programId merged with the parent's inherited properties.
 */
package cn.dradaria.wear.model;

import cn.dradaria.wear.api.RequestProxy;
import cn.dradaria.wear.data.ProgramBean;
import cn.dradaria.wear.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ProgramListModel<T extends PropertyNode> 
			extends BaseListModel<T> {
	private ProgramBean program;
	/**
	 * The program must not be null: both property methods and loadData dereference it.
	 */
	public ProgramListModel(ProgramBean program) {
		this.program = program;
	}

	public ProgramBean getProgram() {
		return program;
	}

	@Override
	protected JSONObject generateGroupHeritedProperty(JSONObject groupJsonObject) {
		if (groupJsonObject == null) {
			return groupJsonObject;
		}
		try {
			// Unlike GroupModel, the child count is written even while it holds INVALID_VALUE.
			groupJsonObject.put("appChildrenCount", childCount);
			groupJsonObject.put("programId", program.getProgramId());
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
			jsonObject.put("programId", program.getProgramId());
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
		RequestProxy.getInstance().requestTopicSectionList(getRequestListener(),
				program.getRequestType(), program.getRequestParam(), getCurrentPage(), pageSize, "");
	}
}
