/*
 * Drives a paged list of the signed-in user's favorite wallpapers, marks downloaded ones by file
 * MD5, and opens a chosen one in the wallpaper detail screen. refreshFavs clears the collected
 * ids, resets to page 1 and asks for 24 favorites and the local wallpaper list, while loadMoreFavs
 * fetches the page held in page, which each non-empty reply advances. Every reply appends its
 * wallpaper ids to favWallpaperIds in the order its items go to the view, and applyWallpaper hands
 * that list to the detail screen. register must precede any request, and unregister drops the
 * subscription and cancels in-flight requests.
 */
package cn.dradaria.thememanager.presenter;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.business.account.AccountManager;
import cn.dradaria.thememanager.model.business.request.ServerRequest;
import cn.dradaria.thememanager.model.data.FavoriteCollection;
import cn.dradaria.thememanager.model.data.FavoriteModel;
import cn.dradaria.thememanager.model.data.LocalWallpaper;
import cn.dradaria.thememanager.model.data.LocalWallpaperCollection;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.model.data.Wallpaper;
import cn.dradaria.thememanager.model.data.WallpaperData;
import cn.dradaria.thememanager.model.data.WallpaperDetailEntity;
import cn.dradaria.thememanager.model.db.ThemeProvider;
import cn.dradaria.thememanager.ui.viewinterface.StringListView;
import cn.dradaria.thememanager.util.BigDataReporter;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.NetworkUtils;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.thememanager.util.WallpaperDetailManager;
import cn.dradaria.wear.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * Presenter for FavWallpaperList
 */
public class FavWallpaperListPresenter implements Presenter{

	/**
	 * Content Observer for wallpaper list.
	 */
	private class WallpaperListObserver extends ContentObserver {

		public WallpaperListObserver(Handler handler) {
			super(handler);
		}

		/**
		 * Returning true makes changes caused by this observer itself reach onChange too.
		 */
		@Override
		public boolean deliverSelfNotifications() {
			return true;
		}

		@Override
		public void onChange(boolean selfChange) {
			// As an inner class it uses the enclosing presenter's toString directly, so every
			// change reloads the downloaded list under a tag that onGetDownloadedWallpapers
			// subscribes to.
			LocalWallpaperCollection.loadWallpaperList("FavWallpaperListPresenterGet_Downloaded_Wallpapers"
					+ FavWallpaperListPresenter.this.toString());
		}
	}

	private StringListView view;
	private Activity activity;
	private Context context;
	private WallpaperListObserver observer;
	/**
	 * Next favorites page to request, starting at 1; refreshFavs resets it and each non-empty
	 * reply increments it.
	 */
	private int page = 1;
	/**
	 * MD5s of downloaded wallpapers, rebuilt from each non-null local list and passed to the view
	 * as selected names, so downloads are matched by MD5 rather than by id.
	 */
	private ArrayList<String> fileMd5s = new ArrayList<String>();
	/**
	 * Wallpaper ids of every favorite loaded since the last refresh, across all pages, in the
	 * order the items were added to the view.
	 */
	private List<Integer> favWallpaperIds = new ArrayList<Integer>();

	public FavWallpaperListPresenter(StringListView view, Activity activity) {
		this.view = view;
		this.activity = activity;
		this.context = activity.getApplicationContext();
		// The handler is bound to the main looper, so onChange runs on the UI thread.
		observer = new WallpaperListObserver(new Handler(Looper.getMainLooper()));
	}

	@Override
	public void register() {
		EventBus.getDefault().register(this);
	}

	/**
	 * Start the wallpaper detail of the position.
	 * @param index the position in view.
	 */
	public void applyWallpaper(int index) {
		WallpaperData data = view.getItem(index);
		Wallpaper wallpaper = data.getWallpaper();
		// Passes the tapped index together with the ids of every loaded favorite; because both
		// were built in the same order, position i in the view matches id i in the list.
		WallpaperDetailEntity wallpaperDetailEntity = new
				WallpaperDetailEntity(WallpaperDetailManager.DataType.FAVORITE, index, null, favWallpaperIds, 0, 0);
		wallpaperDetailEntity.setResInfo(wallpaper.getResInfoBean());
		wallpaperDetailEntity.setResSetInfo(wallpaper.getResSetInfoBean());
		wallpaperDetailEntity.setResWhere(wallpaper.getResWhereBean());
		CommonUtil.startWallpaperDetail(context, wallpaperDetailEntity);
		// context comes from getApplicationContext in the constructor, and the click is reported
		// only when it is non-null.
		if (context != null) {
			BigDataReporter.reportResClick(wallpaper.putResSetInfoAndResInfo2Map());
		}
	}
	
