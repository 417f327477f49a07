/*
 * Lists coupons of a single type in a pull-to-refresh list, driven by CouponPagePresenter through
 * the BaseListView callbacks. The coupon type from the arguments chooses the adapter's mode and
 * the empty-view text. The loading and error callbacks disable pulling and showData re-enables it.
 * A pull from the end, the empty view's retry button and the initial onCreateView all call
 * presenter.load, and loadMoreComplete ends the pull animation.
 */
package cn.dradaria.wear.ui.usercenter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import cn.dradaria.wear.R;
import cn.dradaria.wear.base.BaseFragment;
import cn.dradaria.wear.model.Coupon;
import cn.dradaria.wear.presenter.personal.CouponPagePresenter;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.view.EmptyViewLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import cn.dradaria.wear.view.pulltorefresh.PullToRefreshListView;
import cn.dradaria.wear.viewadapter.CouponAdapter;
import cn.dradaria.wear.viewinterface.BaseListView;

import java.util.List;

public class MyCouponFragment  extends BaseFragment<CouponPagePresenter> implements BaseListView<List<Coupon>> {

    private PullToRefreshListView pullToRefreshList;
    private ListView listView;
    private EmptyViewLayout emptyView;
    private CouponAdapter adapter;

    /**
     * Read from the "type" argument and defaults to 0 when no arguments exist. The value 2 selects
     * the "no unused coupon" texts in onRefresh, and any other value selects the expired ones.
     */
    private int couponType;

    private Context context;

    public static MyCouponFragment newInstance(Bundle bundle){
        MyCouponFragment fragment = new MyCouponFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onAttach() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if(args != null){
            couponType = args.getInt("type");
        }
        // The presenter gets the raw arguments, which may be null, not just the parsed type.
        presenter = new CouponPagePresenter(this, args);
        presenter.onAttach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_coupon, container, false);
        pullToRefreshList = (PullToRefreshListView) view.findViewById(R.id.pull_app_list);
        // Only pull-from-end is offered. showLoading, showError and hideEmpty disable pulling, and
        // showData turns it back on.
        pullToRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        emptyView = (EmptyViewLayout) view.findViewById(R.id.empty);
        emptyView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.load();
            }
        });
        listView = pullToRefreshList.getRefreshableView();
        // Once the empty view is registered, the ListView shows it automatically whenever the
        // adapter has no rows.
        listView.setEmptyView(emptyView);
        adapter = new CouponAdapter(context, couponType);
        listView.setAdapter(adapter);
        // The update footer is added only when the pay component package is installed with a
        // version code below 14. Without that package, no footer is added.
        if(CommonUtils.hasPackage("cn.dradaria.paycomponent") && CommonUtils.getAppVersionCode("cn.dradaria.paycomponent")< 14){
            // Inflated with a null parent, so its root layout params are not resolved against the
            // list.
            View footer = inflater.inflate(R.layout.my_coupon_footer, null, false);
            listView.addFooterView(footer);
            Button button = (Button)footer.findViewById(R.id.to_update);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.openManage(context);
                }
            });
        }
        listView.setSelector(R.color.transparent);
        pullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                presenter.load();
            }
        });
        presenter.load();
        return view;
    }

    @Override
    public void onRefresh() {
        // With couponType 2 this picks no_unused_coupon and state 7. For example, with type 1 it
        // picks no_expired_coupon and state 3.
        emptyView.setNoDataTextRes(couponType == 2?R.string.no_unused_coupon:R.string.no_expired_coupon);
        emptyView.setState(couponType == 2?7:3);
    }


    @Override
    public void showWarning(String warning) {

    }

    @Override
    public void showLoading() {
        emptyView.setState(0);
        pullToRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    public void hideEmpty() {
        pullToRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    public void showError(String error) {
        emptyView.setFailedTextRes(R.string.load_failed);
        emptyView.setState(1);
        pullToRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    public void showData(List<Coupon> couponList) {
        // Pulling is turned back on only when the list was empty before this batch. A later page
        // appended to a non-empty list leaves the current mode unchanged.
        if(adapter.getCount() <= 0){
            pullToRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        }
        adapter.setCoupons(couponList);
    }

    @Override
    public void hideLoading() {
        emptyView.setState(2);
    }

    @Override
    public void loadMoreComplete() {
        // Ends the pull-from-end indicator after a load-more finishes. Without this call the
        // footer spinner stays visible.
        pullToRefreshList.onRefreshComplete();
    }
}
