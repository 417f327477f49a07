/*
 * Shows two recommendation sections for an app's detail page, a grid of related apps and an
 * install-again list, filled from an AppGroupPresenter that reports back through the InstallView
 * callbacks. Loading follows tab visibility: setUserVisibleHint loads once views exist, and
 * otherwise sets needsLoad so that createRootView loads right after it builds the presenter.
 * showInstallState stores the presenter's results in fields, then setViewData shows or hides each
 * section and reports an exposure event for each one shown. applyColorStyle picks the
 * ad-background palette or the plain one and rebuilds both adapters so their items match. The
 * emptyView and the showInstall* callbacks drive the loading and failed states.
 */
package cn.dradaria.wear.ui.appdetail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import cn.dradaria.wear.BigDataReporter;
import cn.dradaria.wear.R;
import cn.dradaria.wear.adapter.AppListSource;
import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.h.detail.ActivityAppDetailPresenter;
import cn.dradaria.wear.h.detail.AppGroupPresenter;
import cn.dradaria.wear.utils.ABTestUtil;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.stat.ExhibitionType;
import cn.dradaria.wear.view.EmptyViewLayout;
import cn.dradaria.wear.view.MyGridView;
import cn.dradaria.wear.view.NoScrollListView;
import cn.dradaria.wear.viewadapter.InstallAgainListAdapter;
import cn.dradaria.wear.viewadapter.HorizontalAppAdapter;
import cn.dradaria.wear.viewinterface.InstallView;

import java.util.HashMap;
import java.util.Map;

public class RecommendTabFragment extends BaseAppDetailFragment<AppGroupPresenter> implements InstallView {

  private static final String TAG = "RecommendTabFragment";
  private View lineView;
  private View relateLayout;
  private View installAgainLayout;
  private TextView moreRelateText;
  private TextView relateRecommendText;
  private GridView relateGrid;
  private TextView installAgainMoreText;
  private TextView installAgainTitle;
  private NoScrollListView installAgainList;
  private FrameLayout rootLayout;
  private EmptyViewLayout emptyView;
  private AppListSource relateRecommendData;
  private InstallAgainListAdapter installAgainAdapter;
  private AppListSource installAgainData;
  private String softName;
  private int appId;
  /**
   * Flags from the presenter that decide whether the "more" links are shown; they are read only by
   * the two update*Visibility methods.
   */
  private boolean relateMoreVisible, installMoreVisible;
  /**
   * Kept from onAttach and used as the context of the related-apps grid adapter.
   */
  private Context context;
  /**
   * Set by setViewData. Once it is true, becoming visible again calls refreshData instead of
   * loading a second time.
   */
  protected boolean loaded;
  // Set when the tab became visible before its views were created
  protected boolean needsLoad;

  /**
   * Runs when the tab becomes visible again after a load; its body is empty, so revisiting the tab
   * keeps the data already shown.
   */
  protected void refreshData() {

  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    NeoStoreLog.debugWithTag(TAG, "  setUserVisibleHint " + isVisibleToUser);
    // Loading is gated on the views existing, because the presenter is created only in
    // createRootView.
    if (hasChildViews() && getUserVisibleHint()) {
      if (!loaded) {
        NeoStoreLog.debugWithTag(TAG, " loadAllData");
        loadData();
      } else {
        NeoStoreLog.debugWithTag(TAG, " refreshData");
        refreshData();
      }
    }
    // Recomputed on every call, so a tab that becomes visible and then hidden before its views
    // exist does not load on creation. Example: visible with no views gives needsLoad true, and
    // createRootView then calls loadData.
    if (getUserVisibleHint() && !hasChildViews()) {
      needsLoad = true;
    } else {
      needsLoad = false;
    }
  }

