/*
 * Lets a ViewPager scroll a short item list in either direction by mapping a large virtual page
 * range onto it: every page position is reduced modulo the item count. instantiateItem turns a
 * virtual position into a real index, takes a view (the last destroyed one if it is detached,
 * otherwise a new one from createItemView), binds the item with bindItemView and adds the view to
 * the container.
 */
package cn.dradaria.thememanager.ui.view;

import android.view.View;
import android.view.ViewGroup;

import cn.dradaria.thememanager.model.data.ResSetDataBean;
import cn.dradaria.thememanager.ui.adapter.PagerAdapterBigData;

import java.util.List;

public abstract class LoopPagerAdapter<T, V extends View> extends
		PagerAdapterBigData<ResSetDataBean> {
	private List<T> items;
	/**
	 * Holds only the view most recently removed in destroyItem; obtainItemView reuses it only
	 * while it has no parent.
	 */
	V recycledView;

	public LoopPagerAdapter(List<T> items) {
		this.items = items;
	}

	private V obtainItemView(int position, int realPosition) {
		if ((this.recycledView != null) && (this.recycledView.getParent() == null))
			return this.recycledView;
		return createItemView(position, realPosition);
	}

	public abstract void bindItemView(V itemView, T item, int position,
			int realPosition);

	public abstract V createItemView(int position, int realPosition);

	@Override
	public void destroyItem(ViewGroup container, int position,
			Object object) {
		View view = (View) object;
		container.removeView(view);
		this.recycledView = (V) view;
	}

	@Override
	public int getCount() {
		if (getRealCount() == 0)
			return 0;
		// Fixed virtual page count, used whenever at least one item exists.
		return 10000;
	}

	public int getInitialPosition() {
		int realCount = getRealCount();
		if (realCount == 0)
			return 0;
		// Picks a multiple of the real count near the middle so the page shows item 0. With 3
		// items: 10000 / 2 / 3 = 1666, times 3 is 4998, and 4998 % 3 = 0.
		return realCount * (getCount() / 2 / realCount);
	}

	public int getRealCount() {
		if (this.items != null)
			return this.items.size();
		return 0;
	}

	public int getRealPosition(int position) {
		// Example with 3 items: virtual position 4999 gives real position 1.
		if (getRealCount() != 0)
			return position % this.items.size();
		return 0;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (this.items != null) {
			int realPosition = getRealPosition(position);
			V itemView = obtainItemView(position, realPosition);
			bindItemView(itemView, this.items.get(realPosition), position, realPosition);
			container.addView(itemView);
			return itemView;
		}
		return null;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}
}
