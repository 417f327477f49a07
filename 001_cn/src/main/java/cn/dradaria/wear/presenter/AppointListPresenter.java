/*
 * Lists appointments ten per page from the shared appointment model, and opens screenshot previews
 * or appointment details. It also listens for a login result on the event bus. When one arrives
 * and the network is available, it reloads the list from the first page.
 */
package cn.dradaria.wear.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.ScreenShotPreviewActivity;
import cn.dradaria.wear.model.AppointItem;
import cn.dradaria.wear.model.AppointModel;
import cn.dradaria.wear.model.BaseListModel;
import cn.dradaria.wear.model.ListDataSource;
import cn.dradaria.wear.model.LoginInfo;
import cn.dradaria.wear.utils.CommonRouteActivityUtils;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.viewinterface.BaseListView;

import java.util.List;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class AppointListPresenter extends PagedListPresenter {

    /**
     * Same object as dataSource, assigned in createModel during the base constructor. It has no
     * initializer because an initializer runs after the base constructor and would overwrite that
     * value.
     */
    private BaseListModel<AppointItem> appointModel;

    /**
     * Passes null params, which createModel never reads.
     */
    public AppointListPresenter(BaseListView<List<AppointItem>> view) {
        super(view, null);
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "request_check_login")
    private void loginSuccess(LoginInfo loginInfo) {
        if (loginInfo != null && CommonUtils.isNetworkAvailable(AppContext.getApplication())) {
            appointModel.loadRefresh(pageSize());
        }
    }

    @Override
    protected int pageSize() {
        return 10;
    }

    @Override
    protected ListDataSource<AppointItem> createModel(Bundle params) {
        appointModel = AppointModel.INSTANCE.getAppointList();
        return appointModel;
    }

    /**
     * Pass-through hook where subclasses can drop items before display; toViewData sends each
     * copied page through it.
     */
    protected List<AppointItem> filterList(List<AppointItem> list) {
        return list;
    }

    /**
     * The same array serves as both the full-size and the small screenshot set; position picks the
     * starting image.
     */
    public void openScreenshots(Context context, int position, String[] imgs) {
        Intent start = new Intent(context, ScreenShotPreviewActivity.class);
        start.putExtra("screenShots", imgs);
        start.putExtra("screenShotsLittle", imgs);
        start.putExtra("position", position);
        context.startActivity(start);
    }

    public void openAppointItem(Context ctx, AppointItem item) {
        CommonRouteActivityUtils.openAppointDetail(ctx, item);
    }

    @Override
    protected Object toViewData(List list) {
        return filterList(list);
    }
}
