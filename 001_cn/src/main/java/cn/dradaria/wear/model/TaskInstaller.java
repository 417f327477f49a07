/*
 * Installs one downloaded task. install marks the task as installing, then either uninstalls the
 * old package first or chooses by the files on disk. A patch file is MD5-checked, applied against
 * the installed APK on a CPU pool, then treated like a plain APK. installApkAsync parses the
 * archive and compares its package name with the task's; a match hands the file to the wear
 * transfer manager, and a mismatch deletes the files and pauses. A failed patch falls back to the
 * whole package, and results from background work are handled in onPostExecute on the main thread.
 */
package cn.dradaria.wear.model;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;
import cn.dradaria.wear.utils.Bsdiff;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.FileDigestUtil;
import cn.dradaria.wear.utils.InstallUtil;
import cn.dradaria.wear.utils.NetworkType;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.PermissionCache;
import cn.dradaria.wear.utils.ReportHelper;
import cn.dradaria.wear.utils.thread.CpuThreadPool;
import cn.dradaria.wear.view.ToastUtils;
import cn.dradaria.wearstore.WearTransferManager;
import cn.dradaria.wearstore.model.WearAppInfo;

import java.io.File;

public class TaskInstaller {
    /**
     * Every step and callback reads and updates this one task's status, paths and checksum.
     */
    private final AppDownloadTask task;

    public TaskInstaller(AppDownloadTask task) {
        this.task = task;
    }

