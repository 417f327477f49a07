/*
 * Tracks one appointment item's state (can appoint, appointed, finished) and its appointment
 * count. It reflects both on an attached detail view and count text. onClick sends an appoint or a
 * follow-up query, depending on the current state, through one shared callback. The callback
 * reposts results on the EventBus, updates state, views and the item, and passes a summary map to
 * the onAppointChanged hook. A separate subscriber applies results for the same appointment that
 * arrive under the H5 tag. The views must be attached with the setters before use and are dropped
 * in onDetach.
 */
package cn.dradaria.wear.presenter;

import android.widget.Toast;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;
import cn.dradaria.wear.api.ApiCallback;
import cn.dradaria.wear.model.AccountManager;
import cn.dradaria.wear.model.AppStatInfo;
import cn.dradaria.wear.model.AppointItem;
import cn.dradaria.wear.utils.AppException;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.ConnectionType;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.PreferenceUtils;
import cn.dradaria.wear.view.ToastUtils;
import cn.dradaria.wear.viewinterface.AppointTextDisplay;
import cn.dradaria.wear.viewinterface.DetailPageView;

import java.util.HashMap;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class ReportingPresenter extends BasePresenter {

    private DetailPageView detailView;
    private AppointTextDisplay appointText;
    private AppointStatus status = AppointStatus.APPOINT;
    private AppointItem item;
    private int appointCount;

    public ReportingPresenter(AppointItem item) {
        this.item = item;
        status = toAppointStatus(item.getAppoint().getStatus());
        appointCount = this.item.getAppoint().getCount();
    }

    /**
     * Codes 0, 1 and 2 map to APPOINT, APPOINTED and FINISHED. Any other code falls back to
     * APPOINT.
     */
    private AppointStatus toAppointStatus(int status) {
        switch (status) {
            case 0:
                return AppointStatus.APPOINT;
            case 1:
                return AppointStatus.APPOINTED;
            case 2:
                return AppointStatus.FINISHED;
            default:
                return AppointStatus.APPOINT;
        }
    }

    /**
     * Shows the no-network toast as a side effect whenever it returns false.
     */
    private boolean hasNetwork() {
        if (CommonUtils.getNetworkType(AppContext.getApplication()) == ConnectionType.TYPE_NONE) {
            ToastUtils.showToast(R.string.no_net_download, Toast.LENGTH_SHORT);
            return false;
        } else {
            return true;
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "request_report_h5_appointment")
    private void onResponseReportAppoint(AppStatInfo appStatInfo) {
        // Events are ignored until both views are attached, and for other appointment ids. The id
        // is read from getOffset and the status code from getSize.
        if (detailView == null || appointText == null) return;
        if (item.getAppoint().getId() == appStatInfo.getOffset()) {
            status = toAppointStatus(appStatInfo.getSize());
            detailView.showPageDetail(status);
            int count = appStatInfo.getCount();
            appointText.setTextView(AppContext.getApplication().getString(R.string.appoint_num, count));
            item.getAppoint().setStatus(appStatInfo.getSize());
            item.getAppoint().setCount(count);
        }
    }

    private ApiCallback callback = new ApiCallback() {
        @Override
        public void onError(final AppException error, String tag) {
            NeoStoreLog.verbose("AppException:" + error.getCode() + "," + error.getDescription());
            // Only error code 20000 on the appoint request gives user feedback; all other errors
            // are just logged.
            if ("request_report_appointment".equals(tag)
                    && 20000 == error.getCode()) {
                ToastUtils.showToast(R.string.appoint_down, Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onSuccess(final Object data, String tag) {
            if (data != null && data instanceof AppStatInfo) {
                Map<String, Object> value = new HashMap<>();
                AppStatInfo appStatInfo = (AppStatInfo) data;
                // Reposted before the view check, so subscribers still get results that arrive
                // after onDetach.
                EventBus.getDefault().post(data, tag);
                if (detailView == null) return;
                if ("request_report_appointment".equals(tag)) {
                    // The notification flag defaults to true, in which case the loading page
                    // replaces the success toast.
                    if (PreferenceUtils.getNotificationFlag(AppContext.getApplication(), "appoint", true)) {
                        detailView.showPageLoading();
                    } else {
                        ToastUtils.showToast(R.string.appoint_success, Toast.LENGTH_SHORT);
                    }
                    status = AppointStatus.APPOINTED;
                    detailView.showPageDetail(AppointStatus.APPOINTED);
                    value.put("action", "预约");
                    item.getAppoint().setStatus(1);
                } else if ("request_cancel_appointment".equals(tag)) {
                    ToastUtils.showToast(R.string.cancel_appoint_success, Toast.LENGTH_SHORT);
                    status = AppointStatus.APPOINT;
                    detailView.showPageDetail(AppointStatus.APPOINT);
                    value.put("action", "取消预约");
                    item.getAppoint().setStatus(0);
                }
                // The count is refreshed for any AppStatInfo success, including tags that matched
                // neither branch and left the status unchanged.
                appointCount = appStatInfo.getCount();
                if (appointText != null) {
                    appointText.setTextView(AppContext.getApplication().getString(R.string.appoint_num, appointCount));
                }
                item.getAppoint().setCount(appStatInfo.getCount());
                value.put("appointId", item.getAppoint().getId());
                value.put("uId", AccountManager.getInstance().getUserId());
                onAppointChanged(value);
            }
        }
    };

    /**
     * Empty by default. Subclasses receive the action label, appointment id and user id after each
     * successful response.
     */
    protected void onAppointChanged(Map<String, Object> value) {

    }

    /**
     * Immediately shows the current status, so a view attached late still matches the state.
     */
    public void setDetailView(DetailPageView view) {
        detailView = view;
        detailView.showPageDetail(status);
    }

    public void setAppointText(AppointTextDisplay view) {
        appointText = view;
        appointText.setTextView(AppContext.getApplication().getString(R.string.appoint_num, appointCount));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        detailView = null;
        appointText = null;
    }

    /**
     * FINISHED does nothing. The unverified branches use detailView, so setDetailView must have
     * been called before a click.
     */
    public void onClick() {
        switch (status) {
            case APPOINT:
                if (!hasNetwork()) return;
                if (AccountManager.getInstance().isVerified()) {
                    item.queryAppoint(item.getAppoint().getId(), AccountManager.getInstance().getToken(), callback);
                } else {
                    detailView.showPageTitle(AppContext.getResources().getString(R.string.appoint_login));
                }
                break;
            case APPOINTED:
                if (!hasNetwork()) return;
                if (AccountManager.getInstance().isVerified()) {
                    item.queryAppointList(item.getAppoint().getId(), AccountManager.getInstance().getToken(), callback);
                } else {
                    detailView.showPageTitle(AppContext.getResources().getString(R.string.cancel_appoint_login));
                }
                break;
        }
    }

}
