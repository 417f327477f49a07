/*
 * Drives a paged list of the signed-in user's favorited online themes and marks the ones already
 * downloaded. refreshFavs resets to page 1 and requests 24 favorites plus the local theme list,
 * while loadMoreFavs requests whatever page is held in page, which each non-empty reply advances.
 * Replies reach the EventBus subscribers below on the main thread, so register must run before any
 * request, and unregister drops the subscription and cancels this instance's requests. A content
 * observer attached through registerObserver reloads the downloaded themes whenever theme rows
 * change, and uncollectThemes asks the server to drop the selected favorites and then reloads the
 * view.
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
import cn.dradaria.thememanager.model.data.LocalTheme;
import cn.dradaria.thememanager.model.data.LocalThemeCollection;
import cn.dradaria.thememanager.model.data.ThemeBean;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.model.data.WebThemeModel;
import cn.dradaria.thememanager.model.db.ThemeProvider;
import cn.dradaria.thememanager.ui.viewinterface.FavoriteThemeListView;
import cn.dradaria.thememanager.util.BigDataReporter;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.NetworkUtils;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.wear.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * Presenter for FavThemeList
 */
public class FavThemeListPresenter implements Presenter {

	/**
	 * Content Observer for theme list.
	 */
	private static class ThemeListObserver extends ContentObserver {

		/**
		 * Held weakly, so the observer kept by the content resolver does not keep the presenter
		 * reachable; once the presenter is collected, onChange does nothing.
		 */
		private WeakReference<FavThemeListPresenter> presenterRef;

		public ThemeListObserver(Handler handler, FavThemeListPresenter presenter) {
			super(handler);
			this.presenterRef = new WeakReference<FavThemeListPresenter>(presenter);
		}

		/**
		 * Returning true asks for changes that this observer itself causes to be reported as well.
		 */
		@Override
		public boolean deliverSelfNotifications() {
			return true;
		}

		@Override
		public void onChange(boolean selfChange) {
			// Only starts a reload of the downloaded list; the result goes to
			// onGetDownloadedOnlineThemes, whose tag begins the string built here.
			if (presenterRef != null && presenterRef.get() != null) {
				LocalThemeCollection.loadThemeList("FavThemeListPresenterGet_Downloaded_Themes"
						+ presenterRef.get().toString());
			}
		}
	}

	private FavoriteThemeListView view;
	private Activity activity;
	private Context context;
	private ThemeListObserver observer;
	/**
	 * Next favorites page to request, starting at 1; refreshFavs resets it and each non-empty
	 * reply increments it. Example: a refresh returning 24 items sets it to 2, so loadMoreFavs
	 * then fetches page 2.
	 */
	private int page = 1;
	/**
	 * Last theme id reported as in use; it starts at -1 and only non-negative ids are accepted, so
	 * the first valid id always triggers a removal.
	 */
	private int usingThemeId = -1;
	private String sourceTag;
	/**
	 * Ids of downloaded themes, rebuilt from every non-null local list and handed to the view as
	 * its selected ids.
	 */
	private ArrayList<Integer> themeIds = new ArrayList<Integer>();

	public FavThemeListPresenter(FavoriteThemeListView view, Activity activity) {
		this.view = view;
		this.activity = activity;
		this.context = activity.getApplicationContext();
		// The handler is bound to the main looper, so onChange runs on the UI thread.
		observer = new ThemeListObserver(new Handler(Looper.getMainLooper()), this);
	}

	/**
	 * Must be called before any load or uncollect call, because the tagged replies below are only
	 * delivered to a registered subscriber.
	 */
	@Override
	public void register() {
		EventBus.getDefault().register(this);
	}

	/**
	 * start the theme detail.
	 *
	 * @param index  item position in view.
	 */
	public void purchaseTheme(int index) {
		WebThemeModel model = view.getItem(index);
		ThemeBean themeBean = model.getThemeVersion();

		// Opens the detail page using the bean's own pay type with ONLINE as the source, and only
		// then reports the click.
		CommonUtil.startThemeDetailWithSource(activity, themeBean,
				themeBean.getPayType(), 0, ThemeDataTypes.ThemeSource.ONLINE, sourceTag);

		BigDataReporter.reportResClick(themeBean.putResSetInfoAndResInfo2Map());
	}

