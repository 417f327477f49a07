/*
 * Copies the fields of an OAuthInfo into a new Bundle under fixed keys such as client_id,
 * redirect_uri and scope, with skip_confirm stored as a boolean; a null info gives null.
 */
package cn.dradaria.oauthsdk.utils;

import android.os.Bundle;

import cn.dradaria.oauthsdk.OAuthInfo;

public class BundleUtils {
    public static Bundle toBundle(OAuthInfo info) {
        if (info != null) {
            Bundle bundle = new Bundle();
            bundle.putString("client_id", info.getClientId());
            bundle.putString("redirect_uri", info.getRedirectUri());
            bundle.putString("state", info.getState());
            bundle.putString("response_type", info.getResponseType());
            bundle.putString("scope", info.getScope());
            bundle.putBoolean("skip_confirm", info.getSkipConfirm());
            return bundle;
        }
        return null;
    }
}
