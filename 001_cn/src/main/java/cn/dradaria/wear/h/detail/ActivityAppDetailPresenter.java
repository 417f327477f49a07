/*
 * Concrete presenter for the activity-hosted detail banner. It adds nothing of its own and hands
 * the view, bundle and activity straight to the base presenter.
 */
package cn.dradaria.wear.h.detail;

import android.app.Activity;
import android.os.Bundle;

import cn.dradaria.wear.viewinterface.BannerView;

public class ActivityAppDetailPresenter extends AppDetailBasePresenter {
    public ActivityAppDetailPresenter(BannerView view, Bundle bundle, Activity activity) {
        super(view, bundle,activity);
    }
}
