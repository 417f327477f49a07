/*
 * Keeps download tasks in memory, loads them from the download content provider and queues them
 * for the download service. Four collections share state. memoryTasks caches every task seen,
 * keyed by version, package and source. tasksByKey and tasks hold the visible task list under that
 * same key. pendingTasks holds tasks waiting for the service, which startDownloadService wakes.
 * loadTasksFromDatabase fills the cache once, queryDownloadData builds grouped downloading and
 * downloaded lists and posts them on EventBus, and the has... methods scan the visible list for a
 * status.
 */
package cn.dradaria.wear.model;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;
import cn.dradaria.wear.data.DownloadGroup;
import cn.dradaria.wear.service.DownloadService;
import cn.dradaria.wear.utils.ConnectionType;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.thread.BackgroundThread;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.simple.eventbus.EventBus;

public class DownloadManager {
    private static DownloadManager instance = null;
    /**
     * Assigned in getInstance just before the single instance is built, and the constructor is
     * private, so every instance method can rely on it being set.
     */
    private static ContentResolver contentResolver;
    /**
     * Set only by ensureStarted and never reset, so the service check there runs once per process.
     */
    private boolean started;
    /**
     * Only stored and returned by setCurrentTask and getCurrentTask; no other method here reads
     * it.
     */
    private AppDownloadTask currentTask;

