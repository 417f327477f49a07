/*
 * List model for one topic: it wraps the topic's program entries as child nodes and fetches the
 * topic's app list in several ways. The constructor builds and parents one node per program and
 * appends any extra property string. Each load method resets paging as needed, marks the topic as
 * an app topic and sends one request through the shared request listener. Attaching to a parent
 * stores the computed property JSON on the topic and requests a layout, and each layout recomputes
 * that property first.
 */
package cn.dradaria.wear.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import cn.dradaria.wear.api.RequestProxy;
import cn.dradaria.wear.data.ProgramBean;
import cn.dradaria.wear.data.TopicBean;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.NeoStoreLog;

public class TopicModel<T extends PropertyNode> extends BaseListModel<T> {

	private TopicBean topic;

	private List<ProgramListModel> programs;

	public TopicModel(TopicBean topic) {
		super();
		this.topic = topic;

		// Always non-null; it stays empty when the topic has no programs.
		programs = new ArrayList<>();
		if (this.topic != null && this.topic.getPrograms() != null) {
			List<ProgramBean> programs = this.topic.getPrograms();
			int len = programs.size();
			for (int i = 0; i < len; i++) {
				ProgramBean bean = programs.get(i);
				ProgramListModel program = new ProgramListModel(bean);
				this.programs.add(program);
				// Each program is laid out at its index and parented to this topic, so its
				// properties include the topic's.
				program.layout(i);
				program.assignParent(this);
			}
		}

		if (!TextUtils.isEmpty(this.topic.getExtraProperty())) {
			appendProperty(this.topic.getExtraProperty());
		}
	}

	public TopicBean getTopic() {
		return topic;
	}

	public void loadPrograms(int newCount) {
		super.loadData(newCount);
		// The page is reset after super.loadData, so this request always asks for page 1.
		setCurrentPage(1);

		// A page of the topic's soft list: its list holds apps.
		topic.setAppTopic(true);
		// Integer.MAX_VALUE as the count asks for the whole list in one page; newCount only
		// reaches the parent's loadData.
		RequestProxy.getInstance().requestTopicAppListRefresh(getRequestListener(), topic.getId(),
				"", getCurrentPage(), Integer.MAX_VALUE, 1,"");
	}

	@Override
	void assignParent(PropertyProvider parent) {
		super.assignParent(parent);
		// The property is built after super.assignParent has set the parent, so it already
		// includes the inherited fields.
		topic.setProperty(generateProperty().toString());
		requestLayout();
	}

	public List<ProgramListModel> getPrograms() {
		return programs;
	}

	public void loadAlternatePrograms(int newCount) {
		super.loadData(newCount);
		setCurrentPage(1);

		// The category tab's topic carries its tab's wanji tag id as its type.
		topic.setAppTopic(true);
		RequestProxy.getInstance().requestTagSoftList(getRequestListener(),
				topic.getType(), getCurrentPage(), Integer.MAX_VALUE,"");
	}

	public void loadNextPage(int newCount) {
		// Unlike the other loaders, the page is not reset here, so this request continues from
		// getCurrentPage().
		super.loadData(newCount);

		topic.setAppTopic(true);
		RequestProxy.getInstance().requestTopicAppListCacheFilter(getRequestListener(), topic.getId(),
				"", getCurrentPage(), Integer.MAX_VALUE, 1,"");
	}

	public void refreshPrograms(int newCount) {
		super.loadData(newCount);
		setCurrentPage(1);

		topic.setAppTopic(true);
		// Same page-1, whole-list request as loadPrograms, sent through the cache-refresh filter
		// variant.
		RequestProxy.getInstance().requestTopicAppListCacheRefreshFilter(getRequestListener(),
				topic.getId(), "", getCurrentPage(), Integer.MAX_VALUE, 1,"");
	}

	@Override
	protected JSONObject generateGroupHeritedProperty(JSONObject json) {
		if (json == null) {
			return json;
		}
		try {
			json.put("appChildrenCount", childCount);
			json.put("topicId", topic.getId());
			json.put("topicType", topic.getType());
			json.put("contentType", topic.getContentType());
			json.put("appParentType", "Topic");
			// additionalProperty is merged into the inherited JSON after the topic fields.
			json = CommonUtils.mergeJson(new JSONObject[]{json, additionalProperty});
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	protected JSONObject generatePropertyInner() {
		JSONObject property = null;
		try {
			property = new JSONObject();
			property.put("topicId", topic.getId());
			property.put("topicType", topic.getType());
			property.put("contentType", topic.getContentType());
			if (getParent() != null) {
				return CommonUtils.mergeJson(new JSONObject[]{property, getParent().generateHeritedProperty()});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return property;
	}

	@Override
	public void loadData(int newCount) {
		super.loadData(newCount);

		NeoStoreLog.debugWithTag("Topic", "loadData: " + topic.getId() + " " + topic.getContentType(), new Object[0]);

		// Recommend, rank and app topics send the same request with newCount as page size; a topic
		// of none of these kinds sends nothing.
		if (topic.isRecommendTopic()) {
			RequestProxy.getInstance().requestTopicAppList(getRequestListener(),
					topic.getId(),
					"", getCurrentPage(), newCount,"");
		} else if (topic.isRankTopic()) {
			RequestProxy.getInstance().requestTopicAppList(getRequestListener(),
					topic.getId(), "", getCurrentPage(),
					newCount,"");
		} else if (topic.isAppTopic()) {
			RequestProxy.getInstance().requestTopicAppList(getRequestListener(), topic.getId(), "", getCurrentPage(),
					newCount,"");
		}
	}

	@Override
	protected void onLayout(boolean isNew) {
		// Properties are regenerated before the parent layout runs.
		generateProperty();
		super.onLayout(isNew);
	}

}
