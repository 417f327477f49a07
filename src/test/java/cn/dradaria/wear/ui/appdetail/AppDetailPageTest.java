package cn.dradaria.wear.ui.appdetail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import cn.dradaria.standin.appstore.AppStoreServer;
import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.AppDetailActivity;
import cn.dradaria.wear.R;
import cn.dradaria.wear.config.AppConfig;
import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.parser.ResponseParser;
import cn.dradaria.wear.utils.CommonRouteActivityUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The detail page of a store app shows the stand-in's name for it and offers to install it. */
@RunWith(RobolectricTestRunner.class)
public class AppDetailPageTest {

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
    public void detailShowsTheNameAndAnInstallButton() throws Exception {
        // A list row as the store's lists carry it: the soft and its version, by id only.
        AppInfoBean app = ResponseParser.parseSoft(
                new JSONObject("{\"SoftId\": 103, \"SoftItem\": {\"SoftItemId\": 103}}")).getAppInfo();
        AppDetailActivity detail = Robolectric.buildActivity(AppDetailActivity.class,
                CommonRouteActivityUtils.createAppDetailIntent(RuntimeEnvironment.getApplication(), app, null))
                .setup().get();
        TextView name = detail.findViewById(R.id.tv_app_detail_name);
        TextView install = detail.findViewById(R.id.btn_install).findViewById(R.id.tv_install);
        long deadline = System.currentTimeMillis() + 10000;
        while ((!"Tide Clock".contentEquals(name.getText()) || install.getText().length() == 0)
                && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("Tide Clock", name.getText().toString());
        assertEquals(detail.getString(R.string.app_install), install.getText().toString());
    }
}
