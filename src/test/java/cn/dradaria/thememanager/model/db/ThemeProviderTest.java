package cn.dradaria.thememanager.model.db;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ThemeProviderTest {
    private ContentResolver resolver;
    private final Uri dials = Uri.parse(ThemeProvider.dialListUri);

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(ThemeProvider.class, "cn.dradaria.wear.thememanager");
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private ContentValues dial(int dialId, String title) {
        ContentValues values = new ContentValues();
        values.put("dial_id", dialId);
        values.put("title", title);
        values.put("file_path", "/dials/" + dialId);
        return values;
    }

    /** A dial imported again under the same dial_id updates its row instead of adding one. */
    @Test
    public void dialRowsAreKeyedByDialId() {
        resolver.insert(dials, dial(7, "Ocean Blue"));
        resolver.insert(dials, dial(8, "Sport Pulse"));
        resolver.insert(dials, dial(7, "Ocean Blue 2"));

        Cursor all = resolver.query(dials, null, "dial_id in (?, ?)", new String[]{"7", "8"}, null);
        assertEquals(2, all.getCount());
        all.close();
        Cursor one = resolver.query(dials, new String[]{"title"}, "dial_id = ?", new String[]{"7"}, null);
        one.moveToFirst();
        assertEquals("Ocean Blue 2", one.getString(0));
        one.close();
    }

    /** Deleting by the row's uri removes that dial only. */
    @Test
    public void deleteByRowUri() {
        Uri row = resolver.insert(dials, dial(9, "Classic Roman"));
        resolver.insert(dials, dial(10, "Night"));
        assertEquals(1, resolver.delete(row, null, null));
        Cursor left = resolver.query(dials, new String[]{"dial_id"}, "dial_id in (?, ?)", new String[]{"9", "10"}, null);
        left.moveToFirst();
        assertEquals(1, left.getCount());
        assertEquals(10, left.getInt(0));
        left.close();
    }

    /** A store database from version 21, opened by this version, keeps dials like a new one. */
    @Test
    public void upgradeFromVersion21KeepsDials() {
        Context app = RuntimeEnvironment.getApplication();
        File file = app.getDatabasePath("Upgraded.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE localAod (id INTEGER PRIMARY KEY AUTOINCREMENT, aod_id INTEGER)");
        old.setVersion(21);
        old.close();

        SQLiteDatabase db = new ThemeStoreHelper(app, "Upgraded.db", null, 22).getWritableDatabase();
        db.insertOrThrow("localDial", null, dial(7, "Ocean Blue"));
        Cursor one = db.query("localDial", new String[]{"title"}, null, null, null, null, null);
        one.moveToFirst();
        assertEquals("Ocean Blue", one.getString(0));
        one.close();
        db.close();
    }
}
