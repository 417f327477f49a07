/*
 * Holds the fields of an OAuth token response as strings and carries them across processes as a
 * Parcelable. The constructor and the parcel reader both go through the same six-key map, so
 * writeToParcel and CREATOR round-trip every field by key.
 */
package cn.dradaria.oauthsdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.Map;

public class OAuthToken implements Parcelable {
    private String accessToken;
    private String expiresIn;
    private String scope;
    private String clientKey;
    private String state;
    private String code;

    /**
     * Keys missing from the map leave their field null; a map with only code and state gives null
     * accessToken, expiresIn, scope and clientKey.
     */
    public OAuthToken(Map<String, String> map) {
        accessToken = map.get("access_token");
        expiresIn = map.get("expires_in");
        scope = map.get("scope");
        clientKey = map.get("client_key");
        state = map.get("state");
        code = map.get("code");
    }

    public String getCode() {
        return code;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("access_token", accessToken);
        map.put("expires_in", expiresIn);
        map.put("scope", scope);
        map.put("client_key", clientKey);
        map.put("state", state);
        map.put("code", code);
        dest.writeMap(map);
    }

    /**
     * Reads the map back into a LinkedHashMap and rebuilds the token with the constructor, so a
     * key added in writeToParcel must also be read in the constructor.
     */
    public static final Creator<OAuthToken> CREATOR = new Creator<OAuthToken>() {
        public OAuthToken fromParcel(Parcel in) {
            LinkedHashMap<String, String> map = new LinkedHashMap<>();
            in.readMap(map, OAuthToken.class.getClassLoader());
            return new OAuthToken(map);
        }

        public OAuthToken[] newTokenArray(int size) {
            return new OAuthToken[size];
        }

        @Override
        public OAuthToken createFromParcel(Parcel in) {
            return fromParcel(in);
        }

        @Override
        public OAuthToken[] newArray(int size) {
            return newTokenArray(size);
        }

    };
}
