package cn.dradaria.fitapp.wxapi;

import static cn.dradaria.fitapp.home.settings.AccountProfileTest.texts;
import static cn.dradaria.fitapp.sync.WatchLinkTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.ViewGroup;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.cloud.account.UserCenterMgr;
import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.config.PermissionConstants;
import cn.dradaria.fitapp.databinding.LoginHomeBinding;
import cn.dradaria.fitapp.guide.GuideActivity;
import cn.dradaria.fitapp.home.settings.login.LoginHomeActivity;
import cn.dradaria.fitapp.home.settings.register.LoginBindPhoneActivity;
import cn.dradaria.standin.socialauth.SocialAuthServerStandIn;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Signing in with the messaging app from the sign-in entry: the app answers by starting
 * WXEntryActivity with its response; the auth code is exchanged for a token and signs in the
 * phone account linked to that social account (pairing comes next), an unlinked one is sent to
 * bind a phone number, and a cancelled answer leaves the user signed out on the entry.
 */
@RunWith(RobolectricTestRunner.class)
public class WXEntryTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SocialAuthServerStandIn auth;
    private ActivityController<LoginHomeActivity> entry;
    private LoginHomeActivity home;

    @Before
    public void startSignIn() throws Exception {
        auth = new SocialAuthServerStandIn();
        System.setProperty("cn.dradaria.fitapp.wx.host", auth.getUrl());
        UserCenterMgr.logout();
        shadowOf(app).grantPermissions(PermissionConstants.PERMISSIONS);
        entry = Robolectric.buildActivity(LoginHomeActivity.class).setup();
        home = entry.get();
        Thread.sleep(600);
        LoginHomeBinding binding = DataBindingUtil.getBinding(((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0));
        binding.secondImage.performClick();
        // the auth request goes out to the messaging app
        assertEquals("com.tencent.mm", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @After
    public void close() {
        entry.pause().stop().destroy();
        auth.stop();
    }

    @Test
    public void linkedAccountSignsInThroughTheCallback() throws Exception {
        UserCenterMgr.oauthSocialBind("union-7", "token-7", 2, "13900139000", "123456", null);
        Activity callback = answer(0, auth.authorize("union-7"));
        assertTrue(callback.isFinishing());
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(GuideActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("13900139000", UserCenterMgr.getUserId());
    }

    @Test
    public void unlinkedAccountIsSentToBindAPhone() throws Exception {
        answer(0, auth.authorize("union-8"));
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(LoginBindPhoneActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("union-8", next[0].getStringExtra("openid"));
        assertFalse(UserCenterMgr.isLogin());
    }

    @Test
    public void cancelledAnswerLeavesTheUserOnTheEntry() throws Exception {
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(texts(loading.getWindow().getDecorView()).contains(home.getString(R.string.nubia_loading_connect_to_the_server)));
        Activity callback = answer(-2, null);
        assertTrue(callback.isFinishing());
        await(() -> !loading.isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(UserCenterMgr.isLogin());
    }

    @Test
    public void unknownCodeFailsWithTheServersCode() {
        int[] failed = new int[1];
        UserCenterMgr.getAccessTokenFromWX("code-0", new ResultCallback() {
            @Override
            public void onError(int code, String message) {
                failed[0] = code;
            }

            @Override
            public void onSuccess(Object data) {
                failed[0] = -1;
            }
        });
        await(() -> failed[0] != 0);
        assertEquals(40029, failed[0]);
    }

    /** The messaging app answers the program's auth request through the SDK's own channel. */
    public static Activity answer(int errCode, String code) {
        Application app = RuntimeEnvironment.getApplication();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // the messaging app marks its own answers so
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.token = "com.tencent.mm.openapi.token";
        args.bundle = bundle;
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        assertTrue(MMessageActV2.send(app, args));
        Intent response = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), response.getComponent().getClassName());
        return Robolectric.buildActivity(WXEntryActivity.class, response).setup().get();
    }
}
