/*
 * Builds the idle page of the search screen: recent search keywords, a sideways strip of hot apps,
 * and two wrapping rows of hot words split into an app group and a game group. onCreateView binds
 * every view, configures the rows and the strip, then creates a SearchPresenter and asks it for
 * data. The presenter answers through the HistoryView callbacks, each of which reveals its own
 * section and fills it. Picking a history entry posts that keyword on the default EventBus under
 * "request_search_app", and a tap on a hot word is handed to the HotWord itself. Ad exposure for
 * strip items is reported from child views tagged with an AppInfoBean.
 */
package cn.dradaria.wear.ui.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.thememanager.ui.adapter.SearchHistoryAdapter;
import cn.dradaria.wear.R;
import cn.dradaria.wear.AnalyticsHelper;
import cn.dradaria.wear.BigDataReporter;
import cn.dradaria.wear.base.BaseFragment;
import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.model.HotWord;
import cn.dradaria.wear.search.SearchPresenter;
import cn.dradaria.wear.ui.main.view.WrapContentLinearLayoutManager;
import cn.dradaria.wear.ui.rank.RankActivity;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.ad.AdManagerProxy;
import cn.dradaria.wear.utils.stat.SearchStatUtils;
import cn.dradaria.wear.utils.stat.SearchType;
import cn.dradaria.wear.view.DrawableCenterTextView;
import cn.dradaria.wear.view.EmptyViewLayout;
import cn.dradaria.wear.view.LinewrapLayout;
import cn.dradaria.wear.view.NoScrollListView;
import cn.dradaria.wear.viewadapter.HotAppGridAdapter;
import cn.dradaria.wear.viewinterface.HistoryView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;

public class HotWordAndHistoryFragment extends BaseFragment<SearchPresenter> implements View.OnClickListener, HistoryView {
    /**
     * Host context cached in onAttach. showHotWords inflates and styles the chips with it, so
     * those callbacks depend on the fragment having been attached first.
     */
    private Context context;
    private TextView hotSearchRankText;
    private LinearLayout clearHistoryButton;
    private TextView clearHistoryText;
    private RecyclerView hotAppGrid;
    private HotAppGridAdapter hotAppAdapter;
    private NoScrollListView recentSearchList;
    private SearchHistoryAdapter recentSearchAdapter;
    private LinearLayout hotWordLayout;
    private LinearLayout hotAppLayout;
    private LinewrapLayout gameWordLayout;
    private LinewrapLayout appWordLayout;
    private LinearLayout recentSearchLayout;
    private EmptyViewLayout emptyView;

