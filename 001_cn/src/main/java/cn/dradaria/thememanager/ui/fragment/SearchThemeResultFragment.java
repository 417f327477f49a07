/*
 * Shows theme search results in an OnlineThemeGridAdapter, where every list is packed into a
 * single group. Typed search results pass through formatResultData, and rank results pass through
 * formatRankData after showRankResults switches the adapter's list type to 6. Both paths tag each
 * ThemeBean with searchParams before the adapter gets it. onGetLocalRes gives the adapter the ids
 * of themes already stored on the device.
 */
package cn.dradaria.thememanager.ui.fragment;

import android.os.Bundle;

import cn.dradaria.thememanager.model.data.KeyWordBean;
import cn.dradaria.thememanager.model.data.LocalTheme;
import cn.dradaria.thememanager.model.data.LocalThemeCollection;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.ResourceType;
import cn.dradaria.thememanager.model.data.ThemeBean;
import cn.dradaria.thememanager.model.data.TypedData;
import cn.dradaria.thememanager.model.data.WebThemeModel;
import cn.dradaria.thememanager.ui.adapter.GenericAdapter;
import cn.dradaria.thememanager.ui.adapter.GridExpandableAdapter;
import cn.dradaria.thememanager.ui.adapter.OnlineThemeGridAdapter;
import cn.dradaria.thememanager.util.BigDataReporter;
import cn.dradaria.thememanager.util.ThemeLog;

import java.util.ArrayList;
import java.util.List;

public class SearchThemeResultFragment extends
        BaseSearchResultItemFragment<ThemeBean> {

    private OnlineThemeGridAdapter adapter;

    public static SearchThemeResultFragment newInstance(KeyWordBean keyWordBean) {
        SearchThemeResultFragment fragment = new SearchThemeResultFragment();

        Bundle args = new Bundle();
        args.putString("keyWord", keyWordBean.getKeyWord());
        args.putString("search_src", keyWordBean.getResInfo().getSearchSrc());
        args.putInt("search_id", keyWordBean.getResInfo().getSearchId());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected ResourceType getSearchType() {
        return ResourceType.THEME;
    }

    @Override
    protected GenericAdapter<ThemeBean> getAdapter() {
        ThemeLog.infoAlways("SearchThemeResultFragment", "getAdapter");
        if (adapter == null) {
            // Settings are applied only on first creation, so the keyWord read here is the one the
            // adapter keeps; a later change to keyWord does not reach it.
            adapter = new OnlineThemeGridAdapter(getActivity(), 3);
            adapter.setShowTitleRow(false);
            adapter.setListType(2);
            adapter.setKeyword(keyWord);
        }
        return adapter;
    }

    @Override
    protected void appendResults(List<TypedData> data) {
        // setGroups gets null when data is null or empty, otherwise a one-group list.
        adapter.setGroups(formatResultData(data));
    }

    @Override
    protected void showRankResults(List<Object> result) {
        super.attachSearchInfo(result);
        BigDataReporter.reportResSetExposure(BigDataReporter.buildResSetSearchMap(null,
                createRecommendSetInfo(ResourceType.THEME), searchParams));
        // In this class only getAdapter sets list type 2, and only on creation, so once rank
        // results are shown the type stays 6 for later appendResults calls.
        adapter.setListType(6);
        adapter.setGroups(formatRankData(result));
    }

    private ArrayList<GridExpandableAdapter.GroupItem> formatResultData(List<TypedData> result) {
        // Returns null for null or empty input. Otherwise it always returns exactly one group,
        // which may hold no items if nothing matches THEME and ThemeBean.
        if (result == null || result.isEmpty()) {
            return null;
        }
        ArrayList<GridExpandableAdapter.GroupItem> groupList = new ArrayList<>();
        List<Object> itemList = new ArrayList<>();
        GridExpandableAdapter.GroupItem group = new GridExpandableAdapter.GroupItem();
        for (TypedData typedData : result) {
            if (ResourceType.THEME == typedData.getType() && typedData.getData() instanceof ThemeBean) {
                ThemeBean themeVersion = (ThemeBean) typedData.getData();
                // Each matching bean is changed in place and then wrapped in a new WebThemeModel,
                // because the group holds WebThemeModel items.
                themeVersion.initResInfoBean();
                themeVersion.getResInfoBean().setSearchInfoBean(searchParams);
                themeVersion.setResWhereBean(resWhereBean);
                itemList.add(new WebThemeModel(themeVersion));
            }
        }
        group.items = itemList;
        groupList.add(group);
        return groupList;
    }

    /**
     * Keeps only WebThemeModel objects, unlike formatResultData's TypedData filter. Null or empty
     * input returns null; otherwise one group comes back, even when no object matches.
     */
    private ArrayList<GridExpandableAdapter.GroupItem> formatRankData(List<Object> result) {
        if (result != null) {
            ThemeLog.info("SearchThemeResultFragment", "formatRankData: list.size = " + result.size());
        }
        if (result == null || result.isEmpty()) {
            return null;
        }
        List<Object> itemList = new ArrayList<>();
        for (Object obj : result) {
            if (obj instanceof WebThemeModel) {
                WebThemeModel webTheme = (WebThemeModel) obj;
                ThemeBean themeVersion = webTheme.getThemeVersion();
                themeVersion.initResInfoBean();
                themeVersion.getResInfoBean().setSearchInfoBean(searchParams);
                // Both set-info and where-bean positions are reset to 0; these getters are
                // dereferenced without a null check.
                themeVersion.getResSetInfoBean().setPosition(0);
                themeVersion.getResWhereBean().setPosition(0);
                webTheme.setThemeVersion(themeVersion);
                itemList.add(webTheme);
            }
        }
        ArrayList<GridExpandableAdapter.GroupItem> groupList = new ArrayList<>();
        GridExpandableAdapter.GroupItem group = new GridExpandableAdapter.GroupItem();
        group.items = itemList;
        groupList.add(group);
        return groupList;
    }

    @Override
    public void onPageEmpty(int pageNo) {
        adapter.setSelectedThemeId(pageNo);
    }

    @Override
    public void onGetLocalRes(Object localRes) {
        // Only a LocalThemeCollection with a non-null list reaches the adapter. Example: local
        // themes with ids 5 and 9 give setFavoriteIds the list [5, 9].
        if (localRes instanceof LocalThemeCollection) {
            LocalThemeCollection localThemeCollection = (LocalThemeCollection) localRes;
            List<LocalTheme> downloadedThemes = localThemeCollection.getDataCollection();
            if (downloadedThemes != null) {
                ArrayList<Integer> downloadedKeys = new ArrayList<>();
                for (LocalTheme theme : downloadedThemes) {
                    downloadedKeys.add(theme.getThemeId());
                }
                adapter.setFavoriteIds(downloadedKeys);
            }
        }
    }
}
