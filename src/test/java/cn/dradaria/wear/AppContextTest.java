package cn.dradaria.wear;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import cn.dradaria.wear.receiver.ConnectChangeReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** The store's start-up, as HomeActivity runs it. */
@RunWith(RobolectricTestRunner.class)
public class AppContextTest {

    @Test
    public void initRegistersTheNetworkWatchAndTracksTheResumedActivity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().init(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(activity, AppContext.getInstance().getCurrentActivity());

        long deadline = System.currentTimeMillis() + 5000;
        boolean registered = false;
        while (!registered && System.currentTimeMillis() < deadline) {
            for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
                registered |= w.getBroadcastReceiver() instanceof ConnectChangeReceiver;
            }
            Thread.sleep(10);
        }
        assertTrue(registered);
    }
}
