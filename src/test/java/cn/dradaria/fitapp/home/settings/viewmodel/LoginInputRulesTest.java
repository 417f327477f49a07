package cn.dradaria.fitapp.home.settings.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.util.SparseArray;

import cn.dradaria.fitapp.utils.SingleLiveEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The input checks that sign-in, register and password change run before they call the account
 * service; each failed check answers its own action code.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginInputRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void signInChecksNumberThenTheCredentialOfTheMode() {
        LoginViewModel model = new LoginViewModel(app);
        model.login();
        assertEquals(4, action(model.getResult()));
        model.accountNumber = "12345";
        model.login();
        assertEquals(3, action(model.getResult()));
        model.accountNumber = "13800138000";
        model.login();
        assertEquals(6, action(model.getResult()));
        model.password = "12345";
        model.login();
        assertEquals(7, action(model.getResult()));
        model.toggleLoginMode();
        model.login();
        assertEquals(5, action(model.getResult()));
    }

    @Test
    public void registerChecksNumberBeforeCodeAndCodeBeforeVerifying() {
        LoginRegisterViewModel model = new LoginRegisterViewModel(app);
        model.sendSmsCode();
        assertEquals(10, action(model.getResult()));
        model.phone = "1380013800";
        model.sendSmsCode();
        assertEquals(9, action(model.getResult()));
        model.phone = "+8613800138000";
        model.verifyRegisterCode();
        assertEquals(11, action(model.getResult()));
    }

    @Test
    public void passwordChangeNeedsAStrongMatchingNewPassword() {
        ChangePasswordViewModel model = new ChangePasswordViewModel(app);
        model.account = "oldpass1";
        model.password = "abc";
        model.confirmPassword = "abc";
        model.submitChangePassword();
        assertEquals(2, action(model.getResultData()));
        model.password = "Newpass12";
        model.confirmPassword = "Newpass13";
        model.submitChangePassword();
        assertEquals(4, action(model.getResultData()));
    }

    private static int action(SingleLiveEvent<SparseArray<Object>> result) {
        shadowOf(Looper.getMainLooper()).idle();
        return result.getValue().keyAt(0);
    }
}
