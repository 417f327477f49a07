package cn.dradaria.thememanager.util;

import android.text.TextUtils;

import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.model.business.localfile.FileManagerHelper;
import cn.dradaria.thememanager.model.data.ThemeDescription;

import java.io.File;

/**
 * Loads the description.xml of the applied and of the default theme, and fills a mixed theme's
 * module names from them.
 */
public class ThemeDescriptionXmlManager {
    private static ThemeDescriptionXmlManager instance;

    public static synchronized ThemeDescriptionXmlManager getInstance() {
        if (instance == null) {
            instance = new ThemeDescriptionXmlManager();
        }
        return instance;
    }

    public ThemeDescription loadUsingThemeDescription() {
        return new ThemeDescription(FileManagerHelper.currentThemeDir + File.separator + "description.xml");
    }

    public ThemeDescription getDefaultMixThemeDescription() {
        return new ThemeDescription(FileManagerHelper.defaultThemeDir + File.separator + "description.xml");
    }

    /**
     * Every module of a description written for another generation goes back to the default
     * theme's module.
     */
    public void resetModuleDefaults(ThemeDescription description) {
        ThemeDescription defaults = getDefaultMixThemeDescription();
        description.setModuleLockScreen(defaults.getModuleLockScreen());
        description.setModuleWallpaper(defaults.getModuleWallpaper());
        description.setModuleIcon(defaults.getModuleIcon());
        description.setmoduleCall(defaults.getModuleCall());
        description.setModuleSms(defaults.getModuleSms());
        description.setModuleSetting(defaults.getModuleSetting());
        description.setThemeGeneration(String.valueOf(CommonUtil.getThemeGeneration()));
    }

    /**
     * A module without a theme name shows the application's name, the name of the default theme.
     */
    public void fillDefaultThemeNames(ThemeDescription description) {
        String name = ThemeApplication.getApplication().getApplicationInfo().loadLabel(
                ThemeApplication.getApplication().getPackageManager()).toString();
        if (TextUtils.isEmpty(description.getModuleLockScreenThemeName())) {
            description.setModuleLockScreenThemeName(name);
        }
        if (TextUtils.isEmpty(description.getModuleWallpaperThemeName())) {
            description.setModuleWallpaperThemeName(name);
        }
        if (TextUtils.isEmpty(description.getModuleIconThemeName())) {
            description.setModuleIconThemeName(name);
        }
        if (TextUtils.isEmpty(description.getModuleCallThemeName())) {
            description.setModuleCallThemeName(name);
        }
        if (TextUtils.isEmpty(description.getModuleSmsThemeName())) {
            description.setModuleSmsThemeName(name);
        }
        if (TextUtils.isEmpty(description.getModuleSettingThemeName())) {
            description.setModuleSettingThemeName(name);
        }
    }
}
