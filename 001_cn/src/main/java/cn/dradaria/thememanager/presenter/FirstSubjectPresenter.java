/*
 * Presenter that pages subject lists of one resource type into a refreshable list view, 12 per
 * page, and opens the matching detail screen when an item is clicked. loadSubjects fetches
 * currentPage. Every successful result is merged into cachedSubjects, keyed by subject id. The
 * displayed list is then rebuilt from that map, and page currentPage + 1 is requested as a preload
 * into preloadedSubjects. loadMoreSubjects moves a waiting preloaded page into the display and
 * preloads the next one; when nothing is preloaded it fetches the next page directly and sets
 * loadingMore. All shared maps are written from main-thread subscribers or from a runnable posted
 * to the main looper.
 */
package cn.dradaria.thememanager.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.model.business.request.ServerRequest;
import cn.dradaria.thememanager.model.data.Subject;
import cn.dradaria.thememanager.model.data.SubjectDetailModel;
import cn.dradaria.thememanager.model.data.SubjectListModel;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.ResourceType;
import cn.dradaria.thememanager.ui.activity.FontSubjectDetailActivity;
import cn.dradaria.thememanager.ui.activity.RingSubjectDetailActivity;
import cn.dradaria.thememanager.ui.activity.SubjectDetailActivity;
import cn.dradaria.thememanager.ui.activity.WallpaperSubjectDetailActivity;
import cn.dradaria.thememanager.ui.viewinterface.RefreshListView;
import cn.dradaria.thememanager.util.BigDataReporter;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.StatisticsHelper;
import cn.dradaria.thememanager.util.ThemeLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class FirstSubjectPresenter implements Presenter {

  private static final String TAG = "s";
  private RefreshListView view;
  /**
   * List handed to the view. It is cleared and refilled from cachedSubjects after each merge, so
   * display order is the map's insertion order.
   */
  private ArrayList<SubjectDetailModel> subjects = new ArrayList<>();
  private Context context;
  /**
   * Last page merged into the display. Preload requests always ask for currentPage + 1.
   */
  private int currentPage = 1;

  /**
   * Keyed by subject id. Values are always SubjectDetailModel, hence the casts when rebuilding. A
   * repeated id keeps its first position but takes the newer model, because LinkedHashMap keeps
   * insertion order on re-put.
   */
  private LinkedHashMap<Integer, Object> cachedSubjects = new LinkedHashMap<>();

  /**
   * The next page, fetched ahead of time and held here until loadMoreSubjects moves it into
   * cachedSubjects.
   */
  private LinkedHashMap<Integer, SubjectDetailModel> preloadedSubjects = new LinkedHashMap<>();

  private ResourceType resourceType;
  /**
   * True only while a direct next-page fetch, made because nothing was preloaded, is pending.
   * onGetMoreSubjectListsComplete advances currentPage only when it is set.
   */
  private boolean loadingMore = false;

  public FirstSubjectPresenter(Context context, RefreshListView view, ResourceType resourceType) {
    this.context = context;
    this.view = view;
    // A null resource type falls back to THEME.
    this.resourceType = resourceType == null ? ResourceType.THEME : resourceType;
  }

  private void openDetail(Object object, ResourceType resType) {
    if (object == null) {
      ThemeLog.info(TAG, "object is null");
      return;
    }

    // Items coming from the view are expected to be SubjectDetailModel; any other type throws
    // ClassCastException here.
    SubjectDetailModel subjectDetailModel = (SubjectDetailModel) object;
    Subject subjectBean = subjectDetailModel.getSubject();
    if (subjectBean == null) {
      ThemeLog.error(TAG, "onListItemClick subjectBean is null");
      return;
    }

    Intent intent = new Intent();
    // Each of the four resource types maps to its own detail activity. The extras added below are
    // the same for all of them.
    switch (resType) {
      case THEME:
        intent.setClass(context, SubjectDetailActivity.class);
        break;
      case WALLPAPER:
        intent.setClass(context, WallpaperSubjectDetailActivity.class);
        break;
      case FONT:
        intent.setClass(context, FontSubjectDetailActivity.class);
        break;
      case RINGTONE:
        intent.setClass(context, RingSubjectDetailActivity.class);
        break;
      default:
        break;
    }

    intent.putExtra("intent_from", subjectBean.getResWhereBean().getResWhere());
    intent.putExtra("intent_from_position", subjectBean.getResWhereBean().getPosition());
    intent.putExtra("intent_res_set_bean", subjectBean.getResSetInfoBean());

    String subjectName = subjectBean.getTitle();
    intent.putExtra("subject_id", subjectBean.getId());
    intent.putExtra("subject_title", subjectName);
    intent.putExtra("subject_image_url", subjectBean.getBannerUrl());
    intent.putExtra("subject_description", subjectBean.getSubtitle());
    context.startActivity(intent);
    // Only theme subjects send the statistics event with the subject title. Every opened subject
    // is reported to BigDataReporter.
    if (ResourceType.THEME == resType) {
      HashMap<String, String> maps = new HashMap<>();
      maps.put("TapSubjectThemeInfo", "Theme SubjectName:" + subjectName);
      StatisticsHelper.onEventWithParams(ThemeApplication.getApplication(),
          "TapSubjectDetail", maps);
    }
    Map<String, Object> map = subjectBean.putResWhereAndResSetInfo2Map();
    BigDataReporter.reportResSetClick(map);
  }

  @Override
  public void register() {
    ThemeLog.debug(TAG, "presenter init");
    EventBus.getDefault().register(this);
  }

  public void onItemClick(Object object) {
    // Taps that CommonUtil reports as a fast double click are dropped, so one gesture opens the
    // detail screen at most once.
    if (CommonUtil.isFastDoubleClick()) {
      return;
    }
    openDetail(object, resourceType);
  }

  @Override
  public void unregister() {
    ThemeLog.debug(TAG, "presenter clear");
    EventBus.getDefault().unregister(this);
    ServerRequest.getInstance().cancelRequest(TAG + this.toString());
  }

  public void loadSubjects() {
    ThemeLog.info(TAG, "getSubjectLists mCurrentPage: " + currentPage);
    view.showLoading();
    SubjectListModel.getSubjectList("FirstSubjectPresenterGetSubjectLists" + this.toString(),
        resourceType, currentPage, 12, TAG + this.toString());
  }

  public void loadMoreSubjects() {
    // No preloaded page exists, for example because the preload returned nothing or failed. The
    // next page is then fetched directly. Example: with currentPage 1 this requests page 2; on
    // success currentPage becomes 2 and page 3 is preloaded.
    if (preloadedSubjects.size() <= 0) {
      ThemeLog.debug(TAG, "mPreLoadedCache  mPreLoadedCache size is 0");
      preloadedSubjects.clear();
      loadingMore = true;
      SubjectListModel.getSubjectList(
          "FirstSubjectPresenterGetMoreSubjectLists" + this.toString(),
          resourceType, currentPage + 1, 12, TAG + this.toString());
      return;
    }
    // The extra thread only posts back to the main looper. The merge therefore runs on the main
    // thread, the same thread as the subscriber methods that also write these maps.
    new Thread(new Runnable() {
      @Override
      public void run() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
          @Override
          public void run() {
            // Example: currentPage 2 with page 3 preloaded. currentPage becomes 3, page 3 is
            // merged and shown, then page 4 is requested as the next preload.
            currentPage++;
            for (Integer key : preloadedSubjects.keySet()) {
              cachedSubjects.put(key, preloadedSubjects.get(key));
            }
            preloadedSubjects.clear();

            subjects.clear();
            for (Integer key : cachedSubjects.keySet()) {
              subjects.add((SubjectDetailModel) cachedSubjects.get(key));
            }
            view.showLoadMore();
            view.setItems(subjects);
            SubjectListModel.getSubjectList(
                "FirstSubjectPresenterPreloadMoreSubjectLists" + FirstSubjectPresenter.this.toString(),
                resourceType, currentPage + 1, 12, TAG + toString());
          }
        });
      }
    }).start();
  }

  @Subscriber(tag = "FirstSubjectPresenterGetMoreSubjectLists", mode = ThreadMode.MAIN, singlePost = true)
  public void onGetMoreSubjectListsComplete(SubjectListModel model) {
    // A null model, a null list or zero items are all treated as the end of the data.
    boolean isValid = (model != null
        && model.getDataCollection() != null
        && model.getDataCollection().size() >= 1);

    if (!isValid) {
      ThemeLog.error(TAG, "onGetMoreSubjectListsComplete  Collection is invalid");
      if (loadingMore) {
        loadingMore = false;
      }
      view.showNoMoreData();
      return;
    }

    view.showLoadMore();

    List<SubjectDetailModel> temp = model.getDataCollection();
    for (SubjectDetailModel subjectDetailModel : temp) {
      // Entries with no subject or a non-positive id are skipped, so they never reach the cache or
      // the view.
      if (subjectDetailModel != null
          && subjectDetailModel.getSubject() != null
          && subjectDetailModel.getSubject().getId() > 0) {
        cachedSubjects.put(subjectDetailModel.getSubject().getId(), subjectDetailModel);
      }
    }

    subjects.clear();
    for (Integer key : cachedSubjects.keySet()) {
      subjects.add((SubjectDetailModel) cachedSubjects.get(key));
    }
    view.setItems(subjects);

    // currentPage advances only when this response answers a direct loadMoreSubjects fetch.
    if (loadingMore) {
      loadingMore = false;
      currentPage++;
    }
    SubjectListModel.getSubjectList("FirstSubjectPresenterPreloadMoreSubjectLists" + this.toString(),
        resourceType, currentPage + 1, 12, TAG + this.toString());
  }

  @Subscriber(tag = "FirstSubjectPresenterGetMoreSubjectLists", mode = ThreadMode.MAIN, singlePost = true)
  public void onGetMoreSubjectListsError(ResultCode result) {

    ThemeLog.error(TAG, "onGetMoreSubjectListsError Error " + result.getValue());

    if (loadingMore) {
      loadingMore = false;
    }
    // currentPage is unchanged here, so the next loadMoreSubjects asks for the same page again.
    view.onLoadMoreFailed();
  }

  @Subscriber(tag = "FirstSubjectPresenterGetSubjectLists", mode = ThreadMode.MAIN, singlePost = true)
  public void onGetSubjectListsComplete(SubjectListModel model) {
    boolean isValid = (model != null
        && model.getDataCollection() != null
        && model.getDataCollection().size() >= 1);
    if (!isValid) {
      ThemeLog.error(TAG, "onGetSubjectListsComplete  Collection is invalid");
      // An empty first page shows the empty state, and no preload is started.
      view.onEmptyState();
      return;
    }
    view.hideLoading();
    List<SubjectDetailModel> temp = model.getDataCollection();
    for (SubjectDetailModel subjectDetailModel : temp) {
      if (subjectDetailModel != null
          && subjectDetailModel.getSubject() != null
          && subjectDetailModel.getSubject().getId() > 0) {
        cachedSubjects.put(subjectDetailModel.getSubject().getId(), subjectDetailModel);
      }
    }

    subjects.clear();
    for (Integer key : cachedSubjects.keySet()) {
      subjects.add((SubjectDetailModel) cachedSubjects.get(key));
    }
    view.setItems(subjects);

    // Fewer than 12 subjects means the first page was not full. The footer is reset and then set
    // to no-more-data. Example: 7 subjects trigger this, but the preload below is still requested.
    if (subjects.size() < 12) {
      view.clearNoMoreData();
      view.showNoMoreData();
    }
    SubjectListModel.getSubjectList(
        "FirstSubjectPresenterPreloadMoreSubjectLists" + this.toString(),
        resourceType, currentPage + 1, 12, TAG + this.toString());
  }

  @Subscriber(tag = "FirstSubjectPresenterGetSubjectLists", mode = ThreadMode.MAIN, singlePost = true)
  public void onGetSubjectListsError(ResultCode result) {
    ThemeLog.error(TAG, "onGetSubjectListsError Error " + result.getValue());
    view.showEmpty();
  }

  @Subscriber(tag = "FirstSubjectPresenterPreloadMoreSubjectLists", mode = ThreadMode.MAIN, singlePost = true)
  public void onPreLoadSubjectListsComplete(SubjectListModel model) {
    // An invalid preload leaves preloadedSubjects empty, so the next loadMoreSubjects falls back
    // to a direct fetch.
    boolean isValid = (model != null
        && model.getDataCollection() != null
        && model.getDataCollection().size() >= 1);
    if (!isValid) {
      ThemeLog.error(TAG, "onPreLoadSubjectListsComplete  Collection is invalid");
      return;
    }

    ThemeLog.debug(TAG, "onPreLoadSubjectListsComplete Success");

    List<SubjectDetailModel> temp = model.getDataCollection();
    for (SubjectDetailModel subjectDetailModel : temp) {
      if (subjectDetailModel != null
          && subjectDetailModel.getSubject() != null
          && subjectDetailModel.getSubject().getId() > 0) {
        // Preloaded items are only stored; the display changes when loadMoreSubjects moves them
        // into cachedSubjects.
        preloadedSubjects.put(subjectDetailModel.getSubject().getId(), subjectDetailModel);
      }
    }
  }

  @Subscriber(tag = "FirstSubjectPresenterPreloadMoreSubjectLists", mode = ThreadMode.MAIN, singlePost = true)
  public void onPreLoadSubjectListsError(ResultCode result) {
    // Only logged. The empty preload map makes the next loadMoreSubjects fetch the page directly.
    ThemeLog.error(TAG, "onPreLoadSubjectListsError Error " + result.getValue());
  }
}
