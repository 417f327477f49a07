package cn.dradaria.wear.ui.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import cn.dradaria.standin.appstore.AppStoreServer;
import cn.dradaria.thememanager.model.business.account.AccountManager;
import cn.dradaria.thememanager.model.data.UserBean;
import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;
import cn.dradaria.wear.config.AppConfig;
import cn.dradaria.wear.ui.appoint.AppointDetailWebviewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The search page shows the stand-in's hot words and hot apps, suggestions while one types, and a search's
 * matching apps with the pre-registrations, recommendations and related words that go with them.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchPageTest {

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

    private static void names(View view, List<String> out) {
        texts(view, R.id.tv_app_list_name, out);
    }

    /** The texts of the shown TextViews with this id under view, in order. */
    private static void texts(View view, int id, List<String> out) {
        if (view instanceof TextView && view.getId() == id && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
    }

    /** The texts with this id under the view that viewId finds, once any shows (10 s at most). */
    private static List<String> await(SearchActivity activity, int viewId, int id) throws Exception {
        List<String> shown = new ArrayList<>();
        long deadline = System.currentTimeMillis() + 10000;
        while (shown.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
            View view = activity.findViewById(viewId);
            if (view != null) {
                texts(view, id, shown);
            }
        }
        return shown;
    }

    private static SearchActivity search(String keyword) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setClass(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra("feature", "search").putExtra("keyword", keyword);
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    @Test
    public void searchPageShowsHotWordsAndHotApps() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Words from top_keyword_list, games apart; apps from hot_soft_list, most downloaded first.
        assertEquals("[Pace Timer, Water Log, Breath Guide, Tide Clock]",
                await(activity, R.id.layout_app_word, R.id.tv_word_name).toString());
        assertEquals("[Step Duel]", await(activity, R.id.layout_game_word, R.id.tv_word_name).toString());
        assertEquals("[Step Duel, Pace Timer, Water Log, Breath Guide, Tide Clock]",
                await(activity, R.id.hot_app_grid, R.id.tv_app_name).toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp") // the phone the screens are laid out for
    public void typingShowsSuggestions() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ViewGroup box = activity.findViewById(R.id.search_layout);
        for (int i = 0; i < box.getChildCount(); i++) {
            if (box.getChildAt(i) instanceof EditText) {
                ((EditText) box.getChildAt(i)).setText("ti");
            }
        }
        // similar_keyword_list: the apps named so far above their names as words.
        assertEquals("[Pace Timer, Tide Clock]", await(activity, R.id.list, R.id.app_name).toString());
        assertEquals("[Pace Timer, Tide Clock]", await(activity, R.id.list, R.id.content).toString());
    }

    @Test
    public void resultsShowAppointmentsRecommendationsAndRelatedWords() throws Exception {
        SearchActivity activity = search("tide");
        assertEquals("[Tide Tables Pro]", await(activity, R.id.head_list, R.id.tv_appoint_name).toString());
        assertEquals("[Predict time: 2027-03-01]", await(activity, R.id.head_list, R.id.tv_appoint_time).toString());
        assertEquals("[Appoint num: 42]", await(activity, R.id.head_list, R.id.tv_appoint_num).toString());
        // A tap on it opens its detail page, whose web view shows the page the store names for it.
        View row = activity.findViewById(R.id.head_list).findViewById(R.id.tv_appoint_name);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        AppointDetailWebviewActivity page = Robolectric.buildActivity(AppointDetailWebviewActivity.class, detail).setup().get();
        Fragment web = page.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        assertEquals(server.getBaseUrl() + "/appoint/301.html",
                shadowOf((WebView) web.getView().findViewById(R.id.webview)).getLastLoadedUrl());
        // Apps beside the found one's category, as recommended_soft_list and related_word_list give them.
        assertEquals("[Pace Timer]", await(activity, R.id.head_grid, R.id.tv_app_name).toString());
        assertEquals("[Pace Timer]", await(activity, R.id.horizontal_search_view, View.NO_ID).toString());
    }

    @Test
    public void aResultRowAsksForTheAppsIcon() throws Exception {
        SearchActivity activity = search("tide");
        assertEquals("[Tide Clock]", await(activity, R.id.head_list, R.id.tv_app_list_name).toString());
        // The image loader keeps on the view the address it was last asked for.
        assertEquals("/icon/com.example.tideclock.png",
                activity.findViewById(R.id.head_list).findViewById(R.id.iv_app_list_icon).getTag(R.id.imageKey));
    }

    @Test
    public void aResultRowShowsTheAppsDownloadCount() throws Exception {
        SearchActivity activity = search("tide");
        assertEquals("[310]", await(activity, R.id.head_list, R.id.tv_app_list_download_number).toString());
    }

    @Test
    public void preRegisteringCountsTheUserIn() throws Exception {
        UserBean user = new UserBean();
        user.setTokenId("token-7");
        user.setLoginStatus(true);
        AccountManager.getInstance().setUserInfo(user);
        SearchActivity activity = search("tide");
        assertEquals("[Appoint]", await(activity, R.id.head_list, R.id.tv_appoint).toString());
        activity.findViewById(R.id.head_list).findViewById(R.id.btn_appoint).performClick();
        // report_appointment: the row counts the user in and turns to "Appointed"; its notice dialog closes on OK.
        assertEquals("[Appoint num: 43]", awaitText(activity, R.id.tv_appoint_num, "Appoint num: 43").toString());
        assertEquals("[Appointed]", await(activity, R.id.head_list, R.id.tv_appoint).toString());
        activity.getWindow().getDecorView().findViewById(R.id.footer_close_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Appoint success", ShadowToast.getTextOfLatestToast());
        // The next search finds the user's pre-registration kept.
        SearchActivity again = search("tide");
        assertEquals("[Appointed]", await(again, R.id.head_list, R.id.tv_appoint).toString());
        assertEquals("[Appoint num: 43]", await(again, R.id.head_list, R.id.tv_appoint_num).toString());
    }

    /** The texts with this id under head_list once one of them reads text (10 s at most). */
    private static List<String> awaitText(SearchActivity activity, int id, String text) throws Exception {
        List<String> shown = new ArrayList<>();
        long deadline = System.currentTimeMillis() + 10000;
        while (!shown.contains(text) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
            shown.clear();
            texts(activity.findViewById(R.id.head_list), id, shown);
        }
        return shown;
    }

    @Test
    public void keywordSearchListsMatchingApps() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW).setClass(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra("feature", "search").putExtra("keyword", "tide");
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        List<String> shown = new ArrayList<>();
        long deadline = System.currentTimeMillis() + 10000;
        while (shown.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof SearchResultFragment && fragment.getView() != null) {
                    names(fragment.getView(), shown);
                }
            }
        }
        assertEquals("[Tide Clock]", shown.toString());
    }
}
