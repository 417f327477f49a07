package cn.dradaria.thememanager.util;

import android.os.Handler;
import android.os.Message;

/**
 * Counts down messages whose what is 10000, calling onAllTasksFinished once when the constructor's
 * count reaches zero.
 */
public abstract class MultiTaskHandler extends Handler {

	private int remain = 2;

	public MultiTaskHandler(int count) {
		remain = count;
	}

	public abstract void onAllTasksFinished();

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Once at zero, further messages are ignored; a count of zero or less never fires.
		if (remain > 0) {
			if (10000 == msg.what) {
				remain--;
				if (remain == 0) {
					ThemeLog.info("MultiTaskHandler", "task finish");
					onAllTasksFinished();
				}
			}
		}
	}
}