  private void initViews(View view) {
    rootLayout = (FrameLayout) view.findViewById(R.id.root_view);

    emptyView = (EmptyViewLayout) view.findViewById(R.id.empty);
    emptyView.setLoadingBackground(0);

    // Retry reloads through the presenter; the field is assigned later in createRootView, but a
    // click can only come after the view is shown.
    emptyView.setRetryListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        presenter.load();
      }
    });

    lineView = view.findViewById(R.id.line_id);
    relateLayout = view.findViewById(R.id.layout_relate_recommend);
    moreRelateText = (TextView) relateLayout.findViewById(R.id.tv_more_relate);
    relateRecommendText = (TextView) relateLayout.findViewById(R.id.tv_relate_recommend);
    // The grid is cast to MyGridView but kept in a plain GridView field.
    relateGrid = (MyGridView) relateLayout.findViewById(R.id.app_list);

    installAgainLayout = view.findViewById(R.id.layout_install_again);

    installAgainMoreText = (TextView) installAgainLayout.findViewById(R.id.tv_title_more);
    installAgainTitle = (TextView) installAgainLayout.findViewById(R.id.tv_title);
    installAgainList = (NoScrollListView) installAgainLayout.findViewById(R.id.app_list);

    // The clicked item comes from the grid's adapter, and the RELATIVE hook tags where the detail
    // page was opened from; the click is also recorded for the A/B test under "related".
    relateGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        openAppDetail(getActivity(), (AppInfoBean) adapterView.getItemAtPosition(i),
            new Hook(ExhibitionType.RELATIVE.name()));
        ABTestUtil.trackRecommendClick("related");
      }
    });

    installAgainList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        openAppDetail(getActivity(), (AppInfoBean) adapterView.getItemAtPosition(i),
            new Hook(ExhibitionType.INSTALL_AGAIN.name()));
        ABTestUtil.trackRecommendClick("install_again");
      }
    });

    // Both "more" links pass appId, which stays 0 until showInstallState has run.
    moreRelateText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        startRelevantRecommend(getActivity());
      }
    });

    installAgainMoreText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        startInstallAgainMore(getActivity());
      }
    });
  }

  public void loadData() {
    presenter.load();
  }

  /**
   * Re-styles the already created views using hasAdBackground, which the log reads after the super
   * call.
   */
  @Override
  public void applyAdColorStyle(boolean hasAdBg, String tintColor) {
    super.applyAdColorStyle(hasAdBg, tintColor);
    NeoStoreLog.debugWithTag(TAG,
        "colorStyle-" + TAG + "-setHasAdBgRefreshView:%s", hasAdBackground);
    applyColorStyle();
  }

  /**
   * Two fixed palettes: transparent backgrounds with white and color_ffd200 text when an ad
   * background is present, and white cards on color_f6f9fb otherwise.
   */
  private void applyColorStyle() {
    if (hasAdBackground) {
      rootLayout.setBackgroundColor(Color.TRANSPARENT);
      relateLayout.setBackgroundColor(Color.TRANSPARENT);
      installAgainLayout.setBackgroundColor(Color.TRANSPARENT);
      moreRelateText.setTextColor(getResources().getColor(R.color.color_ffd200));
      relateRecommendText.setTextColor(Color.WHITE);
      installAgainMoreText.setTextColor(getResources().getColor(R.color.color_ffd200));
      installAgainTitle.setTextColor(Color.WHITE);
      emptyView.setFailedTextColor(Color.WHITE);

    } else {
      rootLayout.setBackgroundColor(getResources().getColor(R.color.color_f6f9fb));
      relateLayout.setBackgroundColor(Color.WHITE);
      installAgainLayout.setBackgroundColor(Color.WHITE);
      moreRelateText.setTextColor(getResources().getColor(R.color.color_main));
      relateRecommendText.setTextColor(getResources().getColor(R.color.color_text_detail));
      installAgainMoreText.setTextColor(getResources().getColor(R.color.color_main));
      installAgainTitle.setTextColor(getResources().getColor(R.color.color_text_detail));
      emptyView.setFailedTextColor(getResources().getColor(R.color.color_black_54));

    }
    // Adapters are rebuilt at the end so that their items pick up the flag through setHighlight
    // and setBatchMode.
    refreshRelateAdapter();
    refreshInstallAgain();
  }

  private void refreshInstallAgain() {
    // The title is set before the null check, so it is updated even when there is no install-again
    // data.
    installAgainTitle.setText(getString(R.string.app_detail_install_again, softName));

    if (installAgainData == null) {
      return;
    }
    // A new adapter is created on every call instead of reusing installAgainAdapter.
    installAgainAdapter = new InstallAgainListAdapter(getActivity(), installAgainData,
        new Hook(ExhibitionType.INSTALL_AGAIN.name()));
    installAgainList.setAdapter(installAgainAdapter);
    installAgainAdapter.setBatchMode(hasAdBackground);
    installAgainAdapter.notifyDataSetChanged();
  }

  /**
   * Marks the tab as loaded first, so later visibility changes call refreshData. A null source
   * hides its section, and lineView is shown or hidden together with the install-again section.
   */
  private void setViewData() {

    loaded = true;

    if (installAgainData == null) {
      lineView.setVisibility(View.GONE);
      installAgainLayout.setVisibility(View.GONE);
    } else {
      NeoStoreLog.debugWithTag(TAG, "setViewData()-mInstallAgainAdapter:" + installAgainData.getCount());
      lineView.setVisibility(View.VISIBLE);
      installAgainLayout.setVisibility(View.VISIBLE);
      refreshInstallAgain();

      // An exposure event is reported each time this runs with data, keyed by the softId argument
      // and the section label.
      Map<String, Object> map = new HashMap();
      map.put("softId", getArguments().getInt("softId"));
      map.put("where", "装了又装");
      BigDataReporter.reportPositionExposure(map);
      updateInstallAgainVisibility();
    }

    if (relateRecommendData == null) {
      relateLayout.setVisibility(View.GONE);
    } else {
      NeoStoreLog.debugWithTag(TAG, "setViewData()-mRelateRecommendAdapter:" + relateRecommendData.getCount());
      relateLayout.setVisibility(View.VISIBLE);
      refreshRelateAdapter();

      Map<String, Object> map = new HashMap();
      map.put("softId", getArguments().getInt("softId"));
      map.put("where", "相关推荐");
      BigDataReporter.reportPositionExposure(map);
      updateRelateVisibility();
    }
    // Applies the current style last, which also rebuilds both adapters with the new data.
    applyColorStyle();
  }

  private void refreshRelateAdapter() {
    if (relateRecommendData == null) {
      return;
    }
    HorizontalAppAdapter relateAdapter = new HorizontalAppAdapter(context, relateRecommendData,
        new Hook(ExhibitionType.RELATIVE.name()));
    relateGrid.setAdapter(relateAdapter);
    relateAdapter.setHighlight(hasAdBackground);
    relateAdapter.notifyDataSetChanged();
  }

  /**
   * The order matters: initViews must set the view fields before the presenter can call back into
   * them, and the needsLoad check comes after the presenter exists because loadData calls
   * presenter.load.
   */
  @Override
  public View createRootView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.tab_recommend, container, false);
    loadAdBackgroundArgument();
    initViews(view);
    // softId and softName come from the fragment arguments; setViewData reads the same "softId"
    // key for its exposure reports.
    presenter = new AppGroupPresenter(this, getArguments().getInt("softId"),
        getArguments().getString("softName"));
    presenter.onAttach();
    if (needsLoad) {
      loadData();
    }
    return view;
  }

  private void updateInstallAgainVisibility() {
    moreRelateText.setVisibility(relateMoreVisible ? View.VISIBLE : View.GONE);
  }

  private void updateRelateVisibility() {
    installAgainMoreText.setVisibility(installMoreVisible ? View.VISIBLE : View.GONE);
  }

  /**
   * Opens the related-apps list and passes appId as the "id" extra; RelevantRecommendActivity
   * forwards all extras to its list fragment.
   */
  public void startRelevantRecommend(Context context) {
    Intent intent = new Intent(context, RelevantRecommendActivity.class);
    intent.putExtra("id", appId);
    context.startActivity(intent);
  }

  public void startInstallAgainMore(Context context) {
    Intent intent = new Intent(context, InstallAgainMoreActivity.class);
    intent.putExtra("id", appId);
    context.startActivity(intent);
  }

  public void openAppDetail(Context context, AppInfoBean data, Hook hook) {
    ActivityAppDetailPresenter.startAppDetail(context, data, hook);

  }

  /**
   * Presenter callback with the loaded results; every field is stored before setViewData reads
   * them.
   */
  @Override
  public void showInstallState(AppListSource installAgainData, String softName,
      AppListSource relateRecommendData, boolean relateMoreVisible, boolean installMoreVisible,
      int appId) {
    this.installAgainData = installAgainData;
    this.softName = softName;
    this.relateRecommendData = relateRecommendData;
    this.relateMoreVisible = relateMoreVisible;
    this.installMoreVisible = installMoreVisible;
    this.appId = appId;
    setViewData();
  }

  @Override
  public void showInstallStart() {
    emptyView.setVisibility(View.VISIBLE);
    emptyView.setState(0);
  }

  @Override
  public void showInstallDone() {
    emptyView.setState(3);
  }

  @Override
  public void showInstallFailed() {
    // On failure the empty view is hidden entirely rather than switched to another state.
    emptyView.setVisibility(View.GONE);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    this.context = context;
  }
}
