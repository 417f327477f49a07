package cn.dradaria.fitapp.home.settings.marquee;

import static cn.dradaria.fitapp.home.settings.AccountProfileTest.texts;
import static cn.dradaria.fitapp.sync.WatchLinkTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.service.FitAppService;
import cn.dradaria.fitapp.sync.WatchLinkTest;
import cn.dradaria.fitapp.utils.PreferenceUtils;
import cn.dradaria.standin.watch.StandInWatch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/**
 * Marquee texts: one is added, edited and deleted from the marquee screen; each change is stored
 * and sent to the watch, and the list shows what the watch holds. Without the watch the screen
 * does not open.
 */
@RunWith(RobolectricTestRunner.class)
public class MarqueeScreensTest {
    private final StandInWatch watch = new StandInWatch();
    private ServiceController<FitAppService> service;
    private ActivityController<MarqueeActivity> screen;

    @After
    public void close() {
        screen.pause().stop().destroy();
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void textIsAddedEditedAndDeletedOnTheWatch() throws Exception {
        service = WatchLinkTest.startLink(watch);
        screen = Robolectric.buildActivity(MarqueeActivity.class).setup();
        MarqueeActivity marquees = screen.get();
        ListView list = listView(marquees.findViewById(R.id.frame_marquee));

        Thread.sleep(600);
        marquees.findViewById(R.id.new_marquee_bt).performClick();
        edit(marquees, "Hello watch", R.id.mcb_blue);
        await(() -> onWatch("Hello watch") && texts(list).contains("Hello watch"));
        // the watch's answer marks it sent: shown in its own colour
        await(() -> sent(list));

        list.performItemClick(list.getChildAt(0), 0, 0);
        edit(marquees, "Hello again", -1);
        await(() -> onWatch("Hello again") && texts(list).contains("Hello again"));
        assertFalse(onWatch("Hello watch"));
        await(() -> sent(list));

        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        marquees.findViewById(R.id.delete_marquee_bt).performClick();
        await(() -> !onWatch("Hello again") && !texts(list).contains("Hello again"));
        assertTrue(watch.settings.containsKey("message/setmarquee"));
    }

    @Test
    public void marqueeScreenNeedsTheWatch() {
        PreferenceUtils.putString("USER_ID_KEY", "user-1");
        screen = Robolectric.buildActivity(MarqueeActivity.class).setup();
        assertTrue(screen.get().isFinishing());
        assertEquals(screen.get().getString(R.string.connection_break), ShadowToast.getTextOfLatestToast());
    }

    /** The editor that the list opened: new text, a colour, then save. */
    private static void edit(Activity list, String text, int colour) throws InterruptedException {
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(MarqueeItemActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<MarqueeItemActivity> editor = Robolectric.buildActivity(MarqueeItemActivity.class, opened).setup();
        ((EditText) editor.get().findViewById(R.id.et_content)).setText(text);
        if (colour != -1) {
            editor.get().findViewById(colour).performClick();
        }
        Thread.sleep(600);
        editor.get().findViewById(R.id.ll_save).performClick();
        assertTrue(editor.get().isFinishing());
        editor.pause().stop().destroy();
    }

    private static ListView listView(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean sent(ListView list) {
        return ((TextView) list.getChildAt(0).findViewById(R.id.tv_content)).getCurrentTextColor() == 0xff00aaff;
    }

    private boolean onWatch(String text) {
        String sent = watch.settings.get("message/setmarquee");
        try {
            return sent != null && new JSONObject(sent).optString("marquee").contains("\"" + text + "\"");
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }
}
