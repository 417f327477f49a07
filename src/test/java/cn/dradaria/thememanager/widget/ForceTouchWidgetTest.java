package cn.dradaria.thememanager.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.TextView;

import cn.dradaria.thememanager.util.ThemePreferences;
import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
