package cn.dradaria.neopush.configuration;

import android.content.Context;

import cn.dradaria.neopush.commons.NeoLog;
import cn.dradaria.neopush.protocol.model.BeatHeartConfig;

import org.json.JSONObject;

/**
 * The heartbeat settings the configuration server sends ({"version", "beat_heart_on",
 * "default_time", "max_time", "add_time", "reduce_time"}, times in ms), kept for the next start.
 */
public class Configuration {
    private static final Configuration instance = new Configuration();
    private String version = "0";

    public static Configuration getInstance() {
        return instance;
    }

    /**
     * The version of the settings in force, which the configuration request reports.
     */
    public String getVersion() {
        return version;
    }

    public void initLocalConfiguration(Context context) {
        String saved = context.getSharedPreferences("neopush_configuration", Context.MODE_PRIVATE).getString("content", null);
        if (saved != null) {
            apply(saved);
        }
    }

    /**
     * Applies the content; unless local, it is saved for the next start.
     */
    public void onNewConfiguration(String content, Context context, boolean local) {
        if (apply(content) && !local) {
            context.getSharedPreferences("neopush_configuration", Context.MODE_PRIVATE).edit().putString("content", content).apply();
        }
    }

    private boolean apply(String content) {
        try {
            JSONObject json = new JSONObject(content);
            version = json.optString("version", version);
            BeatHeartConfig config = BeatHeartConfig.getInstance();
            config.setisBeatHeartOn(json.optBoolean("beat_heart_on", config.isBeatHeartOn()));
            config.setTimeDeafault(json.optLong("default_time", config.getTimeDeafault()));
            config.setMaxTime(json.optLong("max_time", config.getmaxTime()));
            config.setTimeAddDis(json.optLong("add_time", config.getTimeAddDis()));
            config.setTimeReduceDis(json.optLong("reduce_time", config.getTimeReduceDis()));
            return true;
        } catch (Exception e) {
            NeoLog.e("Configuration", "bad configuration " + e.getMessage());
            return false;
        }
    }
}
