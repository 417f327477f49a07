/*
 * Shows a pull-to-load list of coupons for one coupon state, which is passed in the fragment
 * arguments. onCreate reads that state, and onCreateView then builds a presenter with it,
 * registers the presenter and asks it for the first page. The presenter answers through the
 * MessageView callbacks, which switch between the list and an EmptyErrorView and toggle whether
 * the user can pull from the end. The coupons list is owned here and shared with the adapter, so
 * results are written into it in place. The presenter is unregistered in onDestroyView.
 */
package cn.dradaria.thememanager.ui.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.dradaria.thememanager.base.BaseFragment;
import cn.dradaria.thememanager.model.data.CouponInfo;
import cn.dradaria.thememanager.presenter.CouponListPresenter;
import cn.dradaria.thememanager.ui.adapter.CouponAdapter;
import cn.dradaria.thememanager.ui.view.EmptyErrorView;
import cn.dradaria.thememanager.ui.viewinterface.MessageView;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.wear.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class CouponListFragment extends BaseFragment<CouponListPresenter> implements MessageView {

    /**
     * Stores the state under "couponState", so it is kept with the fragment's arguments and read
     * back in onCreate.
     */
    public static CouponListFragment newInstance(int couponState) {
        CouponListFragment fragment = new CouponListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("couponState", couponState);
        fragment.setArguments(bundle);
        return fragment;
    }

    private PullToRefreshListView listView;
    private EmptyErrorView emptyView;
    private CouponAdapter adapter;
    /**
     * Stays 0 when the fragment was created without arguments.
     */
    private int couponState;

    /**
     * The adapter holds this same instance, so the field must not be reassigned; showData only
     * clears it and appends to it.
     */
    private List<CouponInfo> coupons = new ArrayList<>();

    @Override
    public void showData(List<CouponInfo> list, boolean isRefresh) {
        // A null or empty page changes nothing, even on refresh, so five shown coupons stay on
        // screen when a refresh returns nothing.
        if (list != null && !list.isEmpty()) {
            // A refresh replaces the rows, while a later page is appended; for example 10 shown
            // plus a page of 10 gives 20.
            if (isRefresh) {
                coupons.clear();
            }
            coupons.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showNoMoreData() {
        listView.onRefreshComplete();
        // Pull-to-load stays off until hideLoading sets PULL_FROM_END again.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        ToastUtils.showToast(R.string.load_more_empty);
    }

    @Override
    public void hideLoadingMore() {
        listView.onRefreshComplete();
    }

    @Override
    public void showLoadMoreError() {
        listView.onRefreshComplete();
    }

    @Override
    public void showNoData() {
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setState(8);

        // Only state 1 gets the alternative no-data text; every other state uses the default one.
        emptyView.setNoDataText(couponState == 1 ? R.string.coupon_no_data_2 : R.string.coupon_no_data);
    }

    @Override
    public void showLoading() {
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setState(EmptyErrorView.LOADING);
    }

    @Override
    public void hideLoading() {
        listView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        // Pulling from the end is allowed again after each load, which undoes the DISABLED mode
        // set by showNoMoreData.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    @Override
    public void showEmpty() {
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setState(1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            couponState = getArguments().getInt("couponState");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The presenter takes couponState, so onCreate must already have read the arguments.
        presenter = new CouponListPresenter(this, couponState);
        presenter.register();

        View layout = inflater.inflate(R.layout.fragment_coupon_list, container, false);
        listView = (PullToRefreshListView) layout.findViewById(R.id.lv_coupons);
        emptyView = (EmptyErrorView) layout.findViewById(R.id.empty_view);

        emptyView.setRefreshListener(new EmptyErrorView.RefreshListener() {
            @Override
            public void onRefresh() {
                // A retry from the empty view loads the first page again, whereas a pull on the
                // list calls loadMoreCoupons.
                presenter.loadCoupons(couponState);
            }
        });

        emptyView.setDefaultErrorMargin();
        emptyView.setButtonClickListener(new EmptyErrorView.ButtonClickListener() {
            @Override
            public void onButtonClick() {
                // A second tap in quick succession is ignored, so the home screen is not started
                // twice.
                if (CommonUtil.isFastDoubleClick()) {
                    return;
                }
                try {
                    Activity homeActivity = CouponListFragment.this.getActivity();
                    if (homeActivity != null) {
                        CommonUtil.startHomeActivity(CouponListFragment.this.getActivity(), 0);
                        // The home screen is started first and the current activity is finished
                        // afterwards.
                        homeActivity.finish();
                    }
                } catch (ActivityNotFoundException e) {
                    // If no activity can handle the start, the error is only logged and the
                    // current screen stays open.
                    ThemeLog.infoAlways("CouponListFragment", "startHomeActivity Exception: " + e.getMessage());
                }
            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                presenter.loadMoreCoupons(couponState);
            }
        });

        // The adapter must exist before loadCoupons, because results arrive through showData,
        // which notifies it.
        adapter = new CouponAdapter(getActivity(), couponState, coupons);
        listView.setAdapter(adapter);

        presenter.loadCoupons(couponState);

        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The presenter is set only in onCreateView, so it can still be null here.
        if (presenter != null) {
            presenter.unregister();
        }
    }

}
