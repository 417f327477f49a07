package cn.dradaria.thememanager;

import android.os.Environment;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Test host setting (Robolectric plug-in, named in META-INF/services): as on a phone, the shared
 * storage is mounted before the application starts; Robolectric reports it removed by default.
 * All tests share one process, and FileManagerHelper fixes its mainPath when its class first
 * loads, in whichever test starts the stores first, so this must hold from each test's start.
 */
public class MountedStorage implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }
}
