package cn.dradaria.fitapp.home.settings.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.ViewGroup;

import cn.dradaria.fitapp.cloud.account.UserCenterMgr;
import cn.dradaria.fitapp.databinding.LoginActivityBinding;
import cn.dradaria.fitapp.databinding.LoginHomeBinding;
import cn.dradaria.fitapp.databinding.SmsCodeReviewBinding;
import cn.dradaria.fitapp.guide.GuideActivity;
import cn.dradaria.fitapp.home.splash.SplashActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start of a signed-out user: the splash routes to the sign-in entry, whose sign-in button
 * opens phone sign-in; a password sign-in there answers the entry, which goes on to pairing; a
 * wrong password or SMS code is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    @Before
    public void signOut() throws InterruptedException {
        UserCenterMgr.logout();
        // The screens drop a click that follows another within half a second.
        Thread.sleep(600);
    }

    @Test
    public void splashRoutesSignedOutUserToLoginHome() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginHomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void passwordSignInFromLoginHomeGoesOnToPairing() throws InterruptedException {
        LoginHomeActivity home = Robolectric.setupActivity(LoginHomeActivity.class);
        LoginHomeBinding homeBinding = binding(home);
        homeBinding.firstButton.performClick();
        Intent loginIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        LoginActivityBinding binding = binding(login);
        binding.accountEdit.setText("13800138000");
        binding.passwordEdit.setText("secret12");
        Thread.sleep(600);
        binding.loginButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("13800138000", UserCenterMgr.getUserId());

        shadowOf(home).receiveResult(loginIntent, Activity.RESULT_OK, shadowOf(login).getResultIntent());
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Sign-in refuses a password other than the account's, and a code other than the one sent to the phone. */
    @Test
    public void aWrongPasswordOrCodeIsRefused() throws InterruptedException {
        UserCenterMgr.createAccount("13800138000", "secret12", "1", null);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        LoginActivityBinding binding = binding(login);
        binding.accountEdit.setText("13800138000");
        binding.passwordEdit.setText("wrong123");
        binding.loginButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("wrong password", ShadowToast.getTextOfLatestToast());

        Thread.sleep(600);
        binding.switchModeText.performClick();
        Thread.sleep(600);
        binding.signInButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String code = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText().replaceAll("\\D", "");
        binding.smsCodeEdit.setText(code.equals("000000") ? "000001" : "000000");
        Thread.sleep(600);
        binding.loginButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("wrong code", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(UserCenterMgr.isLogin());

        binding.smsCodeEdit.setText(code);
        Thread.sleep(600);
        binding.loginButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.isFinishing());
        assertEquals("13800138000", UserCenterMgr.getUserId());
    }

    /** On the forgotten-password screen a mistyped number, once corrected, is the one the new code goes to. */
    @Test
    public void aCorrectedNumberGetsThePasswordResetCode() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SMSCodeReviewActivity.class)
                .putExtra("SET_NEW_PASSWORD_TYPE", 4);
        SMSCodeReviewActivity review = Robolectric.buildActivity(SMSCodeReviewActivity.class, intent).setup().get();
        SmsCodeReviewBinding binding = binding(review);
        binding.codeEdit.setText("13800138001");
        binding.secondButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("13800138001", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());

        // one digit was off: the number is corrected and the code asked again once the button is back
        binding.codeEdit.setText("13800138000");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(binding.secondButton.isEnabled());
        binding.secondButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("13800138000", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
    }

    static <T extends ViewDataBinding> T binding(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return DataBindingUtil.getBinding(content.getChildAt(0));
    }
}
