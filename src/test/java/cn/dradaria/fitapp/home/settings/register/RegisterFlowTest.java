package cn.dradaria.fitapp.home.settings.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.dradaria.fitapp.databinding.RegisterBinding;
import cn.dradaria.fitapp.home.settings.login.SetNewPassWordActivity;
import cn.dradaria.fitapp.home.webview.WebViewActivity;

import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;


/**
 * Registering: the verification SMS fills in its code by itself, and the checked phone and code
 * lead on to setting the new account's password; the user agreement opens as a bundled page.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterFlowTest {
    private ActivityController<LoginRegisterActivity> screen;

    @After
    public void close() {
        screen.pause().stop().destroy();
    }

    @Test
    public void smsCodeFillsInAndLeadsToThePassword() throws InterruptedException {
        screen = Robolectric.buildActivity(LoginRegisterActivity.class).setup();
        LoginRegisterActivity register = screen.get();
        ViewGroup content = register.findViewById(android.R.id.content);
        RegisterBinding binding = DataBindingUtil.getBinding(content.getChildAt(0));
        binding.phoneEdit.setText("13800138000");
        binding.loginButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the account service's SMS reaches the phone
        String sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
        String code = sms.replaceAll("\\D", "");
        register.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{deliverPdu("10086", sms)})
                .putExtra("format", "3gpp"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(code, binding.passwordEdit.getText().toString());

        Thread.sleep(600);
        binding.registerButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(register).getNextStartedActivity();
        assertEquals(SetNewPassWordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13800138000", next.getStringExtra("LOGIN_PHONE_NUM"));
        assertEquals(code, next.getStringExtra("LOGIN_ACTIVE_CODE"));
    }

    @Test
    public void agreementLinkShowsTheBundledPage() throws Exception {
        screen = Robolectric.buildActivity(LoginRegisterActivity.class).setup();
        LoginRegisterActivity register = screen.get();
        ViewGroup content = register.findViewById(android.R.id.content);
        RegisterBinding binding = DataBindingUtil.getBinding(content.getChildAt(0));
        Spanned text = (Spanned) binding.agreeText.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(binding.agreeText);
        Intent page = shadowOf(register).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());

        ActivityController<WebViewActivity> web = Robolectric.buildActivity(WebViewActivity.class, page).setup();
        WebView view = findWebView(web.get().findViewById(android.R.id.content));
        String url = shadowOf(view).getLastLoadedUrl();
        assertEquals("file:///android_asset/user_agreement.html", url);
        assertNotNull(register.getAssets().open("user_agreement.html"));
        web.pause().stop().destroy();
    }

    private static WebView findWebView(android.view.View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A GSM SMS-DELIVER PDU (no SMSC, 7-bit text; letters, digits and spaces only). */
    private static byte[] deliverPdu(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);
        pdu.write(0x04);
        pdu.write(from.length());
        pdu.write(0x81);
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        pdu.write(0x00);
        pdu.write(0x00);
        pdu.write(new byte[]{0x62, 0x21, 0x41, 0x12, 0x00, 0x00, 0x23}, 0, 7);
        pdu.write(text.length());
        int bits = 0;
        int acc = 0;
        for (char c : text.toCharArray()) {
            acc |= (c & 0x7f) << bits;
            bits += 7;
            while (bits >= 8) {
                pdu.write(acc & 0xff);
                acc >>>= 8;
                bits -= 8;
            }
        }
        if (bits > 0) {
            pdu.write(acc & 0xff);
        }
        return pdu.toByteArray();
    }
}
