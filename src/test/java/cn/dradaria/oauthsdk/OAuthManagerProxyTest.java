package cn.dradaria.oauthsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import cn.dradaria.oauthsdk.response.OAuthTokenCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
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
}
