/*
 * Concrete list page that fills in the analytics hooks of NeoEverydayBestBeautyActivity, sending
 * each item click and each list exposure to BigDataReporter as a map keyed by "where" plus one
 * extra value.
 */
package cn.dradaria.wear.ui.everyday;

import cn.dradaria.wear.BigDataReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * 每日优品列表页类
 */
public class EverydayBestBeautyActivity extends NeoEverydayBestBeautyActivity {

    @Override
    protected void reportBeautyClick(int beautyId) {
        Map<String, Object> configuration = new HashMap<>();
        configuration.put("where", "优品详情");
        configuration.put("beautyId", beautyId);
        BigDataReporter.reportPositionClick(configuration);
    }

    @Override
    protected void reportBeautyList() {
        Map<String, Object> configuration = new HashMap<>();
        configuration.put("where", "优品列表");
        // getStringExtra returns null when the launching intent has no resource extra, so the map
        // then holds a null value.
        configuration.put("resource", getIntent().getStringExtra("resource"));
        BigDataReporter.reportPositionExposure(configuration);
    }
}
