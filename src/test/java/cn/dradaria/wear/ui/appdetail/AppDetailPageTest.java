package cn.dradaria.wear.ui.appdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.dradaria.standin.appstore.AppStoreServer;
import cn.dradaria.thememanager.model.business.account.AccountManager;
import cn.dradaria.thememanager.model.data.UserBean;
import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.AppDetailActivity;
import cn.dradaria.wear.R;
import cn.dradaria.wear.config.AppConfig;
import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.model.ModelDelegate;
import cn.dradaria.wear.parser.ResponseParser;
import cn.dradaria.wear.ui.activity.CampaignDetailActivity;
import cn.dradaria.wear.utils.CommonRouteActivityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The detail page of a store app shows the stand-in's name for it and offers to install it; it lists the
 * app's gifts, its campaigns (a tap opening the campaign's page), its developer's other apps and its tags (their apps
 * with their sizes); its comment button checks the user first.
 */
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
        AccountManager.getInstance().clearUserInfo();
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
        // The image loader was asked for the app's icon.
        assertTrue(com.nostra13.universalimageloader.core.ImageLoader.getInstance().getLoadingUriForView(
                (android.widget.ImageView) detail.findViewById(R.id.iv_app_detail_icon)).startsWith("/icon/com.example.tideclock.png"));
        // The header's name and size and the bottom bar's Install and Comment lie within the phone's window.
        for (int id : new int[] {R.id.tv_app_detail_name, R.id.tv_app_detail_size, R.id.btn_install, R.id.btn_comment}) {
            assertTrue(detail.findViewById(id).getGlobalVisibleRect(new Rect()));
        }
    }

    @Test
    public void anAdsDetailPageAsksForTheAppsIcon() throws Exception {
        // An app that an ad carries (its source marked as the ad manager marks it) opens the page for other sources.
        AppInfoBean app = ResponseParser.parseSoft(new JSONObject("{\"SoftId\": 103, \"SoftName\": \"Tide Clock\", \"SoftItem\":"
                + " {\"SoftItemId\": 103, \"Icon\": {\"Px100\": \"/icon/com.example.tideclock.png\"}}}")).getAppInfo();
        app.getSoftInfo().setSource("ad_source");
        AppDetailForOtherActivity detail = Robolectric.buildActivity(AppDetailForOtherActivity.class,
                CommonRouteActivityUtils.createAppDetailIntent(RuntimeEnvironment.getApplication(), app, null)).setup().get();
        // The image loader keeps on the view the address it was last asked for.
        assertEquals("/icon/com.example.tideclock.png", detail.findViewById(R.id.iv_app_detail_icon).getTag(R.id.imageKey));
    }

    /** Opens the detail page of a store app as a list row does (the soft and its version, by id only). */
    private static AppDetailActivity open(int softId) throws Exception {
        return Robolectric.buildActivity(AppDetailActivity.class, CommonRouteActivityUtils.createAppDetailIntent(
                RuntimeEnvironment.getApplication(), ResponseParser.parseSoft(new JSONObject(
                        "{\"SoftId\": " + softId + ", \"SoftItem\": {\"SoftItemId\": " + softId + "}}")).getAppInfo(), null))
                .setup().get();
    }

    /** Runs the page until the condition holds (at most 10 s). */
    private static void runUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void commentOnAnInstalledAppOpensOnceThePhoneCheckPassesAndIsPosted() throws Exception {
        // The store's settings (fetched as its start-up does) ask for a checked phone number (IdentityType 2);
        // the user signed in is token-7, whose phone the stand-in has checked; Tide Clock is on the watch.
        ModelDelegate.getInstance().refreshConfig();
        signIn("token-7");
        ContentValues row = new ContentValues();
        row.put("package_name", "com.example.tideclock");
        row.put("app_name", "Tide Clock");
        row.put("version_code", 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://cn.dradaria.wear/package"), row);

        final AppDetailActivity detail = open(103);
        final TextView name = detail.findViewById(R.id.tv_app_detail_name);
        runUntil(() -> "Tide Clock".contentEquals(name.getText()) && ModelDelegate.getInstance().getIdentityType() == 2);
        while (shadowOf(detail).getNextStartedActivity() != null) {
            // the page's own start-up
        }
        detail.findViewById(R.id.btn_comment).performClick();
        final Intent[] comment = new Intent[1];
        runUntil(() -> (comment[0] = shadowOf(detail).getNextStartedActivity()) != null);
        assertEquals(CommentActivity.class.getName(), comment[0].getComponent().getClassName());
        assertEquals("com.example.tideclock", comment[0].getStringExtra("packageName"));

        // Four stars and a text, sent (comment_soft) with the installed package's version: the page thanks and closes.
        // (CommentPresenter reads that version from the phone's package manager.)
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.tideclock";
        installed.versionName = "1.0";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        CommentActivity page = Robolectric.buildActivity(CommentActivity.class, comment[0]).setup().get();
        // Without stars nothing is sent: the page says so and stays.
        page.findViewById(R.id.comment_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page.getString(R.string.no_stars_select), ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        page.findViewById(R.id.star4).performClick();
        ((TextView) ((ViewGroup) page.findViewById(R.id.comment_edit)).getChildAt(0)).setText("Handy on the wrist");
        page.findViewById(R.id.comment_confirm).performClick();
        runUntil(page::isFinishing);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Comment suc", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailListsTheAppsGiftsAndExchangesOne() throws Exception {
        signIn("token-7");
        final AppDetailActivity detail = open(104);
        final ViewGroup gifts = detail.findViewById(R.id.gift_list);
        runUntil(() -> gifts.getChildCount() > 0);
        assertEquals(1, gifts.getChildCount());
        assertEquals("Duel starter pack",
                ((TextView) gifts.getChildAt(0).findViewById(R.id.tv_app_gift_name)).getText().toString());
        final TextView button = gifts.getChildAt(0).findViewById(R.id.btn_gift);
        assertEquals("Redeem", button.getText().toString());
        // The exchange (gift_code) gives the user the gift's first code: a dialog shows it, the button turns to exchanged.
        gifts.getChildAt(0).findViewById(R.id.layout_root).performClick();
        runUntil(() -> detail.getWindow().getDecorView().findViewById(R.id.coupon) != null);
        TextView coupon = detail.getWindow().getDecorView().findViewById(R.id.coupon);
        assertEquals("Exchange success dialog",
                ((TextView) ((View) coupon.getParent()).findViewById(R.id.content)).getText().toString());
        assertEquals("Coupon sn: SD-0001", coupon.getText().toString());
        assertEquals("Exchanged gift", button.getText().toString());
        detail.getWindow().getDecorView().findViewById(R.id.footer_confirm_button).performClick();
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                detail.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("SD-0001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    private static void signIn(String token) {
        UserBean user = new UserBean();
        user.setTokenId(token);
        user.setLoginStatus(true);
        AccountManager.getInstance().setUserInfo(user);
    }

    @Test
    public void detailShowsTheAppsCampaignsAndOneOpensItsPage() throws Exception {
        AppDetailActivity detail = open(104);
        final ViewGroup campaigns = detail.findViewById(R.id.viewpager_campaigns);
        runUntil(() -> campaigns.getChildCount() > 0);
        // Step Duel takes part in one campaign (soft_activity_list).
        assertEquals(1, campaigns.getChildCount());
        assertEquals("Duel week", ((TextView) campaigns.getChildAt(0).findViewById(R.id.item_title)).getText().toString());
        // A tap opens the campaign's page: once its apps arrive (activity_soft_list), it loads the campaign's address.
        while (shadowOf(detail).getNextStartedActivity() != null) {
            // the page's own start-up
        }
        campaigns.getChildAt(0).performClick();
        CampaignDetailActivity page = Robolectric.buildActivity(CampaignDetailActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        final WebView web = page.findViewById(R.id.webview);
        runUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals(server.getBaseUrl() + "/campaign/401.html?ActivityId=401&type=0&state=2", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void campaignLinkToAnOutsidePageOpensItInTheBrowserNotInTheBridgedPage() throws Exception {
        String outside = "https://outside.example/page.html?ActivityId=401";
        CampaignDetailActivity page = Robolectric.buildActivity(CampaignDetailActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("neostore://campaign?linkUrl=" + Uri.encode(outside)))).setup().get();
        final WebView web = page.findViewById(R.id.webview);
        final Intent[] browser = new Intent[1];
        runUntil(() -> shadowOf(web).getLastLoadedUrl() != null || (browser[0] = shadowOf(page).getNextStartedActivity()) != null
                && outside.equals(browser[0].getDataString()));
        assertEquals(null, shadowOf(web).getLastLoadedUrl());
        assertEquals(outside, browser[0].getDataString());
        // A tapped link: the store's own page stays in the page, another opens outside it.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.getBaseUrl() + "/campaign/401.html"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, outside));
    }

    @Test
    public void campaignLinkWithoutAPageOpensTheCampaignScreen() throws Exception {
        CampaignDetailActivity page = Robolectric.buildActivity(CampaignDetailActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("neostore://campaign"))).setup().get();
        assertFalse(page.isFinishing());
    }

    @Test
    public void installAgainListStaysSingleWhenTheScreenIsRecreated() throws Exception {
        // The detail page's "installed again" more link; a rotation recreates the screen.
        InstallAgainMoreActivity more = Robolectric.buildActivity(InstallAgainMoreActivity.class,
                new Intent().putExtra("id", 104)).setup().recreate().get();
        int lists = 0;
        for (android.support.v4.app.Fragment fragment : more.getSupportFragmentManager().getFragments()) {
            lists += fragment.getId() == R.id.content ? 1 : 0;
        }
        assertEquals(1, lists);
    }

    @Test
    public void detailShowsTheDevelopersOtherApps() throws Exception {
        final AbsListView others = open(101).findViewById(R.id.layout_same_developer).findViewById(R.id.app_list);
        runUntil(() -> others.getAdapter() != null);
        // Pace Timer's developer (Stride Labs) has one other app.
        assertEquals(1, others.getAdapter().getCount());
        assertEquals("Tide Clock", ((AppInfoBean) others.getAdapter().getItem(0)).getName());
        assertEquals("/icon/com.example.tideclock.png",
                others.getAdapter().getView(0, null, others).findViewById(R.id.iv_app_icon).getTag(R.id.imageKey));
    }

    @Test
    public void detailShowsTheAppsTagsAndATagListsItsApps() throws Exception {
        AppDetailActivity detail = open(102);
        final ViewGroup tags = detail.findViewById(R.id.layout_tags);
        runUntil(() -> tags.getChildCount() > 0);
        // Water Log is in the store's "Health" tab.
        assertEquals(1, tags.getChildCount());
        assertEquals("Health", ((TextView) tags.getChildAt(0)).getText().toString());
        // A tap on the tag lists the tag's apps (LabelAppListActivity, tag_soft_list).
        tags.getChildAt(0).performClick();
        Intent label = shadowOf(detail).getNextStartedActivity();
        assertEquals(LabelAppListActivity.class.getName(), label.getComponent().getClassName());
        View page = Robolectric.buildActivity(LabelAppListActivity.class, label).setup().get().getWindow().getDecorView();
        final List<String> names = new ArrayList<>();
        runUntil(() -> {
            names.clear();
            texts(page, R.id.tv_app_list_name, names);
            return names.size() >= 2;
        });
        assertEquals("[Water Log, Breath Guide]", names.toString());
        // each with its package's size (FileSize)
        names.clear();
        texts(page, R.id.tv_app_list_size, names);
        assertEquals("[30KB, 25KB]", names.toString());
    }

    /** The texts of the TextViews with this id under view, in order. */
    private static void texts(View view, int id, List<String> out) {
        if (view instanceof TextView && view.getId() == id) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), id, out);
        }
    }
}
