/*
 * Shows the user's appointments as a paged list. createModel reads the "type" extra and gets the
 * matching list source from AppointModel, and toViewData passes each page through transform, which
 * returns it unchanged so that a subclass can reshape it. Two event-bus handlers reload that same
 * source with the normal page size when cancel or report events arrive. launchApp and
 * launchAppointment only route to detail screens.
 */
package cn.dradaria.wear.presenter.personal;

import android.content.Context;
import android.os.Bundle;

import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.model.AppointItem;
import cn.dradaria.wear.model.AppointModel;
import cn.dradaria.wear.model.BaseListModel;
import cn.dradaria.wear.model.ListDataSource;
import cn.dradaria.wear.presenter.PagedListPresenter;
import cn.dradaria.wear.utils.CommonRouteActivityUtils;
import cn.dradaria.wear.viewinterface.BaseListView;

import java.util.List;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class AppointmentListPresenter extends PagedListPresenter {

    private BaseListModel<AppointItem> appointments;

    public AppointmentListPresenter(BaseListView<List<AppointItem>> view, Bundle intentExtras) {
        super(view, intentExtras);
    }

    @Override
    protected int pageSize() {
        // Ten items per page, and both event handlers pass this same value when they reload.
        return 10;
    }

    @Override
    protected ListDataSource<AppointItem> createModel(Bundle intentExtras) {
        // Bundle.getInt returns 0 when "type" is absent, so a missing extra selects tab 0.
        int tab = intentExtras.getInt("type");
        // The model is kept so the event handlers can reload it. Those handlers rely on
        // createModel having already run.
        appointments = AppointModel.INSTANCE.getMyAppointList(tab);
        return appointments;
    }

    @Override
    protected Object toViewData(List data) {
        // The incoming List is raw, and transform treats its elements as AppointItem.
        return transform(data);
    }

    /**
     * Returns the list unchanged by default, and a subclass can override it to change what reaches
     * the view.
     */
    protected List<AppointItem> transform(List<AppointItem> data) {
        return data;
    }

    public void launchApp(Context context, AppInfoBean info, Hook hook) {
        CommonRouteActivityUtils.openAppDetail(context, info, hook);
    }

    public void launchAppointment(Context context, AppointItem item) {
        CommonRouteActivityUtils.openAppointDetail(context, item);
    }

    /* 取消预约成功，重新刷新预约列表 */
    @Subscriber(mode = ThreadMode.MAIN, tag = "request_cancel_appointment")
    private void cancelAppointSuccess(Object msg) {
        // Reloads through the stored model using the same page size as ordinary paging.
        appointments.loadRefresh(pageSize());
    }

    /* 上报预约成功，重新刷新预约列表 */
    @Subscriber(mode = ThreadMode.MAIN, tag = "request_report_appointment")
    private void reportAppointSuccess(Object msg) {
        // Reloads the same way as cancelAppointSuccess, so a report and a cancel leave the list in
        // the same state.
        appointments.loadRefresh(pageSize());
    }
}
