/*
 * Paged comment list for one category: loadData requests normal comments for categoryId and the
 * current page. The category constructor replaces the PagedModel and listener built by
 * BaseListModel with a PageRequestListener, which accepts a whole PageListModel as the reply. The
 * no-argument constructor keeps the base adapter and category 0.
 */
package cn.dradaria.wear.model;

import cn.dradaria.wear.api.ApiCallback;
import cn.dradaria.wear.api.RequestProxy;
import cn.dradaria.wear.utils.AppException;

public class PageListModel extends BaseListModel<Comment> {

	private int categoryId = 0;
	private PageResult pageInfo;

	public PageListModel() {

	}

	public PageListModel(int categoryId) {
		this.categoryId = categoryId;
		mBaseList = new PagedModel<Comment>();
		mRequestListenerAdapter = new PageRequestListener(
				mBaseList.getCallback());
	}

	public PageResult getPageInfo() {
		return pageInfo;
	}

	public void setPageInfo(PageResult pageInfo) {
		this.pageInfo = pageInfo;
	}

	@Override
	public PagedModel<Comment> getBaseList() {
		return mBaseList;
	}

	@Override
	public ApiCallback getRequestListener() {
		return mRequestListenerAdapter;
	}

	@Override
	public void loadData(int pageSize) {
		super.loadData(pageSize);
		RequestProxy.getInstance().requestNormalComments(categoryId,
				getCurrentPage(), pageSize, getRequestListener());
	}

	/**
	 * {@link PagedModel}适配器
	 */
	public class PageRequestListener implements
			ApiCallback<PageListModel> {

		private final ApiCallback delegate;

		public PageRequestListener(
				ApiCallback delegate) {
			this.delegate = delegate;
		}

		@Override
		public void onSuccess(PageListModel data, String seid) {
			// The reply is another PageListModel: only its base list goes to the delegate, and its
			// page info is copied here before observers are notified. Unlike the base adapter, no
			// layout is requested.
			delegate.onSuccess(data.getBaseList(), seid);
			setPageInfo(data.getPageInfo());
			mBaseList.notifyObservers();
		}

		@Override
		public void onError(AppException appException, String seid) {
			delegate.onError(appException, seid);
		}
	}
}
