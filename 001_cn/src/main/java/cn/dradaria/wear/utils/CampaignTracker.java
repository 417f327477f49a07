/*
 * Reports one position click to BigDataReporter, sending a map that holds a fixed "where" label
 * and the given campaign id.
 */
package cn.dradaria.wear.utils;

import java.util.HashMap;
import java.util.Map;

import cn.dradaria.wear.BigDataReporter;

public class CampaignTracker {
    public static void trackCampaignDetail(int campaignId) {
        HashMap<String, Object> campaignIdMap = new HashMap();
        campaignIdMap.put("where", "活动详情");
        campaignIdMap.put("campaignId", campaignId);
        BigDataReporter.reportPositionClick((Map) campaignIdMap);
    }
}
