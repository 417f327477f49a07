package cn.dradaria.upgrade.model;

import org.json.JSONObject;

public class ReportResponse {

    /**
     * True for a decoded answer whose "code" is 0.
     */
    public static boolean isOK(String response) {
        try {
            return response != null && new JSONObject(response).getInt("code") == 0;
        } catch (Exception e) {
            return false;
        }
    }
}
