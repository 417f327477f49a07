/*
 * Shows suggested keywords for a given keyword in a list backed by SearchLinkAdapter, with an
 * EmptyErrorView taking the list's place while loading or on error. loadLinks stores the keyword
 * and asks SearchLinkPresenter for data. The presenter answers through the ThumbView callbacks
 * showLoading, showLinkWords and showErrorState. The keyword lives in the keyWord field: it is set
 * from the arguments in onCreate, updated by each loadLinks call, reused by the refresh listener
 * and passed to the adapter. A tapped suggestion is reported and handed to the parent DownloadView
 * fragment.
 */
package cn.dradaria.thememanager.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.base.BaseFragment;
import cn.dradaria.thememanager.presenter.SearchLinkPresenter;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.BigDataReporter;
import cn.dradaria.thememanager.util.NetworkUtils;
import cn.dradaria.thememanager.util.StatisticsHelper;
import cn.dradaria.thememanager.model.data.KeyWordBean;
import cn.dradaria.thememanager.model.data.SearchInfo;
import cn.dradaria.thememanager.ui.adapter.SearchLinkAdapter;
import cn.dradaria.thememanager.ui.view.EmptyErrorView;
import cn.dradaria.thememanager.ui.viewinterface.DownloadView;
import cn.dradaria.thememanager.ui.viewinterface.ThumbView;
import cn.dradaria.wear.R;

import java.util.HashMap;
import java.util.List;

public class SearchLinkFragment extends BaseFragment<SearchLinkPresenter>
        implements ThumbView {
    private static final String TAG = "SearchLinkFragment";
    private static final String KEYWORD = "keyWord";
    private static final String SEARCH_FROM = "search_from";
    private static final String SEARCH_RELATE = "search_relate";
    private static final String CHANNEL_KEYWORD = "keyword";
    private static final String EVENT_SEARCH = "search";
    private ListView linkListView;
    private EmptyErrorView errorPage;
    private SearchLinkAdapter linkAdapter;
    /**
     * Parent fragment that receives the chosen suggestion; it is null unless the parent implements
     * DownloadView, and then taps do nothing.
     */
    private DownloadView listener;
    /**
     * Last keyword requested. It is used by the refresh listener and passed to the adapter with
     * each result list.
     */
    private String keyWord;
    /**
     * Use this factory: onCreate reads KEYWORD from getArguments(), so the arguments bundle must
     * be present.
     */
    public static SearchLinkFragment newInstance(String keyWord) {
        ThemeLog.infoAlways(TAG, "newInstance: keyWord = " + keyWord);
        SearchLinkFragment linkFragment = new SearchLinkFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEYWORD, keyWord);
        linkFragment.setArguments(bundle);
        return linkFragment;
    }

    /**
     * Shows exactly one of the list and the error page. errorState is applied only when the error
     * page is shown, so callers pass 0 when visible is true.
     */
    private void setContentVisibility(boolean visible, int errorState) {
        linkListView.setVisibility(visible ? View.VISIBLE : View.GONE);
        errorPage.setVisibility(visible ? View.GONE : View.VISIBLE);
        if (!visible) {
            errorPage.setState(errorState);
        }
    }
    @Override
    public void showErrorState(int state) {
        // Only state 2 shows the error page, in that state. Any other state hides both the list
        // and the error page, leaving the area blank.
        if (2 == state) {
            setContentVisibility(false, state);
        } else {
            linkListView.setVisibility(View.GONE);
            errorPage.setVisibility(View.GONE);
        }
    }
    @Override
    public void showLinkWords(final List<KeyWordBean> links) {
        // The item listener below captures this links list, so a tap at position p selects
        // links.get(p) from the list shown at that time.
        linkAdapter.setData(links, keyWord);
        setContentVisibility(true, 0);
        linkListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                if (listener != null) {
                    ThemeLog.info(TAG, "onItemClick: link search");
                    KeyWordBean keyWordBean = links.get(position);
                    // Only the statistics map tolerates a null bean here; the report below reads
                    // the bean's keyword directly.
                    String keyword = keyWordBean == null ? null :
                        keyWordBean.getKeyWord();
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put(SEARCH_FROM, SEARCH_RELATE);
                    map.put(CHANNEL_KEYWORD, keyword);
                    StatisticsHelper.onEventWithParams(ThemeApplication.getApplication(),
                            EVENT_SEARCH, map);
                    // 点击联想词搜索结果上报
                    SearchInfo searchInfo = new SearchInfo();
                    searchInfo.setSearchKey(keyWordBean.getKeyWord());
                    // The source value keyword_association and the time-salted hash id mark this
                    // search as coming from a suggestion.
                    searchInfo.setSearchSrc("keyword_association");
                    int searchId = (keyWordBean.getKeyWord() + "_"
                            + System.currentTimeMillis()).hashCode();
                    searchInfo.setSearchId(searchId);
                    keyWordBean.setResInfo(searchInfo);
                    // 上报搜索结果
                    BigDataReporter.reportSearch(BigDataReporter.buildSearchMap(null,
                            searchInfo));
                    listener.onKeyWordSelected(keyWordBean, true);
                }
            }
        });
    }


    /**
     * The keyword is stored before the presenter check, so a later refresh retries the newest
     * keyword rather than the one from the arguments. No request is sent until onCreate has
     * created the presenter.
     */
    public void loadLinks(String keyWord) {
        this.keyWord = keyWord;
        if (presenter != null) {
            presenter.loadLinkData(keyWord);
        }
    }

    @Override
    public void showLoading() {
        ThemeLog.info(TAG, "onLoading");
        // Loading reuses the error page in state 0 and hides the list until showLinkWords or
        // showErrorState arrives.
        setContentVisibility(false, 0);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parent = getParentFragment();
        if (parent != null && parent instanceof DownloadView) {
            listener = (DownloadView) parent;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created and registered here, before onCreateView issues the first
        // loadLinks.
        presenter = new SearchLinkPresenter(this);
        presenter.register();
        // Read in onCreate so both the first load in onCreateView and the refresh listener have
        // the keyword.
        keyWord = getArguments().getString(KEYWORD);
        ThemeLog.infoAlways(TAG, "onCreate: keyWord = " + keyWord);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View mContentView = inflater.inflate(R.layout.search_link_list_layout, container, false);
        linkListView = (ListView) mContentView.findViewById(R.id.search_link_list);
        errorPage = (EmptyErrorView) mContentView.findViewById(R.id.error_page);
        linkAdapter = new SearchLinkAdapter(getActivity());
        // The adapter is attached once here; showLinkWords only replaces its data.
        linkListView.setAdapter(linkAdapter);
        errorPage.setRefreshListener(new EmptyErrorView.RefreshListener() {

            @Override
            public void onRefresh() {
                // A refresh retries only while a network connection exists; otherwise the tap does
                // nothing and the error page stays.
                if (NetworkUtils.isNetworkConnected(ThemeApplication.getApplication())) {
                    loadLinks(keyWord);
                }
            }
        });
        ThemeLog.infoAlways(TAG, "onCreateView: keyWOrd = " + keyWord);
        // The first request runs during view creation with the keyword from the arguments.
        loadLinks(keyWord);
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
