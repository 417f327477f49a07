/*
 * Hands the view the ThemeGridAdapter to display, besides the loading callbacks.
 */
package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.ui.adapter2.ThemeGridAdapter;

public interface DataView extends BaseView {

    void setAdapter(ThemeGridAdapter adapter);
}
