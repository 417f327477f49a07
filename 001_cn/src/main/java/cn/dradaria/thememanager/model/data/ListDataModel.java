/*
 * Observable base for lists that hold items of type T plus a total count; subclasses turn a
 * List<K> into items through setDataCollection.
 */
package cn.dradaria.thememanager.model.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public abstract class ListDataModel<T, K> extends Observable {
	protected List<T> mList;
	protected int mTotal;

	public final List<T> getDataCollection() {
		// With no list yet, a new empty list is returned and not stored, so items added to it are
		// lost until init runs.
		return mList != null ? mList : new ArrayList<T>();
	}

	public int getTotal() {
		return mTotal;
	}

	public final void init() {
		if (mList == null) {
			mList = new ArrayList<T>();
			return;
		}
		mList.clear();
	}

	public abstract void setDataCollection(List<K> list);

	public void setTotal(int total) {
		mTotal = total;
	}
}
