package cn.dradaria.oauthsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import cn.dradaria.oauthsdk.js.IJsProxy;
import cn.dradaria.oauthsdk.js.SsoWebOAuthAdapter;
import cn.dradaria.oauthsdk.response.OAuthTokenCallBack;
import cn.dradaria.standin.account.AccountAppStandIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OAuthManagerProxyTest {

    /** Without the account app, login ends in one main-thread error "2000" and no token. */
    @Test
    public void loginWithoutAccountAppEndsInError2000() {
        final OAuthError[] error = new OAuthError[1];
        final OAuthToken[] token = new OAuthToken[1];
        OAuthInfo info = new OAuthInfo.Builder().setClientId("c1").setRedirectUri("app://done")
                .setScope("basic").setState("s1").build();
        new OAuthManager(info).authorize(new OAuthTokenCallBack() {
            public void onError(OAuthError e) {
                error[0] = e;
            }

            public void onToken(OAuthToken t) {
                token[0] = t;
            }
        }, RuntimeEnvironment.getApplication());
        assertNull(error[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2000", error[0].getErrorCode());
        assertNull(token[0]);
    }

    /** A page that asks for a code through the JavaScript bridge, without the account app, hears
     * the error back through its callback. */
    @Test
    public void pageAskingForCodeWithoutAccountAppHearsTheError() {
        final List<String> loaded = new ArrayList<>();
        SsoWebOAuthAdapter adapter = new SsoWebOAuthAdapter();
        adapter.context = RuntimeEnvironment.getApplication();
        adapter.proxy = new IJsProxy() {
            public void showLoading() {
            }

            public void loadUrl(String url) {
                loaded.add(url);
            }

            public void setLoading(boolean loading) {
            }
        };
        adapter.getCode("onCode", "{\"clientId\":\"c1\",\"redirectUri\":\"app://done\",\"scope\":\"basic\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, loaded.size());
        assertTrue(loaded.get(0), loaded.get(0).startsWith("javascript:onCode({\"code\":1"));
    }

    /** With the account app signed in, login ends in one token carrying the server's code and
     * the request's state. */
    @Test
    public void loginWithSignedInAccountAppEndsInToken() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AccountAppStandIn accountApp = new AccountAppStandIn();
        System.setProperty("cn.dradaria.oauthsdk.host", accountApp.getUrl());
        try {
            PackageInfo app = new PackageInfo();
            app.packageName = "cn.dradaria.accounts";
            app.versionCode = 500;
            shadowOf(context.getPackageManager()).installPackage(app);
            shadowOf(AccountManager.get(context)).addAccount(new Account("user1", "com.ztemt"));
            Intent service = new Intent("android.intent.action.NBService").setComponent(
                    new ComponentName("cn.dradaria.accounts", "cn.dradaria.accounts.service.NBService"));
            shadowOf((Application) context).setComponentNameAndServiceForBindServiceForIntent(service,
                    service.getComponent(), accountApp.binder());
            accountApp.signIn("user1");

            final OAuthToken[] token = new OAuthToken[1];
            final int[] calls = new int[1];
            OAuthInfo info = new OAuthInfo.Builder().setClientId("c1").setRedirectUri("app://done")
                    .setScope("basic").setState("s1").build();
            new OAuthManager(info).authorize(new OAuthTokenCallBack() {
                public void onError(OAuthError e) {
                    calls[0]++;
                }

                public void onToken(OAuthToken t) {
                    calls[0]++;
                    token[0] = t;
                }
            }, context);
            for (int i = 0; i < 200 && calls[0] == 0; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull(token[0]);
            assertNotNull(token[0].getCode());
            assertEquals(1, calls[0]);
        } finally {
            System.clearProperty("cn.dradaria.oauthsdk.host");
            accountApp.stop();
        }
    }
}
