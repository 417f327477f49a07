package cn.dradaria.thememanager.ui.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.dradaria.thememanager.model.data.LocalWallpaper;
import cn.dradaria.thememanager.model.data.WallpaperDetailEntity;
import cn.dradaria.thememanager.ui.adapter.BaseWallpaperDetailAdapter;
import cn.dradaria.thememanager.ui.fragment.WallpaperDetailFragment;

import java.util.List;

/**
 * Pages of downloaded and system wallpapers: each page shows the local wallpaper passed in.
 */
public class LocalWallpaperDetailAdapter extends BaseWallpaperDetailAdapter<LocalWallpaper> {
    public LocalWallpaperDetailAdapter(FragmentManager fm,
                                       List<LocalWallpaper> allItems, WallpaperDetailEntity dataSource) {
        super(fm, allItems, dataSource);
    }

    @Override
    public Fragment getItem(int index) {
        return WallpaperDetailFragment.newInstanceLocal(index, getDataType(), dataSource, items.get(index));
    }
}
