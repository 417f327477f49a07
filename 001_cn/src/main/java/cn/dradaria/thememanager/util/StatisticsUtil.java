package cn.dradaria.thememanager.util;

import java.util.Map;

/**
 * Resource apply events for the big data report.
 */
public class StatisticsUtil {
    public static void reportResApplyClick(Map<String, Object> data) {
        BigDataReporter.reportEventCount("e_ResApplyClick", null, data);
    }

    public static void reportResApplySuccess(Map<String, Object> data) {
        BigDataReporter.reportEventCount("e_ResApplySuccess", null, data);
    }
}
