/*
 * Runs one startup pass on a private background thread. onCreate triggers auto-login and starts a
 * HandlerThread, onStartCommand posts the intent to ServiceHandler, and handleCommand runs the
 * init steps before the looper is quit and the service stopped. When the intent carries the
 * restore command, restorePackageInfo2 reconciles installed packages with rows in the package
 * content provider: it rebuilds rows for changed or new packages through buildContentValues and
 * deletes rows for packages that no longer qualify. The other steps refresh config, schedule the
 * two-day update-check alarm, register or unregister push, and start further background jobs.
 */
package cn.dradaria.wear.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import cn.dradaria.neopush.sdk.NeoPushClient;
import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;
import cn.dradaria.wear.api.RequestProxy;
import cn.dradaria.wear.api2.ApiEndpoints;
import cn.dradaria.wear.model.AccountManager;
import cn.dradaria.wear.model.ModelDelegate;
import cn.dradaria.wear.model.PushMessageHelper;
import cn.dradaria.wear.utils.AppConstants;
import cn.dradaria.wear.utils.FileDigestUtil;
import cn.dradaria.wear.utils.HybridInstaller;
import cn.dradaria.wear.utils.NeoStoreLog;

import cn.dradaria.neopush.protocol.http.HttpsTrustManager;
import com.welvilio.agent.android.Welvilio;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class InitDataService extends Service {

    /**
     * Number of filled slots in the values array. It is reset at the start of restorePackageInfo2
     * and advanced both there and in collectSystemPackages, so both write into the same pass.
     */
    private int insertCount = 0;

    private Looper looper;

    /**
     * Bound to the HandlerThread's looper, so handleCommand runs off the main thread.
     */
    private ServiceHandler handler;

    /**
     * Cached row read back from the package provider, used to compare the stored version code and
     * install time against the installed package.
     */
    private class PackageRecord {
        // 应用版本代号
        private int versionCode;
        // 安装时间
        private long installTime;
        // 包名
        private String packageName;

        public void setPackageVersionCode(int versionCode) {
            this.versionCode = versionCode;
        }

        public void setInstallTime(long installTime) {
            this.installTime = installTime;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public long getInstallTime() {
            return installTime;
        }
    }

    private final class ServiceHandler extends Handler {

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            handleCommand((Intent) msg.obj);
            // Quitting the looper ends the worker thread after this one command. A later start
            // goes through a fresh onCreate once stopSelf has destroyed the service.
            looper.quit();
            stopSelf();
        }
    }

    /**
     * Builds one provider row from a PackageInfo; isSystemApp is stored as 1 for preset system
     * apps and 0 otherwise. app_size is the byte length of the APK at sourceDir, and install_time
     * takes lastUpdateTime, so an update counts as a new install time. If the final
     * getApplicationInfo lookup fails, the row is still returned with the columns put before it
     * but without install_path.
     */
    private ContentValues buildContentValues(PackageInfo packageInfo, int isSystemApp) {
        ContentValues contentValues = new ContentValues();
        try {
            contentValues.put("version_name", packageInfo.versionName); // 包版本名称
            contentValues.put("app_name", packageInfo.applicationInfo
                    .loadLabel(
                            AppContext.getApplication().getPackageManager())
                    .toString()); // 应用名称
            contentValues.put("app_size", new File(packageInfo.applicationInfo.sourceDir)
                    .length()); // 包文件大小
            contentValues.put("package_name", packageInfo.packageName);// 应用包名
            contentValues.put("check_sum",
                    FileDigestUtil.getFileChecksum(packageInfo.applicationInfo.sourceDir));
            contentValues.put("is_system_app", isSystemApp);
            contentValues.put("version_code", packageInfo.versionCode);
            contentValues.put("install_time", packageInfo.lastUpdateTime); // 应用安装时间
            PackageManager pms = AppContext.getApplication().getPackageManager();
            contentValues.put("install_path",
                    pms.getApplicationInfo(packageInfo.packageName, 0).sourceDir);
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }
        return contentValues;
    }

    /**
     * Registers push with two fixed topics and the alias string resource when the user accepts
     * recommendations, and unregisters otherwise. Any exception is logged and swallowed so the
     * rest of handleCommand continues.
     */
    private void updatePushRegistration() {
        try {
            if (ModelDelegate.getInstance().isReceiveRecommend()) {
                NeoStoreLog.error("initMessageManager, need to registerPush");
                List<String> topics = new ArrayList<>();
                topics.add("topic1");
                topics.add("topic2");
                NeoStoreLog.errorWithTagFormat("InitDataService",
                        "initMessageManager, registerPush:%s,%s,%s",
                        ApiEndpoints.getAnalyticsAppId(), ApiEndpoints.getAnalyticsAppKey(),
                        AppContext.getResources().getString(R.string.alias));
                NeoPushClient.registerPush(AppContext.getApplication(),
                        ApiEndpoints.getAnalyticsAppId(),
                        ApiEndpoints.getAnalyticsAppKey(),
                        topics, AppContext.getResources().getString(R.string.alias));
            } else {
                NeoStoreLog.error("initMessageManager, need to unregisterPush");
                NeoPushClient.unRegisterPush(AppContext.getApplication());
            }
        } catch (Exception e) {
            NeoStoreLog.error("initMessageManager failed");
        }
    }

    /**
     * Handles a package that restorePackageInfo2 sent down its system branch. Only packages listed
     * in AppConstants.presetPackages that carry FLAG_SYSTEM get a row, flagged is_system_app = 1,
     * using the same version and install-time rules as user apps. A matching package already
     * cached is removed from sPackages; anything else stays there, so its cached row is deleted at
     * the end of the pass.
     */
    private void collectSystemPackages(PackageInfo pak, HashMap<String, PackageRecord> sPackages,
            ContentValues[] values) {
        for (int j = 0; j < AppConstants.presetPackages.length; j++) {
            if (AppConstants.presetPackages[j].equals(pak.packageName)) {
                if ((pak.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) { // 预置的系统应用
                    if (sPackages.containsKey(AppConstants.presetPackages[j])) {
                        int versionCode = sPackages.get(AppConstants.presetPackages[j])
                                .getVersionCode(); // 取出原有的
                        long installTime = sPackages.get(AppConstants.presetPackages[j])
                                .getInstallTime(); // 取出原有的
                        // Example: cached version 5 and installed version 6 rebuild the row. A
                        // cached version of 0 or less never takes this branch.
                        if (versionCode > 0 && versionCode != pak.versionCode) { // 版本有升级，更新
                            ContentValues _value = buildContentValues(pak, 1);
                            if (_value != null && _value.size() > 0)
                                values[insertCount++] = _value;

                        } else if (versionCode == pak.versionCode && installTime <= 0l) { // 版本一致，但是安装时间为0的情况，得手动更新
                            ContentValues _value = buildContentValues(pak, 1);
                            if (_value != null && _value.size() > 0)
                                values[insertCount++] = _value;
                        }
                        // Removing the entry marks the package as still present, so its row is not
                        // deleted after the scan.
                        sPackages.remove(pak.packageName);

                    } else {
                        ContentValues _value = buildContentValues(pak, 1); // 系统应用
                        if (_value != null && _value.size() > 0) {
                            values[insertCount++] = _value;
                        }
                    }
                }
            }
        }
    }

    /**
     * Reconciles the package provider with PackageManager in one pass. With cached rows, each row
     * is loaded into sPackages, each installed package is compared and its entry removed, and
     * leftover entries are deleted. With no rows, every non-system package except this app and
     * every preset system package is imported. All collected rows go in through a single
     * bulkInsert.
     */
    private void restorePackageInfo2() {
        NeoStoreLog.debugWithTag("InitDataService", "restorePackageInfo() start");
        // Reset here because collectSystemPackages also writes through this index.
        insertCount = 0;
        List<PackageInfo> packages = AppContext.getApplication().getPackageManager()
                .getInstalledPackages(0);
        // One slot per installed package, since each package adds at most one row; insertCount
        // tracks how many slots are used.
        ContentValues[] values = new ContentValues[packages.size()]; // TODO 理论上多了。
        HashMap<String, PackageRecord> sPackages = new HashMap<>();
        ContentResolver resolver = AppContext.getApplication().getContentResolver();
        Cursor cursor = resolver.query(Uri.parse("content://cn.dradaria.wear/package"), new String[] {
                "package_name", "version_code", "install_time"
        },
                null, null, null);
        // A null cursor, or one with no rows, takes the full-import branch below.
        if (cursor != null && cursor.moveToFirst()) { // 数据库已经有了缓存
            NeoStoreLog.debugWithTag("InitDataService", "restorePackageInfo() by database");
            do {
                int index = cursor.getColumnIndexOrThrow("package_name");
                PackageRecord record = new PackageRecord();
                String packageName = cursor.getString(index);
                record.setPackageName(packageName);
                index = cursor.getColumnIndexOrThrow("version_code");
                record.setPackageVersionCode(cursor.getInt(index));
                index = cursor.getColumnIndexOrThrow("install_time");
                record.setInstallTime(cursor.getLong(index));
                sPackages.put(packageName, record);
            } while (cursor.moveToNext());
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo packageInfo = packages.get(i);// 获取对应的每一个pak
                // This app's own package goes to the system branch even when it is not a system
                // app. It gets no row there because it lacks FLAG_SYSTEM, and any cached row for
                // it is deleted.
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                        && !AppContext.getApplication().getPackageName()
                                .equals(packageInfo.packageName)) {// 非系统应用
                    if (sPackages.containsKey(packageInfo.packageName)) {
                        int versionCode = sPackages.get(packageInfo.packageName)
                                .getVersionCode(); // 取出原有的
                        long installTime = sPackages.get(packageInfo.packageName)
                                .getInstallTime(); // 取出原有的
                        // Example: cached 3 and installed 4 rebuild the row. Cached 4 with
                        // install_time 0 is rebuilt by the next branch, and cached 4 with a
                        // positive time is left as is.
                        if (versionCode > 0 && versionCode != packageInfo.versionCode) { // 版本有升级，更新
                            ContentValues _value = buildContentValues(packageInfo, 0);
                            if (_value != null && _value.size() > 0)
                                values[insertCount++] = _value;

                        } else if (versionCode == packageInfo.versionCode && installTime <= 0l) { // 版本一致，但是安装时间为0的情况，得手动更新
                            ContentValues _value = buildContentValues(packageInfo, 0);
                            if (_value != null && _value.size() > 0)
                                values[insertCount++] = _value;
                        } // else 版本号和安装时间都一致，什么也不用做
                    } else { // 是新安装的应用
                        ContentValues _value = buildContentValues(packageInfo, 0);
                        if (_value != null && _value.size() > 0)
                            values[insertCount++] = _value;
                    }
                    // The entry is removed whether or not a row was rebuilt, so the package keeps
                    // its provider row.
                    sPackages.remove(packageInfo.packageName);
                } else { // 系统应用
                    collectSystemPackages(packageInfo, sPackages, values);
                }
            }
        } else { // 数据库还没有开始缓存
            NeoStoreLog.debugWithTag("InitDataService", "restorePackageInfo by packageManger start");
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo packageInfo = packages.get(i);// 获取对应的每一个pak
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) { // 非系统应用
                    if (!AppContext.getApplication().getPackageName()
                            .equals(packageInfo.packageName)) {
                        ContentValues _value = buildContentValues(packageInfo, 0);
                        if (_value != null && _value.size() > 0)
                            values[insertCount++] = _value;
                    }
                } else {
                    // Only system packages named in presetPackages are imported, and they are
                    // flagged as system apps.
                    for (int j = 0; j < AppConstants.presetPackages.length; j++) {
                        if (AppConstants.presetPackages[j].equals(packageInfo.packageName)) {
                            // 预置的系统应用
                            ContentValues _value = buildContentValues(packageInfo, 1); // 系统应用
                            if (_value != null && _value.size() > 0) {
                                values[insertCount++] = _value;
                            }
                        }
                    }
                }
            }
            NeoStoreLog.debugWithTag("InitDataService",
                    "restorePackageInfo by packageManger end");
        }
        // Closed only after both branches have finished reading it.
        if (cursor != null) {
            cursor.close();
        }
        // Any entry still in sPackages had a cached row but no qualifying installed package on
        // this pass, so its row is removed, one delete per package.
        if (sPackages.size() > 0) {
            Set<String> uninstalls = sPackages.keySet();
            for (String pkg : uninstalls) {
                resolver.delete(Uri.parse("content://cn.dradaria.wear/package"), "package_name = ?",
                        new String[] {
                            pkg
                        });
            }

        }
        // result is the count the provider reports, and it is only logged.
        int result = resolver.bulkInsert(Uri.parse("content://cn.dradaria.wear/package"), values);
        NeoStoreLog.debugWithTag("InitDataService", "restorePackageInfo()-end->result:" + result);
    }

    /**
     * Runs one update check now, then replaces the repeating alarm for CheckUpdateService.
     * Cancelling the PendingIntent with the same request code 12288 before setRepeating keeps
     * repeated calls from stacking alarms. ELAPSED_REALTIME counts time since boot including sleep
     * and does not wake the device. The first alarm comes two days from now and then repeats every
     * two days.
     */
    private void scheduleCheckUpdate() {
        CheckUpdateService.startCheck(AppContext.getApplication());
        Context app = AppContext.getApplication();
        AlarmManager alarmMgr = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(app, CheckUpdateService.class);
        PendingIntent pendingIntent = PendingIntent.getService(app, 12288,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmMgr.cancel(pendingIntent); // 首先取消上次设定的alarm
        alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime()
                + AlarmManager.INTERVAL_DAY * 2,
                AlarmManager.INTERVAL_DAY * 2, pendingIntent);
    }

    /**
     * Runs the startup steps in order; a null intent, which a sticky restart can deliver, skips
     * all of them. Only a serviceCmd extra equal to restorePackageInfo triggers package
     * reconciliation; the other steps run on every non-null start. The final data-client start is
     * wrapped so a failure there does not propagate.
     */
    protected void handleCommand(Intent intent) {
        if (null != intent) {
            // The Welvilio agent is started only outside debug mode.
            if (!AppConstants.isDebugMode()) {
                Welvilio.withApplicationToken("YOUR_WELVILIO_APP_TOKEN")
                        .withTCPPing(false, 5000)
                        .start(this);
            }

            ModelDelegate.getInstance().refreshConfig();
            RequestProxy.getInstance().requestDeviceInfoSimple("");
            String serviceCommand = intent.getStringExtra("serviceCmd");
            if (TextUtils.equals(serviceCommand, "restorePackageInfo")) {
                restorePackageInfo2();
            }

            scheduleCheckUpdate();
            HttpsTrustManager.initSSL();
            updatePushRegistration();

            // Hybrid install runs only when isMiArrive is set.
            if (ModelDelegate.getInstance().isMiArrive()) {
                HybridInstaller.installHybrid(this);
            }

            PushMessageHelper.onNeoStoreOpened();
            AutoUpdateJobService.startAutoUpdateJob(getApplicationContext());
            AppInitializer.init(getApplicationContext());

            try {
                com.zendalia.data.HjDataClient.getInstance(AppContext.getApplication()).start();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // autoLogin runs on the main thread, before the worker thread exists.
        AccountManager.getInstance().autoLogin();
        HandlerThread thread = new HandlerThread("InitDataService");
        thread.start();
        looper = thread.getLooper();
        handler = new ServiceHandler(looper);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Hands the intent to the worker thread and returns at once. The superclass result is
     * START_STICKY for current targets, so a restart can deliver a null intent, which
     * handleCommand ignores.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Message msg = handler.obtainMessage();
        msg.obj = intent;
        msg.arg1 = startId;
        handler.sendMessage(msg);
        return super.onStartCommand(intent, flags, startId);
    }
}
