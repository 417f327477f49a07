/*
 * Keeps pushed launcher messages in a content-provider table and decides which one the launcher
 * icon shows. When a push arrives already expired, rows whose end time has passed are removed and
 * the row with the latest begin time takes its place. The chosen message's matching row becomes
 * the flagged ShowinLauncher row and the message is sent to the launcher. When the app opens, the
 * flagged row is sent again and then every row is deleted. The three query methods map columns the
 * same way and differ only in filter and order.
 */
package cn.dradaria.wear.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.data.FancyiconMessage;
import cn.dradaria.wear.third.FancyIconUtil;
import cn.dradaria.wear.utils.NeoStoreLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PushMessageHelper {
	/**
	 * 打开时把桌面展示中的消息通知桌面，然后清空所有推送消息
	 */
	public static void onNeoStoreOpened() {
		// The flagged message is read before deleteAll, since the delete removes it.
		FancyiconMessage toShow = queryLauncherMessage();
   		if( toShow != null ){
   			FancyIconUtil.notifyNewActivity(AppContext.getApplication(), true, toShow.getMessage(), toShow.getEndTime());
   		}
   		
		// Deletes every stored message, including the one just sent to the launcher.
		PushMessageHelper.deleteAll();
		NeoStoreLog.debugWithTag("PushReceiver", "when open neostore,clear pushMessage");
	}

	/**
	 * Expiry is strict and null counts as expired: with end time 1000, a current time of 999 gives
	 * not expired, while 1000 or later gives expired.
	 */
	public static boolean isExpired(FancyiconMessage msg) {
		boolean ret = true;
		if (msg != null) {
			long endTime = msg.getEndTime();
			long currentTime = Calendar.getInstance().getTimeInMillis();
			if (endTime > currentTime) {
				NeoStoreLog.debugWithTag("PushReceiver", "当前推送消息未过期 " + msg.getEndTime() + "," + currentTime );
				ret = false;
			} else {
				NeoStoreLog.debugWithTag("PushReceiver", "当前推送消息已过期 " + msg.getEndTime() + "," + currentTime);
			}
		}

		return ret;
	}

	public static void onPushReceived(FancyiconMessage item) {
		if (item == null) {
			return;
		}

		// Rows ending at or before now are deleted first, so queryLatest can only return a row
		// whose end time was still ahead.
		if (isExpired(item)) {
			removeExpired(Calendar.getInstance().getTimeInMillis());
			item = queryLatest();
			// With no row left, the method returns without notifying the launcher.
			if (item == null) {
				NeoStoreLog.debugWithTag("PushReceiver",
						"当前推送消息过期，数据库中又没有消息，因此桌面会清理干净");
				return;
			}
			NeoStoreLog.debugWithTag("PushReceiver",
							"当前推送消息虽然过期，但是又找到了一个未过期的消息通知桌面 "
									+ item.toString());
		}

		// The row is flagged before notifying with false; onNeoStoreOpened makes the same call
		// with true.
		replaceMessage(item);
		FancyIconUtil.notifyNewActivity(AppContext.getApplication(), false, item.getMessage(), item.getEndTime());

	}

	public static List<FancyiconMessage> queryAll() {
		ArrayList<FancyiconMessage> ret = new ArrayList<FancyiconMessage>();

		FancyiconMessage item;
		Cursor cursor = AppContext
				.getApplication()
				.getContentResolver()
				.query(Uri.parse("content://cn.dradaria.wear/pushmessage"), null,
						null, null, null);
		// Each row becomes one message; ShowinLauncher is stored as an integer and any non-zero
		// value reads as true. An empty table yields an empty list.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				item = new FancyiconMessage();
				int resourceId = cursor.getInt(cursor
						.getColumnIndex("ResourceId"));
				int resourceType = cursor
						.getInt(cursor
								.getColumnIndex("ResourceType"));
				long beginTime = cursor.getLong(cursor
						.getColumnIndex("BeginTime"));
				long endTime = cursor.getLong(cursor
						.getColumnIndex("EndTime"));
				String message = cursor.getString(cursor
						.getColumnIndex("Message"));
				String title = cursor.getString(cursor
						.getColumnIndex("Title"));
				String content = cursor.getString(cursor
						.getColumnIndex("Content"));
				boolean showInLauncher = cursor
						.getInt(cursor
								.getColumnIndex("ShowinLauncher")) != 0;
				item.setResourceId(resourceId);
				item.setResourceType(resourceType);
				item.setBeginTime(beginTime);
				item.setEndTime(endTime);
				item.setMessage(message);
				item.setTitle(title);
				item.setContent(content);
				item.setShowInLauncher(showInLauncher);
				ret.add(item);
			}
		}

		// A null cursor leaves the list empty; otherwise the cursor is closed after the last row
		// is read.
		if (cursor != null) {
			cursor.close();
		}
		return ret;
	}

	public static FancyiconMessage queryLatest() {
		FancyiconMessage ret = null;

		Cursor cursor = AppContext
				.getApplication()
				.getContentResolver()
				.query(Uri.parse("content://cn.dradaria.wear/pushmessage"), null,
						null, null, "BeginTime desc");
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				ret = new FancyiconMessage();
				int resourceId = cursor.getInt(cursor
						.getColumnIndex("ResourceId"));
				int resourceType = cursor
						.getInt(cursor
								.getColumnIndex("ResourceType"));
				long beginTime = cursor.getLong(cursor
						.getColumnIndex("BeginTime"));
				long endTime = cursor.getLong(cursor
						.getColumnIndex("EndTime"));
				String message = cursor.getString(cursor
						.getColumnIndex("Message"));
				String title = cursor.getString(cursor
						.getColumnIndex("Title"));
				String content = cursor.getString(cursor
						.getColumnIndex("Content"));
				boolean showInLauncher = cursor
						.getInt(cursor
								.getColumnIndex("ShowinLauncher")) != 0;
				ret.setResourceId(resourceId);
				ret.setResourceType(resourceType);
				ret.setBeginTime(beginTime);
				ret.setEndTime(endTime);
				ret.setMessage(message);
				ret.setTitle(title);
				ret.setContent(content);
				ret.setShowInLauncher(showInLauncher);
			}
		}

		if (cursor != null) {
			cursor.close();
		}
		return ret;
	}
	
	public static void deleteAll() {
		AppContext.getApplication().getContentResolver()
				.delete(Uri.parse("content://cn.dradaria.wear/pushmessage"),
						null, null);
	}

	public static void updateMessage(FancyiconMessage item) {
		if (item == null) {
			return;
		}

		// The flag is set on the passed object before conversion, so the update writes
		// ShowinLauncher = 1 and the caller's object ends up flagged too.
		item.setShowInLauncher(true);

		ContentValues values = toContentValues(item);

		// The row is found by matching all seven stored fields other than the flag; if none
		// matches, no row is updated.
		String where = "ResourceId =? and "
				+ "ResourceType =? and "
				+ "BeginTime =? and "
				+ "EndTime =? and "
				+ "Message =? and "
				+ "Title =? and "
				+ "Content =?";
		String[] args = { String.valueOf(item.getResourceId()),
				String.valueOf(item.getResourceType()),
				String.valueOf(item.getBeginTime()),
				String.valueOf(item.getEndTime()), item.getMessage(),
				item.getTitle(), item.getContent() };
		AppContext.getApplication().getContentResolver()
				.update(Uri.parse("content://cn.dradaria.wear/pushmessage"), values, where, args);
	}

	public static FancyiconMessage queryLauncherMessage() {
		FancyiconMessage ret = null;

		Cursor cursor = AppContext
				.getApplication()
				.getContentResolver()
				.query(Uri.parse("content://cn.dradaria.wear/pushmessage"), null,
						"ShowinLauncher =? ",
						new String[] { String.valueOf(1) }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				ret = new FancyiconMessage();
				int resourceId = cursor.getInt(cursor
						.getColumnIndex("ResourceId"));
				int resourceType = cursor
						.getInt(cursor
								.getColumnIndex("ResourceType"));
				long beginTime = cursor.getLong(cursor
						.getColumnIndex("BeginTime"));
				long endTime = cursor.getLong(cursor
						.getColumnIndex("EndTime"));
				String message = cursor.getString(cursor
						.getColumnIndex("Message"));
				String title = cursor.getString(cursor
						.getColumnIndex("Title"));
				String content = cursor.getString(cursor
						.getColumnIndex("Content"));
				boolean showInLauncher = cursor
						.getInt(cursor
								.getColumnIndex("ShowinLauncher")) != 0;
				ret.setResourceId(resourceId);
				ret.setResourceType(resourceType);
				ret.setBeginTime(beginTime);
				ret.setEndTime(endTime);
				ret.setMessage(message);
				ret.setTitle(title);
				ret.setContent(content);
				ret.setShowInLauncher(showInLauncher);
			}
		}

		if (cursor != null) {
			cursor.close();
		}
		return ret;
	}
	
	public static ContentValues toContentValues(FancyiconMessage item) {
		ContentValues values;
		values = new ContentValues();
		values.put("ResourceType",
				item.getResourceType());//资源类型
		values.put("ResourceId", item.getResourceId());
		values.put("BeginTime", item.getBeginTime());
		values.put("EndTime", item.getEndTime());
		values.put("Message", item.getMessage());
		values.put("ShowinLauncher",
				item.isShowInLauncher() ? 1 : 0);
		values.put("Title", item.getTitle());
		values.put("Content", item.getContent());
		return values;
	}

	public static void removeExpired(long millis) {
		NeoStoreLog.debugWithTag("PushReceiver", "removeExpired %s", millis);
		AppContext
				.getApplication()
				.getContentResolver()
				.delete(Uri.parse("content://cn.dradaria.wear/pushmessage"),
						"EndTime <=? ",
						new String[] { String.valueOf(millis) });
	}

	public static void replaceMessage(FancyiconMessage target) {
		if (target == null) {
			return;
		}
		// Every flag is cleared before the target's row is set, so afterwards only rows matching
		// the target carry the flag.
		clearLauncherFlags();
		updateMessage(target);
	}

	public static void clearLauncherFlags() {

		ContentValues values = new ContentValues();
		values.put("ShowinLauncher", 0);

		AppContext
				.getApplication()
				.getContentResolver()
				.update(Uri.parse("content://cn.dradaria.wear/pushmessage"), values, null,
						null);
	}

}
