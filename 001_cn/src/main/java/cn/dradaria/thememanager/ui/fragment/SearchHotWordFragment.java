/*
 * Shows the search landing page: a wrapped row of hot keyword chips and a list of past searches,
 * both filled by HotWordFragmentPresenter through the SearchResultView callbacks showHotWords and
 * showSearchHistory. onCreateView hides both sections and calls loadData. loadData shows the
 * EmptyErrorView in its loading state and asks the presenter for hot words, from cache or not
 * according to the cacheType argument, and then for history. Each callback either reveals its
 * section and hides the loading view, or counts an empty result toward MAX_ERROR_COUNT. Tapping a
 * hot word or a history entry builds a SearchInfo, reports it, logs a statistics event and hands
 * the keyword to the parent fragment acting as DownloadView.
 */
package cn.dradaria.thememanager.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.base.BaseFragment;
import cn.dradaria.thememanager.presenter.HotWordFragmentPresenter;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.BigDataReporter;
import cn.dradaria.thememanager.util.StatisticsHelper;
import cn.dradaria.thememanager.model.data.KeyWordBean;
import cn.dradaria.thememanager.model.data.SearchInfo;
import cn.dradaria.thememanager.ui.adapter.SearchHistoryAdapter;
import cn.dradaria.thememanager.ui.view.EmptyErrorView;
import cn.dradaria.thememanager.ui.view.HotWordItemView;
import cn.dradaria.wear.view.LinewrapLayout;
import cn.dradaria.thememanager.ui.view.ThemeListView;
import cn.dradaria.thememanager.ui.viewinterface.DownloadView;
import cn.dradaria.thememanager.ui.viewinterface.SearchResultView;
import cn.dradaria.wear.R;

import java.util.HashMap;
import java.util.List;

