/*
 * Keeps a per-user history of installed apps in two content-provider tables and syncs it with a
 * server through RequestProxy. The localuserapp table holds install and uninstall events, and the
 * remoteuserapp table holds full app records. Every public method except the constructor posts its
 * work to one background HandlerThread, so database changes run in order there. The server-list
 * callbacks post back onto that thread and drop their result if the signed-in user has changed. A
 * local scan fills localuserapp from the package and download tables and uploads the unsynced
 * rows; the server reply then rebuilds remoteuserapp, whose app ids are read a page at a time,
 * detailed, stored and reported through EventBus. Rows under user id -1 are written alongside the
 * current user's rows while the account is verified.
 */
package cn.dradaria.wear.model;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.os.RemoteException;
import android.text.TextUtils;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.api.ApiCallback;
import cn.dradaria.wear.api.RequestProxy;
import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.data.VersionBean;
import cn.dradaria.wear.db.AppStoreDbHelper;
import cn.dradaria.wear.utils.AppException;
import cn.dradaria.wear.utils.NeoStoreLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 本地安装历史数据管理
 * 1. 本地应用卸载与安装状态监控，兼具应用列表补充
 * 2. 本地安装应用数据上传
 *
 * 3. 远程应用历史数据加载
 * （1）首次用户登录，下载远程历史数据（只要应用ID列表）
 * （2）分页按照ID下载数据应用信息，存入数据库
 * （3）从数据库读取应用信息列表展示，加载更多，删除也只有删除数据库中的数据就可以了
 *
 */
public class HistoryRecordManager {
    private static final String TAG = "HistoryRecordManager";
    /**
     * Bound to the HandlerThread started in the constructor. Posted tasks run one at a time on
     * that thread, which keeps the database work in order.
     */
    private Handler handler;
    /**
     * Number of rows in each remoteuserapp id page that fetchRemoteAppIds reads.
     */
    private static final int LOAD_PAGE_SIZE = 20;

