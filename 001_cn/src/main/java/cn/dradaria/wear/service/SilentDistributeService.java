/*
 * Requests the soft list on the IntentService worker thread with no callback, and does nothing
 * while CtaDialog.isCtaRequired reports true.
 */
package cn.dradaria.wear.service;

import android.app.IntentService;
import android.content.Intent;

import cn.dradaria.wear.utils.SilentDistributeHelper;
import cn.dradaria.wear.view.CtaDialog;

public class SilentDistributeService extends IntentService {

    public SilentDistributeService() {
        super("SilentDistributeService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (CtaDialog.isCtaRequired(this)) {
            return;
        }
        SilentDistributeHelper.getInstance().requestSoftList((SilentDistributeHelper.SoftListCallback) null);
    }
}
