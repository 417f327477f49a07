/*
 * Drives the guide screen through the event bus and a shared button. A tag-selection event enables
 * the button only when it carries non-empty text. requestGuidePage asks the model for guide-page
 * topic content under "guide_page_content". loadTopicApps fetches a topic's apps, keeps only
 * uninstalled apps with distinct soft ids, and reposts them under a tag derived from the callback
 * tag, which GuideAppPresenter can receive.
 */
package cn.dradaria.wear.presenter2;

import android.text.TextUtils;
import android.widget.Button;

import cn.dradaria.wear.api.ApiCallback;
import cn.dradaria.wear.api.RequestProxy;
import cn.dradaria.wear.contract.group.GroupMarker;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.model.AppStoreModel;
import cn.dradaria.wear.model.PagedModel;
import cn.dradaria.wear.model.TopicType;
import cn.dradaria.wear.model.UpdateStatus;
import cn.dradaria.wear.presenter.BasePresenter;
import cn.dradaria.wear.utils.AppException;
import cn.dradaria.wear.utils.NeoStoreLog;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class GuidePresenter extends BasePresenter implements GroupMarker {
  private Button button;

  public GuidePresenter(Button button) {
    this.button = button;
  }

  @Subscriber(mode = ThreadMode.MAIN, tag = "guide_tag_checked_change")
  private void guideTagCheckedChange(String result) {
    // TextUtils.isEmpty treats null as empty as well, so a null or "" selection disables the
    // button.
    if (TextUtils.isEmpty(result)) {
      button.setEnabled(false);
    } else {
      button.setEnabled(true);
    }
  }

  public void requestGuidePage() {
    AppStoreModel.getInstance().requestTopicByType(TopicType.GUIDE_PAGE, "guide_page_content");
  }

  /**
   * 加载专题下的应用
   *
   * @param topicId topic id
   * @param tags 标签
   */
  public void loadTopicApps(int topicId, String tags) {
    RequestProxy.getInstance().requestTopicAppList(new ApiCallback<PagedModel<AppItem>>() {
      @Override
      public void onSuccess(PagedModel<AppItem> model, String tag) {
        // A null model ends the callback quietly, so nothing is posted and the guide list is not
        // updated.
        if (model == null) {
          return;
        }

        NeoStoreLog.verbose("guide getTopicAppList ++++" + tag);

        ArrayList<AppItem> apps = new ArrayList<>();
        List<AppItem> appItems = model.getList();
        // Soft ids already kept, used to drop a second item with the same id within this page.
        List<Integer> ids = new ArrayList<>();

        for (AppItem appItem : appItems) {
          // Each item is tagged with the guide topic type and parent type "Topic" before its state
          // is read, whether or not it is kept.
          appItem.appendProperty("topicType", TopicType.GUIDE_PAGE.getType());
          appItem.appendProperty("appParentType", "Topic");
          appItem.requestLayout();

          // The install state comes from the download task bound to the item's update item.
          UpdateStatus status = appItem.getUpdateItem().bindDownloadInfo().loadInstallState();
          final int i = appItem.getAppInfo().getSoftId();
          // keep only apps that are not installed, skipping duplicates
          if (status == UpdateStatus.STATUS_NO_INSTALLED && !ids.contains(i)) {
            apps.add(appItem);
            ids.add(i);
          }
        }

        // String.replace changes every "list" in the tag; a tag of "get_guide_topic_list" becomes
        // "get_guide_topic_app", which GuideAppPresenter subscribes to. An empty list is still
        // posted.
        EventBus.getDefault().post(apps, tag.replace("list", "app"));
      }

      @Override
      public void onError(final AppException e, final String tag) {

      }
    }, topicId, tags, 1, 20, "get_guide_topic_list");
  }
}
