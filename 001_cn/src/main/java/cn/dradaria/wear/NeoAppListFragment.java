/*
 * Shows a list of apps in a pull-to-refresh RecyclerView, and subclasses supply their own argument
 * parsing. createContent reads the fragment arguments and uses showType to pick a linear list with
 * LabelAppListAdapter or a grid with GPLabelAppListAdapter. It then builds the presenter from the
 * same bundle and starts the first load. The presenter reports back through the BaseListView
 * callbacks, which switch the EmptyViewLayout state and hand results to whichever adapter showType
 * chose. Item clicks open the presenter's app menu and, for some list types, report a
 * recommendation click.
 */
package cn.dradaria.wear;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dradaria.wear.adapter.AppListSource;
import cn.dradaria.wear.base.BaseFragment;
import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.presenter.AppActionView;
import cn.dradaria.wear.presenter.PresenterFactory;
import cn.dradaria.wear.search.SearchRecommendPresenter;
import cn.dradaria.wear.utils.ABTestUtil;
import cn.dradaria.wear.utils.ImageLoaderManager;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.ViewStyleUtils;
import cn.dradaria.wear.view.EmptyViewLayout;
import cn.dradaria.wear.view.pull.DividerItemDecoration;
import cn.dradaria.wear.view.pull.PullRecycler;
import cn.dradaria.wear.view.pull.layoutmanager.MyGridLayoutManager;
import cn.dradaria.wear.view.pull.layoutmanager.MyLinearLayoutManager;
import cn.dradaria.wear.view.pull.layoutmanager.PullLayoutManager;
import cn.dradaria.wear.viewadapter.GPLabelAppListAdapter;
import cn.dradaria.wear.viewadapter.LabelAppListAdapter;
import cn.dradaria.wear.viewinterface.BaseListView;

/**
 * 用于加载app列表
 */
