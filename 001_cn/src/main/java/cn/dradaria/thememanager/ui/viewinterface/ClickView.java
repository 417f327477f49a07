package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.model.data.SubjectItem2;

public interface ClickView {

    /**
     * Called with the clicked subject item.
     */
    void showFooterBanner(SubjectItem2 item);
}
