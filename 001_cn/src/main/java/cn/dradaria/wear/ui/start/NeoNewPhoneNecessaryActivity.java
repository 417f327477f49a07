/*
 * Base activity for a paged app picker: the presenter is asked for the app group, and when
 * setDownloadTask delivers the apps they are split into pages of nine, each a GridView with its
 * own AppSelectAdapter, shown in a ViewPager with one radio dot per page. Tapping a grid item
 * toggles its check and updates the selected count and the install button, which sends the checked
 * positions from all pages to the presenter. The other DownloadView callbacks switch the empty
 * view and button state, and showPaused stores a false "isFirstRun" flag before finishing.
 * Subclasses supply trackPageView.
 */
package cn.dradaria.wear.ui.start;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.dradaria.wear.R;
import cn.dradaria.wear.adapter.AppListSource;
import cn.dradaria.wear.base.BaseFragmentActivity;
import cn.dradaria.wear.contract.group.GroupView;
import cn.dradaria.wear.presenter2.NewPhonePresenter;
import cn.dradaria.wear.utils.PreferenceUtils;
import cn.dradaria.wear.utils.ad.AdManagerProxy;
import cn.dradaria.wear.utils.stat.ExhibitionStatUtils;
import cn.dradaria.wear.utils.stat.ExhibitionType;
import cn.dradaria.wear.view.EmptyViewLayout;
import cn.dradaria.wear.viewadapter.AppSelectAdapter;
import cn.dradaria.wear.viewinterface.DownloadView;

import java.util.ArrayList;
import java.util.List;

