/*
 * Base for row delegates that host a horizontal RecyclerView of apps. Subclasses supply the inner
 * adapter through createAdapter, and setupRecycler wires the layout manager, that adapter and,
 * from API 23, a scroll listener that scans visible children and reports app beans as ad
 * exposures.
 */
package cn.dradaria.wear.ui.main.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.dradaria.wear.R;
import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.ui.main.view.WrapContentLinearLayoutManager;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.ad.AdManagerProxy;
import cn.dradaria.wear.view.adapterdelegates.rv.RvAbsDelegateAdapter;

public abstract class BaseListAdapter<T, M>
		extends TopicTitleAdapterDelegate<T> {

	private static final String TAG = "c";

	public BaseListAdapter(Context context) {
		super(context);
	}

	protected abstract RvAbsDelegateAdapter createAdapter();

	protected void setupRecycler(Context context, RecyclerView recyclerView) {
		LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(context);
		// Four items are prefetched, and children are returned to the recycler when the list is
		// detached so they can be reused.
		layoutManager.setInitialPrefetchItemCount(4);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		layoutManager.setRecycleChildrenOnDetach(true);
		recyclerView.setLayoutManager(layoutManager);
		RvAbsDelegateAdapter adapter = createAdapter();
		recyclerView.setHasFixedSize(true);
		recyclerView.setAdapter(adapter);
		// View.setOnScrollChangeListener exists only from API 23, so older devices get no
		// scroll-driven exposure.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			setScrollExposure(recyclerView);
		}
	}

	private void setScrollExposure(final RecyclerView recyclerView) {

		recyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
			@Override
			public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				// The scan is posted to run after the scroll callback returns rather than inside
				// it.
				recyclerView.post(new Runnable() {
					@Override
					public void run() {
						tryExposeAd(recyclerView);
					}
				});
			}
		});
	}

	private void tryExposeAd(RecyclerView recyclerView) {
		NeoStoreLog.debugWithTag(TAG, "tryToExposeAd");
		if (recyclerView == null) {
			return;
		}

		int childCount = recyclerView.getChildCount();

		for (int i = 0; i < childCount; i++) {
			View childView = recyclerView.getChildAt(i);
			// Only children tagged with an AppInfoBean are reported, together with the icon view
			// id.
			Object object = childView.getTag();

			if (object == null) {
				continue;
			}

			if (object instanceof AppInfoBean) {
				int layoutId = R.id.iv_app_list_icon;
				AdManagerProxy.exposeAd((AppInfoBean) object, childView, layoutId);
			}
		}
	}
}
