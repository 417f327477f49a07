/*
 * Serializable holder for the string values returned with an authorization: openid, token, expiry,
 * auth code, access token, unionid and secret key. Each value is stored and returned unchanged,
 * with no checks.
 */
package cn.dradaria.fitapp.cloud.model;

import java.io.Serializable;

public class AuthTokenData implements Serializable {
    private static final long serialVersionUID = -1300380868591450876L;
    private String openid;
    private String token;
    /**
     * The expiry is kept as a String, so callers must parse it before doing any arithmetic with
     * it.
     */
    private String expires_in;
    /**
     * This field is camelCase unlike its siblings, so a field-name mapper expects the key
     * authCode.
     */
    private String authCode;
    private String access_token;
    private String unionid;
    private String secret_key;
    public String getAccess_token() {
        return access_token;
    }
    public String getAuthCode() {
        return authCode;
    }
    public String getExpires_in() {
        return expires_in;
    }
    public String getOpenid() {
        return openid;
    }
    public String getSecret_key() {
        return secret_key;
    }
    public String getToken() {
        return token;
    }
    public String getUnionid() {
        return unionid;
    }
    public void setAccess_token(String accessToken) {
        this.access_token = accessToken;
    }
    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }
    public void setExpires_in(String expiresIn) {
        this.expires_in = expiresIn;
    }
    public void setOpenid(String openid) {
        this.openid = openid;
    }
    public void setSecret_key(String secretKey) {
        this.secret_key = secretKey;
    }
    public void setToken(String token) {
        this.token = token;
    }
    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }
 }
