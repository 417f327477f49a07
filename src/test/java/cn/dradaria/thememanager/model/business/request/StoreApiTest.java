package cn.dradaria.thememanager.model.business.request;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import cn.dradaria.standin.themestore.ThemeStoreServer;
import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.business.ResultCallback;
import cn.dradaria.thememanager.model.data.DialCollectionModel;
import cn.dradaria.thememanager.model.data.DialDetailModel;
import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.config.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StoreApiTest {
    private ThemeStoreServer server;
    private Object result;

    @Before
    public void setUp() throws Exception {
        // The phone's shared storage, where the store keeps its files, is mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = new ThemeStoreServer(new File("stubs/cn/dradaria/standin/themestore/data"));
        System.setProperty("theme.api.dev", server.start());
        AppConfig.buildType = AppConfig.BuildType.DEV;
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
        // The device id that the phone hands in (Robolectric leaves it unset).
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "0123456789abcdef");
    }

    @After
    public void tearDown() {
        AppConfig.buildType = AppConfig.BuildType.FORMAL;
        System.clearProperty("theme.api.dev");
        server.stop();
    }

    private final ResultCallback callback = new ResultCallback() {
        @Override
        public void onSuccess(Object data) {
            result = data;
        }

        @Override
        public void onError(ResultCode code, String message) {
            result = code;
        }
    };

    private Object await() throws InterruptedException {
        for (int i = 0; i < 500 && result == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result;
    }

    @Subscriber(tag = "dial_list")
    public void onDialList(DialCollectionModel page) {
        result = page;
    }

    /** The dial tab's list comes from the store page by page, posted under the caller's tag. */
    @Test
    public void dialListPages() throws Exception {
        EventBus.getDefault().register(this);
        DialCollectionModel.querySubjectDialList(2, 2, "dial_list", "test");
        DialCollectionModel page = (DialCollectionModel) await();
        EventBus.getDefault().unregister(this);
        assertEquals(3, page.getTotal());
        assertEquals(1, page.getDataCollection().size());
        assertEquals("Classic Roman", page.getDataCollection().get(0).getDialName());
    }

    /** A detail names the package that the file host serves; an unknown id reaches onError. */
    @Test
    public void dialDetailAndUnknownId() throws Exception {
        ServerRequest.getInstance().getDialInfo(null, 2, callback, "detail");
        DialDetailModel detail = (DialDetailModel) await();
        assertEquals(server.getBaseUrl() + "/files/dial_2.zip",
                detail.getDialInfo().getDialVersion().getFileUrl());

        result = null;
        ServerRequest.getInstance().getDialInfo(null, 99, callback, "detail");
        assertEquals(ResultCode.NOT_FOUND, await());
    }
}
