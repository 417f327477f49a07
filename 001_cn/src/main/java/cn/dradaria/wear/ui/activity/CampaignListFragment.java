/*
 * Shows the paged campaign list. onCreateView builds the list, adapter and empty view itself, then
 * creates the presenter and starts the first load at once rather than waiting for visibility.
 * Presenter callbacks swap the empty view's state and the list mode. After data arrives only
 * pull-from-end is allowed, which routes through onLoadMore to another presenter load. Tapping a
 * row opens the campaign detail screen and reports the click.
 */
package cn.dradaria.wear.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.dradaria.wear.BigDataReporter;
import cn.dradaria.wear.R;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.model.CampaignNode;
import cn.dradaria.wear.presenter.ActivityListPresenter;
import cn.dradaria.wear.ui.BaseLazyPullRefreshFragment;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.view.EmptyViewLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import cn.dradaria.wear.view.pulltorefresh.PullToRefreshListView;
import cn.dradaria.wear.viewadapter.CampaignListAdapter;

import java.util.HashMap;
import java.util.List;

public class CampaignListFragment extends BaseLazyPullRefreshFragment<ActivityListPresenter,List<CampaignNode>> {

    private CampaignListAdapter adapter;
    /**
     * Set in onAttach; the adapter, the click handler and the detail intent all depend on it.
     */
    private Context context;

    public static  CampaignListFragment newInstance(Bundle bundle){
        CampaignListFragment fragment = new CampaignListFragment();

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void showLoading() {
        emptyView.setState(0);
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    public void showError(String message) {
        emptyView.setFailedTextRes(R.string.load_failed);
        emptyView.setState(1);
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    public void showData(List<CampaignNode> data) {
        // Only pull-up is enabled, so more pages come from pulling at the end and there is no
        // pull-down refresh.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        adapter.setCampaigns(data);
    }

    @Override
    public void hideLoading() {
        emptyView.setState(2);
    }

    /**
     * A warning shows the same load-failed screen as an error and also stops pulling.
     */
    @Override
    public void showWarning(String message) {
        emptyView.setFailedTextRes(R.string.load_failed);
        emptyView.setState(1);
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    public void onRefresh() {
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        emptyView.setFailedTextRes(R.string.no_activity);
        emptyView.setState(3);
    }

    @Override
    public void loadMoreComplete() {
        NeoStoreLog.debugWithTag("mira", "loadMoreComplete");
        listView.onRefreshComplete();
    }

    /**
     * The presenter's attach callback sets the same state as hideLoading.
     */
    @Override
    public void onAttach() {
        emptyView.setState(2);
    }

    @Override
    public void hideEmpty() {
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    /**
     * Pull-up lands here through the base refresh listener; with no presenter it does nothing.
     */
    @Override
    protected void onLoadMore() {
        super.onLoadMore();
        if (presenter != null) {
            presenter.load();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reports a list exposure each time the fragment is created, including after recreation.
        HashMap<String,Object> hashMap=new HashMap<String,Object>();
        hashMap.put("where","活动列表");
        BigDataReporter.reportPositionExposure(hashMap);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_campaign_list, container, false);

        listView = (PullToRefreshListView) view.findViewById(R.id.list);

        adapter = new CampaignListAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes straight from the list's adapter at this position; a null result
                // opens nothing.
                CampaignNode item = (CampaignNode) parent.getAdapter().getItem(position);
                if (item != null) {
                    Intent intent = new Intent();
                    intent.setClass(context, CampaignDetailActivity.class);
                    intent.putExtra("webview_load_url", item.getCampaign().getUrl());
                    // The detail screen receives the url, a hook typed CAMPAIGN_LIST and the
                    // campaign bean.
                    intent.putExtra("hook",new Hook("CAMPAIGN_LIST"));
                    intent.putExtra("bean",item.getCampaign());
                    context.startActivity(intent);
                    HashMap<String,Object> hashMap = new HashMap<>();
                    hashMap.put("where","活动详情");
                    hashMap.put("campaignId",item.getCampaign().getCampaignId());
                    hashMap.put("campaignType",item.getCampaign().getCampaignType());
                    BigDataReporter.reportPositionClick(hashMap);

                }
            }
        });
        // emptyView has to be found before setEmptyView below; the retry listener reads presenter
        // only on click, after it is created further down.
        emptyView = (EmptyViewLayout) view.findViewById(R.id.empty_view_layout);
        emptyView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.load();
            }
        });
        listView.setEmptyView(emptyView);
        // Listeners are wired once listView exists, and the presenter is attached before its first
        // load.
        listView.setAutoLoadMoreEnabled(true);
        initRefreshListeners();
        presenter = new ActivityListPresenter(this,null);
        presenter.onAttach();
        presenter.load();
        return view;

    }
}
