package cn.dradaria.thememanager.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.dradaria.thememanager.util.ThemePreferences;
import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ForceTouchWidgetTest {

    /** The home screen widget shows the last pushed message. */
    @Test
    public void widgetShowsPushedMessage() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().init(app);
        ThemePreferences.getInstance().savePushInfo(5, "New faces",
                "{\"type\":4,\"content\":{\"title\":\"New faces\",\"description\":\"Three new watch faces\","
                        + "\"bannerName\":\"Store news\",\"theme_id\":12,\"endTime\":0}}");

        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int id = shadowOf(manager).createWidget(ForceTouchWidget.class, R.layout.theme_initial_widget_layout);
        View widget = shadowOf(manager).getViewFor(id);
        assertEquals("New faces", ((TextView) widget.findViewById(R.id.widget_title)).getText().toString());
        assertEquals("Three new watch faces", ((TextView) widget.findViewById(R.id.widget_description)).getText().toString());
        assertEquals(View.GONE, widget.findViewById(R.id.widget_no_data).getVisibility());
    }

    /** With no pushed message the widget has nothing to show, so the launcher is told to hide it. */
    @Test
    public void launcherHidesWidgetWithoutMessage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildContentProvider(Launcher.class).create("cn.dradaria.launcher.unreadMark");
        AppContext.getInstance().init(app);
        ThemePreferences.getInstance().clearPushMessage();

        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        shadowOf(manager).createWidget(ForceTouchWidget.class, R.layout.theme_initial_widget_layout);
        for (int i = 0; i < 50 && Launcher.showWidget.isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertFalse(Launcher.showWidget.get(0));
    }

    /** The launcher's unread-mark provider: records what it is told about the widget. */
    public static class Launcher extends ContentProvider {
        static final List<Boolean> showWidget = new CopyOnWriteArrayList<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            if ("showWidget".equals(method)) {
                showWidget.add(extras.getBoolean("showWidget"));
            }
            return null;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
