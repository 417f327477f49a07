package cn.dradaria.componentsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import cn.dradaria.componentsdk.callback.Callback;
import cn.dradaria.standin.payment.PaymentAppStandIn;
import cn.dradaria.standin.themestore.ThemeStoreServer;
import cn.dradaria.thememanager.model.business.account.AccountManager;
import cn.dradaria.thememanager.model.data.ThemeBean;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.model.data.UserBean;
import cn.dradaria.thememanager.ui.activity.PayThemeDetailActivity;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.ThemePreferences;
import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;
import cn.dradaria.wear.config.AppConfig;

import com.zendalia.standin.adserver.AdServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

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

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /** The payment app, as the phone would have it installed: its pay service answers through the stand-in. */
    private static void installPaymentApp() {
        Intent intent = new Intent(PaymentSdk.ACTION_PAY).setPackage(PaymentSdk.PAY_PACKAGE);
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = PaymentSdk.PAY_PACKAGE;
        info.serviceInfo.name = "PayService";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(PaymentSdk.PAY_PACKAGE, "PayService"), PaymentAppStandIn.binder());
    }

    /**
     * A signed-in user taps a paid theme's price: the store's order goes to the payment app, whose
     * "unpaid" answer (10005) tells the user the payment failed, and the theme still shows its price.
     */
    @Test
    public void unpaidThemeBuyTellsTheUserItFailed() throws Exception {
        JSONArray themes = new JSONArray().put(new JSONObject().put("id", 2).put("theme_name", "Gold Night")
                .put("pay_type", 1).put("pay_price", "6").put("sale_price", "4")
                .put("theme_item", new JSONObject().put("id", 21).put("version_name", "1.0")));
        Files.write(new File(data.getRoot(), "catalogue.json").toPath(),
                new JSONObject().put("theme", themes).toString().getBytes("UTF-8"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ThemeStoreServer server = new ThemeStoreServer(data.getRoot());
        AdServer ads = new AdServer();
        System.setProperty("theme.api.dev", server.start());
        System.setProperty("ssp.ad.host", ads.address());
        AppConfig.buildType = AppConfig.BuildType.DEV;
        try {
            AppContext.getInstance().init(RuntimeEnvironment.getApplication());
            ThemePreferences.getInstance().putBoolean("has_agree_protocol", true);
            android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID, "0123456789abcdef");
            UserBean user = new UserBean();
            user.setTokenId("token-7");
            user.setLoginStatus(true);
            AccountManager.getInstance().setUserInfo(user);
            installPaymentApp();

            ThemeBean theme = new ThemeBean();
            theme.setID(2);
            theme.setPayType(1);
            CommonUtil.startThemeDetailWithSource(RuntimeEnvironment.getApplication(), theme, 1, 0,
                    ThemeDataTypes.ThemeSource.ONLINE, null);
            Activity detail = Robolectric.buildActivity(PayThemeDetailActivity.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
            TextView price = detail.findViewById(R.id.right_btn);
            String rmb = detail.getString(R.string.rmb_symbol);
            runUntil(() -> (rmb + "4.00 " + rmb + "6.00").equals(price.getText().toString()));
            price.performClick();
            String failed = detail.getString(R.string.pay_failed);
            runUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(1, PaymentAppStandIn.getOrders());
            assertEquals(rmb + "4.00 " + rmb + "6.00", price.getText().toString());
        } finally {
            AccountManager.getInstance().clearUserInfo();
            AppConfig.buildType = AppConfig.BuildType.FORMAL;
            System.clearProperty("theme.api.dev");
            server.stop();
            ads.stop();
        }
    }

    private static void runUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(true, condition.getAsBoolean());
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
