package cn.dradaria.fitapp.cloud.receive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import cn.dradaria.fitapp.cloud.account.UserCenterMgr;
import cn.dradaria.fitapp.cloud.convert.UnboundDeviceConverter;
import cn.dradaria.fitapp.home.detail.health.HealthActivity;
import cn.dradaria.fitapp.home.settings.login.LoginHomeActivity;
import cn.dradaria.fitapp.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * A cloud reply with code 1003 (token expired) signs the user out and opens the login screen,
 * through the receiver that an open screen registers.
 */
@RunWith(RobolectricTestRunner.class)
public class TokenExpiryTest {

    @Test
    public void anExpiredTokenLeadsBackToLogin() {
        PreferenceUtils.init(RuntimeEnvironment.getApplication());
        PreferenceUtils.putString("USER_ID_KEY", "u1");
        // LocalBroadcastManager is one per process: drop the one an earlier test's Application made,
        // with that test's screens still registered, as a new process would start without it
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        HealthActivity screen = Robolectric.buildActivity(HealthActivity.class).setup().get();
        new UnboundDeviceConverter("{\"code\":1003,\"message\":\"token expired\"}", null).convert();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(screen.getApplication()).getNextStartedActivity();
        assertEquals(LoginHomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1003, next.getIntExtra("NUBIA_ACCOUNT_EXCEPTION", 0));
        assertFalse(UserCenterMgr.isLogin());
    }
}
