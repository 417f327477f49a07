/*
 * Fetches the alarm list and maps the outcome onto a StatusView. loadAlarmList shows loading and
 * starts the query, and the reply arrives over EventBus on the main thread. It reaches one of two
 * subscribers that share one tag, picked by whether an int error code or an AlarmCollection is
 * posted. register has to come before the load for either reply to reach this presenter.
 */
package cn.dradaria.thememanager.presenter;

import java.util.List;

import cn.dradaria.thememanager.model.business.alarm.AlarmBean;
import cn.dradaria.thememanager.model.business.alarm.AlarmCollection;
import cn.dradaria.thememanager.ui.viewinterface.StatusView;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class ClockAlarmPresenter implements Presenter {

    private static final String TAG = "ClockAlarmPresenter";

    private StatusView view;

    public ClockAlarmPresenter(StatusView view) {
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

    public void loadAlarmList() {
        view.showLoading();
        AlarmCollection.queryAlarms(TAG + "_" +  "queryAlarmList" + toString());
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = TAG + "_" + "queryAlarmList")
    public void onQueryAlarmListError(int errorCode) {
        view.showEmpty();
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = TAG + "_" + "queryAlarmList")
    public void onQueryAlarmListSuccess(AlarmCollection collection) {
        view.hideLoading();
        List<AlarmBean> alarms = collection.getAlarmList();
        // A null or empty list still counts as success: loading is hidden and showNoResult is
        // used, while showEmpty is kept for the error path.
        if (null == alarms || alarms.isEmpty()) {
            view.showNoResult();
        } else {
            view.showData(alarms);
        }
    }
}
