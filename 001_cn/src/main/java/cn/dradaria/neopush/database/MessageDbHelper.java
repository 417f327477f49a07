package cn.dradaria.neopush.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import cn.dradaria.neopush.commons.AppUtil;
import cn.dradaria.neopush.protocol.model.message.MessageContent;
import cn.dradaria.neopush.protocol.model.message.PublishMsg;

/**
 * The push messages received: cached once by id, marked when notified, read back for clicks,
 * pass-through delivery and notifications still due. Times: show/over in seconds, notify in ms.
 */
public class MessageDbHelper extends SQLiteOpenHelper {
    private static MessageDbHelper instance;

    private MessageDbHelper(Context context) {
        super(context, "neopush_messages.db", null, 1);
    }

    private static synchronized SQLiteDatabase db(Context context) {
        if (instance == null) {
            instance = new MessageDbHelper(context.getApplicationContext());
        }
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE messages (message_id INTEGER PRIMARY KEY, package_name TEXT,"
                + " message_type INTEGER, title TEXT, description TEXT, content TEXT, notify_id INTEGER,"
                + " notify_type INTEGER, extra TEXT, notify_time INTEGER, overdate_time INTEGER,"
                + " actual_notify_id INTEGER, notified INTEGER DEFAULT 0, last_notify INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Stores a new message; false when its id is already stored.
     */
    public static boolean cacheNewMessage(Context context, MessageContent message) {
        if (message == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("message_id", message.messageId);
        values.put("package_name", message.packageName);
        values.put("message_type", message.type);
        values.put("title", message.title);
        values.put("description", message.description);
        values.put("content", message.content);
        values.put("notify_id", message.notifyId);
        values.put("notify_type", message.notifyType);
        values.put("extra", message.extra);
        values.put("notify_time", message.showtime);
        values.put("overdate_time", message.overDatetime);
        values.put("actual_notify_id", AppUtil.generateActualNotifyId(message.packageName,
                message.notifyId, message.type));
        return db(context).insertWithOnConflict("messages", null, values,
                SQLiteDatabase.CONFLICT_IGNORE) != -1;
    }

    public static void notifyMessage(Context context, long messageId) {
        ContentValues values = new ContentValues();
        values.put("notified", 1);
        values.put("last_notify", System.currentTimeMillis());
        db(context).update("messages", values, "message_id = ?", new String[]{String.valueOf(messageId)});
    }

    public static void updateMessageFlag(Context context, long messageId) {
        ContentValues values = new ContentValues();
        values.put("notified", 1);
        db(context).update("messages", values, "message_id = ?", new String[]{String.valueOf(messageId)});
    }

    /**
     * When a notification with this actual id was last shown (ms); 0 if never.
     */
    public static long getLastNotifyTime(Context context, int actualNotifyId) {
        Cursor cursor = db(context).rawQuery("SELECT MAX(last_notify) FROM messages WHERE actual_notify_id = ?",
                new String[]{String.valueOf(actualNotifyId)});
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private static Bundle toBundle(Cursor cursor) {
        Bundle bundle = new Bundle();
        bundle.putLong("message_id", cursor.getLong(cursor.getColumnIndexOrThrow("message_id")));
        bundle.putString("package_name", cursor.getString(cursor.getColumnIndexOrThrow("package_name")));
        bundle.putInt("message_type", cursor.getInt(cursor.getColumnIndexOrThrow("message_type")));
        bundle.putString("title", cursor.getString(cursor.getColumnIndexOrThrow("title")));
        bundle.putString("description", cursor.getString(cursor.getColumnIndexOrThrow("description")));
        bundle.putString("content", cursor.getString(cursor.getColumnIndexOrThrow("content")));
        bundle.putInt("notify_id", cursor.getInt(cursor.getColumnIndexOrThrow("notify_id")));
        bundle.putInt("notify_type", cursor.getInt(cursor.getColumnIndexOrThrow("notify_type")));
        bundle.putString("extra", cursor.getString(cursor.getColumnIndexOrThrow("extra")));
        bundle.putLong("notify_time", cursor.getLong(cursor.getColumnIndexOrThrow("notify_time")));
        bundle.putLong("overdate_time", cursor.getLong(cursor.getColumnIndexOrThrow("overdate_time")));
        bundle.putInt("message_num", 1);
        return bundle;
    }

    private static Bundle query(Context context, String where, String[] args) {
        Bundle all = new Bundle();
        Cursor cursor = db(context).query("messages", null, where, args, null, null, "message_id");
        try {
            while (cursor.moveToNext()) {
                Bundle bundle = toBundle(cursor);
                all.putBundle(String.valueOf(bundle.getLong("message_id")), bundle);
            }
        } finally {
            cursor.close();
        }
        return all;
    }

    /**
     * Notifications not shown yet, each as a bundle keyed by its id; all of them, or only those
     * not yet over.
     */
    public static Bundle getNotNotifyMessages(Context context, boolean all) {
        String type = String.valueOf(PublishMsg.Publish.PASS_THROUGH_MESSAGE);
        if (all) {
            return query(context, "notified = 0 AND message_type != ?", new String[]{type});
        }
        return query(context, "notified = 0 AND message_type != ? AND overdate_time >= ?",
                new String[]{type, String.valueOf(System.currentTimeMillis() / 1000)});
    }

    public static Bundle getClickedMessage(Context context, String packageName, long messageId) {
        Bundle found = query(context, "package_name = ? AND message_id = ?",
                new String[]{packageName, String.valueOf(messageId)});
        return found.getBundle(String.valueOf(messageId));
    }

    public static Bundle getPassThroughMessages(Context context, String packageName) {
        return query(context, "package_name = ? AND message_type = ?",
                new String[]{packageName, String.valueOf(PublishMsg.Publish.PASS_THROUGH_MESSAGE)});
    }

    public static void removeAllMessage(Context context) {
        db(context).delete("messages", null, null);
    }
}
