package cn.dradaria.wear.utils.stat;

import android.content.Context;

import cn.dradaria.wear.AnalyticsHelper;
import cn.dradaria.wear.data.TopicBean;
import cn.dradaria.wear.model.Banner;

import java.util.HashMap;

/**
 * Reports that a place of the store was shown.
 */
public class ExhibitionStatUtils {

    public static void reportExhibition(Context context, ExhibitionType type) {
        reportExhibitionByName(context, type.name());
    }

    public static void reportExhibitionByName(Context context, String name) {
        AnalyticsHelper.trackEvent(context, name);
    }

    public static void reportExhibitionWithParams(Context context, String name, HashMap<String, String> params) {
        AnalyticsHelper.trackEventWithValues(context, name, params);
    }

    public static void reportTopicExhibition(Context context, String name, TopicBean topic) {
        HashMap<String, String> params = new HashMap<>();
        if (topic != null) {
            params.put("topic_id", String.valueOf(topic.getId()));
        }
        reportExhibitionWithParams(context, name, params);
    }

    public static void reportBannerExhibition(Context context, String from, Banner banner) {
        HashMap<String, String> params = new HashMap<>();
        params.put("from", from);
        if (banner != null) {
            params.put("banner_id", String.valueOf(banner.getBannerId()));
        }
        reportExhibitionWithParams(context, ExhibitionType.BANNER_COMMON.name(), params);
    }
}
