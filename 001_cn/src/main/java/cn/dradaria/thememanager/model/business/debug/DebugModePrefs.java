/*
 * Persists one SupportConfig in the private preferences file named DebugMode and reads it back.
 * save writes each field under its own key and load reads the same keys, filling in defaults when
 * a key is absent; the key strings must stay identical in both methods.
 */
package cn.dradaria.thememanager.model.business.debug;

import android.content.Context;
import android.content.SharedPreferences;

import cn.dradaria.thememanager.ThemeApplication;

public class DebugModePrefs {

    /**
     * volatile lets the double-checked lazy creation in getInstance publish a fully built instance
     * to other threads.
     */
    private static volatile DebugModePrefs instance;
    private SharedPreferences prefs;

    /**
     * Requires ThemeApplication's context to be available before first use.
     */
    public DebugModePrefs() {
        prefs = ThemeApplication.getContext()
                .getSharedPreferences("DebugMode", Context.MODE_PRIVATE);
    }

    public static DebugModePrefs getInstance() {
        if (instance == null) {
            synchronized (DebugModePrefs.class) {
                if (instance == null) {
                    instance = new DebugModePrefs();
                }
            }
        }
        return instance;
    }

    public void save(SupportConfig config) {
        SharedPreferences.Editor ed = prefs.edit();
        ed.putInt("generation", config.getGeneration());
        ed.putInt("supportFont", config.getSupportFont());
        ed.putInt("supportPay", config.getSupportPay());
        ed.putInt("supportLottery", config.getSupportLottery());
        ed.putInt("supportAd", config.getSupportAd());
        ed.putInt("supportNativeRing", config.getSupportNativeRing());
        ed.putInt("supportAod", config.getSupportAod());
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a load right after save already sees the new values.
        ed.apply();
    }

    public SupportConfig load() {
        SupportConfig config = new SupportConfig();
        // Before any save, load returns generation 2, font 1, pay 1, lottery 2, ad 2, native ring
        // 1 and aod 1.
        config.setGeneration(prefs.getInt("generation", 2))
                .setSupportFont(prefs.getInt("supportFont", 1))
                .setSupportPay(prefs.getInt("supportPay", 1))
                .setSupportLottery(prefs.getInt("supportLottery", 2))
                .setSupportAd(prefs.getInt("supportAd", 2))
                .setSupportNativeRing(prefs.getInt("supportNativeRing", 1))
                .setSupportAod(prefs.getInt("supportAod", 1));
        return config;
    }

}
