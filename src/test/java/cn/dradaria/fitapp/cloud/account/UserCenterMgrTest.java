package cn.dradaria.fitapp.cloud.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A sign-in keeps the user id and phone number that the data screens read; logout drops them.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterMgrTest {

    @Test
    public void signInThenLogout() {
        List<Object> results = new ArrayList<>();
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onError(int code, String message) {
                results.add(code);
            }

            @Override
            public void onSuccess(Object data) {
                results.add(data);
            }
        };
        UserCenterMgr.login("13800000000", "", null, callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.get(0));
        assertFalse(UserCenterMgr.isLogin());

        UserCenterMgr.login("13800000000", "secret1", null, callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UserCenterMgr.isLogin());
        assertEquals("13800000000", PreferenceUtils.getString(UserCenterMgr.getUserId() + "USER_ACCOUNT_NUM"));

        UserCenterMgr.logout();
        assertFalse(UserCenterMgr.isLogin());
    }
}
