package cn.dradaria.upgrade.util;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Package installation through the platform installer session (API 28 and later).
 */
public class InstallUtil {
    public static final String ACTION_INSTALL_RESULT = "cn.dradaria.upgrade.action.InstallResultReceiver";

    public static class InstallResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
            NuLog.i("InstallUtil", "install status " + status + " "
                    + intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE));
        }
    }

    /**
     * Writes the package into an installer session and commits it: 1 when committed, 0 otherwise.
     */
    public static int installAPI28(Context context, String apkPath) {
        PackageInstaller installer = context.getPackageManager().getPackageInstaller();
        try {
            int sessionId = installer.createSession(new PackageInstaller.SessionParams(
                    PackageInstaller.SessionParams.MODE_FULL_INSTALL));
            PackageInstaller.Session session = installer.openSession(sessionId);
            InputStream in = new FileInputStream(apkPath);
            OutputStream out = session.openWrite("upgrade.apk", 0, -1);
            byte[] buffer = new byte[65536];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            session.fsync(out);
            in.close();
            out.close();
            Intent intent = new Intent(ACTION_INSTALL_RESULT).setPackage(context.getPackageName());
            PendingIntent pending = PendingIntent.getBroadcast(context, sessionId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            session.commit(pending.getIntentSender());
            session.close();
            return 1;
        } catch (Exception e) {
            NuLog.e("InstallUtil", "install failed: " + e.getMessage());
            return 0;
        }
    }
}
