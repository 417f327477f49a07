/*
 * Variant of the horizontal banner row for banners with uiType 3, keeping the parent's binding and
 * view pool but using BannerSlideDelegate for inner items and a divider with an extra ns_8_dp
 * offset.
 */
package cn.dradaria.wear.ui.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import cn.dradaria.wear.R;
import cn.dradaria.wear.model.Banner;
import cn.dradaria.wear.ui.main.adapter.rv.BannerSlideDelegate;
import cn.dradaria.wear.ui.main.adapter.rv.TopicAppListAdapter;
import cn.dradaria.wear.view.adapterdelegates.rv.RvAbsDelegateAdapter;
import cn.dradaria.wear.view.pull.DividerItemDecoration;

public class TopicAppListDelegate extends HorizontalBannerDelegate {
	public TopicAppListDelegate(Context context) {
		super(context);
	}
	@Override
	protected RecyclerView.ItemDecoration createItemDecoration(Context context) {
		// The extra offset is read through this.context, the parent's field, while the divider
		// itself uses the passed context.
		return new DividerItemDecoration(context, R.drawable.divider_horizontal, 0,
				this.context.getResources().getDimensionPixelOffset(R.dimen.ns_8_dp));
	}

	@Override
	public boolean isForViewType(Object item, int position) {
		return item instanceof Banner && ((Banner) item).getUiType() == 3;
	}

	@Override
	protected RvAbsDelegateAdapter createAdapter() {
		TopicAppListAdapter adapter = new TopicAppListAdapter();
		adapter.addDelegate(new BannerSlideDelegate(context));
		return adapter;
	}
}
