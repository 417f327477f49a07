package cn.dradaria.thememanager.ui.view;

import android.view.View;
import android.view.ViewGroup;

import cn.dradaria.thememanager.model.data.ResSetDataBean;
import cn.dradaria.thememanager.ui.adapter.PagerAdapterBigData;

import java.util.List;

/**
 * Shows a finite list as a long virtual strip of pages so the pager can be swiped either way for a
 * long time; page positions map back to list indices by modulo.
 */
public abstract class LoopPagerAdapter<T, V extends View> extends
		PagerAdapterBigData<ResSetDataBean> {
	private List<T> items;
	V recycledView;

	public LoopPagerAdapter(List<T> paramList) {
		this.items = paramList;
	}

	private V obtainItemView(int paramInt1, int paramInt2) {
		// Only one destroyed view is kept for reuse, and only once it is detached; otherwise a
		// fresh view is created.
		if ((this.recycledView != null) && (this.recycledView.getParent() == null))
			return this.recycledView;
		return createItemView(paramInt1, paramInt2);
	}

	public abstract void bindItemView(V paramV, T paramT, int paramInt1,
			int paramInt2);

	public abstract V createItemView(int paramInt1, int paramInt2);

	@Override
	public void destroyItem(ViewGroup paramViewGroup, int paramInt,
			Object paramObject) {
		View view = (View) paramObject;
		paramViewGroup.removeView(view);
		this.recycledView = (V) view;
	}

	@Override
	public int getCount() {
		if (getRealCount() == 0)
			return 0;
		// Virtual page count; with 3 items, pages 0..9999 cycle through indices 0, 1, 2.
		return 10000;
	}

	public int getInitialPosition() {
		int i = getRealCount();
		if (i == 0)
			return 0;
		// Middle page rounded down to a multiple of the item count so it maps to index 0: 3 items
		// gives 3 * (5000 / 3) = 4998, and 4998 % 3 = 0.
		return i * (getCount() / 2 / i);
	}

	public int getRealCount() {
		if (this.items != null)
			return this.items.size();
		return 0;
	}

	public int getRealPosition(int paramInt) {
		if (getRealCount() != 0)
			return paramInt % this.items.size();
		return 0;
	}

	@Override
	public Object instantiateItem(ViewGroup paramViewGroup, int paramInt) {
		if (this.items != null) {
			int i = getRealPosition(paramInt);
			V itemView = obtainItemView(paramInt, i);
			bindItemView(itemView, this.items.get(i), paramInt, i);
			paramViewGroup.addView(itemView);
			return itemView;
		}
		return null;
	}

	@Override
	public boolean isViewFromObject(View paramView, Object paramObject) {
		return paramView.equals(paramObject);
	}
}
