/*
 * Paged presenter for a topic's items. Pages of 20 come from a TopicModel built over the topic in
 * the arguments and reach the view unchanged.
 */
package cn.dradaria.wear.presenter;

import android.os.Bundle;

import cn.dradaria.wear.data.TopicBean;
import cn.dradaria.wear.model.ListDataSource;
import cn.dradaria.wear.model.TopicModel;
import cn.dradaria.wear.model.detail.DetailItem;
import cn.dradaria.wear.viewinterface.BaseListView;

import java.util.List;

public class TopicItemListPresenter extends PagedListPresenter {
	private TopicBean topic;

	public TopicItemListPresenter(BaseListView view, Bundle arguments) {
		super(view, arguments);
	}

	@Override
	protected int pageSize() {
		return 20;
	}

	@Override
	protected ListDataSource<DetailItem> createModel(Bundle arguments) {
		// Reads the Parcelable under "topic_bean" and keeps it in topic; null arguments throw
		// here.
		topic = arguments.getParcelable("topic_bean");
		return new TopicModel<>(topic);
	}
	
	protected List<DetailItem> processItems(List<DetailItem> items){
		return items;
	};
	
	@Override
	protected Object toViewData(List items) {
		return processItems(items);
	}
}
