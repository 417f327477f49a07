package cn.dradaria.neopush.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
}