	/**
	 * Login the account.
	 */
	public void loginAccount(Activity activity) {
		AccountManager.getInstance().login(activity, "0", "4");
	}

	/**
	 * Passing true for descendants means changes under child URIs of the theme-info URI also reach
	 * the observer.
	 */
	public void registerObserver(Context context) {
		context.getContentResolver().registerContentObserver(Uri.parse(ThemeProvider.themeInfosUri), true, observer);
	}

	/**
	 * Uncollect the selected themes.
	 *
	 * @param selectedItems the selected set.
	 */
	public void uncollectThemes(Set<Object> selectedItems) {
		// Offline, no request is sent and the view shows the network-disabled toast.
		if (!NetworkUtils.isNetworkConnected(context)) {
			view.showNetworkDisabled();
			return;
		}
		// The checks run in order: network first, then an empty or null selection is only logged,
		// then a missing sign-in opens login instead of sending anything.
		if (selectedItems == null || selectedItems.isEmpty()) {
			ThemeLog.infoAlways("FavThemeListPresenter", "unCollect set is empty");
		} else {
			if (!AccountManager.getInstance().isUserFlagSet()) {
				ThemeLog.debug("FavThemeListPresenter", "unCollect  toAccountLoginActivity");
				loginAccount(activity);
				return;
			}
			List<Integer> ids = new ArrayList<Integer>();
			// Items that are not WebThemeModel are skipped; if none qualify, the request is still
			// sent with an empty id list.
			for (Object item : selectedItems) {
				if (item instanceof WebThemeModel) {
					WebThemeModel collectedItem = (WebThemeModel) item;
					int id = collectedItem.getThemeVersion().getID();
					ThemeLog.debug("FavThemeListPresenter",
							"unCollect themeId: " + id
									+ ", themeName: " + collectedItem.getThemeVersion().getThemeName());
					ids.add(id);
				}
			}

			// The view stays in its deleting state until onUncollectError or onUncollectSuccess
			// hides it.
			view.showDeleting();
			// The last argument is the same string unregister passes to cancelRequest.
			FavoriteCollection.unCollectRes("FavThemeListPresenterCancel_FavTheme_List" + toString(), AccountManager.getInstance().getUserName(), ids,
					ThemeDataTypes.ResourceType.THEME, "FavThemeListPresenter"
							+ toString());
		}
	}

	@Override
	public void unregister() {
		EventBus.getDefault().unregister(this);
		// Uses the same group string as the last argument of every request here, so list and
		// uncollect requests still in flight from this instance are cancelled.
		ServerRequest.getInstance().cancelRequest("FavThemeListPresenter" + toString());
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
		FavoriteCollection.getFavoriteLists("FavThemeListPresenterGet_FavTheme_List" + toString(),
				AccountManager.getInstance().getUserName(), ThemeDataTypes.ResourceType.getType(1),
				page, 24, "FavThemeListPresenter"
						+ toString());
		// Also reloads the downloaded themes, so the selection marks are rebuilt alongside the
		// fresh first page.
		LocalThemeCollection.loadThemeList("FavThemeListPresenterGet_Downloaded_Themes" + toString());
	}

	/**
	 * load the using theme, for set the remove item.
	 */
	public void loadUsingTheme() {
		// The reply arrives in onGetUsingThemeId, which removes that theme from the list.
		LocalTheme.getWebUsingTheme("FavThemeListPresenterGet_IsUsing_Theme" + toString());
	}

	/**
	 * load for more fav items.
	 */
	public void loadMoreFavs() {
		// Sends the current page without resetting it; the value was advanced by the last
		// non-empty reply.
		FavoriteCollection.getFavoriteLists("FavThemeListPresenterGet_FavTheme_List_More" + toString(),
				AccountManager.getInstance().getUserName(),	ThemeDataTypes.ResourceType.getType(1),
				page, 24, "FavThemeListPresenter"
						+ toString());
	}

