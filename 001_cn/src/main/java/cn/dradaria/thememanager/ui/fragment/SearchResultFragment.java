/*
 * Shows search results for one keyword as tabs in a ViewPager: theme, font (only when
 * ThemeApplication.isAgreedProtocol() is true), wallpaper and ringtone, each a
 * BaseSearchResultItemFragment child. Each child reports its status through onSearchStatusChanged.
 * The statuses are kept per type in typeCounts, and tab positions map to types through
 * typeByIndex. A status of 5 from any tab switches the page to the error view in state 2. Once
 * every tab reports 1, 3 or 4, the content is shown and a starting tab is picked. Keyword,
 * requested type, search source and id travel in the arguments and are rebuilt into a KeyWordBean
 * in onCreate for the children.
 */
package cn.dradaria.thememanager.ui.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.base.BaseFragment;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.NetworkUtils;
import cn.dradaria.thememanager.model.data.KeyWordBean;
import cn.dradaria.thememanager.model.data.SearchInfo;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.ResourceType;
import cn.dradaria.thememanager.ui.activity.HomeActivity;
import cn.dradaria.thememanager.ui.adapter.SearchResultAdapter;
import cn.dradaria.thememanager.ui.view.EmptyErrorView;
import cn.dradaria.thememanager.ui.view.PagerSlidingTabStrip;
import cn.dradaria.wear.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SearchResultFragment extends BaseFragment implements
        BaseSearchResultItemFragment.SearchStatusCallback {
    private static final String TAG = "SearchResultFragment";
    private static final String KEYWORD = "keyWord";
    private static final String RESULT_TYPE = "resType";
    private static final String SEARCH_SRC = "search_src";
    private static final String SEARCH_ID = "search_id";
    /**
     * Argument key for a flag that is true when the incoming bean had no resource type; such beans
     * are stored with type 0.
     */
    private static final String NO_LABEL = "no_Label";
    private LinearLayout contentLayout;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private EmptyErrorView emptyView;
    private String keyWord;
    private int tabCount;
    private int currentIndex;
    private int defaultIndex;
    /**
     * Type whose tab is selected. It comes from the arguments, and while it is null
     * selectCurrentItem picks a tab once all results are in.
     */
    private ResourceType currentType;
    private boolean noLabel;
    /**
     * Scratch value for selectTab's loop: whether the tab being examined reported status 1.
     */
    private boolean labelChecked;
    private KeyWordBean keyWordBean;
    private String searchSrc;
    private int searchId;

    /**
     * Latest status reported by each type's tab, set to 0 for every tab in initViewPager.
     * LinkedHashMap keeps insertion order, which is tab order, and selectTabWithLabel's walk
     * depends on that.
     */
    private Map<ResourceType, Integer> typeCounts = new LinkedHashMap<ThemeDataTypes.ResourceType,
            Integer>();
    /**
     * Maps tab position to type. Keys run 0 to n-1 with no gaps, so SparseArray.indexOfValue
     * returns the tab position itself.
     */
    private SparseArray<ResourceType> typeByIndex = new SparseArray<ResourceType>();

    /**
     * Precondition: keyWordBean.getResInfo() must be non-null, since its search source and id are
     * copied into the arguments.
     */
    public static SearchResultFragment newInstance(KeyWordBean keyWordBean) {
        SearchResultFragment searchFragment = new SearchResultFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEYWORD, keyWordBean.getKeyWord());
        boolean noLabel = keyWordBean.getResType() == null;
        bundle.putInt(RESULT_TYPE, noLabel ? 0 : keyWordBean.getResType().getType());
        bundle.putString(SEARCH_SRC, keyWordBean.getResInfo().getSearchSrc());
        bundle.putInt(SEARCH_ID, keyWordBean.getResInfo().getSearchId());
        bundle.putBoolean(NO_LABEL, noLabel);
        searchFragment.setArguments(bundle);
        return searchFragment;
    }

    /**
     * Returns the tab position for a type, treating null as THEME. The result is -1 when the type
     * has no tab, e.g. FONT when the font tab was not added.
     */
    private int indexOfType(ResourceType resType) {
        int currentIndex = 0;
        switch (resType != null ? resType : ResourceType.THEME) {
            case WALLPAPER:
                currentIndex = typeByIndex.indexOfValue(ResourceType.WALLPAPER);
                break;
            case THEME:
                currentIndex = typeByIndex.indexOfValue(ResourceType.THEME);
                break;
            case FONT:
                currentIndex = typeByIndex.indexOfValue(ResourceType.FONT);
                break;
            case RINGTONE:
                currentIndex = typeByIndex.indexOfValue(ResourceType.RINGTONE);
                break;
            default:
                currentIndex = typeByIndex.indexOfValue(ResourceType.THEME);
                break;
        }
        return currentIndex;
    }

    /**
     * Used for both the error state 2 and state 0 while loading; the content is made INVISIBLE and
     * the empty view takes over.
     */
    private void showErrorState(int state) {
        contentLayout.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setState(state);
    }

    /**
     * Only statuses 1, 3 and 4 count as finished; the initial 0 set in initViewPager and any other
     * value do not.
     */
    private boolean isStatusDone(int searchtype) {
        ThemeLog.debug(TAG, "onGetDataCallback searchStatus = " + searchtype);
        return ((searchtype == 1)
                || (searchtype == 3)
                || (searchtype == 4));
    }

    /**
     * Walks tabs from currentIndex while the caller iterates typeCounts in tab order. If type is
     * the current type and has status 1, its tab is selected and the walk stops. With a status
     * above 1, currentIndex advances: wrapping to 0 selects the theme tab and stops, otherwise the
     * next tab's type becomes current for the caller's next iteration. Example: THEME at 0 with
     * status 3 and FONT at 1 with status 1: THEME moves to 1 and sets FONT, then FONT selects
     * index 1.
     */
    private boolean selectTabWithLabel(ResourceType type) {
        final String CHANGE_IF = "changeIndexWithLabel: ==";
        final String CHANGE_ELSEIF = "changeIndexWithLabel: > mCurrentIndex = ";
        final String CHANGE_INFO = "changeIndexWithLabel: ";
        ThemeLog.debug(TAG, CHANGE_INFO + "type = " + type +
                ", curType = " + currentType);
        if (currentType.equals(type)) {
            // This runs only after every tab reported 1, 3 or 4, so get() is non-null here and
            // "above 1" means 3 or 4.
            if (typeCounts.get(type) == 1) {
                ThemeLog.debug(TAG, CHANGE_IF);
                currentIndex = typeByIndex.indexOfValue(type);
                return true;
            } else if (typeCounts.get(type) > 1) {
                nextIndex();
                ThemeLog.debug(TAG, CHANGE_ELSEIF + currentIndex);
                if (currentIndex == 0) {
                    currentType = ResourceType.THEME;
                    return true;
                }
                currentType = typeByIndex.get(currentIndex);
            }
        }
        return false;
    }

    /**
     * Installs the refresh handler before the first attempt. Offline, the page shows error state
     * 2. Online, it shows state 0 and builds the pager. A refresh repeats the online path only
     * when connected.
     */
    private void loadContent() {
        emptyView.setRefreshListener(new EmptyErrorView.RefreshListener() {

            @Override
            public void onRefresh() {
                if (NetworkUtils.isNetworkConnected(ThemeApplication.getApplication())) {
                    showErrorState(0);
                    initViewPager();
                }
            }
        });
        if (!NetworkUtils.isNetworkConnected(ThemeApplication.getApplication())) {
            showErrorState(2);
        } else {
            showErrorState(0);
            initViewPager();
        }
    }
    /**
     * Tab choice when the keyword has no label. If the default tab's type finished with status 1,
     * that tab is used. Otherwise the first tab with status 1 is used, or tab 0 if there is none.
     * Example: THEME 3, FONT 4, WALLPAPER 1, RINGTONE 1 gives index 2 and currentType WALLPAPER.
     */
    private void selectTab(ResourceType type) {
        ThemeLog.debug(TAG, "changeIndex" + ": type = " + type +
                ", curType = " + currentType);
        if (typeCounts.get(type) == 1) {
            ThemeLog.debug(TAG, "changeIndex: ==");
            currentIndex = typeByIndex.indexOfValue(type);
        } else if (typeCounts.get(type) > 1) {
            for (int i = 0; i < tabCount; i++) {
                labelChecked = typeCounts.get(typeByIndex.get(i)) == 1;
                if (labelChecked) {
                    currentIndex = i;
                    break;
                } else if (!labelChecked && (i == tabCount - 1)) {
                    currentIndex = 0;
                }
            }
            ThemeLog.debug(TAG, "changeIndex: > mCurrentIndex = " + currentIndex);
            // Position 0 always holds the theme fragment, so THEME is set directly for it.
            currentType = currentIndex == 0 ? ResourceType.THEME : typeByIndex.get(currentIndex);
        }
    }

    private void initViewPager() {
        ThemeLog.info(TAG, "initViewPager: mKeyWordBean = " + keyWordBean);
        List<BaseSearchResultItemFragment> fragmentList =
                new ArrayList<BaseSearchResultItemFragment>();
        // The theme tab is always first. tabString titles follow the same order as fragmentList,
        // so tabCount equals the number of child fragments, 4 or 3.
        fragmentList.add(SearchThemeResultFragment.newInstance(keyWordBean));
        String[] tabString;
        if (ThemeApplication.isAgreedProtocol()) {
            tabString = new String[] {
                    getString(R.string.local_list_title_theme),
                    getString(R.string.font_list),
                    getString(R.string.wallpaper),
                    getString(R.string.title_ring)};
            fragmentList.add(SearchFontResultFragment.newInstance(keyWordBean));
        } else {
            tabString = new String[] {
                    getString(R.string.local_list_title_theme),
                    getString(R.string.wallpaper),
                    getString(R.string.title_ring)};
        }
        fragmentList.add(SearchWallpaperResultFragment.newInstance(keyWordBean));
        fragmentList.add(SearchRingResultFragment.newInstance(keyWordBean));
        tabCount = tabString.length;
        for (int i = 0; i < fragmentList.size(); i++) {
            BaseSearchResultItemFragment baseSearchFragment = fragmentList.get(i);
            // Every child reports back through onSearchStatusChanged on this fragment.
            baseSearchFragment.setStatusCallback(this);
            if (baseSearchFragment instanceof SearchThemeResultFragment) {
                typeByIndex.put(i, ResourceType.THEME);
                // Putting 0 resets the status, so a pager rebuilt after a refresh starts out
                // unfinished.
                typeCounts.put(ResourceType.THEME, 0);
            } else if (baseSearchFragment instanceof SearchWallpaperResultFragment) {
                typeByIndex.put(i, ResourceType.WALLPAPER);
                typeCounts.put(ResourceType.WALLPAPER, 0);
            } else if (baseSearchFragment instanceof SearchFontResultFragment) {
                typeByIndex.put(i, ResourceType.FONT);
                typeCounts.put(ResourceType.FONT, 0);
            } else if (baseSearchFragment instanceof SearchRingResultFragment) {
                typeByIndex.put(i, ResourceType.RINGTONE);
                typeCounts.put(ResourceType.RINGTONE, 0);
            }

        }
        // Keeps up to three pages on each side alive, so with at most four tabs every child stays
        // created and can report the status that isAllFinished waits for.
        viewPager.setOffscreenPageLimit(3);
        SearchResultAdapter searchResultAdapter = new SearchResultAdapter(getChildFragmentManager(),
                tabString, fragmentList);
        viewPager.setAdapter(searchResultAdapter);
        // Positions the pager on the requested type before results arrive; a null type goes to the
        // theme tab.
        currentIndex = indexOfType(currentType);
        // The home page index from HomeActivity is later used as the tab index for unlabelled
        // keywords. The cast throws if the host activity is not a HomeActivity.
        defaultIndex = ((HomeActivity) getActivity()).getHomeFragmentPage();
        tabStrip.setViewPager(viewPager);
        viewPager.setCurrentItem(currentIndex);
        tabStrip.setOnPageChangeListener(pageChangeListener);
    }

    private void nextIndex() {
        // Advances one tab and wraps the last tab back to 0; e.g. with 4 tabs, 3 becomes 0.
        currentIndex = currentIndex < tabCount - 1 ? ++currentIndex : 0;
    }

    private ViewPager.OnPageChangeListener pageChangeListener =
            new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }
        @Override
        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Tracks the user's tab, so a later selectTabWithLabel walk starts from it.
            currentIndex = position;
        }
    };

    /**
     * True when every recorded status is 1, 3 or 4; an empty map also gives true.
     */
    private boolean isAllFinished() {
        boolean isAllLoadFinished = true;
        Set<ResourceType> set = typeCounts.keySet();
        Iterator<ResourceType> iterator = set.iterator();
        while (iterator.hasNext()) {
            isAllLoadFinished = isAllLoadFinished &&
                    isStatusDone(typeCounts.get(iterator.next()));
        }
        return isAllLoadFinished;
    }

    /**
     * True as soon as any tab reports 5. The caller checks this before isAllFinished, so an empty
     * result takes priority over completion.
     */
    private boolean hasEmptyResult() {
        boolean isHasEmptyResult = false;
        Set<ResourceType> set = typeCounts.keySet();
        Iterator<ResourceType> iterator = set.iterator();
        while (iterator.hasNext()) {
            isHasEmptyResult = typeCounts.get(iterator.next()) == 5;
            if (isHasEmptyResult) {
                break;
            }
        }
        return isHasEmptyResult;
    }

    /**
     * Acts only while currentType is null; once a type is known, the selected tab is left as it
     * is. With a label, it tries each type in tab order through selectTabWithLabel; without one,
     * it starts from the tab at defaultIndex. It then jumps to the chosen tab without smooth
     * scrolling.
     */
    private void selectCurrentItem() {
        if (currentType == null) {
            currentType = ResourceType.THEME;
            Set<ResourceType> set = typeCounts.keySet();
            if (!noLabel) {
                Iterator<ResourceType> iterator = set.iterator();
                while (iterator.hasNext()) {
                    if (selectTabWithLabel(iterator.next())) {
                        break;
                    }
                }
            } else {
                selectTab(typeByIndex.get(defaultIndex));
            }
            viewPager.setCurrentItem(currentIndex, false);
        } else {
            ThemeLog.debug(TAG, "changeViewItem: do nothing select current Item");
        }
    }

    @Override
    public void onSearchStatusChanged(ResourceType type, int status) {
        // The status is recorded before both checks, so the check sees this tab's new value.
        typeCounts.put(type, status);
        ThemeLog.debug(TAG, "onGetDataCallback VarietyType = " + type + ", searchType" + status);
        if (hasEmptyResult()) {
            ThemeLog.debug(TAG, "onGetDataCallback: showErrorPage VarietyType = " + type);
            showErrorState(2);
        } else if (isAllFinished()) {
            ThemeLog.debug(TAG, "onGetDataCallback: loadSuccess VarietyType = " + type);
            selectCurrentItem();
            contentLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        keyWord = getArguments().getString(KEYWORD);
        currentType = ResourceType.getType(getArguments().getInt(RESULT_TYPE));
        searchSrc = getArguments().getString(SEARCH_SRC);
        searchId = getArguments().getInt(SEARCH_ID);
        noLabel = getArguments().getBoolean(NO_LABEL);
        // Rebuilt from the arguments so the children get the keyword, search source and id; the
        // resource type is not set on this bean.
        keyWordBean = new KeyWordBean();
        SearchInfo searchInfo = new SearchInfo();
        searchInfo.setSearchKey(keyWord);
        searchInfo.setSearchSrc(searchSrc);
        searchInfo.setSearchId(searchId);
        keyWordBean.setResInfo(searchInfo);
        keyWordBean.setKeyWord(keyWord);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View mContentView = inflater.inflate(R.layout.search_result_layout, container, false);
        contentLayout = (LinearLayout) mContentView.findViewById(R.id.content_layout);
        tabStrip = (PagerSlidingTabStrip) mContentView.findViewById(R.id.search_result_tab);
        viewPager = (ViewPager) mContentView.findViewById(R.id.search_result_pager);
        emptyView = (EmptyErrorView) mContentView.findViewById(R.id.empty_view);
        // Loading starts as soon as the views are found, because loadContent and initViewPager use
        // all four of them.
        loadContent();
        return mContentView;
    }
}