public class SearchHotWordFragment extends BaseFragment<HotWordFragmentPresenter>  implements
        SearchResultView {
    private static final String TAG = "SearchHotWordFragment";
    /**
     * Argument key for the int given to newInstance; the value 1 makes loadData call
     * loadHotWordsFromCache, and any other value calls loadHotWords.
     */
    private static final String CACHE_TYPE = "cacheType";
    /**
     * Number of empty callbacks, hot words and history together, after which handleLoadError hides
     * the loading view; it matches the two requests that loadData issues.
     */
    private static final int MAX_ERROR_COUNT = 2;
    private static final String SEARCH_FROM = "search_from";
    /**
     * Statistics value for search_from when a hot word chip is tapped; SEARCH_HISTORY is the value
     * used for history taps.
     */
    private static final String SEARCH_RECOM = "search_Recom_word";
    private static final String CHANNEL_KEYWORD = "keyword";
    private static final String EVENT_SEARCH = "search";
    private static final String SEARCH_HISTORY = "search_history";
    private TextView hotWordTitle;
    private LinewrapLayout hotWordLayout;
    private LinearLayout clearHistoryLayout;
    private ThemeListView searchHistoryListView;
    private EmptyErrorView emptyView;
    private SearchHistoryAdapter historyAdapter;
    /**
     * Parent fragment that receives selected keywords; it stays null when the parent does not
     * implement DownloadView, and then taps on chips or history rows do nothing.
     */
    private DownloadView listener;
    /**
     * Empty results counted by handleLoadError. It is reset only when it reaches MAX_ERROR_COUNT,
     * so a single empty result from one load still counts toward the next load.
     */
    private int loadErrorCount = 0;

    /**
     * Use this factory: onCreateView reads CACHE_TYPE from getArguments(), so the arguments bundle
     * must be present.
     */
    public static SearchHotWordFragment newInstance(int cacheType) {
        SearchHotWordFragment hotWordFragment = new SearchHotWordFragment();
        Bundle args = new Bundle();
        args.putInt(CACHE_TYPE, cacheType);
        hotWordFragment.setArguments(args);
        return hotWordFragment;
    }

    /**
     * Rebuilds the chip row from scratch. Removing the existing children first lets repeated
     * showHotWords calls replace the chips instead of appending to them. Entries with a null or
     * empty keyword are logged and skipped, so there can be fewer chips than list entries.
     */
    private void addHotWordViews(List<KeyWordBean> hotWordList, LinewrapLayout parentLayout) {
        parentLayout.removeAllViews();
        for (final KeyWordBean hotWord : hotWordList) {
            if (TextUtils.isEmpty(hotWord.getKeyWord())) {
                ThemeLog.infoAlways(TAG, "initHotWordsView: keyWord is null");
                continue;
            }
            HotWordItemView hotWordItemView = new HotWordItemView(getActivity(),
                    hotWord.getResType());
            hotWordItemView.setHotWordText(hotWord.getKeyWord());
            hotWordItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ThemeLog.info(TAG, "onClick, hot keyword = " + hotWord.getKeyWord());
                    if (listener != null) {
                        // 点击热词搜索结果上报
                        SearchInfo searchInfo = new SearchInfo();
                        searchInfo.setSearchKey(hotWord.getKeyWord());
                        searchInfo.setSearchSrc("keyword_hotwords");
                        // The id is the String hashCode of keyword + "_" + current time in
                        // milliseconds, e.g. "abc_123".hashCode(), so repeated taps on the same
                        // word normally get different ids.
                        int searchId = (hotWord.getKeyWord() + "_"
                                + System.currentTimeMillis()).hashCode();
                        searchInfo.setSearchId(searchId);
                        hotWord.setResInfo(searchInfo);
                        // 上报搜索结果
                        BigDataReporter.reportSearch(BigDataReporter.buildSearchMap(null,
                                searchInfo));
                        listener.onKeyWordSelected(hotWord, true);
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put(SEARCH_FROM, SEARCH_RECOM);
                        map.put(CHANNEL_KEYWORD, hotWord.getKeyWord());
                        StatisticsHelper.onEventWithParams(ThemeApplication.getApplication(),
                                EVENT_SEARCH, map);
                    }
                }
            });
            parentLayout.addView(hotWordItemView);
        }
    }
    private void hideErrorView() {
        setErrorViewVisibility(View.GONE);
    }

    /**
     * Resets the view to the LOADING state whatever the visibility, so the next time it is shown
     * it starts out as a loading view.
     */
    private void setErrorViewVisibility(int visible) {
        ThemeLog.info(TAG, "setErrorViewVisibility: visible = " + visible);
        emptyView.setVisibility(visible);
        emptyView.setState(EmptyErrorView.LOADING);
    }

    /**
     * Hides both content sections, so only the loading view is visible until a callback reveals
     * its own section.
     */
    private void showLoading() {
        setErrorViewVisibility(View.VISIBLE);
        setHistoryVisibility(View.GONE);
        setHotWordVisibility(View.GONE);
        ThemeLog.infoAlways(TAG, "onLoading");
    }

    private void setHotWordVisibility(int visible) {
        hotWordTitle.setVisibility(visible);
        hotWordLayout.setVisibility(visible);
    }

    // Hot words and history both report failures; the loading page is hidden once both failed.
    private void handleLoadError() {
        loadErrorCount++;
        // Example: an empty hot word list makes the count 1 and the view stays. An empty history
        // then makes it 2, which resets the counter and hides the loading view, leaving both
        // sections hidden.
        if (MAX_ERROR_COUNT <= loadErrorCount) {
            loadErrorCount = 0;
            ThemeLog.infoAlways(TAG, "onLoadError");
            setErrorViewVisibility(View.GONE);
        }
    }

    private void setHistoryVisibility(int visible) {
        clearHistoryLayout.setVisibility(visible);
        searchHistoryListView.setVisibility(visible);
    }

    /**
     * Passes null to the adapter, asks the presenter to clear stored history, then hides the
     * section; the loading view is left as it is.
     */
    private void clearHistory() {
        if (null != historyAdapter) {
            historyAdapter.setHistory(null);
        }
        presenter.clearHistory();
        setHistoryVisibility(View.GONE);
    }

    @Override
    public void showHotWords(List<KeyWordBean> hotWords) {
        ThemeLog.debug(TAG, "showHotWords");
        // Null and empty lists are both treated as a load error: they count toward MAX_ERROR_COUNT
        // and keep the hot word section hidden.
        if (hotWords == null || hotWords.isEmpty()) {
            ThemeLog.debug(TAG, "showHotWords onLoadError");
            handleLoadError();
            setHotWordVisibility(View.GONE);
            return;
        }
        ThemeLog.debug(TAG, "showHotWords hotWords count = " + hotWords.size());
        // A successful callback hides the loading view at once, even if the other request has not
        // answered yet.
        hideErrorView();
        setHotWordVisibility(View.VISIBLE);
        addHotWordViews(hotWords, hotWordLayout);
    }

    /**
     * Does nothing until onCreate has created the presenter. History is always requested,
     * whichever source is used for hot words.
     */
    public void loadData(int cacheType) {
        if (presenter != null) {
            showLoading();
            ThemeLog.info(TAG, "getData");
            if (1 == cacheType) {
                presenter.loadHotWordsFromCache();
            } else {
                presenter.loadHotWords();
            }
            presenter.loadHistory();
        }
    }

    @Override
    public void showSearchHistory(final List<String> historyList) {
        ThemeLog.info(TAG, "showSearchHistory");
        // Same rule as for hot words: a null or empty history counts as an error and hides the
        // history section.
        if (historyList == null || historyList.isEmpty()) {
            ThemeLog.info(TAG, "showSearchHistory onLoadError");
            handleLoadError();
            setHistoryVisibility(View.GONE);
            return;
        }
        ThemeLog.info(TAG, "showSearchHistory historyList size = " + historyList.size());
        hideErrorView();
        setHistoryVisibility(View.VISIBLE);
        // The adapter and the item listener are set again on every call. The listener captures
        // this historyList, so a tapped position is looked up in the list shown at that time.
        searchHistoryListView.setAdapter(historyAdapter);
        historyAdapter.setHistory(historyList);
        searchHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                ThemeLog.info(TAG, "onItemClick, history keyword = " +
                        historyList.get(position));
                if (listener != null) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put(SEARCH_FROM, SEARCH_HISTORY);
                    map.put(CHANNEL_KEYWORD, historyList.get(position));
                    StatisticsHelper.onEventWithParams(ThemeApplication.getApplication(),
                            EVENT_SEARCH, map);
                    // History taps build a new bean holding only the keyword and a SearchInfo with
                    // source keyword_history; no resource type is set on it.
                    KeyWordBean historyBean = new KeyWordBean();
                    historyBean.setKeyWord(historyList.get(position));
                    // 搜索历史结果上报
                    SearchInfo searchInfo = new SearchInfo();
                    searchInfo.setSearchKey(historyBean.getKeyWord());
                    searchInfo.setSearchSrc("keyword_history");
                    // Same id scheme as for hot words: hash of keyword, underscore and current
                    // milliseconds.
                    int searchId = (historyBean.getKeyWord() + "_"
                            + System.currentTimeMillis()).hashCode();
                    searchInfo.setSearchId(searchId);
                    historyBean.setResInfo(searchInfo);
                    // 上报搜索结果
                    BigDataReporter.reportSearch(BigDataReporter.buildSearchMap(null,
                            searchInfo));
                    listener.onKeyWordSelected(historyBean, true);
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parent = getParentFragment();
        // The listener comes only from the parent fragment, never from the hosting activity.
        if (parent != null && parent instanceof DownloadView) {
            listener = (DownloadView) parent;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created and registered here, before onCreateView runs, because loadData
        // needs it to exist.
        presenter = new HotWordFragmentPresenter(this);
        presenter.register();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View mContentView = inflater.inflate(R.layout.search_hot_word_layout, container, false);
        hotWordTitle = (TextView) mContentView.findViewById(R.id.hot_word_title);
        hotWordLayout = (LinewrapLayout) mContentView.findViewById(R.id.hot_word_layout);
        clearHistoryLayout = (LinearLayout) mContentView.findViewById(R.id.clear_history_layout);
        TextView clearHistoryView = (TextView) mContentView.findViewById(R.id.clear_history);
        searchHistoryListView =
                (ThemeListView) mContentView.findViewById(R.id.search_history_list_view);
        emptyView = (EmptyErrorView) mContentView.findViewById(R.id.empty_view);
        setHotWordVisibility(View.GONE);
        setHistoryVisibility(View.GONE);
        historyAdapter = new SearchHistoryAdapter(getActivity());
        // The nt_12_dp dimension, converted to pixels, is passed to the chip layout's
        // setVerticalMargin.
        int paddingBottom = getResources().getDimensionPixelOffset(R.dimen.nt_12_dp);
        hotWordLayout.setVerticalMargin(paddingBottom);
        clearHistoryView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clearHistory();
            }
        });
        // The first load happens while the view is being created, using the cache type stored by
        // newInstance.
        int cacheType = getArguments().getInt(CACHE_TYPE);
        loadData(cacheType);
        return mContentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            presenter.unregister();
        }
    }

}
