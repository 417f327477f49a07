/*
 * Base for paged list nodes: a PagedModel holds the items, the cache list, the page number and the
 * total count, and this class forwards to it while also acting as a ContainerNode whose children
 * are the list items. Subclasses override loadData to call the superclass and then issue a request
 * with getRequestListener. The adapter hands each reply to the PagedModel's callback, re-lays out
 * the children and notifies observers. Inherited JSON properties are built from the group's own
 * keys combined with the parent's inherited ones.
 */
package cn.dradaria.wear.model;

import cn.dradaria.wear.api.ApiCallback;
import cn.dradaria.wear.utils.AppException;
import cn.dradaria.wear.utils.CommonUtils;

import java.util.List;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseListModel<T extends PropertyNode> extends ContainerNode
		implements ListDataSource<T> {

	protected PagedModel<T> mBaseList;
	protected ApiCallback mRequestListenerAdapter;

	public BaseListModel() {
		mBaseList = new PagedModel<T>();
		// The adapter wraps the PagedModel's own callback, so a reply reaches the list first and
		// only then triggers layout and observer notification.
		mRequestListenerAdapter = new ListRequestListener(
				mBaseList.getCallback());
	}

	protected JSONObject generateGroupHeritedProperty(JSONObject groupJsonObject)
			throws JSONException {
		return groupJsonObject;
	}

	@Override
	public void addObserver(Observer observer) {
		mBaseList.addObserver(observer);
	}

	@Override
	public void deleteObserver(Observer observer) {
		mBaseList.deleteObserver(observer);
	}

	@Override
	protected JSONObject generateHeritedPropertyInner() {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			// Subclasses add keys to the empty object here; when a parent exists, the result is
			// merged with the parent's inherited properties, so properties accumulate up the node
			// chain.
			jsonObject = generateGroupHeritedProperty(jsonObject);
			if (getParent() != null) {
				return CommonUtils.mergeJson(new JSONObject[] { jsonObject,
						getParent().generateHeritedProperty() });
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	protected JSONObject generatePropertyInner() {
		return null;
	}

	public PagedModel<T> getBaseList() {
		return mBaseList;
	}

	public List<T> getCurrentList() {
		return mBaseList.getCacheList();
	}

	public int getCurrentPage() {
		return mBaseList.getCurrentPage();
	}

	@Override
	public List<T> getList() {
		return mBaseList.getList();
	}

	public ApiCallback getRequestListener() {
		return mRequestListenerAdapter;
	}

	public int getTotalCount() {
		return mBaseList.getTotalCount();
	}

	@Override
	public void loadData(int pageSize) {
		mBaseList.loadData(pageSize);
	}

	@Override
	public void loadRefresh(int pageSize) {
		// Drops the held list before loading, so a refresh begins from an empty list.
		mBaseList.setList(null);
		loadData(pageSize);
	}

	@Override
	public boolean noData() {
		return mBaseList.noData();
	}

	@Override
	public boolean noMoreData() {
		return mBaseList.noMoreData();
	}

	@Override
	protected void onLayout(boolean changed) {
		List<T> list = getList();
		// Children are re-indexed only when layout reports a change; each item gets its position
		// and this model as parent, and childCount becomes the list size, which GroupModel later
		// publishes.
		if (changed && list != null) {
			int size = list.size();
			childCount = size;
			for (int i = 0; i < size; ++i) {
				PropertyNode node = list.get(i);
				node.layout(i);
				node.assignParent(this);
			}
		}
	}

	public void setCurrentList(List<T> list) {
		mBaseList.setCacheList(list);
	}

	public void setCurrentPage(int currentPage) {
		mBaseList.setCurrentPage(currentPage);
	}

	public void setData(PagedModel<T> pagedModel) {
		if (pagedModel == null) {
			return;
		}
		setCurrentList(pagedModel.getCacheList());
		setList(pagedModel.getList());
		setTotalCount(pagedModel.getTotalCount());
	}

	public void setList(List<T> list) {
		mBaseList.setList(list);
		requestLayout();
	}

	public void setTotalCount(int totalCount) {
		mBaseList.setTotalCount(totalCount);
	}

	/**
	 * {@link PagedModel}适配器
	 */
	public class ListRequestListener implements
			ApiCallback<PagedModel<T>> {

		private final ApiCallback delegate;

		public ListRequestListener(
				ApiCallback delegate) {
			this.delegate = delegate;
		}

		@Override
		public void onSuccess(PagedModel<T> data, String seid) {
			delegate.onSuccess(data, seid);
			// Layout runs after the delegate has received the data, so onLayout sees the new list.
			requestLayout();
			mBaseList.notifyObservers();
		}

		@Override
		public void onError(AppException appException, String seid) {
			delegate.onError(appException, seid);
		}
	}

}
