package cn.dradaria.thememanager.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dradaria.standin.themeapply.ThemeApplyService;
import cn.dradaria.standin.themestore.ThemeStoreServer;
import cn.dradaria.thememanager.model.business.LocalDatabaseManager;
import cn.dradaria.thememanager.model.data.FontDescriptionXml;
import cn.dradaria.thememanager.model.data.FontDetailIntentData;
import cn.dradaria.thememanager.model.data.FontInfo;
import cn.dradaria.thememanager.model.data.LocalFont;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Collections;

/** An online font's detail from the store: the button offers what the font's state allows; related fonts below; a downloaded font applied. */
@RunWith(RobolectricTestRunner.class)
public class FontDetailActivityTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private ThemeStoreServer server;

    @Before
    public void setUp() throws Exception {
        JSONArray fonts = new JSONArray()
                .put(new JSONObject().put("id", 1).put("font_name", "Free Hand").put("pay_type", 0)
                        .put("font_item", new JSONObject().put("id", 11).put("version_name", "1.0")))
                .put(new JSONObject().put("id", 2).put("font_name", "Gold Serif").put("pay_type", 1)
                        .put("pay_price", "3").put("sale_price", "2")
                        .put("font_item", new JSONObject().put("id", 21).put("version_name", "1.0")));
        // The store recommends the paid font as one by the same designer.
        Files.write(new File(data.getRoot(), "catalogue.json").toPath(), new JSONObject().put("font", fonts)
                .put("recommend", new JSONArray().put(fonts.get(1))).toString().getBytes("UTF-8"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = new ThemeStoreServer(data.getRoot());
        System.setProperty("theme.api.dev", server.start());
        AppConfig.buildType = AppConfig.BuildType.DEV;
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // The user has accepted the store's agreement, as AgreementActivity records it.
        ThemePreferences.getInstance().putBoolean("has_agree_protocol", true);
    }

    @After
    public void tearDown() {
        AppConfig.buildType = AppConfig.BuildType.FORMAL;
        System.clearProperty("theme.api.dev");
        server.stop();
    }

    /** Opens the detail as a list item does and waits until the store's answer labels the button. */
    private FontDetailActivity open(int fontId) throws InterruptedException {
        FontInfo font = new FontInfo();
        font.setFontId(fontId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FontDetailActivity.class)
                .putExtra("data", new FontDetailIntentData(font, ThemeDataTypes.ThemeSource.ONLINE));
        FontDetailActivity activity = Robolectric.buildActivity(FontDetailActivity.class, intent).setup().get();
        for (int i = 0; i < 500 && buttonOf(activity).length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return activity;
    }

    private static String buttonOf(FontDetailActivity activity) {
        CharSequence text = ((DownloadButton) activity.findViewById(R.id.single_button)).getText();
        return text == null ? "" : text.toString();
    }

    @Test
    public void freeFontOffersDownloadAndUnpaidFontItsPrice() throws Exception {
        FontDetailActivity free = open(1);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.download_theme), buttonOf(free));
        // Below it, the same designer's fonts from the store.
        ViewGroup sameDesigner = (ViewGroup) free.findViewById(R.id.ll_fonts);
        for (int i = 0; i < 500 && sameDesigner.getChildCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, sameDesigner.getChildCount());
        assertEquals("Gold Serif", ((TextView) sameDesigner.getChildAt(0).findViewById(R.id.grid_item_title))
                .getText().toString());
        // Not bought: the sale price, then the struck-through full price; no download is offered.
        String rmb = RuntimeEnvironment.getApplication().getString(R.string.rmb_symbol);
        assertEquals(rmb + "2.00 " + rmb + "3.00", buttonOf(open(2)));
    }

    /**
     * A free font downloaded as the import stores it (its file's md5 kept), opened from "my fonts", and its
     * button tapped; the phone's apply service (stand-in) takes the fonts it is handed as the current ones.
     */
    private File applyDownloadedFont(int id, byte[] fileNow) throws Exception {
        File current = data.newFolder("current");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("cn.dradaria.intent.action.THEME_APPLY_SERVICE").setPackage("cn.dradaria.theme.apply"),
                new ComponentName("cn.dradaria.theme.apply", "ThemeApplyService"), new ThemeApplyService(current));
        File folder = data.newFolder("Free Hand " + id);
        byte[] downloaded = "font bytes".getBytes("UTF-8");
        LocalFont font = new LocalFont();
        font.setFontId(id);
        font.setFontType(3);
        font.setFontInfosPath(folder.getPath());
        font.setFontResMD5(String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(downloaded))));
        FontDescriptionXml description = new FontDescriptionXml();
        description.setTitle("Free Hand");
        description.setTitleCn("Free Hand");
        description.setSource("store");
        description.setAuthorId("7");
        description.setFontGeneration(String.valueOf(CommonUtil.getFontGeneration()));
        font.setDescriptionXML(description);
        LocalDatabaseManager.getInstance().insertImportedFonts(Collections.singletonList(font), null);
        Files.write(new File(folder, "NotoSansHans-Regular.otf").toPath(), fileNow);
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        CommonUtil.startDetailByType(RuntimeEnvironment.getApplication(), font, ThemeDataTypes.ThemeSource.DOWNLOAD);
        FontDetailActivity activity = Robolectric.buildActivity(FontDetailActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // The button is labelled once the font is loaded; the presenter acts on the font's state (applicable).
        for (int i = 0; i < 500 && buttonOf(activity).length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        activity.findViewById(R.id.single_button).performClick();
        return current;
    }

    private static String toastAfterWait(String expected) throws InterruptedException {
        for (int i = 0; i < 500 && !expected.equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void applyMakesDownloadedFontCurrent() throws Exception {
        File current = applyDownloadedFont(3, "font bytes".getBytes("UTF-8"));
        String done = RuntimeEnvironment.getApplication().getString(R.string.apply_theme_success);
        assertEquals(done, toastAfterWait(done));
        assertTrue(new File(current, "fonts/NotoSansHans-Regular.otf").exists());
    }

    /** The font file changed since its download (md5 differs): nothing is applied. */
    @Test
    public void fontFileNotAsDownloadedIsNotApplied() throws Exception {
        File current = applyDownloadedFont(4, "other bytes".getBytes("UTF-8"));
        String failed = RuntimeEnvironment.getApplication().getString(R.string.apply_failed_can_not_find_font);
        assertEquals(failed, toastAfterWait(failed));
        assertFalse(new File(current, "fonts").exists());
    }
}
