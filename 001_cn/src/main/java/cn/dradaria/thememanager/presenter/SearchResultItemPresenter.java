/*
 * Drives one search-result tab for a single resource type: it requests pages of 12 results by
 * keyword, merges them by item id, and pushes the list to the view. Responses arrive as EventBus
 * events on the main thread; register() must run before search() or reload() so the subscriber
 * methods receive them, and unregister() drops those subscriptions, removes the content observers
 * and cancels pending requests. Each full page triggers a background fetch of the next page into a
 * cache, and loadMore() uses that cache when it is filled. An empty or failed first search
 * switches the view to a rank list instead. Changes under three provider URIs reload the user's
 * downloaded items of the current type.
 */
package cn.dradaria.thememanager.presenter;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.business.request.ServerRequest;
import cn.dradaria.thememanager.model.data.FontInfo;
import cn.dradaria.thememanager.model.data.LocalFont;
import cn.dradaria.thememanager.model.data.LocalFontCollection;
import cn.dradaria.thememanager.model.data.LocalRingCollection;
import cn.dradaria.thememanager.model.data.LocalTheme;
import cn.dradaria.thememanager.model.data.LocalThemeCollection;
import cn.dradaria.thememanager.model.data.LocalWallpaperCollection;
import cn.dradaria.thememanager.model.data.RankListModel;
import cn.dradaria.thememanager.model.data.ResSetInfoBean;
import cn.dradaria.thememanager.model.data.ResourceItem;
import cn.dradaria.thememanager.model.data.SearchResultModel;
import cn.dradaria.thememanager.model.data.ThemeBean;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.ResourceFilter;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.ResourceType;
import cn.dradaria.thememanager.model.data.TypedData;
import cn.dradaria.thememanager.model.data.Wallpaper;
import cn.dradaria.thememanager.model.db.ThemeProvider;
import cn.dradaria.thememanager.ui.viewinterface.SearchResultItemView;
import cn.dradaria.thememanager.util.NetworkUtils;
import cn.dradaria.thememanager.util.ThemeLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class SearchResultItemPresenter implements Presenter {

	/**
	 * The three observers behave the same way, since each only reloads download data; they differ
	 * only in the URI each is registered on.
	 */
	private DownloadDataObserver downloadObserver = new DownloadDataObserver(
			new Handler(Looper.getMainLooper()), this);
	private DownloadDataObserver usingObserver = new DownloadDataObserver(
			new Handler(Looper.getMainLooper()), this);
	private DownloadDataObserver resultObserver = new DownloadDataObserver(
			new Handler(Looper.getMainLooper()), this);
	private SearchResultItemView view;
	/**
	 * Last page merged into the shown list; requests for more always ask for pageNum + 1.
	 */
	private int pageNum = 1;
	/**
	 * Set only by a network load-more, so that only that path advances pageNum when its response
	 * arrives.
	 */
	private boolean loadingMore = false;
	private boolean hasMore = true;
	/**
	 * Flat copy of resultMap's values handed to the view, rebuilt after each merge.
	 */
	private ArrayList<TypedData> gridDatas = new ArrayList<TypedData>();
	/**
	 * Keyed by getResultId(); insertion order keeps the grid order, and an id sent again replaces
	 * its value but keeps its first position.
	 */
	private LinkedHashMap<String, TypedData> resultMap = new LinkedHashMap<String, TypedData>();
	/**
	 * Holds the prefetched next page until loadMore() moves it into resultMap.
	 */
	private LinkedHashMap<String, TypedData> preLoadMap = new LinkedHashMap<String, TypedData>();
	private String keyWord;
	private ResourceType resType;

	public SearchResultItemPresenter(SearchResultItemView view, String keyWord,
			ResourceType resType) {
		this.keyWord = keyWord;
		this.view = view;
		this.resType = resType;
	}

	@Override
	public void register() {
		ThemeLog.error("SearchResultItemPresenter", "search result : init");
		// Must come before any request so the @Subscriber methods are live when responses are
		// posted.
		EventBus.getDefault().register(this);
		registerObservers(ThemeApplication.getApplication());
	}

	public void search(String keyWord) {
		if (!NetworkUtils.isNetworkConnected(ThemeApplication.getApplication())) {
			ThemeLog.error("SearchResultItemPresenter",
					"getSearchResult: netWork error");
			view.showNetworkError();
			return;
		}
		ThemeLog.debug(
				"SearchResultItemPresenter",
				"tag = SearchResultItemPresenter_GET_SEARCH_RESULT"
						+ this.toString());
		// Requests page pageNum (1 on a fresh presenter) with page size 12; the result comes back
		// through onGetSearchResult or onGetSearchError.
		SearchResultModel.search(keyWord, resType,
				"SearchResultItemPresenter_GET_SEARCH_RESULT" + toString(),
				getRequestTag(), pageNum, 12);
	}

	@Override
	public void unregister() {
		EventBus.getDefault().unregister(this);
		unregisterObservers(ThemeApplication.getApplication());
		// All requests share getRequestTag(), so this one call cancels every pending search,
		// load-more, preload and rank request.
		ServerRequest.getInstance().cancelRequest(getRequestTag());
	}

	public void reload() {
		view.showLoading();
		search(keyWord);
		// Local download data is fetched alongside, so the view can mark results that are already
		// on the device.
		loadDownloadData();
	}

	public void loadMore() {
		ThemeLog.debug("SearchResultItemPresenter", "loadMoreSearchData");
		// An empty cache means no prefetch has arrived yet or it failed, so the page is fetched
		// directly. The result goes to onGetMoreSearchResult, where loadingMore makes it advance
		// pageNum.
		if (preLoadMap.size() <= 0) {
			ThemeLog.debug("SearchResultItemPresenter",
					"loadMoreSearchData Page From NetWork");
			preLoadMap.clear();
			loadingMore = true;
			SearchResultModel.search(keyWord, resType,
					"SearchResultItemPresenter_GET_MORE_SEARCH_RESULT" + toString(),
					getRequestTag(), pageNum + 1, 12);
		} else {
			loadPageFromCache();
		}
	}

	private void loadPageFromCache() {
		// The worker thread only posts back to the main looper, so every change to the maps,
		// pageNum and the view still happens on the main thread, the same thread the EventBus
		// subscribers use.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Example: after page 1 is shown and page 2 is prefetched, pageNum becomes
						// 2 here and preLoadNextPage below asks for page 3.
						pageNum++;
						for (String key : preLoadMap.keySet()) {
							resultMap.put(key, preLoadMap.get(key));
						}
						preLoadMap.clear();
						gridDatas.clear();
						for (String key : resultMap.keySet()) {
							gridDatas.add(resultMap.get(key));
						}
						view.finishLoadMore();
						view.updateSearchResult(gridDatas);

						preLoadNextPage(keyWord);
					}
				});
			}
		}).start();
	}

	@Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "SearchResultItemPresenter_GET_SEARCH_RESULT")
	public void onGetSearchResult(SearchResultModel model) {
		ThemeLog.error("SearchResultItemPresenter",
				"onGetSearchResult + type = " + resType);

		// A null model or an empty or null result list counts as no match, and the rank list is
		// shown in place of results.
		if (!isValidResult(model)) {
			view.showEmptyResult();
			getRankList();
			return;
		}
		ThemeLog.error("SearchResultItemPresenter",
				"onGetSearchResult success type = " + resType);
		int total = model.getTotal();

		// hasMore is true only when total equals the page size 12; it decides whether a next page
		// is prefetched.
		hasMore = isFullPage(total);

		List<TypedData> resultDatas = model.getResults();
		for (TypedData bean : resultDatas) {
			// Items of the wrong type or data class are skipped, so the grid can come out empty
			// even when the server returned results; that case is handled below.
			if (!checkItemValid(bean))
				continue;

			String resultId = getResultId(bean);
			resultMap.put(resultId, bean);
		}

		gridDatas.clear();
		for (String key : resultMap.keySet()) {
			gridDatas.add(resultMap.get(key));
		}

		// Every item may have been filtered out by checkItemValid, so emptiness is checked again
		// after merging.
		if (gridDatas.isEmpty()) {
			ThemeLog.error("SearchResultItemPresenter",
					"onGetSearchResult success mGridDatas isEmpty");
			view.showEmptyResult();
			getRankList();
		} else {
			ThemeLog.error("SearchResultItemPresenter",
					"onGetSearchResult success has data = " + resType);
			view.showResultList();
			view.showSearchResult(gridDatas);
			ThemeLog.info("SearchResultItemPresenter", "pageSize: " + total
					+ "," + "size: " + gridDatas.size());
			if (hasMore) {
				// Prefetching right away lets the first loadMore() be served from preLoadMap
				// without waiting for the network.
				preLoadNextPage(keyWord);
			} else {
				view.showNoMoreData();
			}
		}
	}

	@Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "SearchResultItemPresenter_GET_MORE_SEARCH_RESULT")
	public void onGetMoreSearchResult(SearchResultModel model) {
		if (!isValidResult(model)) {
			ThemeLog.error("SearchResultItemPresenter",
					"onGetMoreSearchResult: error");
			// Clearing the flag keeps a later prefetch response from advancing pageNum by mistake.
			if (loadingMore)
				loadingMore = false;
			view.showLoadMoreEmpty();
			return;
		}

		int total = model.getTotal();
		hasMore = isFullPage(total);

		List<TypedData> moreResults = model.getResults();
		// Snapshot of the ids shown before this merge, used to tell whether the response added
		// anything new.
		LinkedHashMap<String, TypedData> emptyMap = new LinkedHashMap<String, TypedData>();
		emptyMap.putAll(resultMap);
		boolean hasUpdate = false;
		for (TypedData bean : moreResults) {
			if (!checkItemValid(bean))
				continue;

			String resultId = getResultId(bean);
			// Example: if all 12 returned ids are already shown, hasUpdate stays false and the
			// view is not refreshed, though their values are still replaced.
			if (emptyMap.get(resultId) == null)
				hasUpdate = true;
			resultMap.put(resultId, bean);
		}

		view.finishLoadMore();

		if (hasUpdate) {
			gridDatas.clear();
			for (String key : resultMap.keySet()) {
				gridDatas.add(resultMap.get(key));
			}
			view.updateSearchResult(gridDatas);
		}

		// Only a network load-more advances the page here; a cached page has already advanced it
		// in loadPageFromCache.
		if (loadingMore) {
			loadingMore = false;
			pageNum++;
		}

		if (hasMore)
			preLoadNextPage(keyWord);
		else
			view.showNoMoreData();
	}

	@Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "SearchResultItemPresenter_GET_SEARCH_RESULT")
	public void onGetSearchError(ResultCode error) {
		ThemeLog.error("SearchResultItemPresenter", "onGetSearchError: code = "
				+ error);
		view.showSearchError();
		getRankList();
	}

	@Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "SearchResultItemPresenter_GET_MORE_SEARCH_RESULT")
	public void onGetMoreResultError(ResultCode error) {
		ThemeLog.error("SearchResultItemPresenter", "onGetMoreResultError "
				+ error.getValue());
		if (loadingMore)
			loadingMore = false;
		view.showLoadMoreError();
	}

	@Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "SearchResultItemPresenter_PRE_GET_SEARCH_RESULT")
	public void onPreGetSearchResult(SearchResultModel model) {
		// A failed prefetch leaves preLoadMap empty, so the next loadMore() falls back to a
		// network request.
		if (!isValidResult(model)) {
			ThemeLog.error("SearchResultItemPresenter",
					"onPreGetSearchResult: preGet fail");
			return;
		}

		int total = model.getTotal();
		// A prefetch can also clear hasMore, when the page after the shown one is short.
		hasMore = isFullPage(total);
		ThemeLog.info("SearchResultItemPresenter",
				"onPreGetSearchResult Success");
		List<TypedData> resultlist = model.getResults();
		for (TypedData bean : resultlist) {
			if (!checkItemValid(bean))
				continue;
			String resultId = getResultId(bean);
			// Prefetched items stay out of the view until loadMore() merges them.
			preLoadMap.put(resultId, bean);
		}
	}

	@Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "SearchResultItemPresenter_PRE_GET_SEARCH_RESULT")
	public void onPreGetResultError(ResultCode error) {
		ThemeLog.error("SearchResultItemPresenter", "onPreGetResultError "
				+ error.getValue());
	}

	// ////////////////////////////Rank/////////////////////////////

	private void getRankList() {
		ThemeLog.error("SearchResultItemPresenter", "getRankList mResType = "
				+ resType);
		if (!NetworkUtils.isNetworkConnected(ThemeApplication.getApplication())) {
			ThemeLog.error("SearchResultItemPresenter",
					"getRankList: netWork error");
			view.showNetworkError();
			return;
		}
		RankListModel model = new RankListModel(resType);
		model.loadList(
				"SearchResultItemPresenter_GET_RANK_LIST" + this.toString(),
				getRequestTag(), createRankQuery());
	}

	@Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "SearchResultItemPresenter_GET_RANK_LIST")
	public void onGetRankList(RankListModel model) {
		ThemeLog.error("SearchResultItemPresenter", "onGetRankList");
		List<Object> items = model.getData();
		// A null or empty list gets the same empty rank view.
		if (items == null || items.isEmpty()) {
			view.showEmptyRankList();
		} else {
			ThemeLog.error("SearchResultItemPresenter", "onGetRankList success");
			view.showRankList(items);
		}
	}

	@Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "SearchResultItemPresenter_GET_RANK_LIST")
	public void onGetRankListError(ResultCode error) {
		ThemeLog.error("SearchResultItemPresenter", "onGetRankListError: code = "
				+ error);
		view.showRankListError();
	}

	/**
	 * Builds the recommendation set query for the current resource type; types other than the four
	 * handled get no set name.
	 */
	private ResSetInfoBean createRankQuery() {
		ResSetInfoBean query = new ResSetInfoBean();
		query.setResSetId(ResourceFilter.NEW.getType());
		query.setResSetType(resType.getType());
		query.setResSetCategory("search_recommend");
		if (resType == ResourceType.THEME) {
			query.setResSetName("主题搜索推荐");
		} else if (resType == ResourceType.FONT) {
			query.setResSetName("字体搜索推荐");
		} else if (resType == ResourceType.WALLPAPER) {
			query.setResSetName("壁纸搜索推荐");
		} else if (resType == ResourceType.RINGTONE) {
			query.setResSetName("铃声搜索推荐");
		}
		query.setResWhere("18");
		query.setPosition(0);
		return query;
	}

	// ///////////////////////////////observer//////////////////////////////////
	protected static class DownloadDataObserver extends ContentObserver {
		/**
		 * Held weakly, so a registered observer does not keep a discarded presenter alive; once it
		 * is collected, notifications are ignored.
		 */
		private WeakReference<SearchResultItemPresenter> presenterRef;

		public DownloadDataObserver(Handler handler,
				SearchResultItemPresenter presenter) {
			super(handler);
			presenterRef = new WeakReference<SearchResultItemPresenter>(
					presenter);
		}

		@Override
		public boolean deliverSelfNotifications() {
			// Returning true means changes this process notifies on the URI are also delivered
			// here.
			return true;
		}

		@Override
		public void onChange(boolean selfChange) {
			if (presenterRef == null || presenterRef.get() == null) {
				ThemeLog.error("SearchResultItemPresenter",
						"onChange: WeakReference is null");
				return;
			}
			ThemeLog.error("SearchResultItemPresenter",
					"onChange: download data change");
			presenterRef.get().loadDownloadData();
		}
	}

	private void registerObservers(Context context) {
		// The true flag also reports changes to URIs below each base URI.
		context.getContentResolver().registerContentObserver(
				Uri.parse(ThemeProvider.themeInfosUri), true, resultObserver);
		context.getContentResolver().registerContentObserver(
				Uri.parse(ThemeProvider.wallpaperInfosUri), true,
				downloadObserver);
		context.getContentResolver().registerContentObserver(
				Uri.parse(ThemeProvider.fontInfosUri), true, usingObserver);
	}

	/**
	 * Each observer is unregistered on the same resolver it was registered with, so no
	 * notifications reach this presenter afterwards.
	 */
	private void unregisterObservers(Context context) {
		context.getContentResolver().unregisterContentObserver(resultObserver);
		context.getContentResolver().unregisterContentObserver(usingObserver);
		context.getContentResolver()
				.unregisterContentObserver(downloadObserver);
	}

	// //////////////////////////////////////////local data//////////////////////

	@Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "SearchResultThemePresenter_GET_DOWNLOAD_THEMES")
	public void onGetLocalThemes(LocalThemeCollection localThemeCollection) {
		view.onGetLocalRes(localThemeCollection);
	}

	@Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "SearchResultFontPresenter_GET_DOWNLOAD_FONTS")
	public void onGetLocalFonts(LocalFontCollection localFontCollection) {
		view.onGetLocalRes(localFontCollection);
	}

	@Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "SearchResultWallpaperPresenter_GET_DOWNLOAD_WALLPAPERS")
	public void onGetLocalWallpapers(
			LocalWallpaperCollection localWallpaperCollection) {
		view.onGetLocalRes(localWallpaperCollection);
	}

	@Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "SearchResultWallpaperPresenter_GET_DOWNLOAD_RINGS")
	public void onGetDownloadedOnlineRing(LocalRingCollection localRingBean) {
		view.onGetLocalRes(localRingBean);
	}

	@Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "SearchResultThemePresenter_GET_USING_THEME")
	public void onGetUsingTheme(Integer themeId) {
		// The id of the item in use is passed on to the view, for both themes and fonts.
		view.onPageEmpty(themeId.intValue());
	}

	@Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "SearchResultFontPresenter_GET_USING_FONT")
	public void onGetUsingFont(Integer fontId) {
		view.onPageEmpty(fontId.intValue());
	}

	public void loadUsingItems() {
		// Only themes and fonts have an item in use; for wallpapers and ringtones this does
		// nothing.
		if (ResourceType.THEME == resType) {
			LocalTheme.getWebUsingTheme("SearchResultThemePresenter_GET_USING_THEME"
					+ this.toString());
		} else if (ResourceType.FONT == resType) {
			LocalFont
					.getWebUsingFont("SearchResultFontPresenter_GET_USING_FONT"
							+ this.toString());
		}
	}

	// ///////////////////////// help functions
	// /////////////////////////////////////
	private boolean isFullPage(int total) {
		// Example: total 12 gives true; 11 or 0 gives false, which marks the last page.
		if (total != 12)
			return false;
		return true;
	}

	private boolean isValidResult(SearchResultModel model) {
		// Returns true only for a non-null model with a non-empty result list.
		return (model == null || model.getResults() == null || model
				.getResults().isEmpty()) ? false : true;
	}

	private void preLoadNextPage(String keyWord) {
		ThemeLog.info("SearchResultItemPresenter", "preLoadNextPage: keyWord = "
				+ keyWord);
		// The preload reply carries its own tag, so it fills preLoadMap instead of changing the
		// shown list.
		SearchResultModel.search(keyWord, resType, "SearchResultItemPresenter_PRE_GET_SEARCH_RESULT" + this.toString(),
				getRequestTag(), pageNum + 1, 12);
	}

	private boolean checkItemValid(TypedData bean) {
		// An item counts only if its declared type equals this tab's type and its data is the
		// class expected for that type.
		if (bean == null || bean.getData() == null) {
			ThemeLog.error("SearchResultItemPresenter",
					"checkItemValid: resultBean or result is null");
			return false;
		} else if (resType != bean.getType()) {
			ThemeLog.error("SearchResultItemPresenter",
					"checkItemValid: type error");
			return false;
		}
		switch (resType) {
		case THEME:
			return (bean.getData() instanceof ThemeBean);
		case FONT:
			return (bean.getData() instanceof FontInfo);
		case WALLPAPER:
			return (bean.getData() instanceof Wallpaper);
		case RINGTONE:
			return (bean.getData() instanceof ResourceItem);
		default:
			return false;
		}
	}

	private String getResultId(TypedData bean) {
		// "0" is the key for items that fail the checks; several such items would collapse into
		// one map entry, which is why callers filter with checkItemValid first.
		String resultId = "0";
		if (bean == null || bean.getData() == null) {
			ThemeLog.error("SearchResultItemPresenter",
					"getResultId: bean or result is null");
			return resultId;
		}

		switch (resType) {
		case THEME:
			resultId = (bean.getType() == ResourceType.THEME && (bean.getData() instanceof ThemeBean)) ? String
					.valueOf(((ThemeBean) bean.getData()).getID()) : "0";
			break;

		case FONT:
			resultId = (bean.getType() == ResourceType.FONT && (bean.getData() instanceof FontInfo)) ? String
					.valueOf(((FontInfo) bean.getData()).getFontId()) : "0";
			break;

		case WALLPAPER:
			resultId = (bean.getType() == ResourceType.WALLPAPER && (bean
					.getData() instanceof Wallpaper)) ? String
					.valueOf(((Wallpaper) bean.getData()).getId()) : "0";
			// falls through; the ringtone check keeps the id unless the item is a ringtone
		case RINGTONE:
			if (bean.getType() == ResourceType.RINGTONE && (bean
					.getData() instanceof ResourceItem)) {
				// Ringtones use their resource number string as the key, while the other types use
				// a numeric id turned into a string.
				resultId = ((ResourceItem) bean.getData()).getResNo();
			}
			break;
		}
		return resultId;
	}

	private void loadDownloadData() {
		// Picks the local loader for the tab's type; its result arrives in the matching onGetLocal
		// subscriber above.
		if (ResourceType.THEME == resType) {
			LocalThemeCollection.loadThemeList("SearchResultThemePresenter_GET_DOWNLOAD_THEMES"
					+ this.toString());
		} else if (ResourceType.FONT == resType) {
			LocalFontCollection.queryFontList("SearchResultFontPresenter_GET_DOWNLOAD_FONTS"
					+ this.toString());
		} else if (ResourceType.WALLPAPER == resType) {
			LocalWallpaperCollection.loadWallpaperList("SearchResultWallpaperPresenter_GET_DOWNLOAD_WALLPAPERS"
					+ this.toString());
		} else if (ResourceType.RINGTONE == resType) {
			loadDownloadRings();
		}
	}

	private void loadDownloadRings() {
		// Shared by loadDownloadData and the ring-error handler, so both go through the same
		// reload.
		LocalRingCollection.getLocalRingList("SearchResultWallpaperPresenter_GET_DOWNLOAD_RINGS" + this.toString());
	}

	/**
	 * One tag for all requests of this instance, so unregister cancels search, load-more, preload
	 * and rank requests together.
	 */
	private String getRequestTag() {
		return "SearchResultItemPresenter" + this.toString();
	}

	/**
	 * singlePost is false here, unlike the other subscribers, and the handler reloads the local
	 * ring list whenever this event arrives.
	 */
	@Subscriber(mode = ThreadMode.MAIN, singlePost = false, tag = "SetRingError_FileNotExist")
	public void onSetRingErrorFileNotExist(Object o) {
	    loadDownloadRings();
	}
}
