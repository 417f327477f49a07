package com.dradaria.analytics.upload;

import org.json.JSONObject;

/**
 * Where StatisticsUtil hands its actions and events.
 */
interface UploadTarget {
    void handleAction(String action, JSONObject data);

    void cancelTimer();
}
