/*
 * Reports appointment changes made from the appointment list page. It adds a fixed "where" label
 * to the given properties map, changing that map in place, and then hands the map to the reporter.
 */
package cn.dradaria.wear.presenter;

import java.util.Map;

import cn.dradaria.wear.BigDataReporter;
import cn.dradaria.wear.model.AppointItem;

public class AppointListTracker extends ReportingPresenter {

    public AppointListTracker(AppointItem arg) {
        super(arg);
    }

    @Override
    protected void onAppointChanged(Map<String, Object> properties) {
        properties.put("where", "预约列表页面");
        BigDataReporter.reportAppoint(properties);
    }
}
