package cn.dradaria.thememanager.model.business.localfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import cn.dradaria.standin.themestore.ThemeStoreServer;
import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.ThemeDirs;
import cn.dradaria.thememanager.model.business.ResultCallback;
import cn.dradaria.thememanager.model.business.request.ServerRequest;
import cn.dradaria.thememanager.util.ImageLoaderHelper;
import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.config.AppConfig;

import com.zendalia.standin.adserver.AdServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The theme store on a phone whose shared storage is not mounted (so it has no main path): its
 * image disk cache and its cached answers lie in the app's cache folder, not in a path built from
 * the missing one (relative to the working directory). Its own class: the main path is fixed when
 * FileManagerHelper first loads.
 */
@RunWith(RobolectricTestRunner.class)
public class UnmountedStorageTest {
    private Object result;

    @Test
    public void storeCachesLieInTheAppCacheFolder() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Application app = RuntimeEnvironment.getApplication();
        assertNull(FileManagerHelper.mainPath);
        // The store's start (AppContext.init) starts the ad SDK: it meets the ad stand-in.
        AdServer ads = new AdServer();
        System.setProperty("ssp.ad.host", ads.address());
        ThemeStoreServer server = new ThemeStoreServer(new File("stubs/cn/dradaria/standin/themestore/data"));
        System.setProperty("theme.api.dev", server.start());
        AppConfig.buildType = AppConfig.BuildType.DEV;
        try {
            AppContext.getInstance().init(app);
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
            assertEquals(new File(app.getCacheDir(), ThemeDirs.StorageDirs.cachePath),
                    ImageLoaderHelper.getInstance().getDiskCache().getDirectory());

            ServerRequest.getInstance().getDialInfo(null, 2, new ResultCallback() {
                @Override
                public void onSuccess(Object data) {
                    result = data;
                }

                @Override
                public void onError(ResultCode code, String message) {
                    result = code;
                }
            }, "detail");
            for (int i = 0; i < 500 && result == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertNotNull(result);
            String[] cached = new File(app.getCacheDir(), ThemeDirs.VolleyDirs.volleyPath).list();
            assertEquals("cached answers", 1, cached == null ? 0 : cached.length);
        } finally {
            AppConfig.buildType = AppConfig.BuildType.FORMAL;
            System.clearProperty("theme.api.dev");
            server.stop();
            ads.stop();
        }
    }
}
