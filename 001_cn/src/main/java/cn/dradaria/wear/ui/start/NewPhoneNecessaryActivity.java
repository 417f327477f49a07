/*
 * Supplies the page-view report for this screen by sending a one-entry map with key "where" to
 * BigDataReporter.
 */
package cn.dradaria.wear.ui.start;

import cn.dradaria.wear.BigDataReporter;

import java.util.HashMap;
import java.util.Map;

public class NewPhoneNecessaryActivity extends NeoNewPhoneNecessaryActivity {
	@Override
	protected void trackPageView() {
		HashMap<String, Object> pageView = new HashMap<String, Object>();
		pageView.put("where", "新机必备");
		BigDataReporter.reportPositionExposure((Map) pageView);
	}
}
