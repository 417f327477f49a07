package cn.dradaria.thememanager.model.business.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import cn.dradaria.standin.themeapply.ThemeApplyService;
import cn.dradaria.theme.apply.ThemeTrialInfo;
import cn.dradaria.thememanager.model.business.localfile.FileManagerHelper;
import cn.dradaria.thememanager.model.data.ResourceEntry;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.wear.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The system's cancel-trial broadcast: the receiver starts the check service, which finds no
 * applied theme of the trial and stops the trial at the phone's apply service.
 */
@RunWith(RobolectricTestRunner.class)
public class CancelTrialTest {

    @Test
    public void cancelTrialBroadcastStopsTheTrial() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().init(app);
        ThemeApplyService applyService = new ThemeApplyService(new File(FileManagerHelper.currentThemeDir));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("cn.dradaria.intent.action.THEME_APPLY_SERVICE").setPackage("cn.dradaria.theme.apply"),
                new ComponentName("cn.dradaria.theme.apply", "ThemeApplyService"), applyService);
        TrialAlarmManager.getInstance().scheduleTrialEnd(
                new ResourceEntry(8, ThemeDataTypes.ResourceType.THEME.getType(), "Trial theme"), 60);
        applyService.startTrial(new ThemeTrialInfo());

        app.sendBroadcast(new Intent("cn.dradaria.thememanager.ACTION_CANCEL_TRIAL").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent check = shadowOf(app).getNextStartedService();
        assertEquals(CancelTrialCheckService.class.getName(), check.getComponent().getClassName());
        org.robolectric.Robolectric.buildService(CancelTrialCheckService.class, check).create().get()
                .onHandleIntent(check);
        for (int i = 0; i < 300 && applyService.trial != null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNull(applyService.trial);
        assertNull(TrialManager.getTrialData());
    }
}
