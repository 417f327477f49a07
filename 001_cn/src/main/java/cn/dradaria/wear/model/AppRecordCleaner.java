/*
 * Deletes, on a pool thread, the download-table rows recorded for one app id with type "1",
 * handing the delete to the shared WorkerHandler so the calling thread does not wait for it.
 */
package cn.dradaria.wear.model;

import cn.dradaria.wear.db.DownloadTable;
import cn.dradaria.wear.model.handler.WorkerHandler;
import cn.dradaria.wear.utils.thread.FixedThreadPool;

public class AppRecordCleaner {

	public static void removeByAppId(final long mAppId) {
		FixedThreadPool.getInstance().submit(new Runnable() {
			public void run() {
				WorkerHandler.getInstance()
						.startDelete(0, mAppId, DownloadTable.downloadUri, "app_id =? and type =?",
								new String[] { String.valueOf(mAppId),
										String.valueOf("1") });
			}
		});
	}
}