public abstract class NeoAppListFragment extends BaseFragment<AppActionView>
        implements PullRecycler.OnRefreshListener, BaseListView<AppListSource> {
    private PullRecycler recycler;
    private LabelAppListAdapter labelAdapter;
    private GPLabelAppListAdapter gpAdapter;

    private EmptyViewLayout emptyView;
    /**
     * Chosen from "app_show_type": 0 means a linear list with LabelAppListAdapter, 1 means a grid
     * with GPLabelAppListAdapter, and any other value creates no adapter.
     */
    private int showType;
    /**
     * Read from "app_list_type": 0 turns on rank mode for the label adapter, and 3, 4 and 10
     * select the tag sent by reportListSource.
     */
    private int listType;

    /**
     * Column count for the grid layout; it is 6 when there are no arguments or when
     * "app_show_grid_number" is absent.
     */
    private int gridNumber;

    /**
     * Maps listType to a source tag and reports it. Any other type returns before reporting:
     * listType 4 sends "related", while listType 0 sends nothing.
     */
    private void reportListSource() {
        String listSource;
        switch (listType) {
            case 3:
                listSource = "install_again";
                break;
            case 4:
                listSource = "related";
                break;
            case 10:
                listSource = "guess_you_like";
                break;
            default:
                return;
        }
        ABTestUtil.trackRecommendClick(listSource);
    }

    @Override
    public View createContent(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_applist, viewGroup, false);
        recycler = (PullRecycler) view.findViewById(R.id.pullRecycler);
        emptyView = (EmptyViewLayout) view.findViewById(R.id.empty);
        Bundle bundle = getArguments();
        // Called before the fields below are read, and with a null bundle when the fragment has no
        // arguments, so subclasses must accept null.
        parseArguments(bundle);
        listType = bundle == null ? 0 : bundle.getInt("app_list_type");
        showType = bundle == null ? 0 : bundle.getInt("app_show_type");
        gridNumber = (bundle == null ? 6 : bundle.getInt("app_show_grid_number", 6));
        recycler.setOnRefreshListener(this);
        // createLayoutManager and createItemDecoration both switch on showType, so they must run
        // after showType is read above.
        recycler.setLayoutManager(createLayoutManager());
        recycler.addItemDecoration(createItemDecoration());
        switch (showType) {
            case 0:
                labelAdapter = new LabelAppListAdapter(getActivity(), hook);
                recycler.setAdapter(labelAdapter);
                // Rank mode is only set for list type 0 and only with the label adapter.
                if (listType == 0) {
                    labelAdapter.setRankMode(true);
                }

                labelAdapter.setItemClickListener(new LabelAppListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View itemView, int position) {

                        AppInfoBean appInfoBean = labelAdapter.getAppInfo(position);
                        presenter.showAppMenu(getActivity(), appInfoBean, hook);
                        reportListSource();
                    }
                });
                break;
            case 1:
                gpAdapter = new GPLabelAppListAdapter(getActivity(),
                        hook);
                gpAdapter.setItemClickListener(new GPLabelAppListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View itemView, int position) {
                        NeoStoreLog.debugWithTag(tag, "itemClick");
                        AppInfoBean info = gpAdapter.getAppInfo(position);
                        presenter.showAppMenu(getActivity(), info, hook);
                        reportListSource();

                    }
                });
                recycler.setAdapter(gpAdapter);
                // The grid style uses a transparent list background and restyles the empty view
                // for this activity.
                recycler.setBackgroundColor(Color.TRANSPARENT);
                ViewStyleUtils.applyEmptyViewStyle(emptyView,getActivity());
                break;
            default:
                break;
        }
        // The adapters already exist at this point, so when showData is called it finds the
        // adapter that matches showType.
        presenter = PresenterFactory.createPresenter(this, bundle);
        presenter.onAttach();
        presenter.load();
        // Retry from the empty view simply repeats the presenter's load.
        emptyView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.load();
            }
        });
        // Image loading pauses while the list is dragged or settling and resumes once scrolling
        // goes idle.
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        ImageLoaderManager.getInstance().resume();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        ImageLoaderManager.getInstance().pause();
                        break;
                }
            }
        });
        // The fragment root always fills its parent, whatever params inflate gave it.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public void showLoading() {
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setState(0);
    }

    public void onRetry(int errorCode) {
        presenter.load();
    }

    /**
     * Hides the empty view, re-enables load-more and passes the result to the adapter chosen by
     * showType; for any other showType the result is dropped.
     */
    @Override
    public void showData(AppListSource result) {
        emptyView.setVisibility(View.GONE);
        recycler.enableLoadMore(true);
        switch (showType) {
            case 0:
                labelAdapter.setDataSource(result);
                labelAdapter.notifyDataSetChanged();
                break;
            case 1:
                gpAdapter.setAppList(result);
                gpAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }

    }

    /**
     * A message equal to the sorry_search_nothing string is shown as no-data text with state 3.
     * Any other message, including null or empty, is shown as failure text with state 1.
     */
    @Override
    public void showError(String msg) {
        if (!TextUtils.isEmpty(msg) && TextUtils.equals(msg, AppContext.getResources().getString(R.string.sorry_search_nothing))) {
            emptyView.setNoDataText(msg);
            emptyView.setState(3);
        } else {
            emptyView.setFailedText(msg);
            emptyView.setState(1);
        }
    }

    @Override
    public void showWarning(String warning) {

    }

    @Override
    public void hideLoading() {
        // This only changes the empty view state; it does not hide the view, which is done by
        // showData.
        emptyView.setState(2);
    }

    protected abstract void parseArguments(Bundle bundle);

    /**
     * Does not reload. It sets the no-data text, using the search wording when the presenter is a
     * SearchRecommendPresenter, and switches the empty view to state 3.
     */
    @Override
    public void onRefresh() {
        if (presenter instanceof SearchRecommendPresenter) {
            emptyView.setNoDataTextRes(R.string.no_search_app);
        } else {
            emptyView.setNoDataTextRes(R.string.no_data);
        }
        emptyView.setState(3);
    }

    @Override
    public void onAttach() {

    }

    @Override
    public void loadMoreComplete() {
        // Ends the pull or load-more indicator started on the recycler.
        recycler.onRefreshCompleted();

    }

    @Override
    public void hideEmpty() {
        // Turns off load-more so the recycler asks for no further pages.
        recycler.enableLoadMore(false);
    }


    /**
     * Uses a linear manager for showType 0 and a grid with gridNumber columns for 1, and returns
     * null for any other value. It is protected so subclasses can supply another manager.
     */
    protected PullLayoutManager createLayoutManager() {
        switch (showType) {
            case 0:
                return new MyLinearLayoutManager(getContext());
            case 1:
                return new MyGridLayoutManager(getContext(), gridNumber);
            default:
                return null;
        }
    }

    /**
     * Adds no divider for showType 0, a horizontal divider with an ns_30_dp offset for the grid,
     * and the default list divider for other types.
     */
    protected RecyclerView.ItemDecoration createItemDecoration() {
        switch (showType) {
            case 0:
                return null;
            case 1:
                return new DividerItemDecoration(getContext(), R.drawable.divider_horizontal,
						1, getResources().getDimensionPixelOffset(R.dimen.ns_30_dp));
            default:
                return new DividerItemDecoration(getContext(), R.drawable.listview_divider);
        }
    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();
        // recycler is null until createContent has run, so a lazy load before the view exists only
        // runs the base logic.
        if (recycler != null) {
            this.recycler.startRefresh(0, 5);
        }
    }
}