    /**
     * Takes the old APK from the installed package and writes the result to the APK path.
     * Returns 1 when the package is not installed; any non-zero result makes onPostExecute retry
     * the whole package.
     */
    private int applyPatch() {
        try {
            ApplicationInfo info =
                    AppContext.getApplication().getPackageManager().getApplicationInfo(task.getPackageName(), 0);
            String oldPath = info.sourceDir;
            String targetPath = task.getPatchPath();
            String patchFile = task.getApkPath();
            Bsdiff updater = new Bsdiff();
            return updater.applyPatchToOldApk(oldPath, patchFile, targetPath);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return 1;
    }

    /**
     * A patch file takes precedence over an APK. If neither exists, nothing happens and the task
     * keeps the STATUS_IN_INSTALLTION status that install set.
     */
    private void installByFileType(boolean userify, boolean dontKillApp) {
        File patchFile = new File(task.getPatchPath());
        if (patchFile.exists()) {
            applyPatchAsync(userify, dontKillApp);
            return;
        }
        File installFile = new File(task.getApkPath());
        if (installFile.exists()) {
            installApkAsync(userify, dontKillApp);
        }
    }

    /**
     * Returns false when the file is missing or cannot be deleted.
     */
    private boolean deleteFile(String path) {
        return new File(path).delete();
    }

    private boolean shouldUninstallFirst(boolean dontKillApp, AppDownloadTask task) {
        // All three must hold: the flag, the task's needsUninstall, and an install state other
        // than STATUS_NO_INSTALLED.
        return dontKillApp && task.needsUninstall()
                && task.getInstallState() != UpdateStatus.STATUS_NO_INSTALLED;
    }

    // 补丁应用失败，清理临时文件
    private void retryWholePackage() {
        // Total size and checksum are reset to the full-package values, so they describe the whole
        // APK rather than the patch.
        task.setTotalSize(task.getTotalFullSize());
        task.setMd5(task.getCheckSumValue());
        // Clears the APK, the patch and their .tmp files before the fallback.
        deleteTempFiles();
        // On Wi-Fi the whole package downloads at once. Otherwise the task gets the same URL, type
        // and path, is paused, and a toast is shown, so a later resume fetches the whole APK.
        if (CommonUtils.getNetworkState(AppContext.getApplication()) == NetworkType.NET_WIFI) {
            task.setStatusAndNotify(DownloadStatus.STATUS_WAITING);
            task.setDownloadUrl(task.getFileOriginalUrl());
            task.setPackageType(PatchType.WHOLE_PACKAGE);
            task.prepareFilePath();
            task.createUrlController(task.getDownloadUrl()).start();
        } else {
            task.setDownloadUrl(task.getFileOriginalUrl());
            task.setPackageType(PatchType.WHOLE_PACKAGE);
            task.prepareFilePath();
            ToastUtils.showToastText(AppContext.getResources().getString(R.string.patch_failed), Toast.LENGTH_SHORT);
            task.setStatusAndNotify(DownloadStatus.STATUS_PAUSE);
        }
    }

    private void applyPatchAsync(final boolean userify, final boolean dontKillApp) {
        NeoStoreLog.infoWithTag("apply patch %s", task.getAppName());
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                int result;
                // A null or mismatching checksum gives 2 without calling Bsdiff. The comparison
                // ignores case, so upper- and lower-case hex digests match.
                if (task.getMd5() != null &&
                        task.getMd5().equalsIgnoreCase(FileDigestUtil.computeMd5(task.getPatchPath()))) {
                    result = applyPatch();
                } else {
                    result = 2;
                    NeoStoreLog.info("apply patch failed ,patch file is wrong");
                }
                return result;
            }

            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                // Only 0 counts as success; 1 (package not installed), 2 or any other Bsdiff code
                // falls back to the whole package.
                if (result == 0) {
                    NeoStoreLog.infoWithTag("apply patch success %s", task.getAppName());
                    // The patch is deleted only here; on failure retryWholePackage deletes it
                    // along with the other files.
                    deleteFile(task.getPatchPath());
                    installApkAsync(userify, dontKillApp);
                } else {
                    NeoStoreLog.infoWithTag("apply patch failed %s", task.getAppName());
                    retryWholePackage();
                }
            }
        }.executeOnExecutor(CpuThreadPool.getInstance());
    }

    private void installApkAsync(final boolean userify, final boolean dontKillApp) {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                // Result codes: 1 means the package name matches, 2 means a mismatch or any
                // exception, and 3 means the archive could not be parsed.
                int result = 0;
                try {
                    PackageManager pm = AppContext.getApplication().getPackageManager();
                    PackageInfo info = pm.getPackageArchiveInfo(task.getApkPath(),
                            PackageManager.GET_ACTIVITIES);
                    if (info != null) {
                        ApplicationInfo appInfo = info.applicationInfo;
                        // getPackageArchiveInfo leaves these source paths unset for an uninstalled
                        // archive; setting them lets loadLabel read the label from the APK file.
                        appInfo.sourceDir = task.getApkPath();
                        appInfo.publicSourceDir = task.getApkPath();

                        String apkName = appInfo.packageName;
                        String realName = appInfo.loadLabel(AppContext.getApplication().getPackageManager()).toString();
                        NeoStoreLog.infoWithTag("Installer", "download success appName = %s packageName =%s ",
                                realName, apkName);
                        // A mismatch is reported, its files are deleted, and result 2 then shows a
                        // warning toast and pauses the task.
                        if (!task.getPackageName().equals(apkName)) {

                            ReportHelper.reportEvent(task.getRedirectUrl(),task.getAppName(),task.getPackageName(), realName, apkName);
                            deleteTempFiles();
                            result = 2;
                        } else {
                            result = 1;
                        }
                    } else {
                        result = 3;
                    }
                } catch (Exception e) {
                    result = 2;
                    NeoStoreLog.errorWithTag(
                            "Installer", e.getMessage());
                }
                return result;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                if(result == 1) {
                    installViaStore(userify, dontKillApp);
                } else if(result == 2) {
                    ToastUtils.showToastText(AppContext.getResources().getString(R.string.dangerous_download), Toast.LENGTH_SHORT);
                    task.setStatusAndNotify(DownloadStatus.STATUS_PAUSE);
                } else if(result == 3) {
                    if (task.getPackageType() == PatchType.BSDIFF_PACKAGE) {
                        retryWholePackage();
                    } else {
                        installViaStore(userify, dontKillApp);
                    }
                }
            }
        }.executeOnExecutor(CpuThreadPool.getInstance());
    }

    /**
     * Every delete is attempted; the result is true only when all of them return true.
     */
    private boolean deleteTempFiles() {
        return deleteFile(task.getApkPath()) & deleteFile(task.getApkPath() + ".tmp")
                & deleteFile(task.getPatchPath()) & deleteFile(task.getPatchPath() + ".tmp");
    }

    /**
     * Without the delete-packages permission, the task is marked must-uninstall, set back to
     * STATUS_SUCCESS, and the uninstall is recorded. With it, a successful uninstall reinstalls
     * from the files with userify true and dontKillApp false, and a failure only marks the task.
     * The onStart and onError callbacks do nothing.
     */
    private void uninstallPackage() {
        if (!PermissionCache.hasPermission("android.permission.DELETE_PACKAGES")) {
            task.setMustUninstall(true);
            task.setStatusNotify(DownloadStatus.STATUS_SUCCESS, false);
            CommonUtils.recordUninstall(task.getPackageName());
            return;
        }

        InstallUtil.uninstallApp(task.getPackageName(), new InstallUtil.UninstallCallback() {
            @Override
            public void onFinished(boolean success) {
                if(success) {
                    installByFileType(true, false);
                } else {
                    task.setMustUninstall(true);
                    task.setStatusNotify(DownloadStatus.STATUS_SUCCESS, false);
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onError(String error) {

            }
        });
    }

    private void installViaStore(boolean userify, boolean dontKillApp) {
        String path = task.getApkPath();
        // The file name is the last "/" segment of the path: "/sdcard/apps/game.apk" gives
        // "game.apk". A path without "/" is used whole.
        NeoStoreLog.infoWithTag("install apk name=%s  path=%s", path.split("/")[path.split("/").length - 1], path);
        WearAppInfo appInfo = new WearAppInfo(path.split("/")[path.split("/").length - 1], path, null, 0L, null, task.getPackageName(), task.getVersionName(), task.getVersionCode());
        appInfo.setPkgName(task.getPackageName());
        appInfo.setAppId(task.getAppId());
        WearTransferManager.getInstance().installApp(AppContext.getApplication(), appInfo);
    }

    /**
     * STATUS_IN_INSTALLTION is set first, which makes DownloadManager's enqueueTask and
     * resumeTasks skip the task while it installs. userify is the flag passed to
     * shouldUninstallFirst, and isSilent becomes installByFileType's first argument.
     */
    public void install(boolean isSilent, boolean userify, boolean dontKillApp) {
        NeoStoreLog.infoWithTag("Installer", "install app : %s and appStatus = %s, dontKill ? %s",
                task.getAppName(), task.getInstallState(), dontKillApp ? "yes" : "no");
        task.setStatusNotify(DownloadStatus.STATUS_IN_INSTALLTION, false);
        if (shouldUninstallFirst(userify, task)) {
            uninstallPackage();
        } else {
            installByFileType(isSilent, dontKillApp);
        }
    }
}
