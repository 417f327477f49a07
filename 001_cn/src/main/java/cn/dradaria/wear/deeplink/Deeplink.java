package cn.dradaria.wear.deeplink;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * A link into the store, scheme://feature?name=value&...: the feature names the target screen and
 * the query parameters go to it.
 */
public class Deeplink {

    private final String feature;
    private final Bundle parameters;

    private Deeplink(String feature, Bundle parameters) {
        this.feature = feature;
        this.parameters = parameters;
    }

    /** The link, or null when it has no feature (host). */
    public static Deeplink parse(String link) {
        Uri uri = Uri.parse(link);
        if (TextUtils.isEmpty(uri.getHost())) {
            return null;
        }
        Bundle parameters = new Bundle();
        for (String name : uri.getQueryParameterNames()) {
            parameters.putString(name, uri.getQueryParameter(name));
        }
        return new Deeplink(uri.getHost(), parameters);
    }

    public String getFeature() {
        return feature;
    }

    public Bundle getParameters() {
        return parameters;
    }

    /** The screen of this link's feature; null when the store has none for it. */
    public DeeplinkTarget getTarget() {
        return DeeplinkTarget.forFeature(feature);
    }

    @Override
    public String toString() {
        return feature + parameters;
    }
}