public abstract class NeoNewPhoneNecessaryActivity extends BaseFragmentActivity<GroupView> implements
		ViewPager.OnPageChangeListener, View.OnClickListener, DownloadView {
	private ArrayList<RadioButton> dots;// 页面引导
	private ArrayList<View> pages;// 页面
	private ViewPager viewPager;// 展示页面
	private RadioGroup pageIndicator;// 页面引导
	private TextView numberText;
	private Button installButton;
	/**
	 * Zero until setDownloadTask builds the pages; once non-zero, later setDownloadTask calls
	 * return early, so pages are built once.
	 */
	private int pageCount;// 总页数
	private EmptyViewLayout emptyView;
	/**
	 * Adapters keyed by page index 0 to pageCount-1, created once by obtainAdapter and reused;
	 * getSelectedIds reads them back by these keys.
	 */
	private SparseArray<AppSelectAdapter> adapters = new SparseArray<AppSelectAdapter>();
	/**
	 * Grids keyed by page index, cached so the pager pages and the exposure listener work on the
	 * same view instances.
	 */
	private SparseArray<GridView> gridViews = new SparseArray<GridView>();

	/**
	 * Called once from onCreate.
	 */
	protected abstract void trackPageView();
	
	// reports ad exposure for every app shown on the selected page
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// getGridView returns the cached grid for this page, so its adapter is the one set in
			// setDownloadTask; adapter position i is paired with the grid's i-th child view.
			GridView gridView = getGridView(position);
			AppSelectAdapter listAdapter = (AppSelectAdapter) gridView.getAdapter();
			int count = listAdapter.getCount();
			for (int i = 0; i < count; i++) {
				AdManagerProxy.exposeAd(listAdapter.getAppInfo(i), gridView.getChildAt(i), R.id.iv_app_list_icon);
			}
		}
	};

	/**
	 * Returns the page's cached adapter or creates one over the shared app source, passing the
	 * page index and page size.
	 */
	private AppSelectAdapter obtainAdapter(AppListSource appModels, int pageIndex, int pagedSize) {
		AppSelectAdapter listAdapter = adapters.get(pageIndex);
		if (listAdapter == null) {
			listAdapter = new AppSelectAdapter(this, appModels, pageIndex, pagedSize);
			adapters.put(pageIndex, listAdapter);
		}
		return listAdapter;
	}

	/**
	 * Ignores positions past the dots list; checking a RadioButton inside the RadioGroup unchecks
	 * the previously checked dot.
	 */
	private void checkDot(int position) {
		if (position < dots.size()) {
			dots.get(position).setChecked(true);
		}
	}

	private GridView getGridView(int position) {
		GridView gridView = gridViews.get(position);
		if (gridView == null) {
			gridView = (GridView) View.inflate(this, R.layout.item_phone_necessary_gridview, null);
			gridViews.put(position, gridView);
		}
		return gridView;
	}

	/**
	 * Creates the empty page and dot lists that setDownloadTask fills, then asks the presenter for
	 * data, so it must run after the presenter is created.
	 */
	private void initPageData() {
		dots = new ArrayList<RadioButton>();
		pages = new ArrayList<View>();
		presenter.onGroupReady();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_phone_activity);
		numberText = (TextView) findViewById(R.id.tv_choose_number);
		// The presenter must exist before initPageData, the retry listener and onClick use it.
		presenter = new NewPhonePresenter(this);
		presenter.onAttach();

		((TextView) findViewById(R.id.iv_button_close)).setOnClickListener(this);
		installButton = (Button) findViewById(R.id.btn_install_all);
		installButton.setOnClickListener(this);
		findViewById(R.id.root).setOnClickListener(this);
		ExhibitionStatUtils.reportExhibition(this, ExhibitionType.NEW_PHONE_NECESSARY);
		trackPageView();

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		pageIndicator = (RadioGroup) findViewById(R.id.page_btn_layout);
		// This listener only moves the indicator dot; the exposure listener is added separately in
		// setDownloadTask.
		viewPager.setOnPageChangeListener(this);

		emptyView = (EmptyViewLayout) this.findViewById(R.id.empty);
		emptyView.setLoadingBackground(0);
		// Retry asks the presenter again; setDownloadTask still ignores repeat deliveries once
		// pageCount is set.
		emptyView.setRetryListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				presenter.onGroupReady();
			}
		});
		initPageData();
	}

	private AdapterView.OnItemClickListener localItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Toggles the tapped item, then recounts checks across every page; install is enabled
			// only while at least one item is checked, so unchecking the last item disables it.
			final AppSelectAdapter listAdapter = (AppSelectAdapter) parent.getAdapter();
			listAdapter.toggleChecked(position);
			listAdapter.notifyDataSetChanged();
			int total = getSelectedIds().size();
			numberText.setText(getString(R.string.new_phone_necessary_number, total));

			if (total < 1) {
				installButton.setClickable(false);
				installButton.setEnabled(false);
			} else {
				installButton.setClickable(true);
				installButton.setEnabled(true);
			}
		}
	};

	/**
	 * Collects checked positions from each page's adapter, looking them up by keys 0 to size-1,
	 * the same page indices used when they were stored.
	 */
	private List<Integer> getSelectedIds() {
		List<Integer> ids = new ArrayList<Integer>();
		if (adapters != null && adapters.size() > 0) {
			int size = adapters.size();
			for (int i = 0; i < size; i++) {
				ids.addAll(adapters.get(i).getCheckedPositions());
			}
		}
		return ids;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// pages is null only until initPageData runs in onCreate.
		if (pages == null) {
			return;
		}
		checkDot(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * Serves the prebuilt page views; returning POSITION_NONE from getItemPosition makes the pager
	 * treat every item as changed whenever notifyDataSetChanged is called.
	 */
	private class PhoneNecessaryPagerAdapter extends PagerAdapter {
		@Override
		public void destroyItem(View container, int position, Object object) {
			if (pages == null) {
				return;
			}
			if (position < pages.size()) {
				((ViewPager) container).removeView(pages.get(position));
			}
		}

		@Override
		public int getCount() {
			if (pages != null) {
				return pages.size();
			} else {
				return 0;
			}
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			if (pages == null) {
				return null;
			}
			View mCurrentPageView = pages.get(position);
			((ViewPager) container).addView(mCurrentPageView);
			return mCurrentPageView;
		}

		@Override
		public boolean isViewFromObject(View container, Object object) {
			// The page view itself is the item key, so identity of view and key is the test.
			return container.equals(object);
		}

	}

	@Override
	public void onClick(View view) {
		super.onClick(view);		
		switch (view.getId()) {
		case R.id.iv_button_close:
			// The close button reuses showPaused, which clears the first-run flag and finishes.
			showPaused();
			break;
		case R.id.btn_install_all:
			// Sends the checked positions gathered from all pages.
			presenter.showGroupIds(getSelectedIds());
			break;
		case R.id.root:
			break;
		default:
			break;
		}
	}

	/**
	 * finish activity
	 */
	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void showPending() {
		// Null checks let this run even before the views are bound; install stays disabled while
		// the count text is hidden.
		if (emptyView != null) {
			emptyView.setState(0);
		}
		if (numberText != null) {
			numberText.setVisibility(View.INVISIBLE);
		}
		if (installButton != null) {
			installButton.setClickable(false);
			installButton.setEnabled(false);
		}
	}

	@Override
	public void showDownloading() {
		// Shows the no-data text in the empty view and keeps install disabled.
		if (emptyView != null) {
			emptyView.setNoDataTextRes(R.string.no_data);
			emptyView.setState(3);
		}
		if (installButton != null) {
			installButton.setClickable(false);
			installButton.setEnabled(false);
		}
	}

	@Override
	public void showPaused() {
		// Clears "isFirstRun" in preferences, hands this activity to the presenter, then finishes.
		PreferenceUtils.putNotificationFlag(getApplicationContext(), "isFirstRun", false);
		presenter.bindGroupContext(this);
		finish();
	}

	@Override
	public void showInstalling() {
		if (emptyView != null) {
			emptyView.setState(1);
		}
	}

	@Override
	public void showFinished() {
		if (emptyView != null) {
			emptyView.setState(1);
		}
	}

	@Override
	public void setDownloadTask(AppListSource appModels) {
		if (emptyView != null) {
			emptyView.setVisibility(View.GONE);
		}
		// Only the first delivery builds pages; later ones just hide the empty view.
		if (pageCount > 0) {
			return;
		}
		// nine apps per page
		pageCount = (int) Math.ceil(appModels.getCount() * 1.0 / 9);
		ArrayList<View> pages = this.pages;
		for (int i = 0; i < pageCount; i++) {
			GridView gridView = getGridView(i);
			AppSelectAdapter listAdapter = obtainAdapter(appModels, i, 9);
			gridView.setAdapter(listAdapter);
			gridView.setOnItemClickListener(localItemClickListener);
			pages.add(gridView);
			RadioButton dot = new RadioButton(this);
			// Each dot is a 20 by 20 pixel radio button with no button drawable, a dot background
			// and a right margin.
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(20, 20);
			dot.setButtonDrawable(null);
			dot.setBackgroundResource(R.drawable.ns_nubia_dot_main_gray);
			params.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.focus_point_space), 0);
			dots.add(dot);
			pageIndicator.addView(dot, params);
		}
		// A single page hides the indicator but keeps its space.
		if (pageCount < 2) {
			pageIndicator.setVisibility(View.INVISIBLE);
		} else {
			pageIndicator.setVisibility(View.VISIBLE);
		}
		dots.get(0).setChecked(true);
		// Keeps every page alive, so the cached grids stay attached while swiping.
		viewPager.setOffscreenPageLimit(pageCount);
		viewPager.setAdapter(new PhoneNecessaryPagerAdapter());
		viewPager.addOnPageChangeListener(pageChangeListener);
		
		numberText.setVisibility(View.VISIBLE);
		// The count text shows appModels.getCount(), and install is enabled once pages exist.
		numberText.setText(getString(R.string.new_phone_necessary_number, appModels.getCount()));
		installButton.setClickable(true);
		installButton.setEnabled(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
