package cn.dradaria.wear.db;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.third.FancyIconUtil;
import cn.dradaria.wear.utils.NeoStoreLog;

/**
 * The store icon's unread badge: the number of apps that can be updated (updatesofts rows not
 * ignored), given to the launcher's unread-mark provider whenever the table changes.
 */
public class UnreadBadgeManager {

    public static final Uri UPDATE_URI = Uri.parse("content://cn.dradaria.wear/updatesofts");

    private static final UnreadBadgeManager instance = new UnreadBadgeManager();

    private boolean enabled = true;
    private ContentObserver observer;

    public static UnreadBadgeManager getInstance() {
        return instance;
    }

    public synchronized void registerObserver() {
        if (observer != null) {
            return;
        }
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        observer = new ContentObserver(new Handler(looper)) {
            @Override
            public void onChange(boolean selfChange) {
                refreshCount();
            }
        };
        AppContext.getApplication().getContentResolver().registerContentObserver(UPDATE_URI, true, observer);
        refreshCount();
    }

    public void enableBadge() {
        enabled = true;
        refreshCount();
    }

    public void disableBadge() {
        enabled = false;
        publish(0);
    }

    /** Counts the updatable apps again and shows the number, when the badge is on. */
    public void refreshCount() {
        Context context = AppContext.getApplication();
        int updates = 0;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(UPDATE_URI, new String[] {"package_name"},
                    "is_ignore IS NULL OR is_ignore = ?", new String[] {"0"}, null);
            updates = cursor == null ? 0 : cursor.getCount();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (enabled) {
            publish(updates);
        }
    }

    private void publish(int number) {
        Bundle extras = new Bundle();
        extras.putString("packageName", "cn.dradaria.wear");
        extras.putInt("unreadNumber", number);
        try {
            AppContext.getApplication().getContentResolver().call(FancyIconUtil.UNREAD_MARK_URI,
                    "setUnreadNumber", null, extras);
        } catch (Exception e) {
            // a launcher without the unread-mark provider shows no badge
            NeoStoreLog.debugWithTag("UnreadBadgeManager", "no launcher badge: %s", e.getMessage());
        }
    }
}