    /**
     * Key index for tasks: each add to tasks goes with a put here under taskKey, and removeTask
     * drops both together, so containsTask on this map keeps the same build from being listed
     * twice.
     */
    private LinkedHashMap<String, AppDownloadTask> tasksByKey = new LinkedHashMap<>();
    /**
     * The visible task list that getTaskList returns directly. Copy-on-write lets callers iterate
     * it while another thread (such as removeTasksAsync) adds or removes entries, without
     * ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<AppDownloadTask> tasks = new CopyOnWriteArrayList<>();
    /**
     * Queue of tasks waiting for the download service. getFinishedTasks returns this list and
     * hasFinishedTasks tests it for emptiness.
     */
    private CopyOnWriteArrayList<AppDownloadTask> pendingTasks = new CopyOnWriteArrayList<>();
    /**
     * Cache of every task seen, keyed by taskKey. cacheTask keeps the first entry for a key,
     * replaceCachedTask overwrites it, and loadTasksFromDatabase treats a non-empty map as already
     * loaded.
     */
    private HashMap<String, AppDownloadTask> memoryTasks = new HashMap<>();

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        // The class lock makes creation and the resolver assignment happen once even if two
        // threads call at the same time.
        synchronized (DownloadManager.class) {
            if (instance == null) {
                contentResolver = AppContext.getApplication().getContentResolver();
                instance = new DownloadManager();
            }
        }
        return instance;
    }

    /**
     * Matches by composite key, not by identity, so a different object with the same version,
     * package and source counts as present.
     */
    private boolean containsTask(HashMap<String, AppDownloadTask> tasks, AppDownloadTask task) {
        return tasks.containsKey(taskKey(task.getVersionCode(), task.getPackageName(), task.getSource()));
    }

    /**
     * Folds "ad_source" into "nubiaStore", so an ad download and a store download of the same
     * build share one key. For example, 12, "com.example.app", "ad_source" gives
     * "12:com.example.app:nubiaStore". An empty source is the default channel, as
     * AppDownloadTask.getSource gives it, so a version and its task share one key.
     */
    private String taskKey(int version, String packageName, String source) {
        String str = "";
        if(TextUtils.equals(source, "ad_source") || TextUtils.isEmpty(source)){
            str = "nubiaStore";
        }else{
            str = source;
        }
        return version + ":" + packageName + ":" + str;
    }


    /**
     * Called after tasks are queued so the service can pick them up; resumeTasks and cancelTasks
     * also send it when nothing was queued.
     */
    private void startDownloadService() {
        DownloadService.startAction(AppContext.getApplication(), "action_start_package");
    }

    /**
     * Looks only in the in-memory cache; because taskKey folds sources, asking for the ad source
     * finds the task cached under the store source.
     */
    public AppDownloadTask getTask(int versionCode, String packageName, String source) {
        return memoryTasks.get(taskKey(versionCode, packageName, source));
    }

    /**
     * Scans the visible list by app or request id first. On a miss, it makes sure the cache is
     * loaded, reads the first matching provider row and returns the cached object for that key
     * when there is one, so callers share the instance other code already holds instead of a fresh
     * copy.
     */
    public AppDownloadTask findTask(long appId) {
        DownloadManager manager = DownloadManager.getInstance();
        AppDownloadTask task = manager.findTaskInList(appId);
        if (task != null) {
            return task;
        }
        // Returns at once when memoryTasks is non-empty, so only the first lookup on an empty
        // cache reads the whole table.
        loadTasksFromDatabase();
        task = null;
        Cursor cursor = null;
        try {
            // The same id fills both placeholders, so a row matches on either column; only the
            // first row returned is used.
            cursor = contentResolver.query(
                    Uri.parse("content://cn.dradaria.wear/download"),
                    null,
                    "app_id =? OR request_id =?",
                    new String[] {String.valueOf(appId), String.valueOf(appId)},
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                task = AppDownloadTask.fromCursor(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (task == null) {
            return null;
        }
        AppDownloadTask cached =
                getTask(task.getVersionCode(), task.getPackageName(), task.getSource());
        return cached != null ? cached : task;
    }

    /**
     * A null or empty argument returns a copy of the whole list. Otherwise each task is added at
     * most once: with (STATUS_PAUSE, STATUS_PAUSE) a paused task matches the first entry, breaks,
     * and appears once.
     */
    public List<AppDownloadTask> getTasksByStatus(DownloadStatus... statuses) {
        List<AppDownloadTask> matched = new ArrayList<>();
        if (statuses == null || statuses.length == 0) {
            matched.addAll(getTaskList());
            return matched;
        }

        for (AppDownloadTask task : getTaskList()) {
            for (DownloadStatus status : statuses) {
                if (task.getStatus() == status) {
                    matched.add(task);
                    break;
                }
            }
        }
        return matched;
    }

    /**
     * First entry wins: a later task with the same key is ignored and the earlier object stays
     * cached.
     */
    public void cacheTask(AppDownloadTask task) {
        if (!containsTask(memoryTasks, task)) {
            memoryTasks.put(taskKey(task.getVersionCode(), task.getPackageName(), task.getSource()),
                    task);
        }
    }

    public void applyTaskAction(AppDownloadTask task, TaskListener listener) {
        task.addListener(listener);
    }

    /**
     * Moves the task to the end of the visible list and clears its auto-update flag. A task that
     * is already downloading is not queued; any other task is queued, and start also wakes the
     * service. A null task is ignored.
     */
    public void addPendingTask(AppDownloadTask task, boolean start) {
        if (task == null) {
            return;
        }

        // restoreTask first removes any entry with this key, including this object from
        // pendingTasks, so queueing the same task twice leaves one entry in each list.
        restoreTask(task);
        task.setAutoUpdate(false);
        if (task.isDownloading()) {
            return;
        }

        // Downloaded tasks are still queued, but flagged with setStartInAppoint first.
        if (task.isDownloaded()) {
            task.setStartInAppoint(true);
        }
        pendingTasks.add(task);

        if (start) {
            startDownloadService();
        }
    }

    /**
     * Tasks being installed are skipped. A successful task whose file is still on disk is only
     * re-notified; every other task is queued without starting. The service is started once at the
     * end, even for a null list.
     */
    public void resumeTasks(List<UpdateItem> tasks) {
        if (tasks != null) {
            for (UpdateItem info : tasks) {
                AppDownloadTask task = info.bindDownloadInfo();
                if (task.getStatus() == DownloadStatus.STATUS_IN_INSTALLTION) {
                    continue;
                }
                if (task.getStatus() == DownloadStatus.STATUS_SUCCESS && task.hasLocalFile()) {
                    task.notifyDownloadStatus(true);
                } else {
                    addPendingTask(task, false);
                }
            }
        }
        startDownloadService();
    }

    /**
     * Removes by composite key from whichever map is passed; an absent key changes nothing.
     */
    public void removeCachedTask(Map<String, AppDownloadTask> tasks, AppDownloadTask task) {
        if (tasks.containsKey(taskKey(task.getVersionCode(), task.getPackageName(), task.getSource()))) {
            tasks.remove(
                    taskKey(task.getVersionCode(), task.getPackageName(), task.getSource()));
        }
    }

    /**
     * Makes two passes over the provider. The first reads rows not in STATUS_SUCCESS, newest _id
     * first, into downloadingList. The second reads every row by update_time, newest first, into
     * downloadedList. Both are then flattened into grouped rows. When the flag is false, the
     * finished group is left out of DownloadData, but downloadedList is still posted on its own
     * tag.
     */
    public void queryDownloadData(boolean isQueryDownLoaded) {
        ArrayList<AppDownloadTask> downloadingList = new ArrayList<>();
        ArrayList<AppDownloadTask> downloadedList = new ArrayList<>();
        Cursor cursor = contentResolver.query(
                Uri.parse("content://cn.dradaria.wear/download"),
                null,
                "status !=?",
                new String[] {DownloadStatus.STATUS_SUCCESS.name()},
                "_id DESC");
        if (cursor != null && cursor.moveToFirst()) {
            do {
                AppDownloadTask task = AppDownloadTask.fromCursor(cursor);
                NeoStoreLog.debugWithTag("queryDownloading appName = %s appStatus = %s",
                        task.getAppName(), task.getStatus());
                AppDownloadTask cachedTask =
                        getTask(task.getVersionCode(), task.getPackageName(), task.getSource());
                // A pausable row with no cached task is cached and queued without starting the
                // service. Non-pausable rows with no cached task are ignored.
                if (cachedTask == null && task.isPausable()) {
                    cacheTask(task);
                    addPendingTask(task, false);
                    if (!downloadingList.contains(task)) {
                        downloadingList.add(task);
                    }
                } else if (cachedTask != null && !downloadingList.contains(cachedTask)) {
                    if (cachedTask.getStatus() != DownloadStatus.STATUS_IN_INSTALLTION) {
                        if (!cachedTask.isPausable()) {
                            if (!task.isPausable()) {
                                continue;
                            }
                            cachedTask.setStatusDirect(task.getStatus());
                            cachedTask.setCurrentSize(task.getCurrentSize());
                        }
                        downloadingList.add(cachedTask);
                    }
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        cursor = contentResolver.query(Uri.parse("content://cn.dradaria.wear/download"),
                null, null, null, "update_time DESC");
        if (cursor != null && cursor.moveToFirst()) {
            do {
                AppDownloadTask task = AppDownloadTask.fromCursor(cursor);
                NeoStoreLog.debugWithTag("queryDownloading success appName = %s appStatus = %s",
                        task.getAppName(), task.getStatus());
                AppDownloadTask cachedTask =
                        getTask(task.getVersionCode(), task.getPackageName(), task.getSource());
                // An uncached row is cached. Otherwise the cached object is kept and only its file
                // size is refreshed from the row.
                if (cachedTask == null) {
                    cacheTask(task);
                } else {
                    cachedTask.setFileSize(task.getFileSize());
                    task = cachedTask;
                }
                NeoStoreLog.debugWithTag("queryDownloading success memory appName = %s appStatus = %s",
                        task.getAppName(), task.getStatus());
                if (!downloadedList.contains(task)) {
                    // Install state is reloaded before the test. A downloaded task is listed if
                    // its APK still exists or the package is in any state other than
                    // STATUS_NO_INSTALLED.
                    task.loadInstallState();
                    File apkFile = new File(task.getApkPath());
                    if (task.isDownloaded() && (apkFile.exists() || task.getInstallState() != UpdateStatus.STATUS_NO_INSTALLED)) {
                        downloadedList.add(task);
                    }
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        ArrayList<DownloadGroup> children = new ArrayList<>();
        // Maps each group header to the index of that group's first row in children. Example: 3
        // downloading and 2 finished give {downloading header: 0, finished header: 3}, with 5
        // children whose counts are 3 and 2.
        HashMap<String, Integer> parents = new HashMap<>();

        int downloadingCount = downloadingList.size();
        if (downloadingCount > 0) {
            String header = AppContext.getResources().getString(R.string.going_on_1);
            parents.put(header, 0);
            for (int i = 0; i < downloadingCount; i++) {
                DownloadGroup group = new DownloadGroup();
                group.setTask(downloadingList.get(i));
                group.setTitle(header);
                group.setCount(downloadingCount);
                // Type 0 marks downloading rows; finished rows below use 1.
                group.setType(0);
                // children is still empty here, so inserting at i appends in order.
                children.add(i, group);
            }
        }

        if (isQueryDownLoaded) {
            int downloadedCount = downloadedList.size();
            if (downloadedCount > 0) {
                String header = AppContext.getResources().getString(R.string.has_finished_1);
                parents.put(header, children.size());
                for (int i = 0; i < downloadedCount; i++) {
                    DownloadGroup group = new DownloadGroup();
                    group.setTask(downloadedList.get(i));
                    group.setTitle(header);
                    group.setCount(downloadedCount);
                    group.setType(1);
                    children.add(group);
                }
            }
        }

        DownloadData data = new DownloadData(children, parents);
        // Subscribers receive these three objects by their tag strings.
        EventBus.getDefault().post(data, "getDownloadData");
        EventBus.getDefault().post(downloadingList, "getDownloadingData");
        EventBus.getDefault().post(downloadedList, "getDownloadedData");
    }

    /**
     * Linear scan where the id may match either the app id or the request id; the first match
     * wins.
     */
    public AppDownloadTask findTaskInList(long appId) {
        for (AppDownloadTask task : getTaskList()) {
            if (task.getAppId() == appId || task.getRequestId() == appId) {
                return task;
            }
        }
        return null;
    }

    /**
     * Synchronized and skipped once anything is cached. Each row is cached. A row whose app id is
     * not yet in the visible list is added there, and its status is adjusted. Auto-update
     * downloads become paused. Then, on Wi-Fi, running tasks are paused and queued without
     * starting; off Wi-Fi, downloading tasks are set to STATUS_APPOINT.
     */
    public synchronized void loadTasksFromDatabase() {
        if (memoryTasks.size() > 0) {
            return;
        }
        Cursor cursor = contentResolver.query(
                Uri.parse("content://cn.dradaria.wear/download"), null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                AppDownloadTask dbTask = AppDownloadTask.fromCursor(cursor);
                NeoStoreLog.debugWithTag("InstallationPackageMgr", "init app %s status is %s ",
                        dbTask.getAppName(), dbTask.getStatus());
                if (dbTask != null) {
                    cacheTask(dbTask);
                    // Matches the row's app id against both the app id and request id of listed
                    // tasks.
                    if (findTaskInList(dbTask.getAppId()) == null) {
                        if (!containsTask(tasksByKey, dbTask)) {
                            tasksByKey.put(taskKey(dbTask.getVersionCode(), dbTask.getPackageName(), dbTask.getSource()), dbTask);
                            tasks.add(dbTask);
                        }
                        if (dbTask.isAutoUpdate() && dbTask.isDownloading()) {
                            dbTask.setStatusDirect(DownloadStatus.STATUS_PAUSE);
                        }
                        if (AppContext.peekInstance().loadDeviceInfo() == ConnectionType.TYPE_WIFI && dbTask.isRunning()) {
                            dbTask.setStatusDirect(DownloadStatus.STATUS_PAUSE);
                            addPendingTask(dbTask, false);
                        } else if (AppContext.peekInstance().loadDeviceInfo() != ConnectionType.TYPE_WIFI && dbTask.isDownloading()) {
                            dbTask.setStatusDirect(DownloadStatus.STATUS_APPOINT);
                        }
                    }
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Unlike cacheTask, this always overwrites any cached task with the same key. A null task is
     * ignored.
     */
    void replaceCachedTask(AppDownloadTask task) {
        if (task != null) {
            removeCachedTask(memoryTasks, task);
            memoryTasks.put(taskKey(task.getVersionCode(), task.getPackageName(), task.getSource()), task);
        }
    }

    public void revokeTaskAction(AppDownloadTask task, TaskListener listener) {
        task.removeListener(listener);
    }

    /**
     * Binds each item and hands it to enqueueTask as an auto-update, then starts the service once;
     * an empty list does nothing.
     */
    public void removeTasks(List<UpdateItem> tasks) {
        if (!tasks.isEmpty()) {
            for (UpdateItem info : tasks) {
                enqueueTask(info.bindDownloadInfo());
            }
            startDownloadService();
        }
    }

    /**
     * Only the first call does anything, and it starts the service only if the pending queue is
     * non-empty at that moment.
     */
    public void ensureStarted() {
        if (!started) {
            started = true;
            if (hasFinishedTasks()) {
                startDownloadService();
            }
        }
    }

    public void addAndStartTask(AppDownloadTask task) {
        addPendingTask(task, true);
    }

    /**
     * The list is copied first, so the caller may change its own list afterwards; removal and
     * cancel for each task then run on a background thread.
     */
    public void removeTasksAsync(List<AppDownloadTask> tasks) {
        final List<AppDownloadTask> snapshot = new ArrayList<>();
        snapshot.addAll(tasks);
        new BackgroundThread(new Runnable() {
            @Override
            public void run() {
                for (AppDownloadTask task : snapshot) {
                    removeTask(task);
                    task.cancel();
                }
                snapshot.clear();
            }
        }).start();
    }

    /**
     * Pauses only auto-update tasks that are downloading, passing false to pause; markTasksPending
     * passes true for every downloading task.
     */
    public void resetInstallingTasks() {
        List<AppDownloadTask> tasks = getTaskList();
        if (tasks != null) {
            for (AppDownloadTask task : tasks) {
                if (task.isAutoUpdate() && task.isDownloading()) {
                    task.pause(false);
                }
            }
        }
    }

    /**
     * Ignores tasks that are downloading, being installed, or in STATUS_ILLEGAL_APPLICATION.
     * Others are marked auto-update. A finished task whose file is present is only re-notified;
     * any other task is listed if its key is new, queued, and the service is started.
     */
    public void enqueueTask(AppDownloadTask task) {
        if (task.isDownloading()
                || task.getStatus() == DownloadStatus.STATUS_IN_INSTALLTION
                || task.getInstallState() == UpdateStatus.STATUS_ILLEGAL_APPLICATION) {
            return;
        }
        task.setAutoUpdate(true);
        if (task.getStatus() == DownloadStatus.STATUS_SUCCESS && task.hasLocalFile()) {
            task.notifyDownloadStatus(true);
        } else {
            if (!containsTask(tasksByKey, task)) {
                tasksByKey.put(taskKey(task.getVersionCode(), task.getPackageName(), task.getSource()), task);
                tasks.add(task);
            }
            pendingTasks.add(task);
            startDownloadService();
        }
    }

    public void markTasksPending(List<AppDownloadTask> tasks) {
        if (tasks != null) {
            for (AppDownloadTask task : tasks) {
                if (task.isDownloading()) {
                    task.pause(true);
                }
            }
        }
    }

    /**
     * Returns the live list, not a copy, so callers see later changes.
     */
    public List<AppDownloadTask> getTaskList() {
        return tasks;
    }

    /**
     * Same effect as addAndStartTask, but sends the service action directly.
     */
    public void restartTask(AppDownloadTask task) {
        addPendingTask(task, false);
        DownloadService.startAction(AppContext.getApplication(),
                "action_start_package");
    }

    public void cancelTasks(List<AppDownloadTask> tasks) {
        if (tasks != null) {
            // Walks backwards, and each task is re-appended to the end of the visible list, so
            // input [A, B] leaves the list ending B, A. The service starts even for a null list.
            for (int i = tasks.size() - 1; i >= 0; i--) {
                addPendingTask(tasks.get(i), false);
            }
        }
        startDownloadService();
    }

    /**
     * Returns the live pending queue itself.
     */
    public List<AppDownloadTask> getFinishedTasks() {
        return pendingTasks;
    }

    /**
     * Removes the task and re-adds it, so it ends up last in tasks and is taken out of
     * pendingTasks. A null task is ignored.
     */
    void restoreTask(AppDownloadTask task) {
        if (task != null) {
            removeTask(task);
            tasksByKey.put(taskKey(task.getVersionCode(), task.getPackageName(), task.getSource()), task);
            tasks.add(task);
        }
    }

    /**
     * Relists the task, clears auto-update, then pauses it with pause(true).
     */
    public void restoreAndPauseTask(AppDownloadTask task) {
        restoreTask(task);
        task.setAutoUpdate(false);
        task.pause(true);
    }

    /**
     * True as soon as any listed task is downloading.
     */
    public boolean hasInstallingTask() {
        List<AppDownloadTask> all = getTaskList();
        for (AppDownloadTask task : all) {
            if (task.isDownloading()) {
                return true;
            }
        }
        return false;
    }

    public void retryTask(AppDownloadTask task) {
        addAndStartTask(task);
    }

    /**
     * Logs each task's status until the first pausable one is found.
     */
    public boolean hasActiveTask() {
        List<AppDownloadTask> all = getTaskList();
        for (AppDownloadTask task : all) {
            DownloadStatus status = task.getStatus();
            NeoStoreLog.infoWithTag("WidgetService", task.getAppName() + " isHasADownloadingTask status " + status);
            if (task.isPausable()) {
                return true;
            }
        }
        return false;
    }

    public void removeAndCleanTask(AppDownloadTask task) {
        removeTask(task);
        task.cancel();
    }

    /**
     * True as soon as any listed task reports isInstalling.
     */
    public boolean hasAwaitingTask() {
        List<AppDownloadTask> all = getTaskList();
        for (AppDownloadTask task : all) {
            if (task.isInstalling()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gated on the key: if the key is absent, tasks and pendingTasks are left as they are even if
     * the object is in them.
     */
    public void removeTask(AppDownloadTask task) {
        if (tasksByKey.containsKey(taskKey(task.getVersionCode(), task.getPackageName(), task.getSource()))) {
            tasksByKey.remove(taskKey(task.getVersionCode(), task.getPackageName(), task.getSource()));
            tasks.remove(task);
            pendingTasks.remove(task);
        }
    }

    /**
     * On API 26 and above, an isActive task also counts.
     */
    public boolean hasInstallTask() {
        List<AppDownloadTask> all = getTaskList();
        for (AppDownloadTask task : all) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && task.isActive()) {
                return true;
            }
            if (task.isInstalling()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears auto-update. A local file is enough to re-notify here, with no status check, unlike
     * enqueueTask, which also requires STATUS_SUCCESS.
     */
    public void startTaskIfReady(AppDownloadTask task) {
        task.setAutoUpdate(false);
        if (task.hasLocalFile()) {
            task.notifyDownloadStatus(true);
        } else {
            addAndStartTask(task);
        }
    }

    /**
     * True when any listed task is downloading or failed.
     */
    public boolean hasRetryableTask() {
        for (AppDownloadTask task : getTaskList()) {
            if (task.isDownloading() || task.isDownloadError()) {
                return true;
            }
        }
        return false;
    }

    public void setCurrentTask(AppDownloadTask task) {
        this.currentTask = task;
    }

    /**
     * True when any listed task is in STATUS_APPOINT.
     */
    public boolean hasAppointTask() {
        for (AppDownloadTask task : getTaskList()) {
            if (task.getStatus() == DownloadStatus.STATUS_APPOINT) {
                return true;
            }
        }
        return false;
    }

    public boolean hasFinishedTasks() {
        return !getFinishedTasks().isEmpty();
    }

    /**
     * Counts both STATUS_PAUSE and STATUS_APPOINT as paused.
     */
    public boolean hasPausedTasks() {
        for (AppDownloadTask task : getTaskList()) {
            if (task.getStatus() == DownloadStatus.STATUS_PAUSE
                    || task.getStatus() == DownloadStatus.STATUS_APPOINT) {
                return true;
            }
        }
        return false;
    }

    public void refreshDownloadData() {
        // Posts only the downloading group in DownloadData.
        queryDownloadData(false);
    }

    public AppDownloadTask getCurrentTask() {
        return currentTask;
    }

    /**
     * Posted as the getDownloadData event. groupSizes holds, for each header, the index of that
     * group's first row in items.
     */
    public class DownloadData {
        private ArrayList<DownloadGroup> items;
        private HashMap<String, Integer> groupSizes;

        public DownloadData(ArrayList<DownloadGroup> items, HashMap<String, Integer> groupSizes) {
            this.items = items;
            this.groupSizes = groupSizes;
        }

        public ArrayList<DownloadGroup> getItems() {
            return items;
        }

        public HashMap<String, Integer> getGroupSizes() {
            return groupSizes;
        }
    }
}
