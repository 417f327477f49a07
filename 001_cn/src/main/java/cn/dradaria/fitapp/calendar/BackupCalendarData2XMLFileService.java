/*
 * Runs calendar export and send work on one background HandlerThread, so onStartCommand returns at
 * once. Each start queues a message with its start id and the "sendData" extra. ServiceHandler
 * handles these messages one at a time, in arrival order. A value of 1 only sends the existing
 * calendar.xml. Any other value, including the default 0, first re-exports the file and marks it
 * refreshed.
 */
package cn.dradaria.fitapp.calendar;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

public class BackupCalendarData2XMLFileService extends Service {
	private volatile Looper looper;
	private volatile ServiceHandler handler;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		HandlerThread thread = new HandlerThread("BackupCalendarData2XMLFileService",
				Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();
		looper = thread.getLooper();
		handler = new ServiceHandler(looper);
	}

	@Override
	public void onDestroy() {
		looper.quit();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (null != intent) {
			Message message = handler.obtainMessage();
			message.arg1 = startId;
			int mWhatToDo = intent.getIntExtra("sendData", 0);
			message.obj = mWhatToDo;
			handler.sendMessage(message);
		}

		// Redelivery means that if the process is killed, the service restarts with the same
		// intent and the queued work runs again.
		return START_REDELIVER_INTENT;
	}

	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				int mWhatToDo = (Integer) msg.obj;
				if (1 == mWhatToDo) {
					CalendarSender.sendCalendarIfConnected(BackupCalendarData2XMLFileService.this);
				} else {
					CalendarFileUtils.getCalendarFileSize();
					CalendarPrefs.setRefreshed(getApplicationContext(), true);
					CalendarSender.sendCalendarIfConnected(BackupCalendarData2XMLFileService.this);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// This is in finally so the start id is released even after an exception.
				// stopSelfResult stops the service only when this is the latest start id.
				DataChangeReceived.stopServiceResult(BackupCalendarData2XMLFileService.this, msg.arg1);
			}
		}

	}

}
