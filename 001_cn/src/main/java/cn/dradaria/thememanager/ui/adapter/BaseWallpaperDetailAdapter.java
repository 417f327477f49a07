/*
 * A base pager adapter for wallpaper detail pages, holding an item list and a shared
 * WallpaperDetailEntity. getCount follows the item list, and getItem returns null here for
 * subclasses to supply. When the pager makes a page primary, setPrimaryItem keeps it as the
 * current WallpaperDetailFragment. It then passes that fragment and its position to the
 * PrimaryItemListener.
 */
package cn.dradaria.thememanager.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import cn.dradaria.thememanager.model.data.WallpaperDetailEntity;
import cn.dradaria.thememanager.ui.fragment.WallpaperDetailFragment;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.WallpaperDetailManager;

import java.util.List;

public class BaseWallpaperDetailAdapter<T> extends FragmentStatePagerAdapter {
	protected List<T> items;
	protected WallpaperDetailEntity dataSource;
	private WallpaperDetailFragment currentFragment;
	private WallpaperDetailManager.DataType dataType;
	private PrimaryItemListener pageListener;

	public BaseWallpaperDetailAdapter(FragmentManager fm, List<T> data,
			WallpaperDetailEntity source) {
		super(fm);
		this.items = data;
		this.dataSource = source;
	}

	public WallpaperDetailManager.DataType getDataType() {
		return dataType;
	}

	public void setDataType(WallpaperDetailManager.DataType dataType) {
		this.dataType = dataType;
	}

	public void setPrimaryItemListener(PrimaryItemListener listener) {
		this.pageListener = listener;
	}

	@Override
	public int getCount() {
		// A null item list counts as zero pages.
		return items == null ? 0 : items.size();
	}

	@Override
	public Fragment getItem(int position) {
		return null;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so a
		// changed item list is shown again from scratch.
		return POSITION_NONE;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		ThemeLog.info("BaseWallpaperDetailAdapter", "setPrimaryItem");

		// The cast expects every page object to be a WallpaperDetailFragment; with no listener
		// set, the fragment is only stored.
		if (object != null) {
			currentFragment = (WallpaperDetailFragment) object;
			if (pageListener != null) {
				this.pageListener.onPrimaryItemChanged(currentFragment,
						position);
			}
		}
	}

	public static interface PrimaryItemListener {
		public void onPrimaryItemChanged(WallpaperDetailFragment fragment,
				int position);
	}
}
