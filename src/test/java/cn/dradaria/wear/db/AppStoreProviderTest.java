package cn.dradaria.wear.db;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import cn.dradaria.wear.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The store's provider (authority cn.dradaria.wear): rows upserted by their natural keys. */
@RunWith(RobolectricTestRunner.class)
public class AppStoreProviderTest {

    @Test
    public void rowsAreUpsertedByTheirTablesKeys() {
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
        Robolectric.setupContentProvider(AppStoreProvider.class, "cn.dradaria.wear");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri download = Uri.parse("content://cn.dradaria.wear/download");
        resolver.insert(download, downloadRow("com.example.a", "0", 10));
        resolver.insert(download, downloadRow("com.example.a", "0", 20));
        resolver.insert(download, downloadRow("com.example.a", "7", 5));
        try (Cursor c = resolver.query(download, new String[] {"current_size"}, "package_name = ? AND source = ?",
                new String[] {"com.example.a", "0"}, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(20, c.getLong(0));
        }
        try (Cursor c = resolver.query(download, null, "package_name = ?", new String[] {"com.example.a"}, null)) {
            assertEquals(2, c.getCount());
        }

        ContentValues update = new ContentValues();
        update.put("package_name", "com.example.a");
        update.put("version_code", 9);
        resolver.insert(UnreadBadgeManager.UPDATE_URI, update);
        update.put("version_code", 10);
        resolver.insert(UnreadBadgeManager.UPDATE_URI, update);
        try (Cursor c = resolver.query(UnreadBadgeManager.UPDATE_URI, new String[] {"version_code"}, "package_name = ?",
                new String[] {"com.example.a"}, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(10, c.getInt(0));
        }
    }

    @Test
    public void anUpsertReturnsTheRowsOwnId() {
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
        Robolectric.setupContentProvider(AppStoreProvider.class, "cn.dradaria.wear");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri download = Uri.parse("content://cn.dradaria.wear/download");
        resolver.insert(download, downloadRow("com.example.a", "0", 10));
        Uri row = resolver.insert(download, downloadRow("com.example.b", "0", 10));
        assertEquals(row, resolver.insert(download, downloadRow("com.example.b", "0", 20)));
    }

    private static ContentValues downloadRow(String pkg, String source, long current) {
        ContentValues values = new ContentValues();
        values.put("package_name", pkg);
        values.put("source", source);
        values.put("file_path", "/sdcard/" + pkg + ".apk");
        values.put("current_size", current);
        return values;
    }
}
