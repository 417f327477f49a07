package cn.dradaria.thememanager.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import cn.dradaria.standin.themeapply.ThemeApplyService;
import cn.dradaria.standin.themestore.ThemeStoreServer;
import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.business.LocalDatabaseManager;
import cn.dradaria.thememanager.model.business.ResultCallback;
import cn.dradaria.thememanager.model.data.LocalTheme;
import cn.dradaria.thememanager.model.data.LocalThemeCollection;
import cn.dradaria.thememanager.model.data.ThemeBean;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.model.data.ThemeDescription;
import cn.dradaria.thememanager.ui.view.DownloadButton;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.ThemePreferences;
import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;
import cn.dradaria.wear.config.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The theme detail: a free theme offers its download, an unpaid one its price; a theme gone from the store; delete and apply of a downloaded one. */
@RunWith(RobolectricTestRunner.class)
public class ThemeDetailActivityTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private ThemeStoreServer server;

    @Before
    public void setUp() throws Exception {
        JSONArray themes = new JSONArray()
                .put(new JSONObject().put("id", 1).put("theme_name", "Free Sky").put("pay_type", 0).put("stars", 4)
                        .put("theme_item", new JSONObject().put("id", 11).put("version_name", "1.0")))
                .put(new JSONObject().put("id", 2).put("theme_name", "Gold Night").put("pay_type", 1).put("stars", 4)
                        .put("pay_price", "6").put("sale_price", "4")
                        .put("theme_item", new JSONObject().put("id", 21).put("version_name", "1.0")));
        Files.write(new File(data.getRoot(), "catalogue.json").toPath(),
                new JSONObject().put("theme", themes).toString().getBytes("UTF-8"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = new ThemeStoreServer(data.getRoot());
        System.setProperty("theme.api.dev", server.start());
        AppConfig.buildType = AppConfig.BuildType.DEV;
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "0123456789abcdef");
        ThemePreferences.getInstance().putBoolean("has_agree_protocol", true);
    }

    @After
    public void tearDown() {
        AppConfig.buildType = AppConfig.BuildType.FORMAL;
        System.clearProperty("theme.api.dev");
        server.stop();
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
    }

    /** Opens the detail as a theme list item does, and waits until the store's detail names the theme. */
    private Activity open(int id, int payType, String name) throws Exception {
        ThemeBean theme = new ThemeBean();
        theme.setID(id);
        theme.setPayType(payType);
        CommonUtil.startThemeDetailWithSource(RuntimeEnvironment.getApplication(), theme, payType, 0,
                ThemeDataTypes.ThemeSource.ONLINE, null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Class<? extends Activity> screen = payType == 0 ? ThemeDetailActivity.class : PayThemeDetailActivity.class;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        TextView nameView = (TextView) activity.findViewById(R.id.name);
        for (int i = 0; i < 500 && !name.equals(nameView.getText().toString()); i++) {
            idle();
        }
        for (int i = 0; i < 30; i++) {
            idle();
        }
        assertEquals(name, nameView.getText().toString());
        return activity;
    }

    /** The downloaded theme stored under this store id, or null. */
    private static LocalTheme localTheme(final int id) throws Exception {
        final Object[] result = new Object[1];
        LocalDatabaseManager.getInstance().queryWebThemes(new ResultCallback() {
            public void onSuccess(Object data) {
                List<LocalTheme> themes = ((LocalThemeCollection) data).getDataCollection();
                result[0] = "none";
                for (int i = 0; themes != null && i < themes.size(); i++) {
                    result[0] = themes.get(i).getThemeId() == id ? themes.get(i) : result[0];
                }
            }

            public void onError(ResultCode code, String message) {
                result[0] = code;
            }
        });
        for (int i = 0; i < 500 && result[0] == null; i++) {
            idle();
        }
        return result[0] instanceof LocalTheme ? (LocalTheme) result[0] : null;
    }

    private static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        return String.valueOf(view instanceof DownloadButton ? ((DownloadButton) view).getText() : ((TextView) view).getText());
    }

    /** A theme the store no longer has: the page says so instead of waiting or blaming the network. */
    @Test
    public void themeGoneFromStoreShowsNotFound() throws Exception {
        ThemeBean theme = new ThemeBean();
        theme.setID(99);
        CommonUtil.startThemeDetailWithSource(RuntimeEnvironment.getApplication(), theme, 0, 0,
                ThemeDataTypes.ThemeSource.ONLINE, null);
        Activity activity = Robolectric.buildActivity(ThemeDetailActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        View notFound = activity.findViewById(R.id.error_not_found);
        for (int i = 0; i < 500 && !notFound.isShown(); i++) {
            idle();
        }
        assertTrue(notFound.isShown());
        ArrayList<View> said = new ArrayList<View>();
        notFound.findViewsWithText(said, activity.getString(R.string.theme_not_exist), View.FIND_VIEWS_WITH_TEXT);
        assertTrue(said.get(0).isShown());
        assertFalse(activity.findViewById(R.id.error_empty).isShown());
        assertFalse(activity.findViewById(R.id.bottom_button_layout).isShown());
    }

    /** A downloaded theme opened from "my themes": delete, confirmed, removes its row and files and closes the page. */
    @Test
    public void deleteRemovesDownloadedTheme() throws Exception {
        File folder = data.newFolder("Old Sky");
        Files.write(new File(folder, "description.xml").toPath(), "<theme/>".getBytes("UTF-8"));
        // Stored as the download's import stores a theme.
        LocalTheme downloaded = new LocalTheme();
        downloaded.setThemeId(5);
        downloaded.setThemeInfosPath(folder.getPath());
        downloaded.setThemeType(3);
        ThemeDescription description = new ThemeDescription();
        description.setTitleCn("Old Sky");
        downloaded.setDescriptionXML(description);
        LocalDatabaseManager.getInstance().insertImportedThemes(Collections.singletonList(downloaded), null);
        LocalTheme theme = null;
        for (int i = 0; i < 500 && theme == null; i++) {
            idle();
            theme = localTheme(5);
        }
        CommonUtil.startThemeDetailWithSource(RuntimeEnvironment.getApplication(), theme, 0, 0,
                ThemeDataTypes.ThemeSource.DOWNLOAD, null);
        ActivityController<ThemeDetailActivity> controller = Robolectric.buildActivity(ThemeDetailActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The store screens put their title and menu in the action bar; the manifest does not give them one yet.
        controller.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
        Activity activity = controller.setup().get();
        for (int i = 0; i < 50; i++) {
            idle();
        }
        // The delete entry in the action bar, found as a user finds it, by its label.
        ArrayList<View> delete = new ArrayList<View>();
        activity.getWindow().getDecorView().findViewsWithText(delete, activity.getString(R.string.delete),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        delete.get(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            idle();
        }
        assertTrue(activity.isFinishing());
        assertFalse(folder.exists());
        assertNull(localTheme(5));
    }

    /** A paid theme whose file is on the phone but that the store says is unpaid: still its price, never "apply". */
    @Test
    public void downloadedUnpaidThemeCannotBeApplied() throws Exception {
        File folder = data.newFolder("Gold Night");
        LocalTheme downloaded = new LocalTheme();
        downloaded.setThemeId(2);
        downloaded.setPayType(1);
        downloaded.setThemeInfosPath(folder.getPath());
        downloaded.setThemeType(3);
        ThemeDescription description = new ThemeDescription();
        description.setTitleCn("Gold Night");
        downloaded.setDescriptionXML(description);
        LocalDatabaseManager.getInstance().insertImportedThemes(Collections.singletonList(downloaded), null);
        for (int i = 0; i < 500 && localTheme(2) == null; i++) {
            idle();
        }
        Activity paid = open(2, 1, "Gold Night");
        String rmb = paid.getString(R.string.rmb_symbol);
        assertEquals(rmb + "4.00 " + rmb + "6.00", text(paid, R.id.right_btn));
        assertEquals(paid.getString(R.string.theme_trial_now), text(paid, R.id.left_btn));
        assertFalse(paid.findViewById(R.id.single_button).isShown());
    }

    @Test
    public void freeThemeOffersDownloadAndUnpaidThemeItsPrice() throws Exception {
        Activity free = open(1, 0, "Free Sky");
        assertEquals(free.getString(R.string.download_theme), text(free, R.id.single_button));

        Activity paid = open(2, 1, "Gold Night");
        String rmb = paid.getString(R.string.rmb_symbol);
        assertEquals(rmb + "4.00 " + rmb + "6.00", text(paid, R.id.right_btn));
        // The store offers no trial for it, and nothing offers to apply it.
        assertEquals(paid.getString(R.string.theme_trial), text(paid, R.id.left_btn));
        assertFalse(paid.findViewById(R.id.left_btn).isEnabled());
    }

    /** A downloaded free theme stored as the import stores it, opened from "my themes". */
    private Activity openDownloaded(int id, File folder) throws Exception {
        LocalTheme downloaded = new LocalTheme();
        downloaded.setThemeId(id);
        downloaded.setThemeInfosPath(folder.getPath());
        downloaded.setThemeType(3);
        ThemeDescription description = new ThemeDescription();
        description.setTitle("Blue Sea");
        description.setTitleCn("Blue Sea");
        description.setSource("store");
        description.setAuthorId("7");
        description.setThemeGeneration(String.valueOf(CommonUtil.getThemeGeneration()));
        downloaded.setDescriptionXML(description);
        LocalDatabaseManager.getInstance().insertImportedThemes(Collections.singletonList(downloaded), null);
        LocalTheme theme = null;
        for (int i = 0; i < 500 && theme == null; i++) {
            idle();
            theme = localTheme(id);
        }
        CommonUtil.startThemeDetailWithSource(RuntimeEnvironment.getApplication(), theme, 0, 0,
                ThemeDataTypes.ThemeSource.DOWNLOAD, null);
        Activity activity = Robolectric.buildActivity(ThemeDetailActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        for (int i = 0; i < 50; i++) {
            idle();
        }
        assertEquals(activity.getString(R.string.apply_theme), text(activity, R.id.single_button));
        return activity;
    }

    /** Apply hands the theme's files to the phone's apply service, which makes them the current theme. */
    @Test
    public void applyMakesDownloadedThemeCurrent() throws Exception {
        File current = data.newFolder("current");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("cn.dradaria.intent.action.THEME_APPLY_SERVICE").setPackage("cn.dradaria.theme.apply"),
                new ComponentName("cn.dradaria.theme.apply", "ThemeApplyService"), new ThemeApplyService(current));
        File folder = data.newFolder("Blue Sea");
        Files.write(new File(folder, "description.xml").toPath(), "<theme/>".getBytes("UTF-8"));
        Activity activity = openDownloaded(6, folder);
        activity.findViewById(R.id.single_button).performClick();
        String done = activity.getString(R.string.apply_theme_success);
        for (int i = 0; i < 500 && !done.equals(ShadowToast.getTextOfLatestToast()); i++) {
            idle();
        }
        assertEquals(done, ShadowToast.getTextOfLatestToast());
        assertTrue(new File(current, "description.xml").exists());
    }

    /** A downloaded theme whose files are gone: apply says so and offers the download again. */
    @Test
    public void applyWithFilesGoneOffersDownloadAgain() throws Exception {
        File folder = data.newFolder("Gone Sea");
        Activity activity = openDownloaded(9, folder);
        folder.delete();
        activity.findViewById(R.id.single_button).performClick();
        String again = activity.getString(R.string.download_again);
        for (int i = 0; i < 500 && !again.equals(text(activity, R.id.single_button)); i++) {
            idle();
        }
        assertEquals(again, text(activity, R.id.single_button));
        assertEquals(activity.getString(R.string.apply_failed_can_not_find_theme), ShadowToast.getTextOfLatestToast());
    }
}
