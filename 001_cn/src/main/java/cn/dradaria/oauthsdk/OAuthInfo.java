package cn.dradaria.oauthsdk;

import java.io.Serializable;

/**
 * What an app asks the account service to authorize: its client, redirect, scope and state.
 */
public class OAuthInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String clientId;
    private String clientKey;
    private String redirectUri;
    private String scope;
    private String state;
    private String responseType;
    private boolean skipConfirm;

    public static class Builder {
        private final OAuthInfo info = new OAuthInfo();

        public Builder setClientId(String clientId) {
            info.clientId = clientId;
            return this;
        }

        public Builder setRedirectUri(String redirectUri) {
            info.redirectUri = redirectUri;
            return this;
        }

        public Builder setScope(String scope) {
            info.scope = scope;
            return this;
        }

        public Builder setState(String state) {
            info.state = state;
            return this;
        }

        public OAuthInfo build() {
            return info;
        }
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setClientKey(String clientKey) {
        this.clientKey = clientKey;
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    public void setRedirectUri(String redirectUri) {
        this.redirectUri = redirectUri;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getState() {
        return state;
    }

    public String getResponseType() {
        return responseType;
    }

    public void setResponseType(String responseType) {
        this.responseType = responseType;
    }

    public boolean getSkipConfirm() {
        return skipConfirm;
    }

    public void setSkipConfirm(boolean skipConfirm) {
        this.skipConfirm = skipConfirm;
    }
}
