package cn.dradaria.neopush.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import cn.dradaria.neopush.PushApplication;
import cn.dradaria.neopush.configuration.Configuration;
import cn.dradaria.neopush.database.MessageDbHelper;
import cn.dradaria.neopush.protocol.model.Flag;
import cn.dradaria.neopush.protocol.model.message.MessageContent;
import cn.dradaria.neopush.protocol.model.message.PublishMsg;
import cn.dradaria.neopush.service.NeoPushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class PassThroughDeliveryTest {

    public static Intent nextService(ShadowApplication app, Class<?> service) {
        Intent intent;
        while ((intent = app.getNextStartedService()) != null) {
            if (intent.getComponent() != null
                    && service.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError("not started: " + service.getSimpleName());
    }

    /** A stored pass-through message goes from the push service through PushMessageHandler and the
     * app's RECEIVE_MESSAGE receiver to MessageHandleService, which fetches it from the push
     * service's binder; a configuration message is applied and kept. */
    @Test
    public void passThroughConfigurationReachesTheApp() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        ShadowApplication app = shadowOf(context);
        PushApplication.attachContext(context); // as AppContext.init does
        String config = "{\"version\":\"v9\",\"beat_heart_on\":true}";
        MessageContent message = new MessageContent();
        message.flag = new Flag((byte) 1);
        message.messageId = 77;
        message.packageName = context.getPackageName();
        message.type = PublishMsg.Publish.PASS_THROUGH_MESSAGE;
        message.content = "{\"type\":1,\"content\":" + org.json.JSONObject.quote(config) + "}";
        MessageDbHelper.cacheNewMessage(context, message);

        NeoPushService push = Robolectric.buildService(NeoPushService.class).create().get();
        app.setComponentNameAndServiceForBindService(
                new ComponentName(context, NeoPushService.class), push.onBind(new Intent()));
        // What PublishMessageHandler hands the push service for a pass-through message.
        Intent click = new Intent("CLICK_SDK_APP_BROADCAST");
        click.putExtra("message_id", 77L);
        click.putExtra("message_type", 7);
        click.putExtra("package_name", context.getPackageName());
        click.putExtra("message_sub_type", PublishMsg.Publish.PASS_THROUGH_MESSAGE);
        push.onStartCommand(click, 0, 1);

        Intent toHandler = nextService(app, PushMessageHandler.class);
        Robolectric.buildService(PushMessageHandler.class, toHandler).create().get()
                .onHandleIntent(toHandler);
        Intent toService = nextService(app, MessageHandleService.class);
        Robolectric.buildService(MessageHandleService.class, toService).create().get()
                .onHandleIntent(toService);
        shadowOf(Looper.getMainLooper()).idle();

        String kept = null;
        for (int i = 0; i < 50 && kept == null; i++) {
            Thread.sleep(100);
            kept = context.getSharedPreferences("neopush_configuration", 0).getString("content", null);
        }
        assertNotNull("configuration not applied", kept);
        assertEquals(config, kept);
        assertEquals("v9", Configuration.getInstance().getVersion());
    }
}