	/**
	 * Launch the LoginPage.
	 */
	public void loginAccount(Activity activity) {
		AccountManager.getInstance().login(activity, "0",
				"4");
	}

	public void registerObserver(Context context) {
		// Passing true for descendants means changes under child URIs of the wallpaper-info URI
		// also trigger a reload.
		context.getContentResolver().registerContentObserver(Uri.parse(ThemeProvider.wallpaperInfosUri), true, observer);
	}

	/**
	 * Uncollect the selected wallpapers.
	 * @param selectedItems the selected set.
	 */
	public void uncollectWallpapers(Set<Object> selectedItems) {
		// Offline, nothing is sent and the view shows the network-disabled toast.
		if (!NetworkUtils.isNetworkConnected(context)) {
			view.showNetworkDisabled();
			return;
		}
		// The checks run in order: network first, then an empty or null selection is only logged,
		// then a missing sign-in opens login and nothing is sent.
		if (selectedItems == null || selectedItems.isEmpty()) {
			ThemeLog.infoAlways("FavWallpaperListPresenter", "unCollect set is empty");
		} else {
			if (!AccountManager.getInstance().isUserFlagSet()) {
				ThemeLog.debug("FavWallpaperListPresenter", "unCollect  toAccountLoginActivity");
				loginAccount(activity);
				return;
			}
			List<Integer> ids = new ArrayList<Integer>();
			for (Object item : selectedItems) {
				// Items that are not WallpaperData are skipped; if none qualify, the request is
				// still sent with an empty id list.
				if (item instanceof WallpaperData) {
					WallpaperData wallpaperData = (WallpaperData) item;
					int id = wallpaperData.getWallpaper().getId();
					ids.add(id);
				}
			}
			// The deleting state lasts until onUncollectError or onUncollectSuccess hides it.
			view.showDeleting();
			// The last argument matches the string unregister passes to cancelRequest.
			FavoriteCollection.unCollectRes("FavWallpaperListPresenterCancel_FavWallpaper_List" + toString(), AccountManager.getInstance().getUserName(), ids,
					ThemeDataTypes.ResourceType.WALLPAPER, "FavWallpaperListPresenter"
							+ toString());
		}
	}

	@Override
	public void unregister() {
		EventBus.getDefault().unregister(this);
		// The cancel group matches the last argument of every request here, so pending list and
		// uncollect calls from this instance are dropped.
		ServerRequest.getInstance().cancelRequest("FavWallpaperListPresenter" + toString());
	}

	public void unregisterObserver(Context context) {
		context.getContentResolver().unregisterContentObserver(observer);
	}

	/**
	 * refresh the fav list.
	 */
	public void refreshFavs() {
		view.showLoading();
		page = 1;
		// Cleared before the request so that ids from earlier pages do not come before the new
		// page-1 ids; otherwise the indexes applyWallpaper passes would point at the wrong ids.
		favWallpaperIds.clear();

		FavoriteCollection.getFavoriteLists("FavWallpaperListPresenterGet_FavWallpaper_List" + toString(),
				AccountManager.getInstance().getUserName(), ThemeDataTypes.ResourceType.WALLPAPER,
				page, 24, "FavWallpaperListPresenter"
						+ toString());
		// Reloads the downloaded MD5s alongside the first page so the selection marks are rebuilt.
		LocalWallpaperCollection.loadWallpaperList("FavWallpaperListPresenterGet_Downloaded_Wallpapers" + toString());
	}

	/**
	 * load for more fav items.
	 */
	public void loadMoreFavs() {
		// Requests the current page as is; it was advanced by the last non-empty reply.
		FavoriteCollection.getFavoriteLists("FavWallpaperListPresenterGet_FavWallpaper_List_More" + toString(),
				AccountManager.getInstance().getUserName(), ThemeDataTypes.ResourceType.WALLPAPER,
				page, 24, "FavWallpaperListPresenter"
						+ toString());
	}

