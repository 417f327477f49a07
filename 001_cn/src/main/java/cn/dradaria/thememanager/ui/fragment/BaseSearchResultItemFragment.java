/*
 * Base for one search-result tab of a single resource type: it drives a pull-to-refresh result
 * list and a fallback rank list, while subclasses supply the type, the adapter and how items are
 * added. onCreate copies keyword, source and id from the arguments into a SearchInfo. onCreateView
 * builds and registers a presenter for that keyword and type, binds the views, and initListView
 * triggers the first reload. Presenter callbacks swap the visible list, switch pull modes and send
 * numeric status codes to the optional SearchStatusCallback: 0 loading, 1 results, 2 error, 3 rank
 * list, 4 empty rank list, 5 empty, rank error or network error. A load-more starts either from a
 * pull at the list end or from the scroll listener, and noMoreData stops the latter.
 */
package cn.dradaria.thememanager.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import cn.dradaria.thememanager.base.BaseFragmentBigData;
import cn.dradaria.thememanager.presenter.SearchResultItemPresenter;
import cn.dradaria.thememanager.util.ImageLoaderHelper;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.thememanager.model.data.FontModel;
import cn.dradaria.thememanager.model.data.ResSetInfoBean;
import cn.dradaria.thememanager.model.data.ResWhereBean;
import cn.dradaria.thememanager.model.data.ResourceItem;
import cn.dradaria.thememanager.model.data.SearchInfo;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.model.data.TypedData;
import cn.dradaria.thememanager.model.data.WebThemeModel;
import cn.dradaria.thememanager.model.data.Wallpaper;
import cn.dradaria.thememanager.ui.adapter.GenericAdapter;
import cn.dradaria.thememanager.ui.view.ThemeListView;
import cn.dradaria.thememanager.ui.viewinterface.SearchResultItemView;
import cn.dradaria.wear.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Iterator;
import java.util.List;

