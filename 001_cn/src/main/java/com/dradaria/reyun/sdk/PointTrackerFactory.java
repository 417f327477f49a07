package com.dradaria.reyun.sdk;

class PointTrackerFactory {

    static IPointTracker getDefaultPointTracker(ReYunSDKManager sdk) {
        return new ReYunPointTracker(sdk);
    }
}
