/*
 * Refreshes an inner RecyclerView from a topic model using DiffUtil, so only changed positions are
 * notified.
 */
package cn.dradaria.wear.ui.main.adapter;

import android.content.Context;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;

import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.model.TopicModel;
import cn.dradaria.wear.utils.DiffAppInfoCallback;
import cn.dradaria.wear.view.adapterdelegates.rv.RvAbsDelegateAdapter;

public abstract class DiffBaseAdapter<T>
		extends BaseListAdapter<T, AppItem> {

	public DiffBaseAdapter(Context context) {
		super(context);
	}

	protected void updateWithDiff(RecyclerView recyclerView, TopicModel topicModel) {
		RvAbsDelegateAdapter adapter = (RvAbsDelegateAdapter) recyclerView.getAdapter();
		// The diff is computed from the adapter's items before clear() and dispatched after
		// addAll(), so its updates describe the move from the old list to the new one.
		DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffAppInfoCallback(adapter.getItems(), topicModel.getList()));
		adapter.clear();
		adapter.addAll(topicModel.getList());
		diffResult.dispatchUpdatesTo(adapter);
	}
}
