/*
 * Observable paged list. loadData only picks the next page number and sends nothing; the request
 * is made with a callback such as getCallback(), whose PageCallback merges the returned page into
 * items and updates the totals. Page 1 replaces the list, later pages append, and a failed request
 * steps the page back.
 */
package cn.dradaria.wear.model;

import java.util.ArrayList;
import java.util.List;

import cn.dradaria.wear.api.ApiCallback;
import cn.dradaria.wear.utils.AppException;
import cn.dradaria.wear.utils.NeoStoreLog;

public class PagedModel<T> extends ObservableModel implements ListDataSource<T> {

	protected List<T> items;
	protected List<T> cacheList;
	protected int currentPage = 1;
	private int pageSize;
	protected ApiCallback callback;
	protected int totalCount = -1;
	private int totalPage;

	public PagedModel() {
		callback = new PageCallback();
	}

	public ApiCallback getCallback() {
		return callback;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public void setList(List<T> list) {
		this.items = list;
	}

	public List<T> getCacheList() {
		return cacheList;
	}

	/**
	 * totalPage is ceil(totalCount / pageSize): 45 items at 20 per page give 3. Before loadData
	 * has set a page size it stays unchanged.
	 */
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
		if (pageSize != 0) {
			this.totalPage = (int) Math.ceil((float) this.totalCount / pageSize);
		}
	}

	public void setCacheList(List<T> cacheList) {
		if (cacheList == null) {
			return;
		}
		if (this.cacheList == null) {
			this.cacheList = new ArrayList<T>();
		}
		this.cacheList.clear();
		this.cacheList.addAll(cacheList);
	}

	public int getTotalCount() {
		return totalCount;
	}

	public int getCurrentPage() {
		return this.currentPage;
	}

	@Override
	public List<T> getList() {
		return items;
	}

	@Override
	public void loadData(int pageSize) {
		// The first nonzero size is kept; later sizes are ignored.
		if (this.pageSize == 0) {
			this.pageSize = pageSize;
		}

		// An empty list restarts at page 1, otherwise the page advances; loadRefresh relies on
		// this by clearing first.
		if (items == null || items.isEmpty()) {
			currentPage = 1;
		} else {
			this.currentPage++;
		}
		NeoStoreLog.infoFormat("load current page %s", currentPage);
	}

	@Override
	public void loadRefresh(int size) {
		if (items != null) {
			items.clear();
		}
		loadData(size);
	}

	@Override
	public boolean noData() {
		if (items == null || items.isEmpty()) {
			NeoStoreLog.error("check if noData, mList is null");
			return true;
		}
		return false;
	}

	@Override
	public boolean noMoreData() {
		NeoStoreLog.errorFormat("check if noMoreData ,mCurrentPage = %d mTotalPage = %d", currentPage, totalPage);
		if (totalPage == 0) {
			return false;
		}
		// Example: page 3 of 3 gives 4 > 3, so true; with totalPage 0 (no count yet) more data is
		// assumed.
		return currentPage + 1 > totalPage ? true : false;
	}

	private class PageCallback implements ApiCallback<PagedModel<T>> {
		@Override
		public void onSuccess(PagedModel<T> result, String action) {
			if (result != null) {
				setChanged();
				if (items == null) {
					items = new ArrayList<T>();
				}

				// A first-page result replaces earlier items instead of adding to them.
				if (currentPage == 1) {
					items.clear();
				}

				List<T> list = result.getList();
				if (list != null) {
					items.addAll(list);
					cacheList = result.getCacheList();
					setTotalCount(result.getTotalCount());
				}
			} else {
				if (cacheList != null) {
					cacheList.clear();
				}	
				setChanged();
			}
		}

		@Override
		public void onError(AppException error, String action) {
			// Stepping back lets the next loadData request the same page again.
			currentPage--;
			setChanged();
			notifyObservers(error);
			if (cacheList != null) {
				cacheList.clear();
			}
		}

	}

}
