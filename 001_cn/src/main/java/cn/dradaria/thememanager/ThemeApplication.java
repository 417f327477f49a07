package cn.dradaria.thememanager;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import cn.dradaria.thememanager.util.CommonUtil2;
import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;


public class ThemeApplication extends Application {
    private static ThemeApplication instance;
    private static String appName;
    private static boolean isAgreedProtocol;

    public static boolean isAgreedProtocol() {
        return isAgreedProtocol;
    }

    public static String getAppName() {
        return appName;
    }

    public static Application getApplication() {
        return AppContext.getApplication();
    }

    public static Context getContext() {
        return AppContext.getApplication().getApplicationContext();
    }

    public static Resources getResources2() {
        return AppContext.getApplication().getResources();
    }

    /**
     * Sets the app name and protocol state that onCreate would set. This class is not the
     * program's Application, so AppContext.init, where the store starts, calls this instead.
     */
    public static void initValues(Context context) {
        appName = context.getResources().getString(R.string.app_name);
        isAgreedProtocol = CommonUtil2.hasFontsPermission();
    }
}
