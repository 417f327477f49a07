/*
 * Reports one exposure record per app to BigDataReporter when the new-phone list is shown, and
 * does nothing when installs start.
 */
package cn.dradaria.wear.presenter2;

import cn.dradaria.wear.BigDataReporter;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.model.UpdateItem;
import cn.dradaria.wear.viewinterface.DownloadView;

import java.util.HashMap;
import java.util.List;

public class NewPhonePresenter extends NewPhoneBasePresenter{
  public NewPhonePresenter(DownloadView view) {
    super(view);
  }

  @Override
  protected void showNewPhoneApps(List<AppItem> appList) {
    // Each app gets its own map with soft item id, soft id, a fixed Chinese screen label and
    // source, plus the update item's generated property as a string.
    for (AppItem item : appList) {
      HashMap<String, Object> map = new HashMap<>();
      map.put("softItemId", item.getAppInfo().getSoftItem().getId());
      map.put("softId", item.getAppInfo().getSoftId());
      map.put("where", "新机必备");
      map.put("source", item.getAppInfo().getSoftItem().getSource());

      BigDataReporter.reportAppExposure(map, item.getUpdateItem().generateProperty().toString());
    }
  }

  @Override
  protected void onInstallStarted(List<UpdateItem> updateItemList) {

  }
}
