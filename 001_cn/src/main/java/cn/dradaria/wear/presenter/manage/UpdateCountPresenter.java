/*
 * Feeds counts from EventBus into a PositionView: the downloading count goes to setPosition and
 * the update count to setOffset. Two handlers share the getDownloadingData tag, one taking a bare
 * count and one taking the full task list.
 */
package cn.dradaria.wear.presenter.manage;

import cn.dradaria.wear.contract.misc.MiscMarker;
import cn.dradaria.wear.model.AppDownloadTask;
import cn.dradaria.wear.presenter.BasePresenter;
import cn.dradaria.wear.viewinterface.PositionView;

import java.util.ArrayList;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class UpdateCountPresenter extends BasePresenter implements MiscMarker {

  private PositionView view;

  public UpdateCountPresenter(PositionView view) {
    this.view = view;
  }

  @Subscriber(mode = ThreadMode.MAIN, tag = "getDownloadingData")
  private void delDownloadingTask(int count) {
    view.setPosition(count);
  }

  @Subscriber(mode = ThreadMode.MAIN, tag = "getDownloadingData")
  private void getDownloadingData(ArrayList<AppDownloadTask> list) {
    // A null list counts as zero downloads.
    if (list != null) {
      view.setPosition(list.size());
    } else {
      view.setPosition(0);
    }
  }

  @Override
  public void onAttach() {
    super.onAttach();
  }

  @Subscriber(mode = ThreadMode.MAIN, tag = "update_number") private void getUpdateSize(int size) {
    view.setOffset(size);
  }
}
