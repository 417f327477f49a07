/*
 * Renders banners with uiType 4 as a row made of a colored background, a title bar, a horizontal
 * list of the banner's topic apps and a clickable image. Inner RecyclerViews get their decoration,
 * shared view pool and adapter once, at inflation; every bind then updates color, title and list
 * through updateWithDiff. Subclasses swap the divider and the inner item delegate via
 * createItemDecoration and createAdapter.
 */
package cn.dradaria.wear.ui.main.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.wear.R;
import cn.dradaria.wear.model.Banner;
import cn.dradaria.wear.model.TopicModel;
import cn.dradaria.wear.ui.main.adapter.rv.RecyclerSlideDelegate;
import cn.dradaria.wear.ui.main.adapter.rv.TopicAppListAdapter;
import cn.dradaria.wear.utils.CommonRouteActivityUtils;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.stat.ExhibitionType;
import cn.dradaria.wear.utils.ImageLoaderManager;
import cn.dradaria.wear.utils.ViewUtils;
import cn.dradaria.wear.view.adapterdelegates.rv.RvAbsDelegateAdapter;
import cn.dradaria.wear.view.pull.DividerItemDecoration;

public class HorizontalBannerDelegate<T> extends DiffBaseAdapter<T> {


	protected Context context;
	/**
	 * One pool per delegate, shared by every inner list it creates; it holds up to 20 recycled
	 * views of view type 0.
	 */
	private final RecyclerView.RecycledViewPool viewPool;

	public HorizontalBannerDelegate(Context context) {
		super(context);
		this.context = context;
		viewPool = new RecyclerView.RecycledViewPool();
		viewPool.setMaxRecycledViews(0, 20);
	}

	@Override
	public View getItemView(Object item, int position, View convertView, ViewGroup parent) {
		View view = convertView;

		// Setup runs only for a freshly inflated row, since a recycled row already carries its
		// decoration and adding it again would draw it twice.
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.item_horizontal_banner_more, parent, false);
			RecyclerView recyclerView = (RecyclerView) ViewUtils.findViewCached(view, R.id.recycler_banner_more);
			recyclerView.addItemDecoration(createItemDecoration(context));
			recyclerView.setRecycledViewPool(viewPool);
			setupRecycler(context, recyclerView);
		}
		final Banner banner = (Banner) item;

		FrameLayout backgroundLayout = (FrameLayout) ViewUtils.findViewCached(view, R.id.background_layout);
		String bgHex = banner.getBg();
		// A null or empty color resets to transparent; a string that Color.parseColor rejects,
		// such as "#12345", is logged and leaves the previous background in place.
		if (!TextUtils.isEmpty(bgHex)) {
			try {
				backgroundLayout.setBackgroundColor(Color.parseColor(bgHex));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			backgroundLayout.setBackgroundColor(Color.TRANSPARENT);
		}
		View titleLayout = ViewUtils.findViewCached(view, R.id.title_layout);
		// Only the bottom padding changes, to the ns_8_dp dimension; the other sides keep their
		// current values.
		titleLayout.setPadding(titleLayout.getPaddingLeft(),
				titleLayout.getPaddingTop(),
				titleLayout.getPaddingRight(),
				context.getResources().getDimensionPixelOffset(R.dimen.ns_8_dp));

		TextView tv = (TextView) ViewUtils.findViewCached(view, R.id.tv_title);
		View more_title_view = ViewUtils.findViewCached(view, R.id.tv_title_more);
		// The banner's product must be a TopicModel; it feeds both the title and the inner list.
		bindTitle(context, (TopicModel) banner.getProduct(), titleLayout, tv, more_title_view);
		updateWithDiff((RecyclerView) ViewUtils.findViewCached(view, R.id.recycler_banner_more),
				(TopicModel) banner.getProduct());

		ImageView imageView = (ImageView) ViewUtils.findViewCached(view, R.id.banner_image);
		ImageLoaderManager.getInstance().displayImage(banner.getIcon(),
				imageView,
				CommonUtils.createRoundedImageOptions(R.drawable.ns_default_img));

		// The listener is replaced on every bind, so a recycled row opens the banner it currently
		// shows.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonRouteActivityUtils.openBanner(context, banner, ExhibitionType.BANNER_COMMON.name());
			}
		});

		return view;
	}

	protected RecyclerView.ItemDecoration createItemDecoration(Context context) {
		return new DividerItemDecoration(context, R.drawable.divider_horizontal, 0);
	}

	@Override
	public boolean isForViewType(Object item, int position) {
		return item instanceof Banner && ((Banner) item).getUiType() == 4;
	}

	@Override
	protected boolean hasMoreItems(TopicModel model) {
		return false;
	}

	@Override
	protected RvAbsDelegateAdapter createAdapter() {
		TopicAppListAdapter adapter = new TopicAppListAdapter();
		adapter.addDelegate(new RecyclerSlideDelegate(context));
		return adapter;
	}
}
