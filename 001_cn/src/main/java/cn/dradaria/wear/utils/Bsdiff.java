/*
 * Loads the native library "update" on class load and declares one native int method.
 */
package cn.dradaria.wear.utils;

public class Bsdiff {
    static {
        System.loadLibrary("update");
    }

    public native int applyPatchToOldApk(String oldApkPath, String newApkPath, String patchPath);
}