	@Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "FavThemeListPresenterGet_Downloaded_Themes")
	public void onGetDownloadedOnlineThemes(LocalThemeCollection downloadedThemes) {
		if (downloadedThemes != null) {
			List<LocalTheme> localThemeList = downloadedThemes.getDataCollection();
			// A null result leaves the earlier ids and the view's selection as they were.
			if (localThemeList != null) {
				// Cleared only once a non-null list is present, so each load replaces the ids
				// instead of appending to them.
				themeIds.clear();
				for (LocalTheme localTheme : localThemeList) {
					if (localTheme != null) {
						themeIds.add(localTheme.getThemeId());
					}
				}
				view.setSelectedIds(themeIds);
			}
		}
	}

	@Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "FavThemeListPresenterGet_FavTheme_List")
	public void onGetFavs(FavoriteCollection res) {
		List<FavoriteModel> data = res.getDataCollection();
		List<WebThemeModel> newData = new ArrayList<WebThemeModel>();
		if (data != null) {
			for (FavoriteModel item : data) {
				// Each favorite's payload is cast to WebThemeModel; a null data list yields an
				// empty page.
				WebThemeModel obj = (WebThemeModel) item.getData();
				newData.add(obj);
			}
		}

		ThemeLog.debug("FavThemeListPresenter", "onGetFavs   newData.size(): " + newData.size());
		view.setData(true, newData);

		// Counts what the view holds after setData, not the number of items in the reply.
		int count = view.getCount();
		if (count == 0) {
			view.showNoData();
			view.setLoading(false);
		} else {
			view.hideLoading();

			// A full page of 24 keeps load-more enabled, and anything fewer marks the end.
			// Example: 30 favorites give 24 on page 1 (more on) and 6 on page 2 (more off).
			if (count < 24) {
				view.setLoading(false);
			} else {
				view.setLoading(true);
			}
			// Advanced only when the view is non-empty, so an empty refresh leaves page at 1.
			page++;
		}
	}

	@Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "FavThemeListPresenterGet_FavTheme_List")
	public void onGetFavsError(ResultCode code) {
		view.showEmpty();
	}

	@Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "FavThemeListPresenterGet_FavTheme_List_More")
	public void onGetMoreFavs(FavoriteCollection res) {
		List<FavoriteModel> data = res.getDataCollection();
		List<WebThemeModel> newData = new ArrayList<WebThemeModel>();
		// A null or empty page hides the footer and ends paging without changing page.
		if (data == null || (data != null && data.size() <= 0)) {
			view.hideLoadMore();
			view.setLoading(false);
		} else {
			for (FavoriteModel item : data) {
				WebThemeModel obj = (WebThemeModel) item.getData();
				newData.add(obj);
			}
			view.setData(false, newData);
			view.hideLoadMore();

			// Unlike onGetFavs, this tests the reply size, because the view's count already
			// includes earlier pages.
			if (data.size() < 24) {
				view.setLoading(false);
			} else {
				view.setLoading(true);
			}
			page++;
		}
	}

	@Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "FavThemeListPresenterGet_FavTheme_List_More")
	public void onGetMoreFavsError(ResultCode code) {
		view.showLoadMoreError();
	}

	/**
	 * Negative ids are ignored, and an id equal to the last one seen causes no second removal.
	 */
	@Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "FavThemeListPresenterGet_IsUsing_Theme")
	public void onGetUsingThemeId(Integer id) {
		if (id >= 0) {
			if (usingThemeId != id) {
				usingThemeId = id;
				view.removeItem(id);
			}
		}
	}

	/**
	 * Error and success share this tag and are told apart only by the payload type, ResultCode or
	 * Boolean.
	 */
	@Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "FavThemeListPresenterCancel_FavTheme_List")
	public void onUncollectError(ResultCode code) {
		ThemeLog.infoAlways("FavThemeListPresenter", "onUncollectError code: " + code.toString());
		view.hideDeleting();
		ToastUtils.showToast(context, R.string.cancel_favorite_fail);
	}

	@Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "FavThemeListPresenterCancel_FavTheme_List")
	public void onUncollectSuccess(Boolean isSuccess) {
		ThemeLog.debug("FavThemeListPresenter", "onUncollectSuccess");
        view.hideDeleting();
        ToastUtils.showToast(context, R.string.cancel_favorite_success);
        // The deleting state is hidden and the toast shown before the view reloads its list.
        view.reloadList();
	}
}
