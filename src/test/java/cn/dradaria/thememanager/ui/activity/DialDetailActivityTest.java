package cn.dradaria.thememanager.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import cn.dradaria.standin.themestore.ThemeStoreServer;
import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.business.LocalDatabaseManager;
import cn.dradaria.thememanager.model.data.LocalDial;
import cn.dradaria.thememanager.model.business.ResultCallback;
import cn.dradaria.thememanager.model.business.request.ServerRequest;
import cn.dradaria.thememanager.model.data.DialDetailIntentData;
import cn.dradaria.thememanager.model.data.DialDetailModel;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.ui.view.DownloadButton;
import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;
import cn.dradaria.wear.config.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The watch-face detail: what it shows for a store face and the button each download state shows. */
@RunWith(RobolectricTestRunner.class)
public class DialDetailActivityTest {
    private ThemeStoreServer server;
    private Object result;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = new ThemeStoreServer(new File("stubs/cn/dradaria/standin/themestore/data"));
        System.setProperty("theme.api.dev", server.start());
        AppConfig.buildType = AppConfig.BuildType.DEV;
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "0123456789abcdef");
    }

    @After
    public void tearDown() {
        AppConfig.buildType = AppConfig.BuildType.FORMAL;
        System.clearProperty("theme.api.dev");
        server.stop();
    }

    private void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private DialDetailActivity open(int dialId) throws Exception {
        ServerRequest.getInstance().getDialInfo(null, dialId, new ResultCallback() {
            public void onSuccess(Object data) {
                result = data;
            }

            public void onError(ResultCode code, String message) {
                result = code;
            }
        }, "test");
        for (int i = 0; i < 500 && result == null; i++) {
            idle(1);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialDetailActivity.class);
        intent.putExtra("DialDetailIntentData", new DialDetailIntentData(
                ((DialDetailModel) result).getDialInfo(), ThemeDataTypes.ThemeSource.ONLINE));
        return Robolectric.buildActivity(DialDetailActivity.class, intent).setup().get();
    }

    private String buttonText(DialDetailActivity activity) {
        return ((DownloadButton) activity.findViewById(R.id.single_button)).getText().toString();
    }

    /** A store face that is not downloaded shows its name and offers the download within the window. */
    @Test
    public void storeFaceOffersDownload() throws Exception {
        DialDetailActivity activity = open(2);
        for (int i = 0; i < 300 && !"Sport Pulse".equals(((TextView) activity.findViewById(R.id.name)).getText().toString()); i++) {
            idle(1);
        }
        assertEquals("Sport Pulse", ((TextView) activity.findViewById(R.id.name)).getText().toString());
        assertEquals(activity.getString(R.string.download_theme), buttonText(activity));
        // The button sits within the window, below the face's base information.
        assertTrue(activity.findViewById(R.id.single_button).getGlobalVisibleRect(new android.graphics.Rect()));
    }

    /**
     * A face on the phone shows its package's previews; a tap opens them full screen, and the page the
     * user leaves there is the one the detail shows on return.
     */
    @Test
    public void previewsOpenFullScreenAndKeepThePage() throws Exception {
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dial_7");
        new File(folder, "preview").mkdirs();
        for (String name : new String[]{"dialplate_thumbnail.png", "a.png", "b.png"}) {
            new FileOutputStream(new File(folder, "preview/" + name)).close();
        }
        LocalDial face = new LocalDial().setDialId(7).setTitle("Tide").setDescription("Tide at a glance.")
                .setFilePath(folder.getPath());
        LocalDatabaseManager.getInstance().insertDial(face, null);
        idle(50);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialDetailActivity.class);
        intent.putExtra("DialDetailIntentData", new DialDetailIntentData(face, ThemeDataTypes.ThemeSource.DOWNLOAD));
        DialDetailActivity activity = Robolectric.buildActivity(DialDetailActivity.class, intent).setup().get();
        ViewPager previews = activity.findViewById(R.id.scrollerbanner);
        for (int i = 0; i < 300 && (previews.getAdapter() == null || previews.getAdapter().getCount() < 2); i++) {
            idle(1);
        }
        assertEquals(2, previews.getAdapter().getCount());

        previews.getChildAt(0).performClick();
        Intent shots = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThemeScreenShotActivity.class.getName(), shots.getComponent().getClassName());
        ThemeScreenShotActivity full = Robolectric.buildActivity(ThemeScreenShotActivity.class, shots).setup().get();
        RecyclerView pages = full.findViewById(R.id.rv_screenshot);
        assertEquals(2, pages.getAdapter().getItemCount());
        pages.smoothScrollToPosition(1);
        for (int i = 0; i < 100 && pages.getScrollState() == RecyclerView.SCROLL_STATE_IDLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
        }
        for (int i = 0; i < 200 && pages.getScrollState() != RecyclerView.SCROLL_STATE_IDLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
        }
        idle(5);
        assertEquals(1, previews.getCurrentItem());
    }

    /** Download with the phone offline: the user is told to check the network and nothing is queued. */
    @Test
    public void downloadOfflineQueuesNothing() throws Exception {
        DialDetailActivity activity = open(2);
        for (int i = 0; i < 300 && !activity.getString(R.string.download_theme).equals(buttonText(activity)); i++) {
            idle(1);
        }
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(activity.getSystemService(ConnectivityManager.class)).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.single_button).performClick();
        idle(20);
        assertEquals(activity.getString(R.string.load_more_toast), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
        assertEquals(activity.getString(R.string.download_theme), buttonText(activity));
    }

    /** Each download state names its action on the button; states without their own text keep the last. */
    @Test
    public void buttonFollowsDownloadState() throws Exception {
        DialDetailActivity activity = open(1);
        activity.updateStatus(ThemeDataTypes.DownloadStatus.DOWNLOAD_PAUSE);
        assertEquals(activity.getString(R.string.pausing), buttonText(activity));
        activity.updateStatus(ThemeDataTypes.DownloadStatus.APPLY_INIT);
        assertEquals(activity.getString(R.string.apply_theme), buttonText(activity));
        activity.updateStatus(ThemeDataTypes.DownloadStatus.APPLYING);
        assertEquals(activity.getString(R.string.apply_theme), buttonText(activity));
        activity.updateStatus(ThemeDataTypes.DownloadStatus.LOCAL_FILE_INVALID);
        assertEquals(activity.getString(R.string.download_again), buttonText(activity));
    }
}
