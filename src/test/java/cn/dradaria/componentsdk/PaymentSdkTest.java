package cn.dradaria.componentsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import cn.dradaria.componentsdk.callback.Callback;
import cn.dradaria.standin.payment.PaymentAppStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class PaymentSdkTest {
    private final int[] code = {Integer.MIN_VALUE};
    private final Callback<String> callback = new Callback<String>() {
        @Override
        public void callback(int resultcode, String arg) {
            code[0] = resultcode;
        }
    };

    private Activity payWithApp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = new Intent(PaymentSdk.ACTION_PAY).setPackage(PaymentSdk.PAY_PACKAGE);
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = PaymentSdk.PAY_PACKAGE;
        info.serviceInfo.name = "PayService";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(PaymentSdk.PAY_PACKAGE, "PayService"), PaymentAppStandIn.binder());
        HashMap<String, Object> order = new HashMap<String, Object>();
        order.put("order_id", "o1");
        PaymentSdk.doPay(activity, order, callback);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The payment app's refusal (-104) reaches the caller as the SDK's code 10005. */
    @Test
    public void unpaidOrderReachesTheCallerAsFailure() {
        payWithApp();
        assertEquals(10005, code[0]);
    }

    /** Without the payment app the plug-in install is offered; with no plug-in it fails. */
    @Test
    public void missingPaymentAppFailsWithoutPlugin() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PaymentSdk.doPay(activity, new HashMap<String, Object>(), callback);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10005, code[0]);
    }
}
