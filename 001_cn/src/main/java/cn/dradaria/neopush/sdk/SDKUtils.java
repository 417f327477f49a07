package cn.dradaria.neopush.sdk;

import android.content.Context;
import android.text.TextUtils;

import cn.dradaria.neopush.commons.AppUtil;
import cn.dradaria.neopush.commons.NeoLog;

import org.json.JSONArray;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * Checks and helpers of the push client API.
 */
public class SDKUtils {
    private static final int MAX_TOPICS = 50;

    public static void checkNull(Object value, String name) {
        if (value == null) {
            throw new IllegalArgumentException(name + " can not be null");
        }
    }

    /**
     * True when the app has no registration id yet, so the command can't be sent.
     */
    public static boolean checkRegId(Context context, String command, String regId) {
        if (TextUtils.isEmpty(regId)) {
            NeoLog.e("SDKUtils", command + ": app is not registered");
            return true;
        }
        return false;
    }

    /**
     * Topics must be non-empty strings, at most 50 of them.
     */
    public static void checkTopicList(List<String> topics) {
        if (topics.size() > MAX_TOPICS) {
            throw new IllegalArgumentException("too many topics");
        }
        for (String topic : topics) {
            if (TextUtils.isEmpty(topic)) {
                throw new IllegalArgumentException("empty topic");
            }
        }
    }

    /**
     * The registration id of this app on this device: MD5 of app id, app key, package and device.
     */
    public static String generateRegId(Context context, String appId, String appKey) {
        String source = appId + "|" + appKey + "|" + context.getPackageName() + "|"
                + AppUtil.getDeviceId(context);
        try {
            StringBuilder out = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(source.getBytes("UTF-8"))) {
                out.append(String.format("%02x", b));
            }
            return out.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static String generateTopicListToJSON(List<String> topics) {
        JSONArray array = new JSONArray();
        if (topics != null) {
            for (String topic : topics) {
                array.put(topic);
            }
        }
        return array.toString();
    }

    public static List<String> parseTopicJSONToList(String json) {
        List<String> topics = new ArrayList<String>();
        if (TextUtils.isEmpty(json)) {
            return topics;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                topics.add(array.getString(i));
            }
        } catch (Exception e) {
            NeoLog.e("SDKUtils", "bad topics " + json);
        }
        return topics;
    }
}
