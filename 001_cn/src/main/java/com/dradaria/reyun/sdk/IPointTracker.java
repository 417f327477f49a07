package com.dradaria.reyun.sdk;

import org.json.JSONObject;

/**
 * Where the tracking manager hands its events and upload actions.
 */
interface IPointTracker {
    void track(String eventName, JSONObject eventData);

    void release();
}