    /**
     * View.setOnScrollChangeListener exists only from API 23, which is why onCreateView guards
     * this call. The exposure check is posted to the view's queue, so it runs after the current
     * scroll callback returns.
     */
    private void setExposureScrollListener(final RecyclerView recyclerView) {
        recyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        exposeVisibleAds(recyclerView);
                    }
                });
            }
        });
    }

    /**
     * Rebuilds the row from scratch. Old chips are removed first so repeated callbacks don't stack
     * duplicates, and a null or empty list leaves the row empty. Words flagged as apps get the
     * flame colour and a flame drawable on their left.
     */
    private void showHotWords(List<HotWord> hotWords, LinewrapLayout wordLayout) {
        wordLayout.removeAllViews();
        if (CommonUtils.isListEmpty(hotWords)) {
            return;
        }
        for (final HotWord hotWord : hotWords) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.item_hot_word, null, false);
            DrawableCenterTextView wordView = (DrawableCenterTextView) view.findViewById(R.id.tv_word_name);
            wordView.setText(hotWord.getWord());
            if (hotWord.isApp()) {
                wordView.setTextColor(context.getResources().getColor(R.color.color_flame));
                Drawable drawable = context.getResources().getDrawable(R.drawable.flame);
                        // setBounds is required because setCompoundDrawables, unlike the
                        // WithIntrinsicBounds variant, draws with the drawable's own bounds.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                wordView.setCompoundDrawablePadding((int) context.getResources().getDimension(R.dimen.ns_3_dp));
                        wordView.setCompoundDrawables(drawable, null, null, null);
            }
            wordLayout.addView(view);
            wordView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hotWord.onClick(getActivity());
                }
            });

        }
    }

    /**
     * Walks only the children the RecyclerView currently has attached, not every adapter item.
     * Each child whose tag is an AppInfoBean is reported as exposed, measured by its icon view;
     * untagged or differently tagged children are skipped.
     */
    private void exposeVisibleAds(RecyclerView rv) {
        NeoStoreLog.debugWithTag(tag, "tryToExposeAd");
        if (rv == null) {
            return;
        }
        int childCount = rv.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = rv.getChildAt(i);
            Object childTag = child.getTag();
            if (childTag != null && childTag instanceof AppInfoBean) {
                AdManagerProxy.exposeAd((AppInfoBean) childTag, child, R.id.iv_app_list_icon);
            }
        }
    }


    public static Fragment newInstance() {
        return new HotWordAndHistoryFragment();
    }

    /**
     * Must run before loadHotWords, which dereferences presenter. onCreateView keeps this order.
     */
    private void initPresenter() {
        presenter = new SearchPresenter(this);
        presenter.onAttach();
    }

    /**
     * Results arrive later through the HistoryView callbacks below. clearHistory also installs
     * this call as the retry action.
     */
    private void loadHotWords() {
        presenter.loadDefault();
    }

    /**
     * Sends a position exposure carrying only a "where" label. Its only caller is showHistoryApps,
     * so it fires each time hot apps are delivered.
     */
    private void reportHotWordsShown() {
        Map<String, Object> dataBuilder = new HashMap<String, Object>();
        dataBuilder.put("where", "热门搜索推荐");
        BigDataReporter.reportPositionExposure(dataBuilder);
    }

    @Override
    public void showProgress() {
        emptyView.setState(0);
    }

    @Override
    public void showMessage(String s) {
    }

    /**
     * Builds a fresh adapter and item listener on every call, replacing the previous ones, so
     * repeated deliveries don't accumulate. A tap posts the chosen keyword under
     * "request_search_app" for whichever subscriber runs the search, then records the search type
     * as history for stats.
     */
    @Override
    public void showHistoryKeywords(final ArrayList<String> keywords) {
        recentSearchLayout.setVisibility(View.VISIBLE);
        recentSearchAdapter = new SearchHistoryAdapter(getContext());
        recentSearchAdapter.setHistory(keywords);
        recentSearchList.setAdapter(recentSearchAdapter);
        recentSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                final String keyword = (String) adapterView.getAdapter().getItem(i);
                EventBus.getDefault().post(keyword, "request_search_app");
                SearchStatUtils.setSearchType(getActivity(), SearchType.SEARCH_HISTORY);
            }
        });
        recentSearchList.setVisibility(View.VISIBLE);
        recentSearchAdapter.notifyDataSetChanged();
    }

    /**
     * Reuses the adapter created in onCreateView and swaps in the new items, unlike the history
     * list, which gets a new adapter each time.
     */
    @Override
    public void showHistoryApps(List<AppItem> apps) {
        hotAppLayout.setVisibility(View.VISIBLE);
        reportHotWordsShown();
        hotAppGrid.setVisibility(View.VISIBLE);
        hotAppAdapter.setItems(apps);
        hotAppAdapter.notifyDataSetChanged();
    }

    /**
     * A null or empty map changes nothing. Otherwise the "app" list fills appWordLayout and the
     * "game" list fills gameWordLayout. One exposure report then follows, whose search_word value
     * is the two lists' toString forms joined together.
     */
    @Override
    public void showHistoryMap(Map<String, List<HotWord>> wordsMap) {
        if (wordsMap == null || wordsMap.size() < 1) {
            return;
        }
        hotWordLayout.setVisibility(View.VISIBLE);
        List<HotWord> appWords = wordsMap.get("app");
        List<HotWord> gameWords = wordsMap.get("game");
        showHotWords(appWords, appWordLayout);
        showHotWords(gameWords, gameWordLayout);

        HashMap<String, Object> dataBuilder = new HashMap<String, Object>();
        dataBuilder.put("where", "搜索词推荐");
        dataBuilder.put("search_word", appWords.toString() + gameWords.toString());
        BigDataReporter.reportPositionExposure(dataBuilder);
    }

    /**
     * Only hides the empty view and leaves its state as it was, so callers that show it again set
     * a state first, as clearHistory and showHistoryEmpty do.
     */
    @Override
    public void hideProgress() {
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Replaces any earlier retry listener with one that reloads through loadHotWords, then shows
     * the empty view in state 3.
     */
    @Override
    public void clearHistory() {
        emptyView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadHotWords();
            }
        });
        emptyView.setState(3);
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showHistoryEmpty() {
        emptyView.setState(2);
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * The clear-history text and button share one branch. It sends the analytics event, tells the
     * presenter to clear, and hides the recent-search block at once rather than waiting for a
     * callback. The rank link opens RankActivity with rank_type 3.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_clear_history:
            case R.id.btn_clear_history:
                final HashMap<String, String> param = new HashMap<String, String>();
                param.put("search", AnalyticsHelper.searchLabel5);
                AnalyticsHelper.trackEventWithValues(getActivity(), "search", param);

                presenter.clearHistory();
                recentSearchLayout.setVisibility(View.GONE);
                break;
            case R.id.txt_hot_search_rank:
                Intent intent = new Intent(getContext(), RankActivity.class);
                intent.putExtra("rank_type", 3);
                getContext().startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Order matters here. Every view, including emptyView and both adapters, is bound before
     * initPresenter and loadHotWords, because the presenter may call back into the HistoryView
     * methods that use them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.search_hot_fragment_layout, container, false);

        // 搜索记录数据
        recentSearchList = (NoScrollListView) root.findViewById(R.id.recent_search_list);
        // Both word rows get identical LinewrapLayout settings: vertical margin 24, max number 8
        // and right alignment.
        appWordLayout = (LinewrapLayout) root.findViewById(R.id.layout_app_word);
        appWordLayout.setVerticalMargin(24);
        appWordLayout.setMaxNum(8);
        appWordLayout.setAlignRight(true);
        gameWordLayout = (LinewrapLayout) root.findViewById(R.id.layout_game_word);
        gameWordLayout.setVerticalMargin(24);
        gameWordLayout.setMaxNum(8);
        gameWordLayout.setAlignRight(true);
        emptyView = (EmptyViewLayout) root.findViewById(R.id.empty);

        // 热门应用
        hotAppGrid = (RecyclerView) root.findViewById(R.id.hot_app_grid);
        LinearLayoutManager manager = new WrapContentLinearLayoutManager(getContext());
        // The initial prefetch count only takes effect when this horizontal list is nested inside
        // another RecyclerView that prefetches it.
        manager.setInitialPrefetchItemCount(4);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        hotAppGrid.setLayoutManager(manager);
        hotAppAdapter = new HotAppGridAdapter(getContext());
        hotAppGrid.setAdapter(hotAppAdapter);
        // Below API 23 no scroll listener is set, so the strip never reports ad exposure from
        // scrolling.
        if (Build.VERSION.SDK_INT >= 23) {
            setExposureScrollListener(hotAppGrid);
        }


        recentSearchLayout = (LinearLayout) root.findViewById(R.id.liner_recent_search);
        hotWordLayout = (LinearLayout) root.findViewById(R.id.hot_layout);
        hotAppLayout = (LinearLayout) root.findViewById(R.id.hotapp_layout);
        clearHistoryText = (TextView) root.findViewById(R.id.txt_clear_history);
        clearHistoryText.setOnClickListener(this);
        clearHistoryButton = (LinearLayout) root.findViewById(R.id.btn_clear_history);
        clearHistoryButton.setOnClickListener(this);

        hotSearchRankText = (TextView) root.findViewById(R.id.txt_hot_search_rank);
        hotSearchRankText.setOnClickListener(this);

        initPresenter();

        loadHotWords();

        return root;
    }

}
