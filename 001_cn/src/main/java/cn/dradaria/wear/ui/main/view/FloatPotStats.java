/*
 * Builds a position-exposure event for a floating badge and passes it to BigDataReporter. The
 * event holds the banner id and a fixed "where" label chosen by the hall type.
 */
package cn.dradaria.wear.ui.main.view;

import cn.dradaria.wear.BigDataReporter;
import cn.dradaria.wear.model.Banner;
import cn.dradaria.wear.model.ExhibitionHallType;

import java.util.HashMap;

public class FloatPotStats {
    public static void report(Banner banner, ExhibitionHallType hallType) {
        HashMap<String, Object> event = new HashMap<>();
        // Hall types other than these three leave out the "where" key, so only the banner id is
        // reported.
        if (ExhibitionHallType.RECOMMEND_FLOAT_POINT == hallType) {
            event.put("where", "推荐页小浮标");
        } else if (ExhibitionHallType.APP_FLOAT_POINT == hallType) {
            event.put("where", "应用页小浮标");
        } else if (ExhibitionHallType.GAME_FLOAT_POINT == hallType) {
            event.put("where", "游戏页小浮标");
        }
        event.put("bannerId", banner.getBannerId());
        BigDataReporter.reportPositionExposure(event);
    }
}
