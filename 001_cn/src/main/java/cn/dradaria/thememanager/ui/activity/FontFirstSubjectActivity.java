/*
 * Gives the shared first-level subject screen in BaseFirstSubjectActivity its font-specific title
 * resource, its page name and the string returned from showError.
 */
package cn.dradaria.thememanager.ui.activity;

import cn.dradaria.wear.R;

public class FontFirstSubjectActivity extends BaseFirstSubjectActivity{

    @Override
    protected int getTitleResId() {
        return R.string.font_subject;
    }

    @Override
    public String getPageName() {
        return "FontSubject";
    }

    @Override
    public String showError() {
        return "7";
    }
}
