/*
 * Supplies the theme subject screen's page name, title string and error value "3" to the shared
 * first-subject base activity.
 */
package cn.dradaria.thememanager.ui.activity;

import cn.dradaria.wear.R;

public class ThemeFirstSubjectActivity extends BaseFirstSubjectActivity {
    @Override
    public String getPageName() {
        return "ThemeSubject";
    }

    @Override
    protected int getTitleResId() {
        return R.string.theme_subject;
    }

    @Override
    public String showError() {
        return "3";
    }
}
