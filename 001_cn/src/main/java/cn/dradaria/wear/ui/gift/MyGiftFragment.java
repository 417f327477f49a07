/*
 * Shows a pull-to-refresh list of gifts for one gift type, taken from the "type" argument, and
 * opens GiftDetailActivity when a row is tapped. GiftPresenter does the loading and drives the
 * list through the BaseListView callbacks: loading and error switch the empty view's state and
 * turn pulling off, and data puts pull-from-end back on. A retry tap and a pull from the end both
 * just call presenter.load() again. onCreateView must assign every view field before it creates
 * the presenter and starts the first load.
 */
package cn.dradaria.wear.ui.gift;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.dradaria.wear.BigDataReporter;
import cn.dradaria.wear.R;
import cn.dradaria.wear.base.BaseFragment;
import cn.dradaria.wear.data.GiftBean;
import cn.dradaria.wear.presenter.GiftPresenter;
import cn.dradaria.wear.view.EmptyViewLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import cn.dradaria.wear.view.pulltorefresh.PullToRefreshListView;
import cn.dradaria.wear.viewadapter.GiftAdapter;
import cn.dradaria.wear.viewinterface.BaseListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyGiftFragment extends BaseFragment<GiftPresenter> implements BaseListView<List<GiftBean>> {

    private PullToRefreshListView refreshList;
    private EmptyViewLayout emptyView;
    private ListView listView;
    private GiftAdapter adapter;
    /**
     * Stays 0 when the fragment has no arguments, which falls into the non-1 branch of every type
     * check below.
     */
    private int type;
    /**
     * Saved in onAttach(Context), which runs before onCreateView, so the adapter and the click
     * handler can use it.
     */
    private Context context;

    public static MyGiftFragment newInstance(final Bundle bundle) {
        MyGiftFragment fragment = new MyGiftFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void showLoading() {
        emptyView.setState(0);
        refreshList.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    public void showError(final String msg) {
        emptyView.setFailedTextRes(R.string.load_failed);
        emptyView.setState(1);
        refreshList.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    public void showData(final List<GiftBean> gifts) {
        // Loading and error turn pulling off, so the first batch, which arrives while the adapter
        // is still empty, turns pull-from-end back on; later batches only replace the data and
        // notify.
        if (adapter.getCount() > 0) {
            adapter.setGifts(gifts);
            adapter.notifyDataSetChanged();
        } else {
            refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            adapter.setGifts(gifts);
        }
    }

    @Override
    public void hideEmpty() {
        refreshList.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    public void showWarning(final String msg) {

    }

    @Override
    public void hideLoading() {
        emptyView.setState(2);
    }

    /**
     * Sets up the empty view's no-data case: the text depends on type, the state is set to 3, and
     * ns_no_gift is used as the failed icon.
     */
    @Override
    public void onRefresh() {
        emptyView.setNoDataTextRes(type == 1 ? R.string.no_pick_up_gift : R.string.no_exchange_gift);
        emptyView.setState(3);
        emptyView.setFailedIcon(R.drawable.ns_no_gift);
    }

    @Override
    public void loadMoreComplete() {
        // Ends the pull-from-end indicator that the refresh listener started.
        refreshList.onRefreshComplete();
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments are read first because type is needed by the adapter, the optional header
        // and the click handler below.
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type");
        }

        View view = inflater.inflate(R.layout.fragment_my_gift, container, false);
        refreshList = view.findViewById(R.id.pull_app_list);
        refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        emptyView = view.findViewById(R.id.empty);
        emptyView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // presenter is assigned later in this method, but before any tap can reach this
                // listener.
                presenter.load();
            }
        });
        listView = refreshList.getRefreshableView();
        // The ListView shows emptyView in place of rows while the adapter has no items.
        listView.setEmptyView(emptyView);
        adapter = new GiftAdapter(context, type);
        listView.setAdapter(adapter);
        listView.setSelector(R.color.transparent);
        if (type == 1) {
            // The header added here takes position 0, so the gift rows start at position 1 for
            // type 1.
            View headView = inflater.inflate(R.layout.fragment_my_gift_head, null, false);
            listView.addHeaderView(headView);
        }
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                presenter.load();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // parent.getAdapter() is the wrapper that adds the header, so positions are mapped
                // for it. With type 1, position 0 is the header, whose item is null and is skipped
                // by the check below, and position 1 gives GiftAdapter item 0.
                GiftBean gift = (GiftBean) parent.getAdapter().getItem(position);
                if (gift != null) {
                    Intent intent = new Intent();
                    intent.setClass(context, GiftDetailActivity.class);
                    intent.putExtra("id", gift.getId());
                    intent.putExtra("type", type == 1 ? 3 : 2);
                    intent.putExtra("resource", "我的礼包");
                    context.startActivity(intent);
                }
            }
        });
        // Created only after every view field is set, so callbacks from load() find them ready;
        // the bundle may be null when no arguments were given.
        presenter = new GiftPresenter(this, bundle);
        presenter.onAttach();
        presenter.load();
        // Reports one exposure each time the view is created, tagged with the gift type.
        Map<String, Object> map = new HashMap<>();
        map.put("where", "我的礼包");
        map.put("myGiftType", type);
        BigDataReporter.reportPositionExposure(map);
        return view;
    }

    @Override
    public void onAttach() {

    }
}
