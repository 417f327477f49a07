/*
 * Sends a report for one version id, read from the creation bundle, together with the chosen app
 * ids, and turns the EventBus answer into a code for a ToastView.
 */
package cn.dradaria.wear.h.detail;

import android.content.Context;
import android.os.Bundle;

import cn.dradaria.wear.contract.app.ShareView;
import cn.dradaria.wear.model.AppStoreModel;
import cn.dradaria.wear.presenter.BasePresenter;
import cn.dradaria.wear.viewinterface.ToastView;

import java.util.ArrayList;

import org.simple.eventbus.Subscriber;

/**
 * 分享软件举报意见 Presenter
 */

public class ReportPresenter extends BasePresenter implements ShareView {

    private int versionId;
    private ToastView view;

    public ReportPresenter(ToastView view, Bundle bundle) {
        this.view = view;
        // Bundle.getInt returns 0 when the key is missing, so the request then goes out with
        // version 0.
        versionId = bundle.getInt("version_id");
    }

    @Subscriber(tag = "request_report_soft") private void getResult(Object mObj) {
        // Only the type is checked. Any Boolean, true or false, gives code 200, and any other
        // payload, null included, gives -1.
        if (mObj instanceof Boolean) {
            if (view == null) return;
            view.showCodeMessage(200, "");
        } else {
            if (view == null) return;
            view.showCodeMessage(-1, "");
        }
    }

    @Override
    public void shareItems(Context context, String appVisit, ArrayList<Integer> appIds) {
        // The context argument is not used.
        AppStoreModel.getInstance().requestAppsById(versionId, appIds, appVisit);
    }
}
