/*
 * Tracking callbacks: page events with target and two options, page results with an error flag and
 * elapsed time, ad exposures, and an empty splash.
 */
package cn.dradaria.wear.viewinterface;

import cn.dradaria.wear.utils.ad.AdPosition;

public interface TrackView {

    void trackEvent(String pageCode, String nextPageCode, String target, String opt1, String opt2);

    void trackResult(String pageCode , boolean error, long timeGap);

    void trackExposure(AdPosition position, boolean isVertical, long exposeDuration);

    void onSplashEmpty();
}
