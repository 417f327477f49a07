package cn.dradaria.neopush.protocol.model;

import cn.dradaria.neopush.protocol.NeoPushException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The ticket server's answer: {"code":0,"response":{"ticket":..,"expires_in":seconds,
 * "uris":[{"host":..,"port":..}]}}; a missing code counts as 0.
 */
public class Ticket {
    private final int code;
    private final String ticket;
    private final long expiresIn;
    private final List<PushUri> uris = new ArrayList<PushUri>();

    public Ticket(String json) throws NeoPushException {
        try {
            JSONObject object = new JSONObject(json);
            code = object.optInt("code", 0);
            JSONObject response = object.optJSONObject("response");
            ticket = response == null ? null : response.optString("ticket", null);
            expiresIn = response == null ? 0 : response.optLong("expires_in");
            JSONArray list = response == null ? null : response.optJSONArray("uris");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject uri = list.getJSONObject(i);
                uris.add(new PushUri(uri.getString("host"), uri.optInt("port", -1)));
            }
        } catch (Exception e) {
            throw new NeoPushException("ticket parse error: " + e.getMessage());
        }
    }

    public int getCode() {
        return code;
    }

    public String getTicket() {
        return ticket;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public List<PushUri> getUris() {
        return uris;
    }
}
