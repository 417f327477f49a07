package cn.dradaria.wear.ui.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import cn.dradaria.standin.appstore.AppStoreServer;
import cn.dradaria.thememanager.model.business.account.AccountManager;
import cn.dradaria.thememanager.model.data.UserBean;
import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;
import cn.dradaria.wear.config.AppConfig;
import cn.dradaria.wear.parser.SignRecordParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.simple.eventbus.EventBus;

/** The daily sign dialog of the user center, opened by a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class DailySignTest {

    private AppStoreServer server;

    @Before
    public void setUp() throws Exception {
        server = new AppStoreServer();
        System.setProperty("cn.dradaria.wear.dev_server", server.start());
        AppConfig.buildType = AppConfig.BuildType.DEV;
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        AccountManager.getInstance().clearUserInfo();
        server.stop();
        AppConfig.buildType = AppConfig.BuildType.FORMAL;
    }

    @Test
    public void signTaskWithoutTasksLeavesTheLoadingState() throws Exception {
        UserBean user = new UserBean();
        user.setTokenId("token-7");
        user.setLoginStatus(true);
        AccountManager.getInstance().setUserInfo(user);
        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        center.findViewById(R.id.user_center_sign).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DailySignFragment dialog = (DailySignFragment) center.getSupportFragmentManager()
                .findFragmentByTag("DailySignFragment");
        // The store's sign task reply for a user with no tasks yet, as the store client delivers it.
        EventBus.getDefault().post(new SignRecordParser().parse(
                "{\"StateCode\":1,\"Data\":{\"SignRecord\":0,\"Task\":[]}}").getResult(), "request_get_sign_task");
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.emptyview).getVisibility());
    }

    @Test
    public void autoLoginRunsAgainAfterTheFirst() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("nubia.permission.nbaccountservice");
        AccountManager.getInstance().autoLogin();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("nubia.permission.nbaccountservice");
        ShadowLog.clear();
        AccountManager.getInstance().autoLogin();
        // the second one checks the account environment again and finds it gone
        assertTrue(ShadowLog.getLogsForTag("ThemeStore").stream()
                .anyMatch(log -> log.msg.contains("autoLogin validCheck result is false")));
    }
}
