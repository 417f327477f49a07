/*
 * Shows one sub-category's apps in an auto-loading list whose header holds a grid of items from an
 * AppSonCategoryPresenter. The presenter is made in onCreate from the fragment arguments. The
 * first onCreateView builds the view tree once, sets the count from "type" and starts loading, and
 * later calls return that cached tree. The presenter answers through TaskView: showTaskResult
 * fills or hides the grid, showData swaps the app list, and the remaining callbacks drive the
 * empty view and paging. On each scroll, visible rows tagged with an AppInfoBean are passed to
 * AdManagerProxy for ad exposure.
 */
package cn.dradaria.wear;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.dradaria.wear.adapter.AppListSource;
import cn.dradaria.wear.base.BaseFragment;
import cn.dradaria.wear.contract.CountView;
import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.presenter.AppSonCategoryPresenter;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.ad.AdManagerProxy;
import cn.dradaria.wear.view.AutoLoadListView;
import cn.dradaria.wear.view.EmptyViewLayout;
import cn.dradaria.wear.view.MyGridView;
import cn.dradaria.wear.viewadapter.GridItemAdapter;
import cn.dradaria.wear.viewadapter.SimpleListAdapter;
import cn.dradaria.wear.viewadapter.ThemedAppListAdapter;
import cn.dradaria.wear.viewinterface.TaskView;

import java.util.ArrayList;

