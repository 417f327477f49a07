package cn.dradaria.fitapp.home.settings.bind;

import static cn.dradaria.fitapp.home.settings.AccountProfileTest.row;
import static cn.dradaria.fitapp.home.settings.AccountProfileTest.texts;
import static cn.dradaria.fitapp.sync.WatchLinkTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.databinding.DataBindingUtil;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.cloud.HealthCloudTest;
import cn.dradaria.fitapp.cloud.account.UserCenterMgr;
import cn.dradaria.fitapp.databinding.BindThirdPartyActivityBinding;
import cn.dradaria.fitapp.databinding.LoginBindPhoneActivityBinding;
import cn.dradaria.fitapp.home.settings.AccountManagementActivity;
import cn.dradaria.fitapp.home.settings.register.LoginBindPhoneActivity;
import cn.dradaria.fitapp.utils.PreferenceUtils;
import cn.dradaria.fitapp.wxapi.WXEntryTest;
import cn.dradaria.standin.healthcloud.HealthCloudServerStandIn;
import cn.dradaria.standin.socialauth.SocialAuthServerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Social binding from the account screen: the password opens the list of linked accounts that
 * the account server keeps, and unlinking one there shows it unlinked in the list; linking goes
 * through the messaging app's answer and, for an account new to the server, the phone binding.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialBindingTest {
    private HealthCloudServerStandIn cloud;
    private SocialAuthServerStandIn auth;
    private ActivityController<?>[] screens = new ActivityController<?>[3];

    @After
    public void close() {
        for (ActivityController<?> screen : screens) {
            if (screen != null) {
                screen.pause().stop().destroy();
            }
        }
        cloud.stop();
        if (auth != null) {
            auth.stop();
        }
    }

    @Test
    public void linkedAccountIsListedAndUnlinked() throws Exception {
        cloud = HealthCloudTest.startCloud();
        UserCenterMgr.oauthSocialBind("union-1", "token-1", 2, "13800138000", "123456", null);
        PreferenceUtils.putString("USER_ID_KEY", "13800138000");
        UserCenterMgr.userPasswordSet("Secret123", "1", null);
        PackageInfo messagingApp = new PackageInfo();
        messagingApp.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(messagingApp);

        screens[0] = Robolectric.buildActivity(AccountManagementActivity.class).setup();
        AccountManagementActivity account = (AccountManagementActivity) screens[0].get();
        await(() -> !texts(account.findViewById(R.id.account_settings_recyclerview)).isEmpty());
        Thread.sleep(600);
        row(account, R.string.settings_account_binding).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.logout_input_password_edt)).setText("Secret123");
        dialog.findViewById(R.id.alert_dialog_positive).performClick();
        Intent toList = next(account);
        assertEquals(ThirdBindListActivity.class.getName(), toList.getComponent().getClassName());

        screens[1] = Robolectric.buildActivity(ThirdBindListActivity.class, toList).setup();
        ThirdBindListActivity list = (ThirdBindListActivity) screens[1].get();
        ViewGroup rows = list.findViewById(R.id.account_bind_recyclerview);
        await(() -> texts(rows).contains(list.getString(R.string.binded)));
        assertTrue(texts(rows).contains(list.getString(R.string.thirdparty_wx)));
        rows.getChildAt(0).performClick();
        Intent toDetail = next(list);

        screens[2] = Robolectric.buildActivity(BindThirdPartyActivity.class, toDetail).setup();
        BindThirdPartyActivity detail = (BindThirdPartyActivity) screens[2].get();
        TextView state = detail.findViewById(R.id.bind_third_account_name);
        assertEquals(detail.getString(R.string.binded), state.getText().toString());
        View content = ((ViewGroup) detail.findViewById(android.R.id.content)).getChildAt(0);
        Button button = ((BindThirdPartyActivityBinding) DataBindingUtil.getBinding(content)).bindButton;
        assertEquals(detail.getString(R.string.unbind_account), button.getText().toString());
        button.performClick();
        await(() -> detail.getString(R.string.unbinded).equals(state.getText().toString()));
        assertEquals(detail.getString(R.string.bind_to_weixin), button.getText().toString());

        detail.onBackPressed();
        shadowOf(list).receiveResult(toDetail, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        await(() -> texts(rows).contains(list.getString(R.string.unbinded)));
    }

    @Test
    public void messagingAppAccountIsLinkedToThePhoneAccount() throws Exception {
        cloud = HealthCloudTest.startCloud();
        auth = new SocialAuthServerStandIn();
        System.setProperty("cn.dradaria.fitapp.wx.host", auth.getUrl());
        PreferenceUtils.putString("USER_ID_KEY", "13800138000");
        PackageInfo messagingApp = new PackageInfo();
        messagingApp.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(messagingApp);
        Intent toList = new Intent(RuntimeEnvironment.getApplication(), ThirdBindListActivity.class)
                .putExtra("OPEN_ACCOUNT_BINDING_PASSWORD", "Secret123");
        screens[1] = Robolectric.buildActivity(ThirdBindListActivity.class, toList).setup();
        ThirdBindListActivity list = (ThirdBindListActivity) screens[1].get();
        ViewGroup rows = list.findViewById(R.id.account_bind_recyclerview);
        await(() -> texts(rows).contains(list.getString(R.string.unbinded)));
        rows.getChildAt(0).performClick();
        screens[2] = Robolectric.buildActivity(BindThirdPartyActivity.class, next(list)).setup();
        BindThirdPartyActivity detail = (BindThirdPartyActivity) screens[2].get();
        View content = ((ViewGroup) detail.findViewById(android.R.id.content)).getChildAt(0);
        Button link = ((BindThirdPartyActivityBinding) DataBindingUtil.getBinding(content)).bindButton;
        assertEquals(detail.getString(R.string.bind_to_weixin), link.getText().toString());
        link.performClick();
        assertEquals("com.tencent.mm", next(detail).getComponent().getPackageName());

        // the messaging app's account has no phone account yet: the user binds this one
        WXEntryTest.answer(0, auth.authorize("union-5"));
        Intent toPhone = next(detail);
        assertEquals(LoginBindPhoneActivity.class.getName(), toPhone.getComponent().getClassName());
        LoginBindPhoneActivity phone = Robolectric.buildActivity(LoginBindPhoneActivity.class, toPhone).setup().get();
        LoginBindPhoneActivityBinding form = DataBindingUtil.getBinding(((ViewGroup) phone.findViewById(android.R.id.content)).getChildAt(0));
        form.phoneEdit.setText("13800138000");
        form.passwordEdit.setText("123456");
        Thread.sleep(600);
        form.nextButton.performClick();
        await(phone::isFinishing);
        shadowOf(detail).receiveResult(toPhone, Activity.RESULT_OK, shadowOf(phone).getResultIntent());
        TextView state = detail.findViewById(R.id.bind_third_account_name);
        await(() -> detail.getString(R.string.binded).equals(state.getText().toString()));
    }

    private static Intent next(Activity activity) {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}
