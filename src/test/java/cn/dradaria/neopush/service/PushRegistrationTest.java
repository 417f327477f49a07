package cn.dradaria.neopush.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import cn.dradaria.neopush.sdk.NeoPushClient;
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

/**
 * The push service's whole registration, as the app's own copy runs it: the client's register
 * command reaches NeoPushService, which fetches a signed ticket over HTTPS from the push stand-in,
 * opens the TLS link the ticket names and registers the app with its topics there. (Its own class:
 * the push servers' address is read once per process.)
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
            Robolectric.buildService(NeoPushService.class, command).create().startCommand(0, 1);
            for (int i = 0; i < 300 && server.getTopics(context.getPackageName()) == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            assertEquals("[\"news\"]", server.getTopics(context.getPackageName()));
            assertEquals(command.getStringExtra("reg_id"), server.getRegId(context.getPackageName()));
        } finally {
            server.stop();
            System.clearProperty("cn.dradaria.neopush.host");
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
            System.clearProperty("javax.net.ssl.trustStoreType");
        }
    }
}