    /**
     * Maps an app record to remoteuserapp columns, reading url, version, size, icon, signature and
     * target version from its VersionBean; the insert flag decides whether install_time is
     * written.
     */
    private ContentValues toContentValues(AppInfoBean appInfoBean, int userId, boolean insert) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("user_id", userId);
        contentValues.put("apk_url", appInfoBean.getVersionBean().getApkUrl());
        contentValues.put("app_name", appInfoBean.getAppName());
        contentValues.put("app_id", appInfoBean.getAppId());
        contentValues.put("version_id", appInfoBean.getVersionBean().getVersionId());
        contentValues.put("package_name", appInfoBean.getPackageName());
        contentValues.put("version_name", appInfoBean.getVersionBean().getVersionName());
        contentValues.put("version_code", appInfoBean.getVersionBean().getVersionCode());
        contentValues.put("version_summary", appInfoBean.getVersionSummary());
        contentValues.put("file_size", appInfoBean.getVersionBean().getFileSize());
        contentValues.put("img_url", appInfoBean.getVersionBean().getIcon().getUrl());
        contentValues.put("download_times", appInfoBean.getDownloadTimes());
        contentValues.put("signature", appInfoBean.getVersionBean().getSignature());
        contentValues.put("target_version", appInfoBean.getVersionBean().getTargetVersion());
        contentValues.put("warning", appInfoBean.getWarning());
        contentValues.put("warning_icon_url", appInfoBean.getWarningIconUrl());
        long installTime = appInfoBean.getExtras().getInt("install_time");
        // Only inserts set install_time, so updates keep the stored value. An install time of 0,
        // which Bundle.getInt also returns when the key is absent, is replaced by the current time
        // in seconds: 5,999 ms becomes 5.
        if(insert) {
            if(installTime == 0) {
                contentValues.put("install_time", System.currentTimeMillis()/1000);
            } else {
                contentValues.put("install_time", installTime);
            }
        }
        return contentValues;
    }

    /**
     * Wraps a page of history items and the full row count in a GroupModel. Its inherited
     * properties tag each child with appParentType History, and a null parent object is passed
     * back unchanged.
     */
    private GroupModel buildHistoryPage(List<AppItem> items, int totalCount) {
        GroupModel loadMoreInfo = new GroupModel(){
            @Override
            protected JSONObject generateGroupHeritedProperty(JSONObject parentObject) throws JSONException {
                if(parentObject == null) return parentObject;
                parentObject.put("appParentType", "History");
                return parentObject;
            }
        };
        loadMoreInfo.setTotalCount(totalCount);
        loadMoreInfo.setList(items);
        return loadMoreInfo;
    }

    /**
     * Rebuilds an AppItem from one remoteuserapp row, the reverse of toContentValues. The install
     * time goes back into the extras under install_time, where toContentValues reads it on the
     * next insert. The cursor must already sit on a row; it is neither moved nor closed here.
     */
    private AppItem cursorToRecord(Cursor cursor) {
        int appId = cursor.getInt(cursor.getColumnIndex("app_id"));
        String name = cursor.getString(cursor.getColumnIndex("app_name"));
        String packageName = cursor.getString(cursor.getColumnIndex("package_name"));
        int versionId = cursor.getInt(cursor.getColumnIndex("version_id"));
        int versionCode = cursor.getInt(cursor.getColumnIndex("version_code"));
        String versionName = cursor.getString(cursor.getColumnIndex("version_name"));
        String apkUrl = cursor.getString(cursor.getColumnIndex("apk_url"));
        long fileSize = cursor.getLong(cursor.getColumnIndex("file_size"));
        String imageUrl = cursor.getString(cursor.getColumnIndex("img_url"));
        long downloadTimes = cursor.getLong(cursor.getColumnIndex("download_times"));
        String versionSummary = cursor.getString(cursor.getColumnIndex("version_summary"));
        String signature = cursor.getString(cursor.getColumnIndex("signature"));
        int installTime = cursor.getInt(cursor.getColumnIndex("install_time"));
        int targetVersion = cursor.getInt(cursor.getColumnIndex("target_version"));
        String warning = cursor.getString(cursor.getColumnIndex("warning"));
        String warningIconUrl = cursor.getString(cursor.getColumnIndex("warning_icon_url"));
        AppInfoBean appInfoBean = new AppInfoBean();
        appInfoBean.setAppId(appId);
        appInfoBean.setAppName(name);
        appInfoBean.setPackageName(packageName);
        appInfoBean.setDownloadTimes(downloadTimes);
        // An empty stored summary leaves whatever summary the new bean already holds.
        if(!TextUtils.isEmpty(versionSummary)) {
            appInfoBean.setVersionSummary(versionSummary);
        }
        VersionBean versionBean = new VersionBean();
        versionBean.setAppName(name);
        versionBean.setSignature(signature);
        versionBean.setPackageName(packageName);
        versionBean.setVersionId(versionId);
        versionBean.setVersionCode(versionCode);
        versionBean.setVersionName(versionName);
        versionBean.setApkUrl(apkUrl);
        versionBean.setFileSize(fileSize);
        versionBean.setTargetVersion(targetVersion);
        Icon icon = new Icon();
        icon.setUrl(imageUrl);
        versionBean.setIcon(icon);
        appInfoBean.setVersionBean(versionBean);
        appInfoBean.getExtras().putInt("install_time", installTime);
        appInfoBean.setWarning(warning);
        appInfoBean.setWarningIconUrl(warningIconUrl);
        return new AppItem(appInfoBean);
    }

    /**
     * Appends one event object to the given array and returns that same array. Time goes from
     * milliseconds to whole seconds, so 5,999 becomes 5. Action carries the app_status value: 0 on
     * the install paths and 1 on uninstall. A JSONException is only printed, and the object,
     * possibly partly filled, is still appended.
     */
    private JSONArray appendHistory(JSONArray jsonArray, long eventTime, String packageName,
                                    String appName, int eventFlag) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Time", eventTime/1000);
            jsonObject.put("PackageName", packageName);
            jsonObject.put("SoftName", appName);
            jsonObject.put("Action", eventFlag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsonArray.put(jsonObject);
        return jsonArray;
    }

    /**
     * Collects this user's localuserapp rows that are not yet synced (app_sync_status 0) and
     * uploads them as one history array with sync type 1. The call is made even when no rows
     * match; the array is then empty, and the server reply still rebuilds remoteuserapp.
     */
    private void uploadLocalApps(final int userId) {
        NeoStoreLog.infoWithTag(TAG, "uploadAppInfo userId= %d ", userId);
        ContentResolver contentResolver = AppContext.getApplication().getContentResolver();
        Uri uri = Uri.parse("content://cn.dradaria.wear/localuserapp");
        String[] projection = {"install_time", "package_name", "app_name", "app_status"};
        String where = "app_sync_status =? and user_id =? ";
        String[] args = {String.valueOf(0), String.valueOf(userId)};
        Cursor cursor = contentResolver.query(uri, projection, where, args, null);
        List<String> packages = new ArrayList<>(0);
        JSONArray jsonArray = new JSONArray();
        if(cursor!=null && cursor.moveToFirst()){
            do{
                long installTime = cursor.getLong(0);
                String packageName = cursor.getString(1);
                String appName = cursor.getString(2);
                int appStatus = cursor.getInt(3);
                // For user -1, rows already marked uninstalled (app_status 1) are left out of both
                // the upload and the synced list. For any other user every unsynced row is sent.
                if(userId != -1 || appStatus != 1) {
                    packages.add(packageName);
                    jsonArray = appendHistory(jsonArray, installTime, packageName, appName, appStatus);
                }
            } while(cursor.moveToNext());
        }
        if(cursor!=null) cursor.close();
        syncCloudHistory(1, jsonArray.toString(), packages, userId);
    }

    /**
     * 获取远程App ID 列表并查询详细App信息
     */
    private void fetchRemoteAppIds(final int offset, final int limit, final int userId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ContentResolver contentResolver = AppContext.getApplication().getContentResolver();
                // Limit and offset ride inside the sort-order string, so paging depends on the
                // provider placing that string at the end of its SQL. Offset counts rows, newest
                // install first: limit 20 with offset 20 reads the 21st to 40th most recent ids.
                String order = "install_time desc "
                        + "limit " + limit + " offset " + offset;
                Uri uri = Uri.parse("content://cn.dradaria.wear/remoteuserapp");
                Cursor cursor = contentResolver.query(uri, new String[]{"app_id"}, "user_id =? ",
                        new String[]{String.valueOf(userId)}, order);
                List<Integer> remoteAppIds = new ArrayList(0);
                if(cursor!=null && cursor.moveToFirst()){
                    do{
                        int softId = cursor.getInt(0);
                        remoteAppIds.add(softId);
                    } while(cursor.moveToNext());
                }
                if(cursor!=null) cursor.close();

                // With no ids left, subscribers of request_get_cloud_list get the string empty.
                // The other branch ends either in an AppException on that same tag or in a
                // database write that posts no event.
                if (remoteAppIds.isEmpty()) {
                    EventBus.getDefault().post("empty", "request_get_cloud_list");
                } else {
                    requestCloudHistory(remoteAppIds, userId);
                }
            }
        });
    }

    /**
     * Sends a history array to the server. Type 0 carries a single install or uninstall event, and
     * on success it only marks those packages synced. Any other type, sent as 1 by
     * uploadLocalApps, also takes the reply as the user's full server-side list and rebuilds
     * remoteuserapp from it. Packages are marked synced only on a non-null success; after an error
     * or a null reply they keep app_sync_status 0 and go out again with the next upload.
     */
    private void syncCloudHistory(final int type, final String jsonArray, final List<String> packages, final int userId) {
        NeoStoreLog.infoWithTag(TAG, "call syncCloudHistory");
        RequestProxy.getInstance().requestSyncCloud(type, jsonArray, new ApiCallback() {
            @Override
            public void onError(AppException e, String msg) {
                // Errors are not retried here; they are posted as the AppException under
                // request_sync_cloud.
                EventBus.getDefault().post(e, "request_sync_cloud");
            }

            @Override
            public void onSuccess(final Object object, String msg) {
                if (object != null) {
                    final PagedModel pagedModel = (PagedModel) object;
                    if(type == 0) {
                        markAppsSynced(packages, userId);
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Skips the reply if another user signed in while the request was
                                // in flight, so one account's list is not written under another's
                                // id.
                                if(userId != AccountManager.getInstance().getUserId()) {
                                    return;
                                }
                                // A real user's cached rows are deleted before the refill. For
                                // user -1 the rows are kept but get version_id 0, which hides them
                                // from loadRemoteRecords until buildRemoteOperations rewrites
                                // them; rows missing from the new list stay hidden.
                                if(userId != -1) {
                                    AppContext.getApplication().getContentResolver().delete(Uri.parse("content://cn.dradaria.wear/remoteuserapp"),
                                            "user_id =? ", new String[] {String.valueOf(userId)});
                                } else {
                                    ContentValues contentValues = new ContentValues();
                                    contentValues.put("version_id", 0);
                                    AppContext.getApplication().getContentResolver().update(Uri.parse("content://cn.dradaria.wear/remoteuserapp"),
                                            contentValues, "user_id =? ", new String[] {String.valueOf(userId)});
                                }
                                // An empty server list is reported at once as an empty history
                                // page with total 0. Otherwise buildRemoteOperations writes the
                                // list and applies its own batches, and the first id page is
                                // loaded from offset 0.
                                if(pagedModel.getList().size() == 0) {
                                    GroupModel historyPage = buildHistoryPage(new ArrayList<AppItem>(), 0);
                                    EventBus.getDefault().post(historyPage, "request_query_remote");
                                } else {
                                    ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                                    buildRemoteOperations(pagedModel.getList(), userId, operations);
                                    loadMoreRemoteApps(0, userId);
                                }
                            }
                        });
                        // Posted after the refresh task above, so the handler runs the refresh
                        // first and changes the synced flags afterwards.
                        markAppsSynced(packages, userId);
                    }
                }
            }
        });
    }

    /**
     * Adds an unsynced install row (app_sync_status 0, app_status 0) for one package. install_time
     * here is the current time in milliseconds, which appendHistory divides by 1000 on upload.
     */
    private synchronized void insertLocalApp(AppInfoBean appInfoBean, int userId) {
        ContentResolver contentResolver = AppContext.getApplication().getContentResolver();
        Uri uri = Uri.parse("content://cn.dradaria.wear/localuserapp");
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("package_name", appInfoBean.getPackageName());
        values.put("app_name", appInfoBean.getAppName());
        values.put("install_time", System.currentTimeMillis());
        values.put("app_sync_status", 0);
        values.put("app_status", 0);
        contentResolver.insert(uri, values);
    }

    /**
     * Marks every localuserapp row of this package and user as uninstalled (app_status 1) and
     * unsynced, so the next uploadLocalApps sends it again. Nothing changes if no row matches.
     */
    private void resetLocalAppStatus(String packageName, int userId) {
        ContentValues values = new ContentValues();
        values.put("app_sync_status", 0);
        values.put("app_status", 1);
        AppContext.getApplication().getContentResolver().update(
                Uri.parse("content://cn.dradaria.wear/localuserapp"), values,
                "package_name =? and user_id =? ", new String[] {packageName, String.valueOf(userId)});
    }

    /**
     * Applies one batch on the "cn.dradaria.wear" authority. Failures are only logged, and callers
     * continue as if it succeeded. An empty list is applied as an empty batch.
     */
    private synchronized void applyOperations(ArrayList<ContentProviderOperation> operations) {
        try {
            // The method is synchronized on this instance, so its batches do not run at the same
            // time as the other synchronized writers of this object.
            AppContext.getApplication().getContentResolver().applyBatch("cn.dradaria.wear",operations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns server app records into remoteuserapp writes for one user and applies them itself. An
     * item whose VersionBean has versionId 0 gets a delete of any existing row with that app id,
     * plus an insert. Any other item gets an update of the matching row, which changes nothing if
     * no such row exists. Deletes go in their own batch, applied before the inserts and updates.
     * Example: app 7 with versionId 0 and app 9 with versionId 12 give the deletes [app 7], then
     * [insert app 7, update app 9].
     */
    private synchronized void buildRemoteOperations(List<AppItem> appItems, int userId,
                                                    ArrayList<ContentProviderOperation> operations) {
        int size = appItems.size();
        ArrayList<ContentProviderOperation> delOperations = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            AppInfoBean appInfoBean = appItems.get(i).getAppInfo();
            ContentProviderOperation operation;
            if (appInfoBean.getVersionBean().getVersionId() == 0) {
                //添加操作之前需要先删除
                ContentValues values = toContentValues(appInfoBean, userId, true);
                delOperations.add(ContentProviderOperation
                        .newDelete(Uri.parse("content://cn.dradaria.wear/remoteuserapp"))
                        .withSelection("user_id =? and app_id =? ",
                                new String[] {String.valueOf(userId), String.valueOf(appInfoBean.getAppId())})
                        .build());
                operation = ContentProviderOperation
                        .newInsert(Uri.parse("content://cn.dradaria.wear/remoteuserapp"))
                        .withValues(values).build();
            } else {
                //更新操作
                ContentValues values = toContentValues(appInfoBean, userId, false);
                operation = ContentProviderOperation
                        .newUpdate(Uri.parse("content://cn.dradaria.wear/remoteuserapp"))
                        .withSelection("user_id =? and app_id =? ",
                                new String[] {String.valueOf(userId), String.valueOf(appInfoBean.getAppId())})
                        .withValues(values)
                        .build();
            }
            operations.add(operation);
        }
        applyOperations(delOperations);
        applyOperations(operations);
    }

    /**
     * Records a new install for the current user. When the account is verified, it also reports
     * the event to the server at once as sync type 0 and adds a second local row under user -1.
     * That row is inserted after the sync request has been sent.
     */
    private void saveLocalInstall(AppInfoBean appInfoBean) {
        insertLocalApp(appInfoBean, AccountManager.getInstance().getUserId());
        //本地安装数据都插入同步数据
        if(AccountManager.getInstance().isVerified()) {
            JSONArray jsonArray = appendHistory(new JSONArray(), System.currentTimeMillis(),
                    appInfoBean.getPackageName(), appInfoBean.getAppName(), 0);
            List<String> packages = new ArrayList<>(1);
            packages.add(appInfoBean.getPackageName());
            syncCloudHistory(0, jsonArray.toString(), packages, AccountManager.getInstance().getUserId());
            insertLocalApp(appInfoBean, -1);
        }
    }

    /**
     * Inserts a full remoteuserapp row. toContentValues with insert true adds install_time, using
     * the current time in seconds when the extras hold none.
     */
    private synchronized void insertRemoteApp(AppInfoBean appInfoBean, int userId) {
        ContentResolver contentResolver = AppContext.getApplication().getContentResolver();
        ContentValues values = toContentValues(appInfoBean, userId, true);
        contentResolver.insert(Uri.parse("content://cn.dradaria.wear/remoteuserapp"), values);
    }

    /**
     * Deletes this user's remoteuserapp rows for the package; localuserapp is not touched.
     */
    private void deleteRemoteRecord(String packageName, int userId) {
        ContentResolver contentResolver = AppContext.getApplication().getContentResolver();
        Uri uri = Uri.parse("content://cn.dradaria.wear/remoteuserapp");
        String where = "package_name =? and user_id =? ";
        String[] selectionArgs = new String[]{packageName, String.valueOf(userId)};
        contentResolver.delete(uri, where, selectionArgs);
    }

    //卸载相关的操作，删除历史列表数据
    private void deleteAppRecords(String packageName, int userId) {
        deleteRemoteRecord(packageName, userId);
        if(AccountManager.getInstance().isVerified()) {        //删除远程历史历史
            deleteRemoteRecord(packageName, -1);
        }
    }

    /**
     * Marks the package uninstalled in localuserapp. If the account is verified, it also marks the
     * user -1 rows and sends the uninstall event (Action 1) with sync type 0, which on success
     * sets the current user's rows to synced.
     */
    private void recordUninstall(String packageName, String appName, int userId) {
        resetLocalAppStatus(packageName, userId);
        if(AccountManager.getInstance().isVerified()) {
            resetLocalAppStatus(packageName, -1);
            //卸载应用需要上报历史记录,只有验证成后才在本地存储本地安装、卸载列表
            //同步数据库和服务端
            JSONArray jsonArray = appendHistory(new JSONArray(), System.currentTimeMillis(), packageName, appName, 1);
            List<String> packages = new ArrayList<>(1);
            packages.add(packageName);
            syncCloudHistory(0, jsonArray.toString(), packages, AccountManager.getInstance().getUserId());
        }
    }

    /**
     * Applies the server records for one user. The operations list is only a buffer that
     * buildRemoteOperations fills and applies.
     */
    private synchronized void saveRemoteApps(List<AppItem> appItems, int userId) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        //远程应用使用批量化操作
        buildRemoteOperations(appItems, userId, operations);
    }

    /**
     * Finds packages in the package and download tables that have no localuserapp row for the
     * current user, or whose stored install time is older than the table's time, and queues an
     * unsynced install row for each. Example: a local row at time 100 against a package row at 150
     * is queued again, while a local row at 150 or more is skipped. All inserts go in one batch
     * and uploadLocalApps runs afterwards, even when db is null and the batch is empty.
     */
    private void scanInstalledApps() {
        int userId = AccountManager.getInstance().getUserId();
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        AppStoreDbHelper dbHelper = AppStoreDbHelper.getInstance(AppContext.getApplication());
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if(db != null) {
            // The left join keeps every package row, and its condition only matches this user's
            // rows, so the IS NULL test means the user has no row. Ascending order queues the
            // oldest first.
            String sql = "select package.package_name,package.app_name,package.install_time from package left" +
                    " join local_user_app on package.package_name = local_user_app.package_name " +
                    "and local_user_app.user_id = ?  where " +
                    "local_user_app.package_name is NULL or local_user_app.install_time < package.install_time order by package.install_time ASC";
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId)});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String packageName = cursor.getString(0);
                    String appName = cursor.getString(1);
                    long installTime = cursor.getLong(2);

                    ContentValues values = new ContentValues();
                    values.put("user_id", userId);
                    values.put("package_name", packageName);
                    values.put("app_name", appName);
                    values.put("install_time", installTime);
                    values.put("app_sync_status", 0);
                    values.put("app_status", 0);
                    ContentProviderOperation operation = ContentProviderOperation
                            .newInsert(Uri.parse("content://cn.dradaria.wear/localuserapp"))
                            .withValues(values).build();
                    operations.add(operation);
                } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();
            // Same check against the download table, with update_time standing as the install
            // time.
            sql = "select download.package_name,download.app_name,download.update_time from download left" +
                    " join local_user_app on download.package_name = local_user_app.package_name " +
                    "and local_user_app.user_id = ?  where " +
                    "local_user_app.package_name is NULL or local_user_app.install_time < download.update_time order by download.update_time ASC";
            cursor = db.rawQuery(sql, new String[]{String.valueOf(userId)});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String packageName = cursor.getString(0);
                    String appName = cursor.getString(1);
                    long installTime = cursor.getLong(2);

                    ContentValues values = new ContentValues();
                    values.put("user_id", userId);
                    values.put("package_name", packageName);
                    values.put("app_name", appName);
                    values.put("install_time", installTime);
                    values.put("app_sync_status", 0);
                    values.put("app_status", 0);
                    ContentProviderOperation operation = ContentProviderOperation
                            .newInsert(Uri.parse("content://cn.dradaria.wear/localuserapp"))
                            .withValues(values).build();
                    operations.add(operation);
                } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();
        }

        applyOperations(operations);
        uploadLocalApps(userId);
    }

    /**
     * Writes the installed app into remoteuserapp for the current user and, when the account is
     * verified, a copy under user -1.
     */
    private void updateRemoteApp(AppInfoBean appInfoBean) {
        insertRemoteApp(appInfoBean, AccountManager.getInstance().getUserId());
        if(AccountManager.getInstance().isVerified()) {
            insertRemoteApp(appInfoBean, -1);
        }
    }

    /**
     * On the handler thread, sets app_sync_status 1 on each listed package's row for the given
     * user, all in one batch. An empty list applies an empty batch.
     */
    private void markAppsSynced(final List<String> packages, final int userId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                for(String pkgName : packages) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("app_sync_status", 1);
                    ContentProviderOperation operation =
                            ContentProviderOperation.newUpdate(Uri.parse("content://cn.dradaria.wear/localuserapp"))
                            .withSelection("package_name =? and user_id =? ",
                            new String[] {pkgName, String.valueOf(userId)})
                                    .withValues(contentValues)
                                    .build();
                    operations.add(operation);
                }
                applyOperations(operations);
            }
        });
    }

    /**
     * Asks the server for the details of the given app ids, sent as a JSON array of objects that
     * each hold SoftId, so ids 3 and 5 give [{"SoftId":3},{"SoftId":5}]. The reply is handled on
     * the handler thread and dropped if the signed-in user has changed.
     */
    private void requestCloudHistory(final List<Integer> softIds, final int userId) {
        JSONArray softIdList = new JSONArray();
        try {
            for (Integer softId : softIds) {
                JSONObject object = new JSONObject();
                object.put("SoftId", softId);
                softIdList.put(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestProxy.getInstance().requestCloudList(softIdList.toString(), new ApiCallback() {
            @Override
            public void onError(AppException e, String msg) {
                EventBus.getDefault().post(e, "request_get_cloud_list");
            }

            @Override
            public void onSuccess(Object object, String msg) {
                if (object != null) {
                    final PagedModel pagedModel = (PagedModel) object;
                    // A reply without a list is handled as an empty list, so every requested id
                    // then counts as missing.
                    final List<AppItem> remoteHistories = pagedModel.getList() != null ? pagedModel.getList() : new ArrayList<AppItem>();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            int userId2 = AccountManager.getInstance().getUserId();
                            if(userId != userId2) {
                                return;
                            }
                            // When the counts differ, ids the server did not return are deleted
                            // from this user's remoteuserapp rows. Example: asking for 3, 5 and 8
                            // and getting back 3 and 8 deletes app 5. removeAll changes the
                            // softIds list itself, which fetchRemoteAppIds built for this call
                            // alone.
                            if(remoteHistories == null || softIds.size() != remoteHistories.size()) { //异常情况，服务数据应该有些下架了，本地的需要更新
                                List<Integer> remoteIds = new ArrayList<>();
                                for(AppItem remoteApp : remoteHistories) {
                                    remoteIds.add(remoteApp.getAppInfo().getAppId());
                                }
                                softIds.removeAll(remoteIds);
                                ArrayList<ContentProviderOperation> delOperations = new ArrayList<>();
                                for(int remoteId : softIds) {
                                    NeoStoreLog.infoWithTag(TAG, " the history record but not in remote server softId = %d", remoteId);
                                    ContentProviderOperation operation = ContentProviderOperation
                                            .newDelete(Uri.parse("content://cn.dradaria.wear/remoteuserapp"))
                                            .withSelection("user_id =? and  app_id =? ",
                                                    new String[] {String.valueOf(userId), String.valueOf(remoteId)})
                                            .build();
                                    delOperations.add(operation);
                                }
                                applyOperations(delOperations);
                            }
                            // The returned records are then inserted or updated; this path posts
                            // no EventBus event.
                            saveRemoteApps(remoteHistories, userId);
                        }
                    });
                }
            }
        });
    }

    /**
     * Starts a background-priority thread and binds the handler to its looper; the thread is
     * started before its looper is read.
     */
    public HistoryRecordManager() {
        HandlerThread thread = new HandlerThread("historyRecord", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * Queues scanInstalledApps, which fills localuserapp and then uploads the unsynced rows.
     */
    public void scheduleLocalScan() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                scanInstalledApps();
            }
        });
    }

    /**
     * page goes straight through as the SQL row offset with LOAD_PAGE_SIZE rows, so offsets 0 and
     * then 20 read the first two pages. syncCloudHistory starts at 0.
     */
    public void loadMoreRemoteApps(int page, final int userId) {
        fetchRemoteAppIds(page, LOAD_PAGE_SIZE, userId);
    }

    /**
     * On the handler thread, writes the remoteuserapp record before the localuserapp install row
     * and the type 0 sync.
     */
    public void onAppInstalled(final AppInfoBean appInfoBean) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateRemoteApp(appInfoBean);
                saveLocalInstall(appInfoBean);
            }
        });
    }

    /**
     * Removes the history rows of the package that the user deleted from the history list.
     */
    public void handleRecord(int appId, final String packageName, final int userId) {
        // Only remoteuserapp rows are deleted, for this user and, when the account is verified,
        // for user -1. localuserapp keeps its install and uninstall rows.
        handler.post(new Runnable() {
            @Override
            public void run() {
                deleteAppRecords(packageName, userId);
            }
        });
    }

    /**
     * Removes the package from history, then marks its local rows uninstalled and reports the
     * event, both within one handler task.
     */
    public void onAppUninstalled(final String packageName, final String appName, final int userId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                deleteAppRecords(packageName, userId);
                recordUninstall(packageName, appName, userId);
            }
        });
    }

    /**
     * Reads the current user's visible history (version_id other than 0), newest install first. It
     * posts this with a total that counts every row of the user, hidden ones included. Example: 5
     * rows of which 2 have version_id 0 give a list of 3 and a totalCount of 5.
     */
    public void loadRemoteRecords() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ContentResolver contentResolver = AppContext.getApplication().getContentResolver();
                Cursor cursor = contentResolver.query(Uri.parse("content://cn.dradaria.wear/remoteuserapp"),
                        null, "user_id =? and version_id !=? ",
                        new String[] {String.valueOf(AccountManager.getInstance().getUserId()), String.valueOf(0)},
                        "install_time DESC");
                List<AppItem> history = new ArrayList<>();
                if(cursor!=null && cursor.moveToFirst()){
                    do{
                        AppItem AppItem = cursorToRecord(cursor);
                        history.add(AppItem);
                    } while(cursor.moveToNext());
                }
                if(cursor!=null) cursor.close();

                int totalCount = 0;
                cursor = contentResolver.query(Uri.parse("content://cn.dradaria.wear/remoteuserapp"),
                        null, "user_id =? ",
                        new String[] {String.valueOf(AccountManager.getInstance().getUserId())}, null);
                // getCount is read only after moveToFirst succeeds, so an empty result leaves
                // totalCount at 0.
                if(cursor != null && cursor.moveToFirst()) {
                    totalCount = cursor.getCount();
                }
                if(cursor != null) cursor.close();
                GroupModel historyPage = buildHistoryPage(history, totalCount);

                EventBus.getDefault().post(historyPage, "request_query_remote");
            }
        });
    }

}
