package cn.dradaria.thememanager.model.business.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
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

@RunWith(RobolectricTestRunner.class)
public class TrialEndTest {

    /**
     * A trial's end alarm reaches its receiver, which opens the trial end screen; using the tried
     * theme then ends the trial at the phone's apply service and drops the alarm.
     */
    @Test
    public void trialEndsByAlarmAndByUse() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().init(app);
        ThemeApplyService applyService = new ThemeApplyService(new File(FileManagerHelper.currentThemeDir));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("cn.dradaria.intent.action.THEME_APPLY_SERVICE").setPackage("cn.dradaria.theme.apply"),
                new ComponentName("cn.dradaria.theme.apply", "ThemeApplyService"), applyService);
        TrialAlarmManager.getInstance().scheduleTrialEnd(
                new ResourceEntry(7, ThemeDataTypes.ResourceType.THEME.getType(), "Trial theme"), 60);
        applyService.startTrial(new ThemeTrialInfo());

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Intent fired = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(TrialAlarmReceiver.class.getName(), fired.getComponent().getClassName());
        new TrialAlarmReceiver().onReceive(app, fired);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("cn.dradaria.thememanager.ui.activity.TrialEndActivity", opened.getComponent().getClassName());
        assertEquals(7, ((ResourceEntry) opened.getSerializableExtra("trialData")).getResId());

        TrialManager.permitUseTrialTheme(ThemeDataTypes.ResourceType.THEME.getType());
        for (int i = 0; i < 300 && applyService.trialCalls < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNull(applyService.trial);
        assertNull(TrialManager.getTrialData());
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }
}
