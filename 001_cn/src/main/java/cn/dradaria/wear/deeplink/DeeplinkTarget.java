package cn.dradaria.wear.deeplink;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.dradaria.wear.ui.activity.NeoCampaignDetailActivity;

/**
 * A screen that a deep link opens, with the link's parameters turned into the screen's extras.
 */
public enum DeeplinkTarget {

    /** scheme://campaign?linkUrl=<page>: the campaign page. */
    CAMPAIGN("campaign", NeoCampaignDetailActivity.class) {
        @Override
        void putExtras(Intent intent, Bundle parameters) {
            intent.putExtra("webview_load_url", parameters.getString("linkUrl"));
        }
    };

    private final String feature;
    private final Class<?> screen;

    DeeplinkTarget(String feature, Class<?> screen) {
        this.feature = feature;
        this.screen = screen;
    }

    static DeeplinkTarget forFeature(String feature) {
        for (DeeplinkTarget target : values()) {
            if (target.feature.equals(feature)) {
                return target;
            }
        }
        return null;
    }

    abstract void putExtras(Intent intent, Bundle parameters);

    public void navigate(Context context, Bundle parameters) throws NoSuchMethodException {
        Intent intent = new Intent(context, screen);
        putExtras(intent, parameters);
        context.startActivity(intent);
    }
}
