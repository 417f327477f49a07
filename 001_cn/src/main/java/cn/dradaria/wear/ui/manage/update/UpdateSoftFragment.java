/*
 * Shows apps with pending updates, driven by a DefaultUpdatePresenter. createContent builds the
 * views and the adapter, then creates the presenter, attaches it and calls hideLoading. The
 * presenter answers through showGifts, showGiftEmpty, updateCount, setGiftRefreshing and the
 * progress and message methods. showGifts fills the adapter and rebuilds two optional footers,
 * which open IgnoreUpdateActivity with type 1 or 2 when the ignored or compatible counts are above
 * zero. The update-all button and the "is_update_all" argument both go through updateAll to
 * presenter.setUpdateChecking. The context field is set in onAttach, and it must be set before
 * createContent runs, since the footers, adapter and click handlers use it.
 */
package cn.dradaria.wear.ui.manage.update;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.AnalyticsHelper;
import cn.dradaria.wear.R;
import cn.dradaria.wear.base.BaseFragment;
import cn.dradaria.wear.contract.update.UpdateDialogView;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.data.VersionBean;
import cn.dradaria.wear.h.detail.ActivityAppDetailPresenter;
import cn.dradaria.wear.model.UpdateItem;
import cn.dradaria.wear.update.presenter.DefaultUpdatePresenter;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.view.EmptyViewLayout;
import cn.dradaria.wear.viewadapter.UpdatedSoftsAdapter;
import cn.dradaria.wear.viewinterface.GiftView;

import java.util.HashMap;
import java.util.List;

/**
 * 待升级应用列表
 */

