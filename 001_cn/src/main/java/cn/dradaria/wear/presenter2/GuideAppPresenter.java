/*
 * Receives the guide-topic app list posted on the event bus under "get_guide_topic_app" and, on
 * the main thread, hands it to the result view as a ResettableAppQueue, with the first argument
 * always true.
 */
package cn.dradaria.wear.presenter2;

import cn.dradaria.wear.adapter.ResettableAppQueue;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.presenter.BasePresenter;
import cn.dradaria.wear.viewinterface.ResultListView;

import java.util.ArrayList;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class GuideAppPresenter extends BasePresenter {
  private ResultListView view;

  public GuideAppPresenter(ResultListView view) {
    this.view = view;
  }

  @Subscriber(mode = ThreadMode.MAIN, tag = "get_guide_topic_app")
  private void getAppList(ArrayList<AppItem> results) {
    view.showResultList(true, new ResettableAppQueue(results));
  }

}
