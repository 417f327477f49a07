package cn.dradaria.fitapp.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PreferenceUtilsTest {
    @Test
    public void storedValuesAreReadBackAndRemoved() {
        PreferenceUtils.init(RuntimeEnvironment.getApplication());
        PreferenceUtils.putString2("uid", "42");
        PreferenceUtils.putInt2("count", 3);
        assertEquals("42", PreferenceUtils.getString("uid"));
        assertEquals(3, PreferenceUtils.getInt("count", 0));
        PreferenceUtils.remove2("uid");
        assertEquals("", PreferenceUtils.getString("uid"));
    }
}
