package cn.dradaria.wear.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.dradaria.standin.appstore.AppStoreServer;
import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.config.AppConfig;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.model.PagedModel;
import cn.dradaria.wear.utils.AppException;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The store API through the program's own calls, answered by the store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StoreApiTest {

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
    public void searchFindsCatalogueApps() throws Exception {
        final Object[] result = new Object[1];
        RequestProxy.getInstance().searchApps("tide", 1, 20, new ApiCallback<Object>() {
            @Override
            public void onSuccess(Object data, String tag) {
                result[0] = data;
            }

            @Override
            public void onError(AppException error, String tag) {
                result[0] = error;
            }
        });
        waitFor(result);
        PagedModel<AppItem> page = (PagedModel<AppItem>) result[0];
        assertEquals(1, page.getTotalCount());
        assertEquals("Tide Clock", page.getList().get(0).getAppInfo().getName());
        assertEquals("com.example.tideclock", page.getList().get(0).getAppInfo().getPackageName());
    }

    @Test
    public void apkDownloadPausesAndResumesWithRange() throws Exception {
        server.setThrottleMillis(20);
        final File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "apk/stepduel.apk");
        final int[] state = {-1};
        FileDownloader.Listener listener = new FileDownloader.Listener() {
            @Override
            public void onProgress(long totalBytes, long downloadedBytes) {
            }

            @Override
            public void onStateChanged(int newState) {
                state[0] = newState;
            }

            @Override
            public void onRedirect(String url) {
            }

            @Override
            public void onError(FileDownloader.DownloadError error, String message) {
                state[0] = 100 + error.ordinal();
            }
        };
        String url = server.getBaseUrl() + "/apk/com.example.stepduel.apk";
        FileDownloader.Controller controller = RequestProxy.getInstance().getRequestQueue()
                .addController(apk.getPath(), url, 51200, listener);
        controller.start();
        File tmp = new File(apk.getPath() + ".tmp");
        long deadline = System.currentTimeMillis() + 10000;
        while (tmp.length() < 8192 && System.currentTimeMillis() < deadline) {
            Thread.sleep(5);
        }
        controller.pause();
        Thread.sleep(200);
        long partial = tmp.length();
        server.setThrottleMillis(0);
        RequestProxy.getInstance().getRequestQueue().findController(apk.getPath(), url).start();
        deadline = System.currentTimeMillis() + 10000;
        while (state[0] != FileDownloader.STATE_SUCCESS && state[0] < 100 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals(FileDownloader.STATE_SUCCESS, state[0]);
        assertEquals(Arrays.asList("bytes=" + partial + "-"), server.getRangeRequests());
        byte[] expected = AppStoreServer.apkBytes("com.example.stepduel", 51200);
        assertEquals(Arrays.hashCode(expected), Arrays.hashCode(java.nio.file.Files.readAllBytes(apk.toPath())));
        assertNull(RequestProxy.getInstance().getRequestQueue().findController(apk.getPath(), url));
    }

    private static void waitFor(Object[] result) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (result[0] == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}
