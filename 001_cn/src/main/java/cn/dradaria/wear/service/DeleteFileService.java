/*
 * Deletes the file whose path arrives in the "filePath" extra, on the IntentService worker thread;
 * null intents are ignored.
 */
package cn.dradaria.wear.service;

import android.app.IntentService;
import android.content.Intent;

import cn.dradaria.wear.utils.NeoStoreLog;

import java.io.File;

public class DeleteFileService extends IntentService {

  public DeleteFileService() {
    super("delete file");
  }

  @Override protected void onHandleIntent(Intent intent) {

    if (intent != null) {
      String path = intent.getStringExtra("filePath");
      NeoStoreLog.debug("filePath delete->" + path);
      new File(path).delete();
    }
  }
}
