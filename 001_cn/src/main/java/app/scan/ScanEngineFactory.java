/*
 * Lazily creates one shared CloudClient; later calls return it and ignore their taskInfo and
 * context arguments.
 */
package app.scan;

import android.content.Context;

import com.alibaba.wlc.common.model.TaskInfo;

public class ScanEngineFactory {
	private static ScanEngine engine = null;
	public static synchronized ScanEngine getEngine(TaskInfo taskInfo, Context context) {
		if(engine == null)
			engine = new CloudClient(taskInfo, context);
		return engine;
	}
}