public class UpdateSoftFragment extends BaseFragment<UpdateDialogView>
        implements View.OnClickListener, UpdatedSoftsAdapter.OnUpdateActionListener, GiftView {

    /**
     * 空视图界面
     */
    private EmptyViewLayout emptyView;

    /**
     * 可升级应用列表
     */
    private ListView listView;
    /**
     * 一键升级布局
     */
    private RelativeLayout allUpdateLayout;
    /**
     * 一键升级按钮
     */
    private Button allUpdateButton;
    /**
     * 一键升级显示文字
     */
    private TextView allUpdateText;

    /**
     * Header text that shows how many apps are waiting, filled in by showGifts.
     */
    private TextView updateCountText;

    private TextView ignoreCountText;

    private TextView compatibleCountText;

    /**
     * Footer that opens the ignored-updates screen (type 1), attached only while the ignored count
     * is above zero.
     */
    private View ignoreFooter;

    /**
     * Footer for the compatible-updates screen (type 2), attached only while the compatible count
     * is above zero.
     */
    private View compatibleFooter;

    private Context context;


    /**
     * 应用列表适配器
     */
    private UpdatedSoftsAdapter adapter;

    /**
     * The bundle becomes the fragment's arguments. createContent calls getArguments().getBoolean,
     * so the bundle must be non-null.
     */
    public static UpdateSoftFragment newInstance(Bundle bundle) {
        UpdateSoftFragment fragment = new UpdateSoftFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Shows either the list or the empty view, based on the adapter's row count; with zero rows
     * only the empty view is visible.
     */
    private void updateListVisibility() {
        if (adapter.getCount() > 0) {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View createContent(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        View rootView = inflater.inflate(R.layout.fragment_update, viewGroup, false);
        allUpdateLayout = (RelativeLayout) rootView.findViewById(R.id.all_update_layout);
        allUpdateText = (TextView) rootView.findViewById(R.id.all_update_text);
        emptyView = (EmptyViewLayout) rootView.findViewById(R.id.empty);
        // Retry repeats hideLoading on the presenter, the same call made at the end of setup.
        emptyView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.hideLoading();
            }
        });
        listView = (ListView) rootView.findViewById(R.id.soft_list);
        allUpdateButton = (Button) rootView.findViewById(R.id.all_update);

        // Footers are inflated once without a parent, so showGifts can remove and re-add them
        // on every refresh. context is the field set in onAttach.
        ignoreFooter = LayoutInflater.from(context).inflate(R.layout.footer_update_fragment, null, false);
        ignoreCountText = (TextView) ignoreFooter.findViewById(R.id.tv_update);
        ignoreFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IgnoreUpdateActivity.start(context, 1);
            }
        });

        compatibleFooter = LayoutInflater.from(context).inflate(R.layout.footer_update_fragment, null, false);
        compatibleCountText = (TextView) compatibleFooter.findViewById(R.id.tv_update);
        compatibleCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IgnoreUpdateActivity.start(context, 2);
            }
        });

        updateCountText = (TextView) rootView.findViewById(R.id.tv_update_count);
        allUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isDoubleClick drops rapid repeated taps. Passing false marks this update-all
                // request as started by the user rather than from a notification.
                if (!CommonUtils.isDoubleClick()) {
                    updateAll(false);
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                View firstChild = view.getChildAt(0);
                if (firstChild == null) {
                    return;
                }
                firstChild.getTop();

                // Every scroll event that has at least one visible child sets the count header's
                // background colour.
                updateCountText.setBackgroundResource(R.color.color_black_100);
            }

        });

        adapter = new UpdatedSoftsAdapter(context, 0, this);
        listView.setAdapter(adapter);
        // The presenter is created after the adapter, so its callbacks find the adapter already
        // attached to the list.
        presenter = new DefaultUpdatePresenter(this);
        presenter.onAttach();
        presenter.hideLoading();

        // With "is_update_all" true, update-all starts right away as a notification request. This
        // must come after the presenter is created, because updateAll does nothing while presenter
        // is null.
        if (getArguments().getBoolean("is_update_all", false)) {
            updateAll(true);
        }

        return rootView;
    }


    @Override
    public void updateCount(long upgradeSize, boolean isPatchUpgrade) {
        // A non-patch update puts upgradeSize into the all_softs_update format string. A patch
        // update appends the formatted size to the traffic-saved text.
        allUpdateLayout.setVisibility(View.VISIBLE);
        String desc;
        if (!isPatchUpgrade) {
            desc = String.format(AppContext.getResources().getString(R.string.all_softs_update), upgradeSize);
        } else {
            desc = AppContext.getResources().getString(R.string.all_softs_update_traffic_saved) + CommonUtils.formatSize(upgradeSize);
        }
        allUpdateText.setText(desc);
    }

    @Override
    public void onIgnoreClick(VersionBean app) {
        // The presenter handles the ignore action first, then an "update" analytics event is
        // logged with the update_ignore label.
        presenter.showUpdateVersion(app);

        HashMap<String, String> events = new HashMap<>();
        events.put("update_ignore", AnalyticsHelper.updateIgnoreLabel);
        AnalyticsHelper.trackEventWithValues(context, "update", events);
    }

    @Override
    public void onItemClick(VersionBean appItem, Hook hook) {
        ActivityAppDetailPresenter.startVersionDetail(context, appItem, hook);
    }

    @Override
    public void showGifts(List<UpdateItem> items, int ignore, int compatible) {

        adapter.clearItems();
        adapter.addItems(items);
        adapter.notifyDataSetChanged();

        // Both footers are removed first so repeated calls never stack duplicates. Each is
        // re-added only if its count is above zero, with the ignore footer added first so it sits
        // above the compatible one. For example, ignore=3 and compatible=0 attaches only the
        // ignore footer, showing the count 3.
        listView.removeFooterView(ignoreFooter);
        listView.removeFooterView(compatibleFooter);

        int updateCount = items.size();
        if (ignore > 0) {
            ignoreCountText.setText(getString(R.string.ignore_update_count, ignore));
            listView.addFooterView(ignoreFooter);
        }

        if (compatible > 0) {
            compatibleCountText.setText(getString(R.string.compatible_update_count, compatible));
            listView.addFooterView(compatibleFooter);
        }

        // An empty items list hides the update-all bar and the count header, but the ignored or
        // compatible footers can still appear.
        if (updateCount == 0) {
            allUpdateLayout.setVisibility(View.GONE);
            updateCountText.setVisibility(View.GONE);
        } else {
            updateCountText.setText(getString(R.string.wait_update_count, updateCount));
            updateCountText.setVisibility(View.VISIBLE);
        }

        listView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);


    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public void showProgress() {
        emptyView.setState(0);
    }

    @Override
    public void hideProgress() {
        allUpdateLayout.setVisibility(View.VISIBLE);

    }

    @Override
    public void setGiftRefreshing(boolean isUpdating) {
        // The button text switches between pause and update-all, and the rows are redrawn as well.
        allUpdateButton.setText(isUpdating ? R.string.all_pause : R.string.all_update);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showGiftEmpty() {
        // Clears the rows before updateListVisibility, so the count check finds zero and shows the
        // empty view with the no-app text.
        adapter.clearItems();
        adapter.notifyDataSetChanged();
        updateListVisibility();
        allUpdateLayout.setVisibility(View.GONE);
        emptyView.setNoDataText(AppContext.getResources().getString(R.string.no_app_to_update));
        emptyView.setState(3);
    }

    @Override
    public void hideGiftEmpty() {
        updateListVisibility();
        emptyView.setState(2);
    }

    public void updateAll(boolean fromNotification) {
        // Before createContent has run, presenter is null, and the request is silently dropped.
        if (presenter == null) {
            return;
        }
        presenter.setUpdateChecking(fromNotification);
    }

    @Override
    public void showMessage(String msg) {
        // The msg text is not displayed; only the list or empty view and the empty view's state
        // change.
        updateListVisibility();
        emptyView.setState(1);

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }
}
