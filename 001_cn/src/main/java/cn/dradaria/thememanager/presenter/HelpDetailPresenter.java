/*
 * Loads the list of hot help issues and hands it to a view. loadHotIssues starts the fetch, and
 * the outcome arrives on the event bus under the "getHotIssueList" tag, which reaches the handlers
 * only while the presenter is registered. A non-empty list is passed to the view; failures are
 * only logged, leaving the view unchanged.
 */
package cn.dradaria.thememanager.presenter;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.data.HotIssue;
import cn.dradaria.thememanager.model.data.HotIssueCollection;
import cn.dradaria.thememanager.ui.viewinterface.HotIssuesView;
import cn.dradaria.thememanager.util.ThemeLog;

public class HelpDetailPresenter implements Presenter {
    
    private static final String TAG = "HelpDetailPresenter";

    public HelpDetailPresenter(HotIssuesView view) {
        super();
        this.view = view;
    }

    @Override
    public void register() {
        EventBus.getDefault().register(this);
    }
    
    public void loadHotIssues() {
        // Both strings are suffixed with this instance's toString, so each presenter instance
        // passes its own values.
        HotIssueCollection.loadHotIssueList("getHotIssueList" + toString(), TAG + toString());
    }
    
    @Override
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @Subscriber(tag = "getHotIssueList", mode = ThreadMode.MAIN, singlePost = true)
    public void onGetHotIssuesSuccess(HotIssueCollection HotIssueColletion) {
        ThemeLog.debug(TAG, "onGetHotIssuesSuccess errorCode = " + HotIssueColletion.toString());
        if (HotIssueColletion != null 
            && HotIssueColletion.getDataCollection() != null
            && HotIssueColletion.getDataCollection().size() > 0) {
            // The cast assumes getDataCollection returns an ArrayList; any other List type would
            // throw ClassCastException here.
            ArrayList<HotIssue> items = (ArrayList<HotIssue>) HotIssueColletion.getDataCollection();
            view.setItems(items);
        }
    }

    @Subscriber(tag = "getHotIssueList", mode = ThreadMode.MAIN, singlePost = true)
    public void onGetHotIssuesFailed(ResultCode errorCode) {
        ThemeLog.debug(TAG, "onGetHotIssuesFailed errorCode = " + errorCode);
    }

    private HotIssuesView view;
}
