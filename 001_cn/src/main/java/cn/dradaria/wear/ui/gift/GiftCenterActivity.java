/*
 * Shows the gift center as a pull-to-refresh list with a clickable header. onCreate wires the
 * list, empty view, header and GiftGridAdapter, then creates a RecommendGiftListPresenter,
 * attaches it, starts the first load and reports a page exposure. Results come back through
 * showData, which hands them to the adapter. showRankList asks the user to log in.
 */
package cn.dradaria.wear.ui.gift;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.BigDataReporter;
import cn.dradaria.wear.R;
import cn.dradaria.wear.contract.ContextView;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.presenter.BaseView;
import cn.dradaria.wear.presenter.RecommendGiftListPresenter;
import cn.dradaria.wear.ui.BasePullRefreshActivity;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.view.EmptyViewLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import cn.dradaria.wear.view.pulltorefresh.PullToRefreshListView;
import cn.dradaria.wear.viewadapter.GiftGridAdapter;
import cn.dradaria.wear.viewinterface.RankListView;

import java.util.HashMap;
import java.util.List;

/**
 * 礼包列表
 */
public class GiftCenterActivity extends BasePullRefreshActivity<BaseView, AppItem> implements RankListView {

    private GiftGridAdapter adapter;
    private View headerView;

    private void initView() {
        setTitleRes(R.string.gift_center);
        listView = (PullToRefreshListView)findViewById(R.id.list);
        emptyView = (EmptyViewLayout)findViewById(R.id.empty);
        // Reads the inherited presenter field only when clicked, so the listener works even though
        // onCreate creates the presenter after initView has run.
        emptyView.setRetryListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                presenter.load();
            }
        });
        headerView = getLayoutInflater().inflate(R.layout.head_gift_center, null);
	    // Hands this activity to the presenter, and the cast requires the presenter to also
	    // implement ContextView.
	    headerView.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	((ContextView)presenter).bindContext(GiftCenterActivity.this);
	        }
	    });
        // The header is added before setAdapter, an order that older ListView versions require.
        listView.getRefreshableView().addHeaderView(headerView);

        listView.setEmptyView(emptyView);
        adapter = new GiftGridAdapter(this);
        listView.setAdapter(adapter);
        setupListeners();
    }
    
    @Override
    public void showData(List<AppItem> items) {
        super.showData(items);
        // Pulling from the end is turned on only once data has arrived, so the user can then
        // request more.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        adapter.addItems(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showRankList() {
        // you are not login, please login
        CommonUtils.showLoginDialog((Context) this, AppContext.getResources().getString(R.string.look_after_login));
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_center);
        initView();

        presenter = new RecommendGiftListPresenter(this);
        presenter.onAttach();
        presenter.load();
        //记录大数据
        HashMap<String, Object> map = new HashMap<String, Object>();
        // The "where" key names this page in the exposure report.
        map.put("where", "礼包中心列表");
        BigDataReporter.reportPositionExposure(map);
    }
}
