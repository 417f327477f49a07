/*
 * Installs the hybrid.apk bundled in assets on a BackgroundThread: it builds a path in the app's
 * files directory, and unless cn.dradaria.hybrid is installed at versionCode 1 or higher it copies
 * the asset there, makes it world-readable and runs "pm install" as a shell process. Failures are
 * only logged. Every shell step goes through runCommand, which starts the process and returns
 * without waiting for it or reading its result.
 */
package cn.dradaria.wear.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import cn.dradaria.wear.utils.thread.BackgroundThread;

public class HybridInstaller {
  public static void installHybrid(Context context) {
    String fileName = "hybrid.apk";
    installAssetApk(context, fileName);
  }

  // install apk file in asset folder
  public static void installAssetApk(final Context context, final String fileName) {
    new BackgroundThread(new Runnable() {
      public void run() {
        try {
          String apkPath = getApkPath(context, fileName);
          // If cn.dradaria.hybrid is installed with versionCode 1 or higher, the leftover copy is
          // removed instead of installing.
          if (isHybridVersionAtLeast(context, 1)) {
            new File(apkPath).delete();
          } else {
            copyAsset(context, apkPath, fileName);
            installApkFile(apkPath);
          }
        } catch (IOException e) {
          NeoStoreLog.debug(e.getLocalizedMessage());
        } catch (Exception e) {
          NeoStoreLog.debug(e.getLocalizedMessage());
        }
      }
    }).start();
  }

  static void installApkFile(String apkPath) throws IOException {
    installApk(apkPath);
  }

  private static void runCommand(String... command) throws IOException {
    ProcessBuilder pb = new ProcessBuilder(command);
    pb.start();
  }

  private static void copyAsset(Context context, String apkPath, String fileName) throws Exception {
    InputStream in = null;
    OutputStream out = null;
    try {
      in = context.getAssets().open(fileName);
      out = new FileOutputStream(apkPath);
      // Copies in 1024-byte chunks until read returns -1; both streams are closed in finally, even
      // when opening or writing throws.
      byte[] buf = new byte[1024];
      int len;
      while ((len = in.read(buf)) != -1) {
        out.write(buf, 0, len);
      }
    } finally {
      if (in != null) {
        in.close();
      }
      if (out != null) {
        out.flush();
        out.close();
      }
    }
  }

  private static void installApk(String apkPath) throws IOException {
    // Mode 644 makes the copied file readable by all users.
    runCommand("chmod", "644", apkPath);
    // -r replaces an installed package; -i records cn.dradaria.wear as installer.
    runCommand("pm", "install", "-r", "-i", "cn.dradaria.wear", apkPath);
  }

  private static boolean isHybridVersionAtLeast(Context context, int minVersion) {
    PackageManager pm = context.getPackageManager();
    try {
      // A missing package throws NameNotFoundException and counts as below the minimum, as does
      // versionCode 0 against minVersion 1, so both cases lead to copy and install.
      PackageInfo pi = pm.getPackageInfo("cn.dradaria.hybrid", 0);
      if (pi != null) {
        if (pi.versionCode >= minVersion) {
          return true;
        } else {
          return false;
        }
      }
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
    return false;
  }

  private static String getApkPath(Context context, String fileName) throws IOException {
    // The files directory is taken as the sibling of the cache directory under the app's data
    // directory, and is created with mode 775 only when it does not exist yet.
    File f = new File(context.getCacheDir().getParentFile(), "files");
    if (!f.exists()) {
      f.mkdir();
      runCommand("chmod", "775", f.getAbsolutePath());
    }
    return f.getAbsolutePath() + "/" + fileName;
  }
}
