package cn.dradaria.fitapp.home.splash;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import cn.dradaria.fitapp.utils.PreferenceUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * One second after it opens, the launcher sends a new user to sign in, a signed-in user without a
 * paired watch to the pairing guide, and a paired one home.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashRoutingTest {

    private static String routeOf(String userId, boolean bonded) {
        if (userId != null) {
            PreferenceUtils.putString("USER_ID_KEY", userId);
        }
        PreferenceUtils.putBoolean("nubia_guide_bonded", bonded);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void newUserSignsIn() {
        assertEquals("cn.dradaria.fitapp.home.settings.login.LoginHomeActivity", routeOf(null, true));
    }

    @Test
    public void signedInUserWithoutWatchPairs() {
        assertEquals("cn.dradaria.fitapp.guide.GuideActivity", routeOf("1001", false));
    }

    @Test
    public void pairedUserGoesHome() {
        assertEquals("cn.dradaria.fitapp.home.HomeActivity", routeOf("1001", true));
    }
}
