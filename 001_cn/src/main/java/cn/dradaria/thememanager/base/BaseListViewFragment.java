/*
 * Base fragment that builds a list screen with a ListView, an empty/error view and a bottom bar
 * holding a load button, and wires them together in onCreateView. Subclasses supply the adapter
 * through createAdapter and decide whether the bottom bar shows by overriding isBottomShown. The
 * view fields stay null until onCreateView has run, so the public helpers check for null before
 * touching them. Image loading is paused while the list scrolls and resumed once it stops.
 */
package cn.dradaria.thememanager.base;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.dradaria.thememanager.presenter.Presenter;
import cn.dradaria.thememanager.ui.adapter.SelectableAdapter;
import cn.dradaria.thememanager.ui.view.EmptyErrorView;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.ImageLoaderHelper;
import cn.dradaria.wear.R;

public abstract class BaseListViewFragment<T extends Presenter> extends BaseFragmentBigDataObj<T>
		implements
			View.OnClickListener,
			AdapterView.OnItemClickListener {

	protected ListView listView;

	protected RelativeLayout bottomLayout;

	protected Button loadButton;
	protected SelectableAdapter adapter;

	protected EmptyErrorView emptyView;

	protected Context context;

	public BaseListViewFragment() {
	}

	/**
	 * Pauses the shared image loader during both touch scrolling and flinging, so images are
	 * fetched only while the list is idle.
	 */
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				ImageLoaderHelper.getInstance().resume();
			} else {
				ImageLoaderHelper.getInstance().pause();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	public void setBottomVisibility(int visibility) {
		if (bottomLayout != null) {
			bottomLayout.setVisibility(visibility);
		}
	}

	/**
	 * Acts only once onCreateView has set loadButton; by then context has also been taken from
	 * getActivity, which the text and colour lookups need.
	 */
	public void updateLoadButton(int textId, int colorId, boolean clickable) {
		if (loadButton != null) {
			loadButton.setText(context.getResources().getText(textId));
			loadButton.setTextColor(context.getResources().getColor(colorId));
			loadButton.setClickable(clickable);
		}
	}

	/**
	 * Returns 0 before the view exists or when createAdapter returned null.
	 */
	public int getItemCount() {
		if (adapter != null) {
			return adapter.getCount();
		}
		return 0;
	}

	/**
	 * With the default isBottomShown, which returns false, the bar is set to GONE; a subclass
	 * overrides isBottomShown to show it.
	 */
	public void refreshBottomVisibility() {
		int isVisible = isBottomShown()
				? View.VISIBLE
				: View.GONE;

		setBottomVisibility(isVisible);
	}

	protected boolean isBottomEnabled() {
		return true;
	}

	protected boolean isBottomShown() {
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View parentView = inflater.inflate(R.layout.base_listview_layout, container, false);

		listView = (ListView) parentView.findViewById(R.id.refresh_listview);
		emptyView = (EmptyErrorView) parentView.findViewById(R.id.empty_view);
		// apply selector
		listView.setSelector(new ColorDrawable(0));
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listView.setOnScrollListener(scrollListener);
		this.bottomLayout = (RelativeLayout) parentView
				.findViewById(R.id.local_res_bottom);
		loadButton = (Button) parentView.findViewById(R.id.load_theme_button);
		// Runs before context is assigned below, which is fine because it only changes visibility
		// and reads no resources.
		refreshBottomVisibility();
		loadButton.setOnClickListener(this);
		context = getActivity();
		adapter = createAdapter();
		if (adapter != null) {
			// Hands the inherited dataTracker to the adapter before the list is bound to it.
			adapter.setDataTracker(dataTracker);
			listView.setAdapter(adapter);
		} else {
			ThemeLog.error("BaseListViewFragment",
					"onCreateView  mListAdapter is null!");
		}
		listView.setOnItemClickListener(this);
		// The ListView shows emptyView in place of rows whenever the adapter has no items.
		listView.setEmptyView(emptyView);
		return parentView;
	}

	protected abstract void loadData();

	protected abstract SelectableAdapter createAdapter();

}
