/*
 * Shows wallpaper search results in an OnlineWallpaperGridAdapter. Typed search results go through
 * formatResultData in adapter mode 2. Rank results go through formatRankData after showRankResults
 * switches the mode to 6. Each kept Wallpaper is tagged with searchParams. Downloaded wallpapers
 * are matched by file MD5 rather than by id.
 */
package cn.dradaria.thememanager.ui.fragment;

import android.os.Bundle;

import cn.dradaria.thememanager.model.data.KeyWordBean;
import cn.dradaria.thememanager.model.data.LocalWallpaper;
import cn.dradaria.thememanager.model.data.LocalWallpaperCollection;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.ResourceType;
import cn.dradaria.thememanager.model.data.TypedData;
import cn.dradaria.thememanager.model.data.Wallpaper;
import cn.dradaria.thememanager.model.data.WallpaperData;
import cn.dradaria.thememanager.ui.adapter.GenericAdapter;
import cn.dradaria.thememanager.ui.adapter.OnlineWallpaperGridAdapter;
import cn.dradaria.thememanager.util.BigDataReporter;
import cn.dradaria.thememanager.util.ThemeLog;

import java.util.ArrayList;
import java.util.List;

public class SearchWallpaperResultFragment extends BaseSearchResultItemFragment<Wallpaper> {

    private OnlineWallpaperGridAdapter adapter;

    public static SearchWallpaperResultFragment newInstance(KeyWordBean keyWordBean) {
        SearchWallpaperResultFragment fragment = new SearchWallpaperResultFragment();
        Bundle args = new Bundle();
        args.putString("keyWord", keyWordBean.getKeyWord());
        args.putString("search_src", keyWordBean.getResInfo().getSearchSrc());
        args.putInt("search_id", keyWordBean.getResInfo().getSearchId());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected ResourceType getSearchType() {
        return ResourceType.WALLPAPER;
    }

    @Override
    protected GenericAdapter<Wallpaper> getAdapter() {
        if (adapter == null) {
            // Created once; the top padding, mode 2 and keyWord are applied only here, so the
            // keyword the adapter keeps is the one read on the first call.
            adapter = new OnlineWallpaperGridAdapter(getActivity(), 3, 0, 0);
            adapter.setTopPaddingEnabled(true);
            adapter.setMode(2);
            adapter.setKeyword(keyWord);
        }
        return adapter;
    }

    @Override
    public void onPageEmpty(int pageNo) {

    }

    @Override
    protected void appendResults(List<TypedData> data) {
        // setWallpapers gets null for null or empty data, and may get an empty list when no entry
        // matches.
        adapter.setWallpapers(formatResultData(data));
    }

    @Override
    protected void showRankResults(List<Object> result) {
        super.attachSearchInfo(result);
        BigDataReporter.reportResSetExposure(BigDataReporter.buildResSetSearchMap(null,
                createRecommendSetInfo(ResourceType.WALLPAPER), searchParams));
        // In this class mode 2 is set only on creation, so after rank results are shown later
        // appended results stay in mode 6.
        adapter.setMode(6);
        adapter.setWallpapers(formatRankData(result));
    }

    private ArrayList<Wallpaper> formatResultData(List<TypedData> result) {
        ThemeLog.debug("SearchWallpaperResultFragment", "formatResultData");
        if (result == null || result.isEmpty()) {
            return null;
        }
        ThemeLog.debug("SearchWallpaperResultFragment", "formatResultData wallpaper size is " + result.size());
        ArrayList<Wallpaper> wallpapers = new ArrayList<>();
        for (TypedData typedData : result) {
            // An entry counts only when tagged WALLPAPER and holding a Wallpaper; each kept
            // wallpaper also gets resWhereBean.
            if (ResourceType.WALLPAPER == typedData.getType() && typedData.getData() instanceof Wallpaper) {
                Wallpaper wallpaper = (Wallpaper) typedData.getData();
                wallpaper.initResInfoBean();
                wallpaper.getResInfoBean().setSearchInfoBean(searchParams);
                wallpaper.setResWhereBean(resWhereBean);
                wallpapers.add(wallpaper);
            }
        }
        return wallpapers;
    }

    private ArrayList<Wallpaper> formatRankData(List<Object> result) {
        ThemeLog.debug("SearchWallpaperResultFragment", "formatRankData");
        if (result == null || result.isEmpty()) {
            return null;
        }
        ThemeLog.debug("SearchWallpaperResultFragment", "formatRankData wallpaper size is " + result.size());
        ArrayList<Wallpaper> wallpapers = new ArrayList<>();
        for (Object object : result) {
            // Rank items arrive wrapped in WallpaperData and are unwrapped here; unlike search
            // results, resWhereBean is not set.
            if (object instanceof WallpaperData) {
                WallpaperData wallpaperData = (WallpaperData) object;
                Wallpaper wallpaper = wallpaperData.getWallpaper();
                wallpaper.initResInfoBean();
                wallpaper.getResInfoBean().setSearchInfoBean(searchParams);
                wallpapers.add(wallpaper);
            }
        }
        return wallpapers;
    }

    @Override
    public void onGetLocalRes(Object localRes) {
        ThemeLog.infoAlways("SearchWallpaperResultFragment",
                "onGetLocalRes: collection = " + localRes);
        // Builds the MD5 list of stored wallpapers. Example: two local files with MD5s "x" and "y"
        // give setDownloadedMd5s ["x", "y"]; a null list inside the collection leaves the adapter
        // as it was.
        if (localRes instanceof LocalWallpaperCollection) {
            LocalWallpaperCollection localWallpaperCollection = (LocalWallpaperCollection) localRes;
            List<LocalWallpaper> downloadedWallpapers = localWallpaperCollection.getDataCollection();
            if (downloadedWallpapers != null) {
                ArrayList<String> downloadedKeys = new ArrayList<>();
                for (LocalWallpaper wallpaper : downloadedWallpapers) {
                    downloadedKeys.add(wallpaper.getFileMd5());
                }
                adapter.setDownloadedMd5s(downloadedKeys);
            }
        }
    }

}
