package cn.dradaria.neopush.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import cn.dradaria.neopush.database.MessageDbHelper;
import cn.dradaria.neopush.protocol.model.Flag;
import cn.dradaria.neopush.protocol.model.message.MessageContent;
import cn.dradaria.neopush.service.aidl.INBPushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NeoPushServiceCallerTest {

    private static void store(Context context, String packageName, long id) {
        MessageContent message = new MessageContent();
        message.flag = new Flag((byte) 1);
        message.messageId = id;
        message.packageName = packageName;
        message.type = 2;
        message.title = "t" + id;
        MessageDbHelper.cacheNewMessage(context, message);
    }

    /** A stored message is handed only to the app it belongs to (the caller's uid must match). */
    @Test
    public void messagesGoOnlyToTheCallingApp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        other.applicationInfo.uid = context.getApplicationInfo().uid + 1;
        shadowOf(context.getPackageManager()).installPackage(other);
        store(context, context.getPackageName(), 5);
        store(context, other.packageName, 6);

        NeoPushService service = Robolectric.buildService(NeoPushService.class).get();
        INBPushService binder = INBPushService.Stub.asInterface(service.onBind(new Intent()));
        Bundle own = binder.getClickedMessage(5, context.getPackageName());
        assertEquals("t5", own.getString("title"));
        assertNull(binder.getClickedMessage(6, other.packageName));
        assertNull(binder.getPassthroughMessageList(other.packageName));
    }

    /** A click on the notification of an app that is no longer installed opens nothing. */
    @Test
    public void clickForAppWithoutLaunchIntentOpensNothing() throws Exception {
        NeoPushService service = Robolectric.buildService(NeoPushService.class).create().get();
        Intent click = new Intent("CLICK_NORMAL_APP_BROADCAST");
        click.putExtra("message_id", 7L);
        click.putExtra("package_name", "com.example.removed");
        service.onStartCommand(click, 0, 1);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
