/*
 * A single callback that shows one SubjectCard as the footer banner.
 */
package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.model.data.SubjectCard;

public interface ClickView {

    void showFooterBanner(SubjectCard item);
}
