package cn.dradaria.neopush.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import cn.dradaria.thememanager.ui.view.NubiaSwitch;
import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;
import cn.dradaria.wear.ui.usercenter.SettingActivity;

import com.zendalia.standin.adserver.AdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NeoPushClientTest {

    private static Intent nextCommand(ShadowApplication app) {
        Intent intent;
        while ((intent = app.getNextStartedService()) != null) {
            if ("cn.dradaria.neopush.SEND_COMMAND".equals(intent.getAction())) {
                return intent;
            }
        }
        throw new AssertionError("no command sent");
    }

    private AdServer ads;

    /** The store's settings screen, its push ids set and this SDK version's details counted as uploaded. */
    private ActivityController<SettingActivity> openStoreSettings(Application context) throws Exception {
        context.getSharedPreferences("SaveCrashLog", 0).edit().putInt("SDKVersion", 160)
                .putBoolean("result", true).commit();
        System.setProperty("cn.dradaria.wear.push_app_id", "store-app");
        System.setProperty("cn.dradaria.wear.push_app_key", "store-key");
        ads = new AdServer();
        System.setProperty("ssp.ad.host", ads.address());
        AppContext.getInstance().init(context);
        return Robolectric.buildActivity(SettingActivity.class).setup();
    }

    /** Registering sends register_app with a registration id to the app's own push service;
     * topics then go out as set_topic, and an empty topic is refused with 2. */
    @Test
    public void registerThenSetTopicSendsCommandsToThePushService() {
        Application context = RuntimeEnvironment.getApplication();
        ShadowApplication app = shadowOf(context);
        // This SDK version's details count as uploaded already, so no upload is attempted.
        context.getSharedPreferences("SaveCrashLog", 0).edit().putInt("SDKVersion", 160)
                .putBoolean("result", true).commit();
        NeoPushClient.registerPush(context, "app1", "key1", Arrays.asList("news"), "alias1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent register = nextCommand(app);
        assertEquals(context.getPackageName(), register.getComponent().getPackageName());
        assertEquals("cn.dradaria.neopush.service.NeoPushService", register.getComponent().getClassName());
        assertEquals("register_app", register.getStringExtra("command"));
        assertEquals("[\"news\"]", register.getStringExtra("topics"));
        String regId = register.getStringExtra("reg_id");
        assertFalse(regId == null || regId.isEmpty());

        assertEquals(0, NeoPushClient.setTopic(context, Arrays.asList("sports")));
        Intent topic = nextCommand(app);
        assertEquals("set_topic", topic.getStringExtra("command"));
        assertEquals(regId, topic.getStringExtra("reg_id"));
        assertEquals(2, NeoPushClient.setTopic(context, Collections.singletonList("")));
    }

    /** The store settings' recommendation row registers the app for push with the store's app id,
     * its two topics and the signed-out alias; turned off again, it unregisters. */
    @Test
    public void storeRecommendationSettingRegistersAndUnregisters() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        ShadowApplication app = shadowOf(context);
        ActivityController<SettingActivity> screen = openStoreSettings(context);
        try {
            NubiaSwitch recommend = screen.get().findViewById(R.id.content_recommend_switch);
            if (recommend.isChecked()) {
                screen.get().findViewById(R.id.content_recommend_layout).performClick();
            }
            screen.get().findViewById(R.id.content_recommend_layout).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent register = nextCommand(app);
            assertEquals("register_app", register.getStringExtra("command"));
            assertEquals("store-app", register.getStringExtra("appId"));
            assertEquals("[\"topic1\",\"topic2\"]", register.getStringExtra("topics"));
            assertEquals(context.getString(R.string.alias), register.getStringExtra("alias"));

            screen.get().findViewById(R.id.content_recommend_layout).performClick();
            Intent unregister = nextCommand(app);
            assertEquals("unregister_app", unregister.getStringExtra("command"));
            assertEquals(register.getStringExtra("reg_id"), unregister.getStringExtra("reg_id"));
        } finally {
            screen.pause().stop().destroy();
            ads.stop();
        }
    }

    /** Dragging the recommendation switch's thumb across turns it on as a tap does: the app registers. */
    @Test
    public void storeRecommendationSwitchDraggedOnRegisters() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        ShadowApplication app = shadowOf(context);
        ActivityController<SettingActivity> screen = openStoreSettings(context);
        try {
            NubiaSwitch recommend = screen.get().findViewById(R.id.content_recommend_switch);
            if (recommend.isChecked()) {
                screen.get().findViewById(R.id.content_recommend_layout).performClick();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            }
            int y = recommend.getHeight() / 2;
            int from = recommend.getWidth() - recommend.getCompoundPaddingRight() + 2;
            int to = recommend.getWidth() - recommend.getPaddingRight() - 2;
            long t = SystemClock.uptimeMillis();
            recommend.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
            recommend.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, (from + to) / 2, y, 0));
            recommend.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, to, y, 0));
            recommend.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, to, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertTrue(recommend.isChecked());
            assertEquals("register_app", nextCommand(app).getStringExtra("command"));
        } finally {
            screen.pause().stop().destroy();
            ads.stop();
        }
    }
}
