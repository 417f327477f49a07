/*
 * Calls CommonUtils.uninstallCollaborationApps on the worker thread for each intent received,
 * without reading the intent's contents.
 */
package cn.dradaria.wear.service;

import android.app.IntentService;
import android.content.Intent;

import cn.dradaria.wear.utils.CommonUtils;

public class DeleteService extends IntentService {

  public DeleteService() {
    super("deleteTencent");
  }

  @Override protected void onHandleIntent(Intent intent) {
    CommonUtils.uninstallCollaborationApps();
  }
}
