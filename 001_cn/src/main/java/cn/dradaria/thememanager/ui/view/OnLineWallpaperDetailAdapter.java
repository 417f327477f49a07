/*
 * Supplies the pages of a wallpaper detail pager. Each page index becomes a new
 * WallpaperDetailFragment built from the inherited data type, the data source, that index's item,
 * and the category and title held here.
 */
package cn.dradaria.thememanager.ui.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.dradaria.thememanager.model.data.WallpaperDetailEntity;
import cn.dradaria.thememanager.ui.adapter.BaseWallpaperDetailAdapter;
import cn.dradaria.thememanager.ui.fragment.WallpaperDetailFragment;

import java.util.List;

public class OnLineWallpaperDetailAdapter extends BaseWallpaperDetailAdapter<Integer> {
    private int category;
    private String title;
    public OnLineWallpaperDetailAdapter(FragmentManager fm,
                                        List<Integer> allItems, WallpaperDetailEntity dataSource) {
        super(fm, allItems, dataSource);
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * category and title are read each time a fragment is built, so the setters must run before
     * the pager asks for a page if that page is to receive them.
     */
    @Override
    public Fragment getItem(int index) {
        return WallpaperDetailFragment.newInstance(index,
                getDataType(), dataSource, items.get(index), category, title);
    }
}
