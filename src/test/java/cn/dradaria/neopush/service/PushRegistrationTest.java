package cn.dradaria.neopush.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.dradaria.neopush.protocol.model.MessageHeader;
import cn.dradaria.neopush.sdk.MessageHandleService;
import cn.dradaria.neopush.sdk.NeoPushClient;
import cn.dradaria.neopush.sdk.PassThroughDeliveryTest;
import cn.dradaria.neopush.sdk.PushMessageHandler;
import cn.dradaria.standin.pushserver.PushServerStandIn;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * The push service's whole registration, as the app's own copy runs it: the client's register
 * command reaches NeoPushService, which fetches a signed ticket over HTTPS from the push stand-in,
 * opens the TLS link the ticket names and registers the app with its topics there. A message the
 * server then publishes is shown as a notification, whose click goes through the push delivery
 * (PushMessageHandler, the app's receiver, MessageHandleService) and is reported to the server.
 * (Its own class: the push servers' address is read once per process.)
 */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void registerFetchesATicketAndRegistersOnThePushServer() throws Exception {
        PushServerStandIn server = new PushServerStandIn(folder.getRoot());
        Application context = RuntimeEnvironment.getApplication();
        server.addApp(context.getPackageName(), "app1", "key1");
        System.setProperty("cn.dradaria.neopush.host", server.getTicketHost());
        System.setProperty("javax.net.ssl.trustStore", server.getTrustStore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        try {
            // This SDK version's details count as uploaded already, so no upload is attempted.
            context.getSharedPreferences("SaveCrashLog", 0).edit().putInt("SDKVersion", 160)
                    .putBoolean("result", true).commit();
            NeoPushClient.registerPush(context, "app1", "key1", Arrays.asList("news"), "alias1");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent command;
            do {
                command = shadowOf(context).getNextStartedService();
            } while (!"cn.dradaria.neopush.SEND_COMMAND".equals(command.getAction()));
            NeoPushService push = Robolectric.buildService(NeoPushService.class, command).create()
                    .startCommand(0, 1).get();
            for (int i = 0; i < 300 && server.getTopics(context.getPackageName()) == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            assertEquals("[\"news\"]", server.getTopics(context.getPackageName()));
            assertEquals(command.getStringExtra("reg_id"), server.getRegId(context.getPackageName()));

            ShadowApplication app = shadowOf(context);
            ComponentName pushName = new ComponentName(context, NeoPushService.class);
            ComponentName handlerName = new ComponentName(context, PushMessageHandler.class);
            app.setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(pushName),
                    pushName, push.onBind(new Intent()));
            app.setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(handlerName),
                    handlerName, Robolectric.buildService(PushMessageHandler.class).create().get().onBind(new Intent()));
            ShadowNotificationManager notifications = shadowOf(
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
            server.publish(78L, context.getPackageName(), "Hello", "Body");
            for (int i = 0; i < 300 && notifications.getAllNotifications().isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            assertEquals("notifications shown", 1, notifications.getAllNotifications().size());
            Notification shown = notifications.getAllNotifications().get(0);
            assertEquals("Hello", shown.extras.getString(Notification.EXTRA_TITLE));
            push.onStartCommand(shadowOf(shown.contentIntent).getSavedIntent(), 0, 2);
            shadowOf(Looper.getMainLooper()).idle();
            Intent toService = PassThroughDeliveryTest.nextService(app, MessageHandleService.class);
            Robolectric.buildService(MessageHandleService.class, toService).create().startCommand(0, 1);
            Intent clicked = null;
            for (int i = 0; i < 100 && (clicked == null || !"send_click".equals(clicked.getStringExtra("command"))); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
                clicked = app.getNextStartedService();
            }
            assertEquals(78L, clicked.getLongExtra("message_id", 0));
            push.onStartCommand(clicked, 0, 3);
            for (int i = 0; i < 100 && !server.getReceivedTypes().contains(MessageHeader.CLICK); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            assertTrue("click reported", server.getReceivedTypes().contains(MessageHeader.CLICK));
        } finally {
            server.stop();
            System.clearProperty("cn.dradaria.neopush.host");
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
            System.clearProperty("javax.net.ssl.trustStoreType");
        }
    }
}
