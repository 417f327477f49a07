package cn.dradaria.wear.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a quick app (rpk) in its engine, cn.dradaria.hybrid (the one HybridInstaller installs).
 * Throws ActivityNotFoundException when the engine is not there; the callers catch it.
 */
public class HybridLauncher {

    public static void launchHybridApp(String packageName, String path, Context context, String source) {
        Uri.Builder uri = new Uri.Builder().scheme("hap").authority("app").appendPath(packageName);
        if (path != null) {
            uri.appendEncodedPath(path.startsWith("/") ? path.substring(1) : path);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri.appendQueryParameter("source", source).build());
        intent.setPackage("cn.dradaria.hybrid");
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