public class AppOrGameClassifySonFragment extends BaseFragment<CountView>
    implements AdapterView.OnItemClickListener, TaskView {

  private int               type;
  private SimpleListAdapter headerAdapter;
  private MyGridView        headerGrid;
  private TextView          tempView;
  private ThemedAppListAdapter adapter;
  private AutoLoadListView  listView;
  private EmptyViewLayout   emptyView;
  private Context           context;
  /**
   * Built in the first onCreateView and reused for the fragment's later views.
   */
  private View              cachedRootView;

  /**
   * Needs arguments holding "type" and "hook", and the presenter from onCreate must already exist
   * because setCount and load are called here.
   */
  private View createView(LayoutInflater inflater, ViewGroup container) {
    type = getArguments().getInt("type");
    hook = (Hook) getArguments().getParcelable("hook");
    View view = inflater.inflate(R.layout.app_or_game_son_classify_fragment, container, false);
    listView = (AutoLoadListView) view.findViewById(R.id.pull_app_list);
    emptyView = (EmptyViewLayout) view.findViewById(R.id.empty);
    listView.setEmptyView(emptyView);
    listView.setDivider(null);
    listView.setDividerHeight(0);
    View headerView = View.inflate(context, R.layout.app_or_game_listview_header_gridview_son, null);
    headerGrid = (MyGridView) headerView.findViewById(R.id.header_gv);
    tempView = (TextView) headerView.findViewById(R.id.tv_temp);
    // The cast holds because initPresenter always creates an AppSonCategoryPresenter.
    headerAdapter = new GridItemAdapter(context, (AppSonCategoryPresenter) presenter);
    headerGrid.setAdapter(headerAdapter);

    listView.addHeaderView(headerView);
    // The grid and its label stay hidden until showTaskResult reports success.
    headerGrid.setVisibility(View.GONE);
    tempView.setVisibility(View.GONE);

    presenter.setCount(type);
    presenter.load();
    adapter = new ThemedAppListAdapter(context, hook);
    listView.setAdapter(adapter);

    listView.setHeaderDividersEnabled(false);
    listView.setFooterDividersEnabled(false);
    // onLoad fetches the next page, and the idle state of scrolling turns auto download on or off.
    listView.setOnLoadListener(new AutoLoadListView.OnLoadListener() {
      @Override
      public void onLoad(AutoLoadListView list) {
        presenter.load();
      }

      @Override
      public void onScrollIdleChanged(boolean idle) {
        CommonUtils.setAutoDownload(idle);
      }
    });
    listView.setOnItemClickListener(this);
    // Retry repeats the same setCount-then-load pair used at first build.
    emptyView.setRetryListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        presenter.setCount(type);
        presenter.load();
      }
    });

    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {

      }


      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Posted to run later on the UI thread instead of inside the scroll callback. The loop
        // bound is the item count, but getChildAt returns null past the attached children and
        // those are skipped; the same row may be passed on many scroll callbacks.
        listView.post(new Runnable() {
          @Override
          public void run() {
            int count = listView.getCount();
            for (int i = 0; i < count; i++) {
              View v = listView.getChildAt(i);
              if (null != v) {
                Object tag = v.getTag(R.id.convertTag);
                if (null != tag) {
                  if (tag instanceof AppInfoBean) {
                    AppInfoBean appInfo = (AppInfoBean) tag;
                    NeoStoreLog.debugWithTag("AppOrGameClassifySonFragment", "onScrollStateChanged is appInfo " + appInfo.getName());
                    AdManagerProxy.exposeAd(appInfo,  v,  R.id.iv_app_list_icon);

                  }
                }
              }
            }//end for each

          }
        });


      }
    });


    return view;

  }

  public static AppOrGameClassifySonFragment newInstance(Bundle args) {

    AppOrGameClassifySonFragment fragment = new AppOrGameClassifySonFragment();
    fragment.setArguments(args);
    return fragment;

  }

  private void initPresenter() {
    presenter = new AppSonCategoryPresenter(this, getArguments());
    presenter.onAttach();
  }


  @Override
  public void showLoading() {
    emptyView.setState(0);
  }

  @Override
  public void showCount(int code) {
    emptyView.setState(0);
  }

  @Override
  public void showData(AppListSource appListSource) {

    adapter.setAppList(appListSource);
    adapter.notifyDataSetChanged();

  }

  @Override
  public void showError(String msg) {
    // The failure text is set before state 1 so that state shows the load-failed message.
    emptyView.setFailedTextRes(R.string.load_failed);
    emptyView.setState(1);
  }

  @Override
  public void showTaskResult(boolean success, Object result) {
    // A success replaces all header items with the result list and shows the grid and its label; a
    // failure hides both.
    if (success) {

      ArrayList list = (ArrayList) result;

      headerAdapter.clearItems();
      headerAdapter.addItems(list);
      headerAdapter.notifyDataSetChanged();

      headerGrid.setVisibility(View.VISIBLE);
      tempView.setVisibility(View.VISIBLE);
    } else {

      headerGrid.setVisibility(View.GONE);
      tempView.setVisibility(View.GONE);
    }
  }

  @Override
  public void hideEmpty() {
    listView.loadingComplete();
  }

  @Override
  public void hideLoading() {
    emptyView.setState(2);
  }

  @Override
  public void showWarning(String msg) {

  }

  @Override
  public void onRefresh() {
    // Sets the no-data text before switching to state 3.
    emptyView.setFailedTextRes(R.string.no_data);
    emptyView.setState(3);
  }

  @Override
  public void loadMoreComplete() {
    listView.finishLoading();
  }

  @Override
  public void onAttach() {

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initPresenter();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The context is refreshed on every call, but the adapters keep the one from the first build.
    // A cached root still attached to an old parent is removed from it first, since Android
    // refuses to add a view that already has a parent.
    context = getActivity();
    if (cachedRootView == null) {
      cachedRootView = createView(inflater, container);
    } else {
      ViewParent parent = cachedRootView.getParent();
      if (parent instanceof ViewGroup) {
        ViewGroup viewGroup = (ViewGroup) parent;
        viewGroup.removeView(cachedRootView);
      }
    }
    return cachedRootView;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Positions include the header added in createView; rows are cast to AppInfoBean for the
    // presenter's app menu.
    AppInfoBean item = (AppInfoBean) parent.getItemAtPosition(position);
    presenter.showAppMenu(getActivity(), item, hook);
  }
}
