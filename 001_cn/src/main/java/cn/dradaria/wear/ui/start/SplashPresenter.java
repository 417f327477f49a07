/*
 * Turns the two splash kinds picked by the base presenter into position-exposure reports: an app
 * splash reports its soft id and soft-item id, and a banner splash reports its banner id, both
 * under the same fixed "where" value.
 */
package cn.dradaria.wear.ui.start;

import android.content.Context;

import cn.dradaria.wear.BigDataReporter;
import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.model.Banner;
import cn.dradaria.wear.viewinterface.TrackView;

import java.util.HashMap;

public class SplashPresenter extends cn.dradaria.wear.presenter2.SplashPresenter {
    public SplashPresenter(TrackView viewInterface, Context context) {
        super(viewInterface, context);
    }

    @Override
    protected void showSoftSplash(AppInfoBean item) {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("where", "\u95ea\u5c4f\u9875");
        properties.put("softId", item.getSoftId());
        // getSoftItem() must not be null here, or this line throws.
        properties.put("softItemId", item.getSoftItem().getId());
        BigDataReporter.reportPositionExposure(properties);
    }

    @Override
    protected void showBannerSplash(Banner banner) {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("where", "\u95ea\u5c4f\u9875");
        properties.put("bannerId", banner.getBannerId());
        BigDataReporter.reportPositionExposure(properties);
    }
}
