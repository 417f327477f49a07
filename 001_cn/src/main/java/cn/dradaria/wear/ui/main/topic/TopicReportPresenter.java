/*
 * Implements the two exposure reports of TopicListPresenter by sending a map with a page label, a
 * data-type label and the topic id to BigDataReporter. The page label is picked from pageSource by
 * exact string match against fixed keys, with a default label for anything else.
 */
package cn.dradaria.wear.ui.main.topic;

import android.text.TextUtils;

import cn.dradaria.wear.BigDataReporter;
import cn.dradaria.wear.adapter.AppListHolder;
import cn.dradaria.wear.model.TopicModel;
import cn.dradaria.wear.ui.main.PagedDataView;

import java.util.HashMap;
import java.util.Map;

/**
 * 上报大数据
 */
public abstract class TopicReportPresenter<T extends PagedDataView<AppListHolder>> extends TopicListPresenter<T> {
	public TopicReportPresenter(T view, String pageSource) {
		super(view, pageSource);
	}

	/**
	 * 上报曝光数据
	 *
	 * @param model 数据模型
	 */
	@Override
	protected void reportHotTopic(TopicModel model, String pageSource) {

		Map<String, Object> hashMap = new HashMap<>();
		// The pageSource values "app", "game" and "recommend" each map to their own label, a
		// fourth fixed value maps to itself, and anything else, null included, takes the last
		// label.
		String where = TextUtils.equals("app", pageSource) ?
				"\u5e94\u7528\u9875" :
				TextUtils.equals("game", pageSource) ?
						"\u6e38\u620f\u9875":
						TextUtils.equals("recommend", pageSource)?
								"\u63a8\u8350\u9875":TextUtils.equals("\u9996\u9875", pageSource) ? "\u9996\u9875" : "\u5206\u7c7b";

		hashMap.put("where", where);
		hashMap.put("dataType", "\u70ed\u95e8\u4e13\u9898");
		hashMap.put("topicId", model.getTopic().getTopicId());
		BigDataReporter.reportPositionExposure(hashMap);
	}

	/**
	 * 上报曝光数据
	 *
	 * @param model 数据模型
	 */
	@Override
	protected void reportNormalTopic(TopicModel model, String pageSource) {

        String where = TextUtils.equals("app", pageSource) ?
				"\u5e94\u7528\u9875" :
                TextUtils.equals("game", pageSource) ?
						"\u6e38\u620f\u9875" :
						TextUtils.equals("recommend", pageSource) ?
								"\u63a8\u8350\u9875" :TextUtils.equals("\u9996\u9875", pageSource) ? "\u9996\u9875" : "\u5206\u7c7b";
		Map<String, Object> hashMap = new HashMap<>();
		hashMap.put("where", where);
		// Differs from reportHotTopic only in this dataType label.
		hashMap.put("dataType", "\u666e\u901a\u4e13\u9898");
		hashMap.put("topicId", model.getTopic().getTopicId());
		BigDataReporter.reportPositionExposure(hashMap);
	}
}
