package cn.dradaria.thememanager.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.view.ViewPager;

import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.model.db.ThemeProvider;
import cn.dradaria.thememanager.util.ThemePreferences;
import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The local resources page as the phone's settings open it, asking for one type. */
@RunWith(RobolectricTestRunner.class)
public class MyThemeFromSettingActivityTest {

    @Test
    public void settingsAskingForAodOpenTheAodTab() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(ThemeProvider.class, "cn.dradaria.wear.thememanager");
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
        ThemePreferences.getInstance().putBoolean("has_agree_protocol", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "aod_feature_enabled", 1);
        Intent intent = new Intent("cn.dradaria.thememanager.intent.action.SETTING_TO_THEMEMANAGER_LOCAL")
                .setClass(RuntimeEnvironment.getApplication(), MyThemeFromSettingActivity.class)
                .putExtra("SETTING_TO_THEME_LOCAL_TYPE", ThemeDataTypes.ResourceType.AOD.getType());
        MyThemeFromSettingActivity activity = Robolectric.buildActivity(MyThemeFromSettingActivity.class, intent).setup().get();
        // The AOD faces are the last tab.
        ViewPager pager = (ViewPager) activity.findViewById(R.id.local_list_view_pager);
        assertEquals(pager.getAdapter().getCount() - 1, pager.getCurrentItem());
    }
}
