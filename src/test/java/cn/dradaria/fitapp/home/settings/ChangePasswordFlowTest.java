package cn.dradaria.fitapp.home.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Looper;
import android.view.ViewGroup;

import cn.dradaria.fitapp.cloud.account.UserCenterMgr;
import cn.dradaria.fitapp.databinding.ChangePasswordBinding;
import cn.dradaria.fitapp.home.settings.login.LoginHomeActivity;
import cn.dradaria.fitapp.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Changing the password signs the user out and sends them back to the sign-in entry.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordFlowTest {

    @Test
    public void changedPasswordSignsOutToLoginHome() throws InterruptedException {
        PreferenceUtils.putString("USER_ID_KEY", "13800138000");
        ChangePasswordActivity activity = Robolectric.setupActivity(ChangePasswordActivity.class);
        ViewGroup content = activity.findViewById(android.R.id.content);
        ChangePasswordBinding binding = DataBindingUtil.getBinding(content.getChildAt(0));
        binding.oldPassword.setText("oldpass1");
        binding.confirmPassword.setText("Newpass12");
        binding.newPassword.setText("Newpass12");
        Thread.sleep(600);
        binding.submitButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(UserCenterMgr.isLogin());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginHomeActivity.class.getName(), next.getComponent().getClassName());
    }
}
