package cn.dradaria.wear;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import cn.dradaria.standin.appstore.AppStoreServer;
import cn.dradaria.wear.config.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app category screen, asking the store stand-in for its category tree. */
@RunWith(RobolectricTestRunner.class)
public class CategoryPageTest {

    private AppStoreServer server;

    @Before
    public void setUp() throws Exception {
        server = new AppStoreServer();
        System.setProperty("cn.dradaria.wear.dev_server", server.start());
        AppConfig.buildType = AppConfig.BuildType.DEV;
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
        AppConfig.buildType = AppConfig.BuildType.FORMAL;
    }

    @Test
    public void serverRefusalOnlineSaysLoadFailedNotNoNetwork() throws Exception {
        // The stand-in answers the category call it does not serve with a failure reply.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppOrGameClassifyActivity.class)
                .putExtra("arg_intent_type", "arg_intent_type_app");
        AppOrGameClassifyActivity activity = Robolectric.buildActivity(AppOrGameClassifyActivity.class, intent).setup().get();
        TextView failed = activity.findViewById(R.id.failed);
        long deadline = System.currentTimeMillis() + 10000;
        while (failed.getText().length() == 0 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals(activity.getString(R.string.load_failed), failed.getText().toString());
    }
}
