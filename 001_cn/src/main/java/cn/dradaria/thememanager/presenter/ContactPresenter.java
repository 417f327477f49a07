/*
 * Queries contacts and drives a ListStatusView with the outcome. loadContacts shows loading and
 * starts the query under a tag built from "queryClockList". The reply arrives over EventBus on the
 * main thread at one of two subscribers on that tag, chosen by whether a ContactCollection or an
 * int error code is posted. register must be called first for the reply to arrive.
 */
package cn.dradaria.thememanager.presenter;

import java.util.List;

import cn.dradaria.thememanager.model.business.contact.ContactBean;
import cn.dradaria.thememanager.model.business.contact.ContactCollection;
import cn.dradaria.thememanager.ui.viewinterface.ListStatusView;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class ContactPresenter implements Presenter {

    private static final String TAG = "ContactPresenter";

    private ListStatusView view;

    public ContactPresenter(ListStatusView view) {
        this.view = view;
    }

    @Override
    public void register() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    public void loadContacts() {
        view.showLoading();
        ContactCollection.queryContacts(TAG + "_" +  "queryClockList" + toString());
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = TAG + "_" + "queryClockList")
    public void onQueryContactListSuccess(ContactCollection collection) {
        view.hideLoading();
        List<ContactBean> contacts = collection.getContacts();
        // A null or empty list is a success with no rows, so it goes to showNoResult rather than
        // the showEmpty used on error.
        if (null == contacts || contacts.isEmpty()) {
            view.showNoResult();
        } else {
            view.showData(contacts);
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = TAG + "_" + "queryClockList")
    public void onQueryContactistError(int errorCode) {
        view.showEmpty();
    }
}
