package cn.dradaria.fitapp.home.settings;

import static cn.dradaria.fitapp.sync.WatchLinkTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.databinding.Observable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.cloud.HealthCloudTest;
import cn.dradaria.fitapp.cloud.account.UserCenterMgr;
import cn.dradaria.fitapp.cloud.model.UserProfile;
import cn.dradaria.fitapp.databinding.AccountSettingsBinding;
import cn.dradaria.fitapp.home.data.SessionRecord;
import cn.dradaria.fitapp.home.settings.login.LoginHomeActivity;
import cn.dradaria.fitapp.home.settings.user.UserRepositories;
import cn.dradaria.fitapp.home.settings.user.source.UserDatabase;
import cn.dradaria.fitapp.home.settings.viewmodel.AccountManagementViewModel;
import cn.dradaria.fitapp.home.webview.WebViewActivity;
import cn.dradaria.fitapp.utils.PreferenceUtils;
import cn.dradaria.fitapp.utils.ViewModelFactory;
import cn.dradaria.standin.healthcloud.HealthCloudServerStandIn;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The account screen: the body data kept by the cloud is listed, an edit is saved there, the
 * cancel-account row opens the account page, and signing out needs the account's password.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountProfileTest {
    private HealthCloudServerStandIn cloud;
    private ActivityController<AccountManagementActivity> screen;

    @Before
    public void signIn() throws Exception {
        cloud = HealthCloudTest.startCloud();
        PreferenceUtils.putString("USER_ID_KEY", "13800138000");
    }

    @After
    public void close() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        cloud.stop();
    }

    @Test
    public void cloudProfileIsListedAndAnEditIsSavedThere() throws Exception {
        UserProfile profile = new UserProfile();
        profile.setHeight("181");
        profile.setWeight("64");
        profile.setGender(1);
        profile.setBirthday("1991-02-03");
        profile.setWear_hand(2);
        HealthCloudTest.call(cb -> UserCenterMgr.updateAccountInfoToCloud(profile, cb));
        // each profile the screen is handed, from the first one on
        screen = Robolectric.buildActivity(AccountManagementActivity.class);
        AccountManagementViewModel model = ViewModelFactory.getViewModel(screen.get(), AccountManagementViewModel.class);
        List<String> heights = new ArrayList<>();
        model.accountInfo.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                heights.add(model.accountInfo.get().getHeight());
            }
        });

        AccountManagementActivity account = open();
        shows(account, "181cm");
        List<String> shown = texts(account);
        assertTrue(shown.toString(), shown.contains("1991-02-03")
                && shown.contains(account.getString(R.string.nubia_wear_user_male))
                && shown.contains(account.getString(R.string.right_wrist)));

        row(account, R.string.nubia_wear_settings_gender).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.set_radiogroup_two_id).performClick();
        shows(account, account.getString(R.string.nubia_wear_user_female));
        UserProfile saved = (UserProfile) HealthCloudTest.call(UserCenterMgr::getAccountInfoFromCloud);
        assertEquals(2, saved.getGender());
        assertEquals("181", saved.getHeight());
        // the phone's empty local store never stood in for the cloud's profile
        assertEquals(Collections.singletonList("181"), heights);

        Thread.sleep(600);
        row(account, R.string.settings_account_cancel).performClick();
        Intent page = shadowOf(account).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("WEBVIEW_URL").contains("cancelAccount01"));
    }

    @Test
    public void signOutIsRefusedWithAWrongPassword() throws Exception {
        UserCenterMgr.userPasswordSet("Secret123", "1", null);
        AccountManagementActivity account = open();

        signOut(account, "Wrong1234");
        await(() -> "wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(UserCenterMgr.isLogin());
        assertEquals(null, shadowOf(account).getNextStartedActivity());

        signOut(account, "Secret123");
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(account).getNextStartedActivity()) != null);
        assertEquals(LoginHomeActivity.class.getName(), next[0].getComponent().getClassName());
        assertFalse(UserCenterMgr.isLogin());
    }

    @Test
    public void aProfileSavedForAStoredUserReplacesItsRow() {
        SessionRecord stored = new SessionRecord();
        stored.setTimestamp(7);
        stored.setUserId("13700137000");
        stored.setEndTime("170");
        SessionRecord edit = new SessionRecord();
        edit.setUserId("13700137000");
        edit.setEndTime("175");
        CompletableFuture.runAsync(() -> {
            UserDatabase.getInstance(RuntimeEnvironment.getApplication()).userDao().insertUser(stored);
            UserRepositories.getUserRepository(RuntimeEnvironment.getApplication()).saveUser(edit);
        }).join();
        assertEquals("175", heightOf("13700137000"));

        UserProfile profile = new UserProfile();
        profile.setHeight("181");
        UserCenterMgr.updateUserDataInDB("13700137000", profile);
        await(() -> "181".equals(heightOf("13700137000")));
    }

    /** The height kept in the phone's user store for this user. */
    private static String heightOf(String userId) {
        return CompletableFuture.supplyAsync(() -> {
            SessionRecord[] row = new SessionRecord[1];
            UserRepositories.getUserRepository(RuntimeEnvironment.getApplication())
                    .getUserData(userId, data -> row[0] = (SessionRecord) data);
            return row[0].getEndTime();
        }).join();
    }

    private AccountManagementActivity open() throws InterruptedException {
        if (screen == null) {
            screen = Robolectric.buildActivity(AccountManagementActivity.class);
        }
        screen.setup();
        AccountManagementActivity account = screen.get();
        await(() -> !texts(account).isEmpty());
        // the screen drops a tap within 500 ms of the last one
        Thread.sleep(600);
        return account;
    }

    private static void signOut(AccountManagementActivity account, String password) {
        ViewGroup content = account.findViewById(android.R.id.content);
        ((AccountSettingsBinding) DataBindingUtil.getBinding(content.getChildAt(0))).signOutButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.logout_input_password_edt)).setText(password);
        dialog.findViewById(R.id.alert_dialog_positive).performClick();
    }

    private static void shows(AccountManagementActivity account, String text) {
        try {
            await(() -> texts(account).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError(text + " not in " + texts(account));
        }
    }

    /** The settings row whose title is the given text. */
    public static View row(AccountManagementActivity account, int title) {
        RecyclerView list = account.findViewById(R.id.account_settings_recyclerview);
        if (!texts(list).contains(account.getString(title))) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(account.getString(title))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + account.getString(title) + " in " + texts(list));
    }

    private static List<String> texts(AccountManagementActivity account) {
        return texts(account.findViewById(R.id.account_settings_recyclerview));
    }

    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
