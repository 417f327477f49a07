package cn.dradaria.thememanager.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.dradaria.wear.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A mixed-theme module opened before the store's agreement is accepted. */
@RunWith(RobolectricTestRunner.class)
public class ThemeMixModuleActivityTest {

    @Test
    public void moduleOpenedBeforeAgreementHandsOverAndCloses() {
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThemeMixModuleActivity.class)
                .putExtra("key_title", "Icons").putExtra("key_type", 1);
        ActivityController<ThemeMixModuleActivity> module =
                Robolectric.buildActivity(ThemeMixModuleActivity.class, intent).create();
        assertTrue(module.get().isFinishing());
        assertEquals(AgreementActivity.class.getName(),
                shadowOf(module.get()).getNextStartedActivity().getComponent().getClassName());
        module.destroy();
    }
}
