/*
 * Parses a clicked web link with Uri and, when the host and scheme pass, builds an Intent whose
 * FUNCTION_TYPE extra is the scheme and whose action and other extras come from the query. Parsed
 * parts are logged under TAG.
 */
package cn.dradaria.promotion;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public class PromotionUtils {

    public static final String TAG = "PromotionUtils";
    public static final String FUNCTION_TYPE = "FUNCTION_TYPE";

    // Turns a link like "activity://neo?action=...&key=value" into an Intent; null for other links.
    public static Intent uriToIntent(String url) {
        Intent intent = new Intent();
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        String scheme = uri.getScheme();
        String query = uri.getQuery();

        Log.d(TAG, "h5 click params = " + url);
        Log.d(TAG, "host = " + host);
        Log.d(TAG, "scheme = " + scheme);
        Log.d(TAG, "path = " + uri.getPath());

        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(scheme)) {
            return null;
        }

        // The host test ignores case, so neo and Neo also pass, and the scheme must be one of four
        // words in any case.
        if (!(host.toUpperCase().equals("NEO"))) {
            return null;
        }
        String schemeUpper = scheme.toUpperCase();
        if (!schemeUpper.equals("ACTIVITY") && !schemeUpper.equals("SERVICE")
                && !schemeUpper.equals("BROADCAST") && !schemeUpper.equals("TASK")) {
            return null;
        }
        intent.putExtra(FUNCTION_TYPE, scheme);


        Log.d(TAG, "query = " + query);
        Log.d(TAG, "-----params-----");

        String[] params = query != null ? query.split("&") : null;
        // A link with no query returns null even when host and scheme pass.
        if (params == null || params.length < 1) {
            return null;
        }

        for (String param : params) {
            String[] kv = param.split("=");

            // Only exact key=value pairs are kept: "k=" splits into one part since trailing empty
            // strings are dropped, and "a=b=c" into three.
            if (kv == null || kv.length != 2) {
                continue;
            }

            Log.d(TAG, kv[0] + " = " + kv[1]);

            if (kv[0].toUpperCase().equals("ACTION")) {
                intent.setAction(kv[1]);
            } else {
                intent.putExtra(kv[0], kv[1]);
            }
        }

        Log.d(TAG, "intent = " + intent);
        return intent;
    }
}
