/*
 * Subject-list screen for wallpapers: supplies its title string, page name and error code to the
 * shared base activity.
 */
package cn.dradaria.thememanager.ui.activity;

import cn.dradaria.wear.R;

public class WallpaperFirstSubjectActivity extends BaseFirstSubjectActivity {

    @Override
    protected int getTitleResId() {
        return R.string.wallpaper_subject;
    }

    @Override
    public String getPageName() {
        return "WallpaperSubject";
    }

    @Override
    public String showError() {
        return "11";
    }
}
