/*
 * Drives a subject's ring list screen. It first fetches the subject detail and shows its title,
 * subtitle and banner, then requests the subject's rings page by page and merges every page into
 * one list keyed by resource number. Results come back to the subscriber methods below on the main
 * thread, and these share the paging state: page, loadedRings, preloadedRings and loadingMore.
 * After a page is shown, the next page is requested ahead of time into a buffer, so loadMoreRings
 * can often show it without a network round trip. The downloaded rings are fetched alongside and
 * handed to the view as its selected names.
 */
package cn.dradaria.thememanager.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.business.request.ServerRequest;
import cn.dradaria.thememanager.model.data.LocalRing;
import cn.dradaria.thememanager.model.data.LocalRingCollection;
import cn.dradaria.thememanager.model.data.ResSetInfoBean;
import cn.dradaria.thememanager.model.data.RingCollection;
import cn.dradaria.thememanager.model.data.ResourceItem;
import cn.dradaria.thememanager.model.data.Subject;
import cn.dradaria.thememanager.model.data.SubjectDetailModel;
import cn.dradaria.thememanager.ui.activity.RingSubjectDetailActivity;
import cn.dradaria.thememanager.ui.viewinterface.ArticleView;
import cn.dradaria.thememanager.util.ThemeLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class RingSubjectDetailPresenter extends RingPresenter {

	private int subjectId;
	private final String subjectName;
	private final ResSetInfoBean ringQuery;

	/**
	 * Items per request, used by every page call; the constructor raises it to 100 when the
	 * context is a RingSubjectDetailActivity.
	 */
	private int pageSize = 12;

	private ArticleView view;
	private int filterType = -1;

	/**
	 * Flat copy of loadedRings in insertion order, cleared and refilled each time the view is
	 * notified, so onSubjectsLoaded always gets this same list object.
	 */
	private ArrayList<ResourceItem> rings = new ArrayList<ResourceItem>();

	/**
	 * Last page merged into loadedRings, starting at 1; each next-page request below asks for page
	 * + 1.
	 */
	private int page = 1;

	/**
	 * Set only by the network branch of loadMoreRings, so onGetMoreRingCollection knows its page
	 * should advance page; cleared on success, on an empty result and on error.
	 */
	private boolean loadingMore = false;
	/**
	 * All rings listed so far, keyed by resource number; a ring seen again replaces the stored one
	 * but keeps its first position, since LinkedHashMap keeps insertion order when a key is
	 * re-put.
	 */
	private LinkedHashMap<String, ResourceItem> loadedRings = new LinkedHashMap<String, ResourceItem>();
	private ArrayList<String> downloadedResNos = new ArrayList<String>();

	/**
	 * Buffer for the next page, filled by onPreLoadRingCollection and drained by loadMoreRings;
	 * empty means no next page is waiting, so loadMoreRings must go to the network.
	 */
	private LinkedHashMap<String, ResourceItem> preloadedRings = new LinkedHashMap<String, ResourceItem>();

	public RingSubjectDetailPresenter(Context context, ArticleView view, int subjectId, String subjectName,
			int filterType, ResSetInfoBean ringQuery) {
		super(context, view);
		this.view = view;
		this.subjectId = subjectId;
		this.subjectName = subjectName;
		this.filterType = filterType;
		this.ringQuery = ringQuery;

		if (context != null && context instanceof RingSubjectDetailActivity) {
			this.pageSize = 100;
		}

		ThemeLog.debug("RingSubjectDetailPresenter", "pageSize = " + pageSize);
	}

	@Override
	public void unregister() {
		super.unregister();
		ServerRequest.getInstance().cancelRequest("RingSubjectDetailPresenter" + this.toString());
	}

	@Override
	public void onRingFileMissing() {
		// The answer arrives in onGetDownloadedOnlineRing, which refreshes the view's selected
		// names.
		LocalRingCollection.getLocalRingList("RingSubjectDetailPresenter_GetDownloadedRing" + this.toString());
	}

	public void loadSubjectDetail() {
		ThemeLog.debug("RingSubjectDetailPresenter", "getSubjectDetail");
		view.showLoading();
		// First step of the chain: onGetSubjectDetail shows the subject info and then calls
		// loadRingCollection; a null subject or an error shows the empty view instead.
		SubjectDetailModel.fetchSubjectDetail(
				"RingSubjectDetailPresenter__GET_SUBJECT_DETAIL" + this.toString(), 
				subjectId, 
				"RingSubjectDetailPresenter" + this.toString(), 
				subjectName);
	}
	
	public void loadRingCollection() {
		view.showLoading();
		ThemeLog.debug("RingSubjectDetailPresenter", "getData");
		// Fetches the current page, not page + 1, and does not clear loadedRings, so a refresh
		// merges into what is already listed and new rings go to the end.
		RingCollection.getRingListBySubjectIdDefault(
				"RingSubjectDetailPresenter_GetWebRingCollection" + this.toString(), 
				page,
				pageSize,
				subjectId, 
				"RingSubjectDetailPresenter" + this.toString(),
				subjectName,
				filterType, 
				ringQuery
				);
		onRingFileMissing();
	}

	public void refresh() {
		loadRingCollection();
	}

	public void loadMoreRings() {

		// No buffered page: fetch page + 1 directly and let onGetMoreRingCollection merge it and
		// advance page.
		if (preloadedRings.size() <= 0) {
			ThemeLog.debug("RingSubjectDetailPresenter", "LoadMore Page From NetWork");

			preloadedRings.clear();

			loadingMore = true;

			RingCollection.getRingListBySubjectIdDefault(
					"RingSubjectDetailPresenter_GetMoreWebRingCollection" + this.toString(),
					page + 1,
					pageSize,
					subjectId, 
					"RingSubjectDetailPresenter" + this.toString(),
					subjectName,
					filterType,
					ringQuery
					);
		} else {
			// The thread only posts back to the main looper, so the merge below runs on the main
			// thread, like the subscribers that fill preloadedRings and loadedRings.
			new Thread(new Runnable() {

				@Override
				public void run() {

					new Handler(Looper.getMainLooper()).post(new Runnable() {

						@Override
						public void run() {
							// The buffered page is consumed now, so page advances here. Example:
							// page 1 shown and page 2 buffered with 12 rings; page becomes 2,
							// loadedRings grows from 12 to 24, and page 3 is preloaded.
							page++;

							for (String key : preloadedRings.keySet()) {
								loadedRings.put(key, preloadedRings.get(key));
							}
							preloadedRings.clear();

							rings.clear();
							for (String key : loadedRings.keySet()) {
								rings.add(loadedRings.get(key));
							}

							view.enableLoadMore();
							view.onSubjectsLoaded(rings);

							RingCollection.getRingListBySubjectIdDefault(
									"RingSubjectDetailPresenter_PreloadMoreWebRingCollection" + RingSubjectDetailPresenter.this.toString(),
									page + 1,
									pageSize,
									subjectId, 
									"RingSubjectDetailPresenter" + this.toString(),
									subjectName,
									filterType,
									ringQuery
									);

						}
					});
				}
			}).start();
		}

	}

	@Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "RingSubjectDetailPresenter_GetDownloadedRing")
	public void onGetDownloadedOnlineRing(LocalRingCollection collection) {
		// A null result keeps the previous downloaded list and leaves the view as it was; an
		// empty one clears the list.
		if (collection != null && collection.getDataCollection() != null) {
			this.downloadedResNos.clear();
			for (LocalRing ring : collection.getDataCollection()) {
				if (ring != null) {
					this.downloadedResNos.add(ring.getResNo());
				}
			}
			view.setSelectedNames(this.downloadedResNos);

		}
	}

	@Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "RingSubjectDetailPresenter_GetMoreWebRingCollection")
	public void onGetMoreRingCollection(RingCollection collection) {

		// No rings came back, so the view is told the list is complete; page is left unchanged.
		if (collection == null || collection.getRingList() == null || collection.getRingList().size() <= 0) {
			ThemeLog.debug("onGetMoreRingCollection", "size:000");
			if (loadingMore) {
				loadingMore = false;
			}
			
			view.onListLocked();
			return;
		}

		ThemeLog.debug("onGetMoreRingCollection", "size:" + collection.getRingList().size());
		
		
		ArrayList<ResourceItem> ringItems = (ArrayList<ResourceItem>) collection.getRingList();

		// changed is set when any ring has a resource number not yet listed; cloned is a snapshot
		// taken before the puts, so the test is against the rings known before this page.
		boolean changed = false;
		LinkedHashMap<String, ResourceItem> cloned = new LinkedHashMap<String, ResourceItem>();
		cloned.putAll(loadedRings);
		for (ResourceItem ring : ringItems) {
			if (ring != null) {
				if (cloned.get(ring.getResNo()) == null) {
					changed = true;
				}
				loadedRings.put(ring.getResNo(), ring);
			}
		}

		// Load more is re-enabled even when nothing new arrived, but the list goes to the view
		// only if changed.
		view.enableLoadMore();
		if (changed) {
			rings.clear();
			for (String key : loadedRings.keySet()) {
				rings.add(loadedRings.get(key));
			}
			view.onSubjectsLoaded(rings);
		}
		
		// Only a load started by loadMoreRings advances page; with loadingMore false, page stays
		// where it is.
		if (loadingMore) {
			loadingMore = false;
			page++;
		}
		
		// Preloads the page after the current one whether or not anything changed. Example:
		// loadMoreRings fetched page 2, page becomes 2, and page 3 is requested into the buffer.
		RingCollection.getRingListBySubjectIdDefault(
				"RingSubjectDetailPresenter_PreloadMoreWebRingCollection" + this.toString(),
				page + 1,
				pageSize,
				subjectId, 
				"RingSubjectDetailPresenter" + this.toString(),
				subjectName,
				filterType,
				ringQuery
				);
	}

	@Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "RingSubjectDetailPresenter_GetWebRingCollection")
	public void onGetRingCollection(RingCollection collection) {

		// A missing or empty first page is shown as an empty subject.
		boolean dataAvailable = collection != null && collection.getRingList() != null
				&& collection.getRingList().size() >= 1;
		if (!dataAvailable) {
			view.onEmptyState();
			return;
		}

		ThemeLog.debug("onGetRingCollection", "size:" + collection.getRingList().size());
		
		ArrayList<ResourceItem> ringItems = (ArrayList<ResourceItem>) collection.getRingList();


		boolean changed = false;
		LinkedHashMap<String, ResourceItem> cloned = new LinkedHashMap<String, ResourceItem>();
		cloned.putAll(loadedRings);
		for (ResourceItem ring : ringItems) {
			if (ring != null) {
				if (cloned.get(ring.getResNo()) == null) {
					changed = true;
				}
				loadedRings.put(ring.getResNo(), ring);
			}
		}

		view.hideLoading();
		if (changed) {
			rings.clear();
			for (String key : loadedRings.keySet()) {
				rings.add(loadedRings.get(key));
			}
			view.onSubjectsLoaded(rings);
		}
		ThemeLog.verbose("RingSubjectDetailPresenter", "total size: " + collection.getTotal() + " size: " + rings.size());
		// Preloads only while the merged count is below the server total. Example: total 30 with
		// 12 listed, page 2 is preloaded; with 30 listed, the view is told no more data is needed.
		if (rings.size() < collection.getTotal()) {
			RingCollection.getRingListBySubjectIdDefault(
					"RingSubjectDetailPresenter_PreloadMoreWebRingCollection" + this.toString(),
					page + 1, 
					pageSize,
					subjectId, 
					"RingSubjectDetailPresenter" + this.toString(),
					subjectName,
					filterType,
					ringQuery
					);
		} else {
			view.onNoDataNeeded();
		}
	}

	/**
	 * Shares its tag with onGetRingCollection; the bus tells the two apart by the posted type,
	 * ResultCode here against RingCollection there.
	 */
	@Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "RingSubjectDetailPresenter_GetWebRingCollection")
	public void onGetRingCollectionError(ResultCode errorCode) {
		ThemeLog.infoAlways("RingSubjectDetailPresenter", "onGetRingCollectionError " + errorCode.getValue());
		view.showEmpty();
	}
	
	@Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "RingSubjectDetailPresenter__GET_SUBJECT_DETAIL")
	public void onGetSubjectDetail(SubjectDetailModel model) {
		
		ThemeLog.debug("RingSubjectDetailPresenter", "onGetSubjectDetail success");
		
		// Without a subject the ring list is never requested.
		if (model == null || model.getSubject() == null) {
			view.showEmpty();
			return;
		}
		
		Subject sub = model.getSubject();
		view.onSubjectInfo(sub.getSubtitle(), sub.getBannerUrl(), sub.getTitle());

		// load rings
		loadRingCollection();
	}
	
	
	@Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "RingSubjectDetailPresenter__GET_SUBJECT_DETAIL")
	public void onGetSubjectDetailError(ResultCode errorCode) {
		ThemeLog.infoAlways("RingSubjectDetailPresenter", "Get onGetSubjectDetailError Error " + errorCode.getValue());
		view.showEmpty();
	}

	@Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "RingSubjectDetailPresenter_GetMoreWebRingCollection")
	public void onLoadMoreRingCollectionError(ResultCode errorCode) {
		ThemeLog.infoAlways("RingSubjectDetailPresenter", "onLoadMoreRingCollectionError " + errorCode.getValue());
		// Clearing loadingMore keeps a later result on this tag from advancing page; page itself
		// is untouched, so a retry asks for the same page.
		if (loadingMore) {
			loadingMore = false;
		}
		view.onLoadMoreFailed();
	}

	@Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "RingSubjectDetailPresenter_PreloadMoreWebRingCollection")
	public void onPreLoadRingCollection(RingCollection collection) {
		boolean dataAvailable = collection != null && collection.getRingList() != null
				&& collection.getRingList().size() >= 1;
		// An empty preload leaves the buffer empty, which sends the next loadMoreRings down the
		// network branch.
		if (!dataAvailable) {
			return;
		}
		ThemeLog.debug("RingSubjectDetailPresenter", "onPreLoadRingCollection Success");
		ArrayList<ResourceItem> ringItems = (ArrayList<ResourceItem>) collection.getRingList();
		for (ResourceItem ring : ringItems) {
			if (ring != null) {
				// Keyed by resource number, so a ring repeated within the page is buffered once;
				// nothing clears the buffer here, so a second preload result adds to it.
				this.preloadedRings.put(ring.getResNo(), ring);
			}
		}
	}

	@Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "RingSubjectDetailPresenter_PreloadMoreWebRingCollection")
	public void onPreLoadRingCollectionError(ResultCode errorCode) {
		ThemeLog.infoAlways("RingSubjectDetailPresenter",
				"onPreLoadRingCollectionError " + errorCode.getValue());
	}
}
