/*
 * Shows one rank list of themes in pages of 12 and keeps the following page prefetched, so
 * load-more can often be served without waiting for the network. register() subscribes to the
 * event bus and the content observers. loadRankList fetches the current page, and each successful
 * page triggers a prefetch of page currentPage + 1 into preloadedItems. loadMore either merges
 * that prefetched page on the main thread or, when nothing is preloaded, requests the page and
 * lets onLoadMoreRankList merge it. Items from all pages build up in loadedItems, keyed by theme
 * ID, and listItems is rebuilt from it before each view update.
 */
package cn.dradaria.thememanager.presenter;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.business.request.ServerRequest;
import cn.dradaria.thememanager.model.data.LocalTheme;
import cn.dradaria.thememanager.model.data.LocalThemeCollection;
import cn.dradaria.thememanager.model.data.ResSetInfoBean;
import cn.dradaria.thememanager.model.data.UpdateInfoCollection;
import cn.dradaria.thememanager.model.data.WebThemeCollection;
import cn.dradaria.thememanager.model.data.WebThemeModel;
import cn.dradaria.thememanager.model.db.ThemeProvider;
import cn.dradaria.thememanager.ui.adapter.GridExpandableAdapter.GroupItem;
import cn.dradaria.thememanager.ui.viewinterface.ImageListView;
import cn.dradaria.thememanager.util.ThemeLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class RankListPresenter implements Presenter {

	public static final String TAG = "be";

	/**
	 * Passed unchanged to every getRankList call made by this presenter.
	 */
	private int rankId = 0;
	/**
	 * Last page merged into loadedItems. Both the prefetch and the network load-more ask for
	 * currentPage + 1.
	 */
	private int currentPage = 1;

	private ImageListView view;
	private Context context;
	private ResSetInfoBean listener;
	/**
	 * True while a network load-more is outstanding. onLoadMoreRankList advances currentPage only
	 * when it is set, and each load-more result or error clears it.
	 */
	private boolean loadingMore = false;
	private ArrayList<Integer> localThemeIds = new ArrayList<Integer>();

	/**
	 * Flat list handed to the view inside a single GroupItem. The same instance is cleared and
	 * refilled every time, and GroupItem.items refers to it directly rather than to a copy.
	 */
	private ArrayList<Object> listItems = new ArrayList<Object>();
	/**
	 * All themes shown so far, keyed by theme ID. Insertion order gives the display order, and a
	 * repeated ID replaces its entry without moving it, so a theme that shifts between pages
	 * appears once.
	 */
	private LinkedHashMap<Integer, Object> loadedItems = new LinkedHashMap<Integer, Object>();
	/**
	 * The prefetched next page waiting for loadMore. It is emptied once merged.
	 */
	private LinkedHashMap<Integer, Object> preloadedItems = new LinkedHashMap<Integer, Object>();

	public RankListPresenter(int rankId, ImageListView view, Context ctx, ResSetInfoBean listener) {
		this.rankId = rankId;
		this.view = view;
		this.context = ctx;
		this.listener = listener;
	}

	/**
	 * These initializers run before the constructor body, so both observers exist before
	 * register() can be called. Each observer holds the presenter only weakly.
	 */
	private UpdateInfoObserver updateObserver = new UpdateInfoObserver(new Handler(
			Looper.getMainLooper()), this);
	private DownloadedOnlineObserver downloadedObserver = new DownloadedOnlineObserver(new Handler(
			Looper.getMainLooper()), this);

	@Override
	public void register() {
		EventBus.getDefault().register(this);
		// Both URIs are watched with notifyForDescendants true. unregister() must run on the same
		// context to remove them.
		context.getContentResolver().registerContentObserver(Uri.parse(ThemeProvider.themeInfosUri),
				true, downloadedObserver);
		context.getContentResolver().registerContentObserver(Uri.parse(ThemeProvider.updateInfosUri),
				true, updateObserver);
	}

	@Override
	 public void unregister() {
		EventBus.getDefault().unregister(this);
		context.getContentResolver().unregisterContentObserver(downloadedObserver);
		context.getContentResolver().unregisterContentObserver(updateObserver);
		// Cancels pending calls carrying the TAG + toString() key, which every getRankList call
		// here passes.
		ServerRequest.getInstance().cancelRequest(TAG + toString());
	}

	public void requestUsingTheme() {
		// This tag has no toString() suffix, and its subscriber has singlePost false.
		LocalTheme.getWebUsingTheme("RankListFragmentPresenter_GET_ISUSING_THEME");
	}
	
	public void loadRankList() {
		// Downloaded IDs are requested along with the first page so the downloaded marks can be
		// set.
		LocalThemeCollection.loadThemeList("RankListFragmentPresenter_GetDownloadedOnlineThemes"
				+ toString());
		view.showLoading();
		// Page size 12 and the shared cancel key are fixed here. currentPage is 1 unless pages
		// have already been merged.
		WebThemeCollection.getRankList("RankListFragmentPresenter_LOAD_RANKLIST" + toString(),
				currentPage, 12, -1, rankId, 0, TAG + toString(), listener);
	}

	public void loadMore() {
		// When a prefetched page is ready, a new thread posts the merge to the main looper, so it
		// runs after the current main-thread work rather than inline. For example, after page 1
		// loads, page 2 is prefetched; loadMore then makes currentPage 2, shows pages 1–2 and
		// prefetches page 3.
		if (preloadedItems.size() > 0) {
			// 使用已预加载的下一页数据
			new Thread(new Runnable() {
				public void run() {
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						public void run() {
							// currentPage is advanced here directly because this path never goes
							// through onLoadMoreRankList.
							RankListPresenter.this.currentPage += 1;
							for (Integer key : preloadedItems.keySet()) {
								loadedItems.put(key, preloadedItems.get(key));
							}
							preloadedItems.clear();
							ArrayList<GroupItem> list = new ArrayList<GroupItem>();
							GroupItem item = new GroupItem();
							listItems.clear();
							for (Integer key : loadedItems.keySet()) {
								listItems.add(loadedItems.get(key));
							}
							item.items = listItems;
							list.add(item);
							view.finishLoadMore();
							view.setDialGroups(list);
							// Prefetches the page after the one just merged, which keeps one page
							// ahead.
							WebThemeCollection.getRankList(
									"RankListFragmentPresenter_PRELOAD_MORE_RANKLIST" + RankListPresenter.this.toString(),
									currentPage + 1, 12, -1, rankId, 0, TAG
											+ RankListPresenter.this.toString(), listener);
						}
					});
				}
			}).start();
			return;
		} else {
			ThemeLog.debug(TAG, "LoadMore Page From NetWork");
			// When no prefetched page is held (none arrived yet, or the prefetch was empty), the
			// next page is fetched directly and merged in onLoadMoreRankList.
			preloadedItems.clear();
			loadingMore = true;
			WebThemeCollection.getRankList("RankListFragmentPresenter_LOAD_MORE_RANKLIST"
					+ toString(), currentPage + 1, 12, -1, rankId, 0, TAG
					+ toString(), listener);
			return;
		}
	}

	private void handleRankList(WebThemeCollection collection) {
		// A null collection, null data or zero items counts as no data, and then no prefetch is
		// started.
		boolean dataValid = (collection != null && collection.getDataCollection() != null && collection
				.getDataCollection().size() >= 1);
		if (dataValid) {
			ArrayList<GroupItem> list = new ArrayList<GroupItem>();
			GroupItem item = new GroupItem();
			ArrayList<WebThemeModel> items = (ArrayList<WebThemeModel>) collection.getDataCollection();
			boolean hasNewItems = false;
			// A snapshot of the IDs before this page, so hasNewItems turns true only if at least
			// one ID was not already loaded. If every ID was seen before, the entries are updated
			// but the list is not sent to the view again.
			LinkedHashMap<Integer, Object> tempLoadItems = new LinkedHashMap<Integer, Object>();
			tempLoadItems.putAll(loadedItems);
			for (WebThemeModel tm : items) {
				// Entries without a theme version or version string are dropped and never shown.
				if (tm == null || tm.getThemeVersion() == null
						|| tm.getThemeVersion().getVersion() == null) {
					continue;
				}
				if (!hasNewItems && null == tempLoadItems.get(tm.getThemeVersion().getID())) {
					hasNewItems = true;
				}
				loadedItems.put(tm.getThemeVersion().getID(), tm);
			}
			view.hideLoading();
			if (hasNewItems) {
				listItems.clear();
				for (Integer key : loadedItems.keySet()) {
					listItems.add(loadedItems.get(key));
				}
				item.items = listItems;
				list.add(item);
				view.setDialGroups(list);
			}
			// The next page is prefetched even when this page added nothing new.
			WebThemeCollection.getRankList("RankListFragmentPresenter_PRELOAD_MORE_RANKLIST"
					+ toString(), currentPage + 1, 12, -1, rankId, 0, TAG
					+ toString(), listener);
		} else {
			view.showNoData();
		}
	}

	@Subscriber(mode = ThreadMode.MAIN, tag = "RankListFragmentPresenter_GetDownloadedOnlineThemes", singlePost = true)
	public void onGetDownloadedOnlineThemes(LocalThemeCollection collection) {
		if (collection != null && collection.getDataCollection() != null) {
			localThemeIds.clear();
			for (LocalTheme ltm : collection.getDataCollection()) {
				if (ltm != null) {
					localThemeIds.add(ltm.getThemeId());
				}
			}
			view.setDownloadedThemeIds(localThemeIds);
		}
	}

	@Subscriber(tag = "GET_UPDATE_INFO")
	public void onGetUpdateInfo(UpdateInfoCollection collection) {
		// The stored downloaded IDs are pushed to the view again unchanged. The collection
		// argument is not read.
		view.setDownloadedThemeIds(localThemeIds);
	}

	@Subscriber(mode = ThreadMode.MAIN, tag = "RankListFragmentPresenter_GET_ISUSING_THEME", singlePost = false)
	public void onGetUsingThemeId(Integer id) {
		// Negative IDs are ignored. Unlike PurchaseThemePresenter, a repeat of the same ID still
		// reaches the view.
		if (id < 0) {
			return;
		}
		view.setUsingThemeId(id);
	}
	
	@Subscriber(mode = ThreadMode.MAIN, tag = "RankListFragmentPresenter_LOAD_RANKLIST", singlePost = true)
	public void onGetRankListData(WebThemeCollection collection) {
		handleRankList(collection);
	}
	
	@Subscriber(mode = ThreadMode.MAIN, tag = "RankListFragmentPresenter_LOAD_RANKLIST", singlePost = true)
	public void onGetRankListDataError(ResultCode code) {
		view.showEmpty();
	}
	
	@Subscriber(mode = ThreadMode.MAIN, tag = "RankListFragmentPresenter_PRELOAD_MORE_RANKLIST", singlePost = true)
	public void onPreLoadRankList(WebThemeCollection collection) {
		// A failed or empty prefetch is dropped silently. preloadedItems then stays empty, so the
		// next loadMore goes to the network.
		boolean dataValid = (collection != null && collection.getDataCollection() != null && collection
				.getDataCollection().size() >= 1);
		if (!dataValid) {
			return;
		}
		ThemeLog.debug(TAG, "onPreLoadThemeCollection Success");
		ArrayList<WebThemeModel> items = (ArrayList<WebThemeModel>) collection.getDataCollection();
		for (WebThemeModel tm : items) {
			if (tm == null || tm.getThemeVersion() == null
					|| tm.getThemeVersion().getVersion() == null) {
				continue;
			}
			// Keyed by ID, so a prefetched theme already in loadedItems only replaces its entry
			// when merged.
			preloadedItems.put(tm.getThemeVersion().getID(), tm);
		}
	}

	@Subscriber(mode = ThreadMode.MAIN, tag = "RankListFragmentPresenter_LOAD_MORE_RANKLIST", singlePost = true)
	public void onLoadMoreRankList(WebThemeCollection collection) {
		boolean dataValid = (collection != null && collection.getDataCollection() != null && collection
				.getDataCollection().size() > 0);
		if (dataValid) {
			ArrayList<GroupItem> list = new ArrayList<GroupItem>();
			GroupItem item = new GroupItem();
			ArrayList<WebThemeModel> items = (ArrayList<WebThemeModel>) collection.getDataCollection();
			boolean hasNewItems = false;
			LinkedHashMap<Integer, Object> tempLoadItems = new LinkedHashMap<Integer, Object>();
			tempLoadItems.putAll(loadedItems);
			for (WebThemeModel tm : items) {
				if (tm == null || tm.getThemeVersion() == null
						|| tm.getThemeVersion().getVersion() == null) {
					continue;
				}
				if (!hasNewItems && null == tempLoadItems.get(tm.getThemeVersion().getID())) {
					hasNewItems = true;
				}
				loadedItems.put(tm.getThemeVersion().getID(), tm);
			}
			view.finishLoadMore();
			if (hasNewItems) {
				listItems.clear();
				for (Integer key : loadedItems.keySet()) {
					listItems.add(loadedItems.get(key));
				}
				item.items = listItems;
				list.add(item);
				view.setDialGroups(list);
			}
			// currentPage advances only after the page is merged, so the prefetch below asks for
			// the page after it. For example, currentPage 2 becomes 3 and page 4 is prefetched.
			if (loadingMore) {
				loadingMore = false;
				currentPage++;
			}
			WebThemeCollection.getRankList("RankListFragmentPresenter_PRELOAD_MORE_RANKLIST"
					+ toString(), currentPage + 1, 12, -1, rankId, 0, TAG
					+ toString(), listener);
		} else {
			// An empty page ends paging with showNoMoreData, and currentPage stays where it was.
			if (loadingMore) {
				loadingMore = false;
			}
			view.showNoMoreData();
		}
	}

	@Subscriber(mode = ThreadMode.MAIN, tag = "RankListFragmentPresenter_LOAD_MORE_RANKLIST", singlePost = true)
	public void onLoadMoreRankListError(ResultCode code) {
		ThemeLog.error(TAG, "Load More WebTheme Error " + code.getValue());
		// The flag is cleared and currentPage is unchanged, so a retry asks for the same page
		// again.
		if (loadingMore) {
			loadingMore = false;
		}
		view.loadMoreFailed();
	}
	
	
	
	/**
	 * Requests fresh update info whenever update-info data changes. The result reaches
	 * onGetUpdateInfo under the fixed GET_UPDATE_INFO tag, which has no per-instance suffix.
	 */
	private static class UpdateInfoObserver extends ContentObserver {
		private WeakReference<RankListPresenter> presenterRef;

		public UpdateInfoObserver(Handler handler, RankListPresenter presenter) {
			super(handler);
			presenterRef = new WeakReference<RankListPresenter>(presenter);
		}

		@Override
		public boolean deliverSelfNotifications() {
			return true;
		}

		@Override
		public void onChange(boolean selfChange) {
			if (presenterRef != null && presenterRef.get() != null) {
				UpdateInfoCollection.getInstance().requestThemeList("GET_UPDATE_INFO");
			}
		}
	}

	/**
	 * Reloads downloaded themes when theme-info data changes, using the same tag base as
	 * loadRankList so that onGetDownloadedOnlineThemes receives the result. It does nothing once
	 * the presenter has been collected.
	 */
	private static class DownloadedOnlineObserver extends ContentObserver {
		private WeakReference<RankListPresenter> presenterRef;

		public DownloadedOnlineObserver(Handler handler, RankListPresenter presenter) {
			super(handler);
			presenterRef = new WeakReference<RankListPresenter>(presenter);
		}

		@Override
		public boolean deliverSelfNotifications() {
			return true;
		}

		@Override
		public void onChange(boolean selfChange) {
			if (presenterRef.get() != null) {
				LocalThemeCollection.loadThemeList("RankListFragmentPresenter_GetDownloadedOnlineThemes"
						+ presenterRef.get().toString());
			}
		}
	}
}
