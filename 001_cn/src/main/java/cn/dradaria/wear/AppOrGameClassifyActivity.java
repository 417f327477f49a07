/*
 * Lists the categories of either apps or games, chosen by the intent extra arg_intent_type, with
 * an AppCategoryPresenter feeding results back through ResultView. onCreate runs presenter setup,
 * readIntent, initViews and loadData in that order, because isApp must be known before initViews
 * picks the title and before loadData picks the type. Operation 1 results fill the category list.
 * Operation 0 results become a grid header above it. Failure messages and empty results go to the
 * empty view.
 */
package cn.dradaria.wear;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.wear.base.BaseFragmentActivity;
import cn.dradaria.wear.model.AppType;
import cn.dradaria.wear.presenter.AppCategoryPresenter;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.stat.ExhibitionStatUtils;
import cn.dradaria.wear.utils.stat.ExhibitionType;
import cn.dradaria.wear.view.EmptyViewLayout;
import cn.dradaria.wear.view.MyGridView;
import cn.dradaria.wear.viewadapter.AppOrGameGridAdapter;
import cn.dradaria.wear.viewadapter.CategoryAdapter;
import cn.dradaria.wear.viewinterface.ResultView;

import java.util.ArrayList;

public class AppOrGameClassifyActivity extends BaseFragmentActivity<AppCategoryPresenter>
    implements AdapterView.OnItemClickListener, ResultView {
  /**
   * The same object as this, used as the Context for views and adapters.
   */
  private AppOrGameClassifyActivity  activity;
  private boolean                    isApp;
  private ListView                   listView;
  private View                       headerView;
  private CategoryAdapter            adapter;
  private EmptyViewLayout            emptyView;

  /**
   * Also the empty view's retry action, so a retry sends the current app or game type to the
   * presenter again.
   */
  private void loadData() {
    presenter.setAppType(isApp ? AppType.APP : AppType.GAME);
  }

  @Override
  public void showResultEmpty() {
    emptyView.setState(2);
  }

  @Override
  public void showResultCode(int operation, String msg) {
    emptyView.setFailedText(msg);
    emptyView.setState(1);
  }

  @Override
  public void showResultState(int operation, boolean success, Object result) {
    // Results are cast to a raw ArrayList; a failed result leaves the list as it was.
    if (operation == 1) {
      if (success) {
        adapter.setCategories((ArrayList) result);
      }//else nothing
    } else if (operation == 0) {
      if (success) {
        // Any earlier grid header is removed first, so repeated results replace it instead of
        // stacking a second one.
        if (headerView != null) {
          listView.removeHeaderView(headerView);
        }
        headerView = View.inflate(activity, R.layout.app_or_game_listview_header_gridview, null);
        MyGridView gv = (MyGridView) headerView.findViewById(R.id.header_gv);
        AppOrGameGridAdapter itemAdapter = new AppOrGameGridAdapter(activity);
        // The grid items get "arg_intent_type_app" or "arg_intent_type_game" according to isApp.
        itemAdapter.setItems((ArrayList) result, isApp ? "arg_intent_type_app" : "arg_intent_type_game");
        itemAdapter.setListener(presenter);
        gv.setAdapter(itemAdapter);

        listView.addHeaderView(headerView);
      }
    }//else nothing
  }

  @Override
  public void showResultInfo(AppType appType) {
    emptyView.setState(0);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    activity = this;
    initPresenter();
    readIntent();
    initViews();
    loadData();

    AppType appType = (isApp ? AppType.APP : AppType.GAME);
    ExhibitionStatUtils.reportExhibitionByName(this, ExhibitionType.CATEGORY.name() + appType.name());
  }

  private void initPresenter() {
    presenter = new AppCategoryPresenter(this);
    presenter.onAttach();
  }

  private void readIntent() {
    Intent intent = getIntent();
    String type = intent.getStringExtra("arg_intent_type");
    // Only the exact value "arg_intent_type_app" means apps; a missing or different value shows
    // games.
    isApp = TextUtils.equals(type, "arg_intent_type_app");
    NeoStoreLog.verboseWithTag("AppOrGameClassifyActivity", "mIsApp:" + isApp);
  }

  private void initViews() {
    setContentView(R.layout.app_or_game_activity_classify);
    setTitleRes(isApp ? R.string.app_cate : R.string.game_cate);
    listView = (ListView) findViewById(R.id.app_or_game_lv_classify);
    // One-pixel-high views act as a spacer header and footer; the header shifts list positions by
    // one, and onItemClick hands those raw positions to presenter.openAdItem.
    TextView footer = new TextView(activity);
    footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));
    TextView header = new TextView(activity);
    header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));
    listView.addHeaderView(header);
    listView.addFooterView(footer);
    emptyView = (EmptyViewLayout) findViewById(R.id.empty);
    emptyView.setRetryListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        loadData();
      }
    });
    listView.setEmptyView(emptyView);
    adapter = new CategoryAdapter(activity);
    // The presenter listens to both the category rows and the grid items.
    adapter.setListener(presenter);
    listView.setAdapter(adapter);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    presenter.openAdItem(position, activity);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }
}
