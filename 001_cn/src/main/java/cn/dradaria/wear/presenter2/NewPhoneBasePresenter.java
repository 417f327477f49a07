/*
 * Runs the new-phone essentials screen through the event bus. onGroupReady requests the topic. The
 * background handler keeps apps that are not installed and whose download is idle, then reposts
 * them to the main-thread handler. That handler stores the first non-empty list in newPhoneList,
 * gives it to the view and reports it through showNewPhoneApps. showGroupIds turns chosen
 * positions into selectedList and resumes their downloads. statusChange watches download changes
 * for listed apps. Subscription is sticky in onAttach, and onDetach removes the sticky list event.
 */
package cn.dradaria.wear.presenter2;

import android.content.Context;
import android.content.Intent;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.adapter.DefaultAppListSource;
import cn.dradaria.wear.contract.group.GroupView;
import cn.dradaria.wear.model.AppDownloadTask;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.model.AppStoreModel;
import cn.dradaria.wear.model.DownloadManager;
import cn.dradaria.wear.model.DownloadStatus;
import cn.dradaria.wear.model.PagedModel;
import cn.dradaria.wear.model.TopicType;
import cn.dradaria.wear.model.UpdateItem;
import cn.dradaria.wear.model.UpdateStatus;
import cn.dradaria.wear.presenter.BasePresenter;
import cn.dradaria.fitapp.home.HomeActivity;
import cn.dradaria.wear.utils.AppException;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.stat.ExhibitionStatUtils;
import cn.dradaria.wear.utils.stat.ExhibitionType;
import cn.dradaria.wear.viewinterface.DownloadView;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public abstract class NewPhoneBasePresenter extends BasePresenter implements GroupView {
  private DownloadView view;
  /**
   * Null until the first list arrives; once it holds items, later lists are ignored.
   */
  private List<AppItem> newPhoneList;
  /**
   * Null until showGroupIds runs; each call replaces it with the newly chosen apps.
   */
  private List<AppItem> selectedList;
  public NewPhoneBasePresenter(DownloadView view) {
    this.view = view;
  }

  /**
   * Removes and cleans the download task of each given app, one by one.
   */
  private void cancelDownloads(List<AppItem> downloadApps) {
    for (AppItem item : downloadApps) {
      DownloadManager.getInstance().removeAndCleanTask(item.getUpdateItem().bindDownloadInfo());
    }
  }

  @Subscriber(mode = ThreadMode.MAIN, tag = "request_new_phone_necessary") private void getNewPhoneSoft(
          List<AppItem> apps) {
    NeoStoreLog.debugWithTag("lambert", "getNewPhoneSoft");

    // An earlier empty list does not block this, because only a non-empty stored list returns
    // early.
    if (newPhoneList != null && newPhoneList.size() > 0) {
      return;
    }
    if (apps.size() > Integer.MAX_VALUE) {
      newPhoneList = apps.subList(0, Integer.MAX_VALUE);
    } else {
      newPhoneList = apps;
    }
    // With no apps the view gets showDownloading instead of a list source.
    if (newPhoneList.size() < 1) {
      view.showDownloading();
    } else {
      view.setDownloadTask(new DefaultAppListSource(newPhoneList));
    }
    // Exposures are reported for the same list the view received.
    showNewPhoneApps(apps);
  }

  @Subscriber(mode = ThreadMode.ASYNC, tag = "request_get_new_phone_topic_soft")
  private void getNewPhoneTopicSoft(PagedModel<AppItem> result) {
    NeoStoreLog.debugWithTag("lambert", "getNewPhoneTopicSoft");

    List<AppItem> apps = new ArrayList<>();
    List<AppItem> appItemList = result.getList();

    int size = appItemList.size();

    for (int i = 0; i < size; i++) {
      AppItem appItem = appItemList.get(i);
      appItem.appendProperty("topicType", TopicType.NEWS_PHONE_NECESSARY.getType());
      appItem.appendProperty("appParentType","Topic");
      appItem.appendProperty("", String.valueOf(TopicType.NEWS_PHONE_NECESSARY.getType()));
      appItem.requestLayout();
      AppDownloadTask task = appItem.getUpdateItem().bindDownloadInfo();
      // keep only apps that are neither installed nor downloading
      if (task.loadInstallState() == UpdateStatus.STATUS_NO_INSTALLED && task.getStatus() == DownloadStatus.STATUS_IDL) {
        apps.add(appItem);
      }
    }

    // An empty result is posted too, and it leads the main-thread handler to showDownloading.
    EventBus.getDefault().post(apps, "request_new_phone_necessary");
  }

  @Subscriber(mode = ThreadMode.MAIN, tag = "request_get_new_phone_topic_soft")
  private void getNewPhoneTopicSoftException(final AppException e) {
    NeoStoreLog.verboseWithTag("lambert","getNewPhoneTopicSoftException:" + e.getDescription());
    // Only an error of type 1 whose cause is a Volley NoConnectionError leads to showInstalling;
    // every other error leads to showFinished.
    if (e.getType() == 1
        && e.getCause() instanceof com.android.volley.NoConnectionError) {
      view.showInstalling();
    }else{
      view.showFinished();
    }
  }

  @Subscriber(mode = ThreadMode.MAIN, tag = "download_state_changed")
  private void statusChange(AppDownloadTask downloadTask) {
    // Download changes are ignored until the app list has arrived.
    if (newPhoneList == null) {
      return;
    }
    // Listed apps are matched by the task's package name.
    String method = downloadTask.getPackageName();
    // Any change of a listed app leaves the screen; only a paused one cancels the chosen downloads,
    // so those that start go on. There is no break, so every matching item repeats both.
    for (AppItem newPhoneItem : newPhoneList) {
      String packageName = newPhoneItem.getAppInfo().getPackageName();
      if (method.equals(packageName)) {
        if (selectedList != null && downloadTask.getStatus() == DownloadStatus.STATUS_PAUSE) {
          cancelDownloads(selectedList);
        }
        view.showPaused();
      }
    }
  }

  @Override
  public void onGroupReady() {
    // Both the page handler and the error handler subscribe to this tag, and the bus chooses
    // between them by parameter type.
    AppStoreModel.getInstance()
        .requestTopicSoft(TopicType.NEWS_PHONE_NECESSARY, "request_get_new_phone_topic_soft");
    // The pending state is shown right after the request is sent, before any result.
    view.showPending();
  }

  @Override
  public void bindGroupContext(Context context) {
    // Opens HomeActivity from the given context with a plain explicit intent.
    Intent intent = new Intent();
    intent.setClass(context, HomeActivity.class);
    context.startActivity(intent);
  }

  /**
   * Receives every app kept by the filter, after the view has been given the list.
   */
  protected abstract void showNewPhoneApps(List<AppItem> appList);

  /**
   * Called after the chosen tasks have been resumed, with the same update items.
   */
  protected abstract void onInstallStarted(List<UpdateItem> updateItemList);

  @Override
  public void showGroupIds(List<Integer> positions) {
    List<UpdateItem> updateItemList = new ArrayList<>();
    selectedList = new ArrayList<>();
    for (Integer index : positions) {
      AppItem appItem = this.newPhoneList.get(index);
      selectedList.add(appItem);
      UpdateItem updateItem = appItem.getUpdateItem();
      updateItemList.add(updateItem);

      ExhibitionStatUtils.reportExhibitionByName(AppContext.getApplication(), ExhibitionType.NEW_PHONE_NECESSARY
          + "_INSTALL");
    }

    // Resumes every chosen task in one call, then notifies the subclass.
    DownloadManager.getInstance().resumeTasks(updateItemList);
    onInstallStarted(updateItemList);
  }

  @Override
  public void onDetach() {
    // Skipped when no list ever arrived; the sticky event is removed by the list's runtime class
    // and tag.
    if (newPhoneList != null) {
      EventBus.getDefault().removeStickyEvent(newPhoneList.getClass(), "request_new_phone_necessary");
    }
    super.onDetach();
  }

  @Override
  public void onAttach() {
    // A sticky registration also delivers any sticky events already posted to the matching
    // subscribers.
    EventBus.getDefault().registerSticky(this);
  }
}
