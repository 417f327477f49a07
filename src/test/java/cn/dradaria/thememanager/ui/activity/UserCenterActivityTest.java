package cn.dradaria.thememanager.ui.activity;

import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dradaria.thememanager.model.db.ThemeProvider;
import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The store's user center: one local item per resource type kept on the phone. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterActivityTest {

    @Test
    public void eachLocalItemNamesItsType() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(ThemeProvider.class, "cn.dradaria.wear.thememanager");
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "aod_feature_enabled", 1);
        UserCenterActivity activity = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        ViewGroup items = (ViewGroup) activity.findViewById(R.id.ll_local_item);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++) {
            titles.add(((TextView) items.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        }
        assertEquals(Arrays.asList("My themes", "Wallpaper", "Rings", "AOD"), titles);
    }
}
