/*
 * Shows a list of default words given as plain strings.
 */
package cn.dradaria.thememanager.ui.viewinterface;

import java.util.List;

public interface TagView {

    void showDefaultWords(List<String> tags);
}
