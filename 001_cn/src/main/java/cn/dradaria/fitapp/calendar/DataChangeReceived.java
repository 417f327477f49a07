/*
 * Decides when the calendar is exported and sent. onReceive starts
 * BackupCalendarData2XMLFileService in one of two modes. A content provider change gets the
 * export-then-send mode, and "bluetooth_linkseccess_justnow" gets send-only mode when the last
 * send was recorded as refreshed. sendCalendarFile and syncIfDataChanged each run export, compare
 * and send on a new thread. One shared lock orders these sequences among themselves and against
 * service starts and stops.
 */
package cn.dradaria.fitapp.calendar;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import cn.dradaria.fitapp.calendar.export.CalendarPermissions;
import cn.dradaria.fitapp.sync.StateListener;
import cn.dradaria.fitapp.sync.SyncManager;
import cn.dradaria.fitapp.utils.LogUtils;

public class DataChangeReceived extends BroadcastReceiver {
	/**
	 * onReceive compares this with the current time to drop broadcasts that arrive within 5000 ms
	 * of it.
	 */
	public static long lastReceiveTime;

	/**
	 * Holding the lock keeps a stop from overlapping a start made through startServiceSafely. That
	 * way a just-issued start id is not lost to an older stop.
	 */
	public static void stopServiceResult(Service mService, int resultId) {
		synchronized (lock) {
			mService.stopSelfResult(resultId);
		}
	}

	/**
	 * Resends only when the last attempt was recorded as refreshed. sendData 1 makes the service
	 * skip the export.
	 */
	public static void syncIfBluetoothLinked(Context context) {
		if (CalendarPrefs.isRefreshed(context)) {
			Intent intent = new Intent(context, BackupCalendarData2XMLFileService.class);
			intent.putExtra("sendData", 1);
			startServiceSafely(context, intent);
		}
	}

	static final Object lock = new Object();

	/**
	 * Any exception from startService is logged and swallowed, so callers carry on without the
	 * service.
	 */
	public static void startServiceSafely(Context context, Intent intent) {
		synchronized (lock) {
			try {
				context.startService(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reports to the handler with message codes. 88 means the export matches last_calendar.xml,
	 * and 89 means no device is connected. 90 or 91 comes from the send callback, for state 0 or
	 * any other state. Without calendar permission nothing is posted at all.
	 */
	public static void sendCalendarFile(final Context context, final Handler handler) {
		if (CalendarPermissions.hasCalendarPermissions(context)) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// Export and comparison share the lock. A concurrent sendCalendarFile or
						// syncIfDataChanged therefore cannot rewrite calendar.xml between them.
						synchronized (lock) {
							Log.e("calendar_wear", "backstart");
							CalendarFileUtils.getCalendarFileSize();
							boolean sameFile = CalendarFileUtils.isCalendarFileSame();
							Log.e("calendar_wear", "sameFile = " + sameFile);
							if (sameFile) {
								handler.sendEmptyMessage(88);
								return;
							}
							Log.e("calendar_wear", "onLinkSuccessByBlueTooth  sameFile = " + sameFile);

							boolean isConnected = SyncManager.getInstance().isConnected();

							Log.e("calendar_wear", "isConnected = " + isConnected);

							if (!isConnected) {
								handler.sendEmptyMessage(89);
								return;
							}
							StateListener listener = new StateListener() {

								@Override
								public void onStateChanged(int state) {
									Log.e("calendar_wear", "state = " + state);
									if (state == 0) {
										handler.sendEmptyMessage(90);
										// last_calendar.xml is updated only on state 0. A failed
										// send leaves the old copy, so the next comparison still
										// finds a difference and retries.
										CalendarFileUtils.copyCalendarToLast();
									} else {
										handler.sendEmptyMessage(91);
									}

								}
							};
							Log.e("calendar_wear", "sendBin start ");
							SyncManager.getInstance().sendBinWithCallback(CalendarFileUtils.calendarFilePath,
									"calendar.xml", listener);
						}
						Log.e("calendar_wear", "onLinkSuccessByBlueTooth  end");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		} else {
			Log.e("calendar_wear", "no permission");
		}
	}

	public static boolean isBluetoothConnected() {
		return SyncManager.getInstance().isConnected();
	}

	/**
	 * Same export, compare and send as sendCalendarFile, but it posts nothing to a handler. It
	 * sends only when the file changed and a device is connected.
	 */
	public static void syncIfDataChanged(final Context context) {
		if (CalendarPermissions.hasCalendarPermissions(context)) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						synchronized (lock) {
							CalendarFileUtils.getCalendarFileSize();
							boolean sameFile = CalendarFileUtils.isCalendarFileSame();
							Log.e("calendar_wear", "onLinkSuccessByBlueTooth  sameFile = " + sameFile);
							boolean isConnected = SyncManager.getInstance().isConnected();
							Log.e("calendar_wear", "isConnected = " + isConnected);
							if (!sameFile && isConnected) {
								StateListener listener = new StateListener() {

									@Override
									public void onStateChanged(int state) {
										Log.e("calendar_wear", "state = " + state);
										if (state == 0) {
											CalendarFileUtils.copyCalendarToLast();
										}
									}
								};
								SyncManager.getInstance().sendBinWithCallback(CalendarFileUtils.calendarFilePath,
										"calendar.xml", listener);
							}
						}
						Log.e("calendar_wear", "onLinkSuccessByBlueTooth  end");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		LogUtils.error("calendar_wear", "action = " + action);
		// Math.abs drops broadcasts on either side of lastReceiveTime. For example, a 3200 ms gap
		// returns early, and a 5000 ms gap continues.
		if (Math.abs(System.currentTimeMillis() - lastReceiveTime) < 5000) {
			return;
		}
		if (!CalendarPermissions.hasCalendarPermissions(context)) {
			return;
		}
		// No "sendData" extra is set, so the service reads 0 and takes the export-then-send path.
		if (Intent.ACTION_PROVIDER_CHANGED.equals(action)) {
			DataChangeReceived.startServiceSafely(context,
					new Intent(context, BackupCalendarData2XMLFileService.class));
			return;
		}
		if ("bluetooth_linkseccess_justnow".equals(action)) {
			syncIfBluetoothLinked(context);
		}
	}

}
