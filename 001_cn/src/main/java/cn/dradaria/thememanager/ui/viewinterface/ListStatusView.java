/*
 * Shows contact entries, or a no-result state, besides the base loading callbacks.
 */
package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.model.business.contact.ContactBean;

import java.util.List;

public interface ListStatusView extends BaseView {

    void showData(List<ContactBean> contactList);

    void showNoResult();
}
