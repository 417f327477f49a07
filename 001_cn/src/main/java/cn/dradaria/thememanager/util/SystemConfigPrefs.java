/*
 * Keeps two integer switches for related recommendations in the private SystemConfig preferences
 * file, shared through one lazily created instance. A switch reads as on only when its stored
 * value is exactly 1, so the default 0 and any other number, such as 2, read as off.
 */
package cn.dradaria.thememanager.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.dradaria.thememanager.ThemeApplication;

/**
 * 系统配置
 */

public class SystemConfigPrefs {

    private SharedPreferences preferences;

    public SystemConfigPrefs() {
        // ThemeApplication.getContext() must be ready when the instance is first built.
        preferences = ThemeApplication.getContext().getSharedPreferences("SystemConfig", Context.MODE_PRIVATE);
    }

    public static SystemConfigPrefs getInstance() {
        return SingletonHolder.INSTANCE;
    }
    
    /**
     * 设置实验开关
     */
    public void  setAbTestSwitch(int isOn) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("related_recommend_abtest_switch", isOn);
        editor.apply();
    }
    
    /**
     * 设置isMore开关
     */
    public void  setIsMoreSwitch(int isOn) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("related_recommend_ismore_switch", isOn);
        editor.apply();
    }

    /**
     * 实验开关是否开启
     */
    public boolean isAbTestSwitchOn() {
        return preferences.getInt("related_recommend_abtest_switch", 0) == 1;
    }
    
    /**
     * ismore开关是否开启
     */
    public boolean isIsMoreSwitchOn() {
        return preferences.getInt("related_recommend_ismore_switch", 0) == 1;
    }
    
    /**
     * The holder class loads, and the instance is created, on the first getInstance call.
     */
    private static class SingletonHolder {
        private static SystemConfigPrefs INSTANCE = new SystemConfigPrefs();
    }
}