public abstract class BaseSearchResultItemFragment<T> extends
        BaseFragmentBigData<SearchResultItemPresenter, T> implements
        SearchResultItemView {

    /**
     * The refreshable view inside pullRefreshList, taken in onCreateView.
     */
    protected ListView listView;
    protected ThemeListView rankListView;
    protected String keyWord;
    /**
     * Built in onCreate from the fragment arguments; resWhereBean is fixed at "25" there.
     */
    protected SearchInfo searchParams;
    protected ResWhereBean resWhereBean;
    /**
     * Optional; while null no status notifications are sent.
     */
    protected SearchStatusCallback statusCallback;

    private PullToRefreshListView pullRefreshList;
    private ScrollView rankLayout;
    private TextView recommendTitle;
    private LinearLayout errorView;
    private TextView errorText;
    private String searchSrc;
    private int searchId;
    /**
     * Set by showNoMoreData and showLoadMoreEmpty and never cleared in this class, so
     * scroll-triggered loading stays off for the rest of the fragment's life.
     */
    private boolean noMoreData = false;
    private Space subListTitleSpace;

    /**
     * Receives the tab's resource type together with one of the numeric status codes sent by
     * notifySearchStatus.
     */
    public interface SearchStatusCallback {
        void onSearchStatusChanged(ThemeDataTypes.ResourceType type, int status);
    }

    /**
     * The int passed here is sent as the status argument, with getSearchType() supplying the type.
     */
    private void notifySearchStatus(int searchType) {
        if (statusCallback != null) {
            ThemeLog.info("BaseSearchResultItemFragment",
                    "onSearchStatusCallback: searchType = " + searchType);
            statusCallback.onSearchStatusChanged(getSearchType(), searchType);
        }
    }

    /**
     * Besides the end-of-list check, it pauses image loading while the list moves and resumes it
     * once idle.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Counts include header and footer rows; with 20 rows, lastIndex is 19 and the check
            // passes once row 18 or later is visible.
            int lastIndex = view.getCount() - 1;
            int lastPosition = view.getLastVisiblePosition();
            if (lastPosition >= lastIndex - 1) {
                // getChildAt takes an index among the visible children, so the adapter position is
                // shifted by the first visible position.
                View last = view.getChildAt(lastPosition
                        - view.getFirstVisiblePosition());
                // The row must exist, more data must be possible, and its bottom must not be below
                // the list's bottom.
                if (last != null && noMoreData == false
                        && last.getBottom() <= view.getBottom()) {
                    // Only when scrolling has stopped and no refresh is running, so at most one
                    // load is in flight; it enters the same refreshing state a pull from the end
                    // would.
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                            && !pullRefreshList.isRefreshing()) {
                        pullRefreshList.setState(PullToRefreshBase.State.REFRESHING,
                                new boolean[] {
                                    true
                                });
                    }
                }

            }
            if (AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState) {
               ImageLoaderHelper.getInstance().resume();
            } else {
               ImageLoaderHelper.getInstance().pause();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {

        }
    };

    /**
     * Must run after all views are bound. THEME and FONT get a 10dp spacer header; WALLPAPER gets
     * a spacer footer, a second one on the rank list and a hidden sub-list title; any other type
     * gets no spacer.
     */
    private void initListView() {
        getAdapter();
        View footer = new View(getActivity());
        final int dp10 = getResources().getDimensionPixelSize(
                R.dimen.nt_10_dp);
        // This gives an invisible 10dp spacer.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, dp10);
        footer.setLayoutParams(params);
        footer.setVisibility(View.INVISIBLE);

        if (ThemeDataTypes.ResourceType.THEME == getSearchType()) {
            // A separate View instance is built for the rank footer because one view cannot be
            // added to two lists.
            listView.addHeaderView(footer);
        } else if (ThemeDataTypes.ResourceType.FONT == getSearchType()) {
            listView.addHeaderView(footer);
        } else if (ThemeDataTypes.ResourceType.WALLPAPER == getSearchType()) {
            listView.addFooterView(footer);
            View rankFooter = new View(getActivity());
            rankFooter.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, dp10));
            rankFooter.setVisibility(View.INVISIBLE);
            rankListView.addFooterView(rankFooter);
            hideSubListTitle();
        }

        // Installed on the pull-to-refresh wrapper, not directly on listView.
        pullRefreshList.setOnScrollListener(scrollListener);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        if (presenter != null) {
            // The first load starts before the refresh listener is set; that listener only handles
            // later load-more requests.
            presenter.reload();
        }

        pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (presenter != null) {
                    presenter.loadMore();
                }
            }
        });
    }

    /**
     * Used for presenter creation, spacer choice and every status notification.
     */
    protected abstract ThemeDataTypes.ResourceType getSearchType();

    /**
     * Switches to the result list first so appended items land in an attached adapter, then
     * reports status 1.
     */
    @Override
    public void showSearchResult(List<TypedData> items) {
        ThemeLog.infoAlways("BaseSearchResultItemFragment",
                "onGetSearchResult + type = " + getSearchType());
        showSearchResult();
        appendResults(items);
        notifySearchStatus(1);
    }

    /**
     * Adds a further page of results without changing visibility or sending a status.
     */
    @Override
    public void updateSearchResult(List<TypedData> items) {
        appendResults(items);
        ThemeLog.infoAlways("BaseSearchResultItemFragment", "onGetMoreResultData");
    }

    @Override
    public void showSearchError() {
        ThemeLog.infoAlways("BaseSearchResultItemFragment",
                "onGetResultError + type = " + getSearchType());
        notifySearchStatus(2);
        // Only the text changes here; the error view itself is shown only by showNetworkError.
        errorText.setText(R.string.empty_view_net_exception);
    }

    /**
     * Shows the rank layout before filling it, then reports status 3.
     */
    @Override
    public void showRankList(List<Object> rankList) {
        ThemeLog.infoAlways("BaseSearchResultItemFragment", "onGetRankList");
        showRank();
        showRankResults(rankList);
        notifySearchStatus(3);
    }

    /**
     * Only reports status 5; the visible views stay as they are.
     */
    @Override
    public void showEmptyResult() {
        ThemeLog.infoAlways("BaseSearchResultItemFragment",
                "onGetResultError + type = " + getSearchType());
        notifySearchStatus(5);

    }

    /**
     * Subclasses add items to their adapter; called for both the first page and every later page.
     */
    protected abstract void appendResults(List<TypedData> items);

    /**
     * INVISIBLE keeps the title's space in the layout, unlike GONE.
     */
    @Override
    public void showEmptyRankList() {
        recommendTitle.setVisibility(View.INVISIBLE);
        notifySearchStatus(4);
    }

    protected abstract void showRankResults(List<Object> rankList);

    /**
     * Shows the error view, then sends status 4 followed by status 5, in that order.
     */
    @Override
    public void showNetworkError() {
        errorView.setVisibility(View.VISIBLE);
        notifySearchStatus(4);
        notifySearchStatus(5);
    }

    /**
     * Null or empty lists return at once. Each font, wallpaper, resource item or web theme gets
     * where "18" and a recommend set-info of the matching type; the first matching branch wins and
     * other objects stay unchanged.
     */
    protected void attachSearchInfo(List<Object> rankList) {

        if (rankList == null || rankList.isEmpty()) {
            return;
        }
        Iterator<Object> it = rankList.iterator();
        while (it.hasNext()) {

            Object obj = it.next();
            if (obj instanceof FontModel) {
                FontModel font = (FontModel) obj;
                // For fonts and web themes the tags go on the nested info object rather than on
                // the list element itself.
                font.getFontInfo().setResWhereBean(
                        new ResWhereBean("18"));
                font.getFontInfo().setResSetInfoBean(
                        createRecommendSetInfo(ThemeDataTypes.ResourceType.FONT));
            } else if (obj instanceof Wallpaper) {
                Wallpaper wallpaper = (Wallpaper) obj;
                wallpaper.setResWhereBean(new ResWhereBean("18"));
                wallpaper.setResSetInfoBean(createRecommendSetInfo(ThemeDataTypes.ResourceType.WALLPAPER));
            } else if (obj instanceof ResourceItem) {
                ResourceItem ringtone = (ResourceItem) obj;
                ringtone.setResWhereBean(new ResWhereBean("18"));
                ringtone.setResSetInfoBean(createRecommendSetInfo(ThemeDataTypes.ResourceType.RINGTONE));
            } else if (obj instanceof WebThemeModel) {
                WebThemeModel web = (WebThemeModel) obj;
                web.getThemeVersion().setResWhereBean(
                        new ResWhereBean("18"));
                web.getThemeVersion().setResSetInfoBean(
                        createRecommendSetInfo(ThemeDataTypes.ResourceType.THEME));
            }
        }
    }

    /**
     * Every result has set id 1, category "search_recommend", where "18" and position 0; a fixed
     * display name is set only for THEME, FONT, WALLPAPER and RINGTONE, and any other type leaves
     * it unset.
     */
    public ResSetInfoBean createRecommendSetInfo(
            ThemeDataTypes.ResourceType resourceType) {
        ResSetInfoBean setInfo = new ResSetInfoBean();
        setInfo.setResSetId(1);
        setInfo.setResSetCategory("search_recommend");
        setInfo.setResSetType(resourceType.getType());
        if (resourceType == ThemeDataTypes.ResourceType.THEME) {
            setInfo.setResSetName("主题搜索推荐");
        } else if (resourceType == ThemeDataTypes.ResourceType.FONT) {
            setInfo.setResSetName("字体搜索推荐");
        } else if (resourceType == ThemeDataTypes.ResourceType.WALLPAPER) {
            setInfo.setResSetName("壁纸搜索推荐");
        } else if (resourceType == ThemeDataTypes.ResourceType.RINGTONE) {
            setInfo.setResSetName("铃声搜索推荐");
        }
        setInfo.setResWhere("18");
        setInfo.setPosition(0);
        return setInfo;
    }

    @Override
    public void showLoading() {
        notifySearchStatus(0);
        // Pulling is off while the first load runs. showResultList or finishLoadMore turns
        // pull-from-end back on.
        pullRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    public void showRankListError() {
        notifySearchStatus(5);
    }

    /**
     * Re-enables only pulling from the end, which is how load-more is triggered.
     */
    @Override
    public void showResultList() {
        pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    /**
     * Ends the refresh animation and keeps pull-from-end on for the next page.
     */
    @Override
    public void finishLoadMore() {
        pullRefreshList.onRefreshComplete();
        pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    /**
     * Stops both ways of loading more: the flag blocks the scroll trigger and DISABLED blocks
     * pulling.
     */
    @Override
    public void showNoMoreData() {
        noMoreData = true;
        pullRefreshList.onRefreshComplete();
        pullRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    /**
     * The mode is left as it is, so the user can pull again to retry after the toast.
     */
    @Override
    public void showLoadMoreError() {
        pullRefreshList.onRefreshComplete();
        ToastUtils.showToast(R.string.load_more_toast);
    }

    /**
     * Handled the same way as showNoMoreData.
     */
    @Override
    public void showLoadMoreEmpty() {
        noMoreData = true;
        pullRefreshList.onRefreshComplete();
        pullRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    /**
     * The same adapter serves whichever list is visible, result list or rank list.
     */
    protected abstract GenericAdapter<T> getAdapter();

    public void setStatusCallback(SearchStatusCallback callback) {
        statusCallback = callback;
    }

    public void hideSubListTitle() {
        // The view may be missing from the layout, so this is null-safe.
        if (subListTitleSpace != null) {
            subListTitleSpace.setVisibility(View.GONE);
        }
    }

    protected void showSearchResult() {
        // The listener is set before the adapter is attached, so the first bind already reports
        // through dataLoader.
        getAdapter().setTypedListener(dataLoader);
        listView.setAdapter(getAdapter());
        rankLayout.setVisibility(View.GONE);
        pullRefreshList.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments to be set; a missing "search_id" reads as 0.
        keyWord = getArguments().getString("keyWord");
        searchSrc = getArguments().getString("search_src");
        searchId = getArguments().getInt("search_id");
        searchParams = new SearchInfo();
        searchParams.setSearchKey(keyWord);
        searchParams.setSearchSrc(searchSrc);
        searchParams.setSearchId(searchId);
        resWhereBean = new ResWhereBean("25");
        ThemeLog.info("BaseSearchResultItemFragment", "onCreate: keyWord = "
                + keyWord);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Created here rather than in onCreate, so each new view gets a new presenter;
        // getSearchType must already work at this point.
        presenter = new SearchResultItemPresenter(this, keyWord,
                getSearchType());
        presenter.register();
        View root = inflater.inflate(R.layout.search_result_item_layout,
                container, false);
        pullRefreshList = (PullToRefreshListView) root
                .findViewById(R.id.pull_refresh_list);
        listView = pullRefreshList.getRefreshableView();
        rankLayout = (ScrollView) root.findViewById(R.id.rank_layout);
        recommendTitle = (TextView) root
                .findViewById(R.id.tv_recommend_for_you);
        rankListView = (ThemeListView) root.findViewById(R.id.search_rank_list);
        subListTitleSpace = (Space) root.findViewById(R.id.sub_list_title_space);
        errorView = (LinearLayout) root.findViewById(R.id.search_error_view);
        errorText = (TextView) root.findViewById(R.id.tv_search_error);
        ThemeLog.info("BaseSearchResultItemFragment",
                "onCreateView: keyWord = " + keyWord);
        // Runs last because it uses pullRefreshList, listView, rankListView and subListTitleSpace,
        // all bound above.
        initListView();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(presenter!=null){
            presenter.unregister();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on onCreateView having created the presenter.
        presenter.loadUsingItems();
    }
    
    protected void showRank() {
        ThemeLog.infoAlways("BaseSearchResultItemFragment", "showRank");
        // Mirrors showSearchResult: hides the result list and attaches the shared adapter to the
        // rank list instead.
        pullRefreshList.setVisibility(View.GONE);
        rankLayout.setVisibility(View.VISIBLE);
        getAdapter().setTypedListener(dataLoader);
        rankListView.setAdapter(getAdapter());
    }

}