	@Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "FavWallpaperListPresenterGet_Downloaded_Wallpapers")
	public void onGetDownloadedWallpapers(LocalWallpaperCollection downloadedWallpapers) {
		if (downloadedWallpapers != null) {
			List<LocalWallpaper> localWallpaperList = downloadedWallpapers.getDataCollection();
			// A null result keeps the previous MD5s and the view's selection.
			if (localWallpaperList != null) {
				// Cleared only when a non-null list arrives, so each load replaces the MD5s
				// instead of appending to them.
				fileMd5s.clear();
				for (LocalWallpaper localWallpaper : localWallpaperList) {
					if (localWallpaper != null) {
						fileMd5s.add(localWallpaper.getFileMd5());
					}
				}
				view.setSelectedNames(fileMd5s);
			}
		}
	}

	@Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "FavWallpaperListPresenterGet_FavWallpaper_List")
	public void onGetFavs(FavoriteCollection res) {
		List<FavoriteModel> data = res.getDataCollection();
		List<WallpaperData> newData = new ArrayList<WallpaperData>();
		if (data != null) {
			for (FavoriteModel item : data) {
				WallpaperData obj = (WallpaperData) item.getData();
				newData.add(obj);
				// The id is appended in the same order as newData, keeping favWallpaperIds aligned
				// with the view's items.
				favWallpaperIds.add(obj.getWallpaper().getId());
			}
		}

		ThemeLog.debug("FavWallpaperListPresenter", "onGetFavs   newData.size(): " + newData.size());
		view.setData(true, newData);

		// Counts what the view holds after setData, not the number of items in the reply.
		int count = view.getCount();
		if (count == 0) {
			view.showNoData();
			view.setLoading(false);
		} else {
			view.hideLoading();

			// A full page of 24 keeps load-more on and fewer turns it off. Example: 50 favorites
			// come as 24, 24 and then 2, and only the third reply ends paging.
			if (count < 24) {
				view.setLoading(false);
			} else {
				view.setLoading(true);
			}
			// Advanced only when the view is non-empty, so an empty refresh leaves page at 1.
			page++;
		}
	}

	@Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "FavWallpaperListPresenterGet_FavWallpaper_List")
	public void onGetFavsError(ResultCode code) {
		view.showEmpty();
	}

	@Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "FavWallpaperListPresenterGet_FavWallpaper_List_More")
	public void onGetMoreFavs(FavoriteCollection res) {
		List<FavoriteModel> data = res.getDataCollection();
		List<WallpaperData> newData = new ArrayList<WallpaperData>();
		// A null or empty page hides the footer and ends paging, leaving page and favWallpaperIds
		// unchanged.
		if (data == null || (data != null && data.size() <= 0)) {
			view.hideLoadMore();
			view.setLoading(false);
		} else {
			for (FavoriteModel item : data) {
				WallpaperData obj = (WallpaperData) item.getData();
				newData.add(obj);
				// Appended after the ids of earlier pages, matching setData(false, ...) below,
				// which adds this page after the existing items.
				favWallpaperIds.add(obj.getWallpaper().getId());
			}
			view.setData(false, newData);
			view.hideLoadMore();

			// Tests the reply size rather than the view count, since the view already holds
			// earlier pages.
			if (data.size() < 24) {
				view.setLoading(false);
			} else {
				view.setLoading(true);
			}
			page++;
		}
	}

	@Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "FavWallpaperListPresenterGet_FavWallpaper_List_More")
	public void onGetMoreFavsError(ResultCode code) {
		view.showLoadMoreError();
	}

	/**
	 * Error and success share this tag and are told apart only by the payload type, ResultCode or
	 * Boolean.
	 */
	@Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "FavWallpaperListPresenterCancel_FavWallpaper_List")
	public void onUncollectError(ResultCode code) {
		ThemeLog.infoAlways("FavWallpaperListPresenter", "onUncollectError code: " + code.toString());
		view.hideDeleting();
		ToastUtils.showToast(context, R.string.cancel_favorite_fail);
	}

	@Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "FavWallpaperListPresenterCancel_FavWallpaper_List")
	public void onUncollectSuccess(Boolean isSuccess) {
		ThemeLog.debug("FavWallpaperListPresenter", "onUncollectSuccess");
        view.hideDeleting();
        ToastUtils.showToast(context, R.string.cancel_favorite_success);
        // The deleting state is hidden and the toast shown before the view reloads its list.
        view.reloadList();
	}
}
