/*
 * Refreshes an inner RecyclerView by replacing the adapter's items with the topic model's list and
 * calling notifyDataSetChanged, which rebinds every row instead of diffing.
 */
package cn.dradaria.wear.ui.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import cn.dradaria.wear.model.AppointItem;
import cn.dradaria.wear.model.TopicModel;
import cn.dradaria.wear.view.adapterdelegates.rv.RvAbsDelegateAdapter;

public abstract class NotifyBaseAdapter<T>
		extends BaseListAdapter<T, AppointItem> {
	public NotifyBaseAdapter(Context context) {
		super(context);
	}

	protected void updateWithNotify(RecyclerView recyclerView, TopicModel topicModel) {
		RvAbsDelegateAdapter adapter = (RvAbsDelegateAdapter) recyclerView.getAdapter();
		adapter.clear();
		adapter.addAll(topicModel.getList());
		adapter.notifyDataSetChanged();
	}
}
