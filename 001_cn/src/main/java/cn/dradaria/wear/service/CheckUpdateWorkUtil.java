package cn.dradaria.wear.service;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;
import android.util.Log;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.api.ApiCallback;
import cn.dradaria.wear.data.VersionBean;
import cn.dradaria.wear.model.AppStoreModel;
import cn.dradaria.wear.model.PagedModel;
import cn.dradaria.wear.model.UpdateItem;
import cn.dradaria.wear.utils.AppException;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.thread.BackgroundThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.simple.eventbus.EventBus;

/**
 * @ClassName: CheckUpdateWorkUtil.java
 */
public class CheckUpdateWorkUtil {

    private static String TAG = "CheckUpdateWorkUtil";
    /**
     * Lazily created singleton. getInstance is synchronized, so only one instance, and therefore
     * one handler thread, is created.
     */
    private static CheckUpdateWorkUtil instance = null;
    ContentResolver contentResolver;
    private Handler handler;
    private HandlerThread handlerThread;
    /**
     * Trimmed package names that the sync marks as having an update to act on. The whole list is
     * handed to MonitorService after the batch is applied.
     */
    private ArrayList<String> updatedPackages = new ArrayList<String>();

    private CheckUpdateWorkUtil() {
        contentResolver = AppContext.getApplication().getContentResolver();
        // A dedicated background-priority looper thread. Every startCheckUpdate request is posted
        // to it, so the requests run one after another.
        handlerThread = new HandlerThread("checkUpdateHandlerThread", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Maps one server VersionBean to a row for the updatesofts table. is_ignore is always reset to
     * 0 here. Callers add is_compatible, and updateExistingVersion may put the stored is_ignore
     * back.
     */
    private static ContentValues toContentValues(final VersionBean versionBean) {
        ContentValues values = new ContentValues();

        final String name = versionBean.getName();
        values.put("_name", name);

        final String versionName = versionBean.getVersionName();
        values.put("version_name", versionName);

        final String packageName = versionBean.getPackageName();
        values.put("package_name", packageName);

        final int versionCode = versionBean.getVersionCode();
        values.put("version_code", versionCode);

        final String extra = versionBean.getExtra();
        values.put("extra", extra);

        final String versionDesc = versionBean.getVersionDesc();
        values.put("version_des", versionDesc);

        final int updateRate = versionBean.getUpdateRate();
        values.put("update_rate", updateRate);

        final int packageType = versionBean.getPackageType();
        values.put("package_type", packageType);

        String packageMd5 = versionBean.getPackageMd5();

        values.put("package_md5", packageMd5);

        values.put("check_sum", versionBean.getCheckSum());
        values.put("is_ignore", 0);
        values.put("versionId", versionBean.getVersionId());

        final String signature = versionBean.getSignature();
        values.put("signature", signature);

        // img_url is left out of the values when the bean has no image.
        if (null != versionBean.getImage()) {
            values.put("img_url", versionBean.getImage().getUrl());
        }

        // 1 表示增量包
        if (packageType == 1) {
            // For a patch package, the download URL is the patch and the full APK URL comes
            // separately from getApkUrl.
            final String patchUrl = versionBean.getDownloadUrl();
            values.put("patch_url", patchUrl);

            final long filePatchSize = versionBean.getPatchSize();
            values.put("file_patch_size", filePatchSize);

            final String aUrl = versionBean.getApkUrl();
            values.put("apk_url", aUrl);

        } else {
            // For a full package, the patch columns are set to empty strings so an older patch URL
            // is not kept, and the download URL becomes apk_url.
            values.put("patch_url", "");
            values.put("file_patch_size", "");

            final String aUrl = versionBean.getDownloadUrl();
            values.put("apk_url", aUrl);
        }

        final long filesize = versionBean.getFileSize();
        values.put("file_size", filesize);

        return values;
    }

    public static synchronized CheckUpdateWorkUtil getInstance() {
        if (instance == null) {
            instance = new CheckUpdateWorkUtil();
        }
        return instance;
    }

    /**
     * Queues an insert for a package the table does not have yet. The package is always recorded
     * as updatable.
     */
    private void insertNewVersion(VersionBean versionBean, ArrayList<ContentProviderOperation> operations) {
        Log.i(TAG, "updateVersionDatabase->insertNewVersion");
        final String packageName = versionBean.getPackageName();
        isValidSignature(packageName, versionBean.getSignature());

        ContentValues values = toContentValues(versionBean);
        values.put("is_compatible", 0);

        // The trimmed name goes into updatedPackages, but the untrimmed name is what the stored
        // row and later lookups use.
        updatedPackages.add(versionBean.getPackageName().trim());

        ContentProviderOperation operation = ContentProviderOperation
                .newInsert(Uri.parse("content://cn.dradaria.wear/updatesofts"))
                .withValues(values)
                .build();
        operations.add(operation);
    }

    /**
     * Precondition: values holds an entry for the bean's package name, which updateVersionDatabase
     * checks first. Without it, contentValue would be null and the version comparison would fail.
     */
    private void updateExistingVersion(VersionBean versionBean, HashMap<String, ContentValues> values, ArrayList<ContentProviderOperation> operations) {
        Log.i(TAG, "updateVersionDatabase->updateExistVersion");

        ContentValues value = toContentValues(versionBean);
        ContentValues contentValue = values.get(versionBean.getPackageName());
        boolean validSignature = isValidSignature(versionBean.getPackageName(), versionBean.getSignature());
        // Removing the matched entry is what lets deleteRestValues treat every leftover key as a
        // package the server dropped.
        values.remove(versionBean.getPackageName());

        // A higher server code (e.g. server 12 against stored 10) keeps is_ignore at 0 from
        // toContentValues and marks the package updatable. An equal or lower code restores the
        // stored is_ignore and marks the package only if that flag is 0.
        if (versionBean.getVersionCode() > contentValue.getAsInteger("version_code")) {
            value.put("is_compatible", 0);

            updatedPackages.add(versionBean.getPackageName().trim());
        } else {
            value.put("is_compatible", 0);
            value.put("is_ignore", contentValue.getAsInteger("is_ignore"));
            if (validSignature && contentValue.getAsInteger("is_ignore") == 0) {
                updatedPackages.add(versionBean.getPackageName().trim());
            }
        }

        // The update matches on package_name, so every row with that name receives these values.
        ContentProviderOperation operation = ContentProviderOperation
                .newUpdate(Uri.parse("content://cn.dradaria.wear/updatesofts"))
                .withSelection("package_name =? ", new String[]{versionBean.getPackageName()})
                .withValues(value)
                .build();
        operations.add(operation);

    }

    /**
     * synchronized, so two batches from this instance never run at once. Both exceptions are only
     * printed. A failed batch is then dropped, and the caller still goes on to start
     * MonitorService.
     */
    private synchronized void applyBatch2(ArrayList<ContentProviderOperation> operations) {
        try {
            AppContext.getApplication().getContentResolver().applyBatch("cn.dradaria.wear", operations);
            Log.i(TAG, "CheckUpdateWorkUtil --> applyBatch");
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after updateVersionDatabase has removed each package the server returned. Each
     * remaining key is therefore a stored package with no server entry, and gets a delete. A null
     * or empty map queues nothing.
     */
    private void deleteRestValues(HashMap<String, ContentValues> values, ArrayList<ContentProviderOperation> operations) {
        if ((values == null) || (values.keySet() == null)) {
            return;
        }

        final int pNSize = values.keySet().size();
        if (pNSize == 0) {
            return;
        }

        Iterator<String> iter = values.keySet().iterator();
        while (iter.hasNext()) {
            String PACKAGE_NAME = iter.next();
            Log.i(TAG, "CheckUpdateWorkUtil --> deleteRestValue->PACKAGE_NAME:" + PACKAGE_NAME);
            //删除残留数据
            ContentProviderOperation operation = ContentProviderOperation
                    .newDelete(Uri.parse("content://cn.dradaria.wear/updatesofts"))
                    .withSelection("package_name = ?", new String[]{String.valueOf(PACKAGE_NAME)})
                    .build();
            operations.add(operation);
        }
    }

    // 更新数据库缓存，把list中的软件更新信息cache到数据库中
    private void updateVersionDatabase(HashMap<String, ContentValues> values, List<UpdateItem> list, ArrayList<ContentProviderOperation> operations) {
        final int length = list.size();
        Log.i(TAG, "CheckUpdateWorkUtil updateVersionDatabase->length" + length);
        for (int index = 0; index < length; index++) {
            final UpdateItem updateItem = list.get(index);
            final VersionBean versionBean = updateItem.getVersionBean();

            // Matching is by exact package name against the map keys. If the server list names a
            // package twice, the first occurrence removes it from values, so the second is queued
            // as an insert.
            if (values != null && values.keySet().contains(versionBean.getPackageName())) {
                // 数据库中已存在该软件的数据，则更新该项数据
                updateExistingVersion(versionBean, values, operations);
            } else {
                // 数据库中不存在该软件数据，则插入到数据库里面
                insertNewVersion(versionBean, operations);
            }
        }
    }

    /**
     * 校验待升级应用的签名，目前始终通过
     *
     * @param packageName
     * @param sign
     */
    private boolean isValidSignature(final String packageName, final String sign) {
        return true;
    }

    /**
     * Builds a map from package_name to that row's version_code, is_ignore, patch_url and apk_url.
     * is_compatible is not copied; it is set to 0. Rows with version_code 0 are left out, so a
     * server item for such a package is queued as an insert, and deleteRestValues never deletes
     * that row.
     */
    private HashMap<String, ContentValues> readDataFromDatabase() {
        Log.i(TAG, "CheckUpdateWorkUtil --> readDataFromDatabase");

        HashMap<String, ContentValues> list = new HashMap<>();

        Cursor cursor = null;
        try {
            cursor = contentResolver.query(Uri.parse("content://cn.dradaria.wear/updatesofts"),
                    new String[]{"version_code", "is_ignore", "is_compatible", "patch_url", "apk_url", "package_name"},
                    null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int versionCode = cursor.getInt(0);

                    // In a do-while, continue jumps to the moveToNext condition, so a skipped row
                    // still advances the cursor.
                    if (versionCode == 0) {
                        // 跳过版本号为0的记录
                        continue;
                    }

                    ContentValues contentValues = new ContentValues();
                    contentValues.put("version_code", cursor.getInt(0));
                    contentValues.put("is_ignore", cursor.getInt(1));
                    contentValues.put("is_compatible", 0);
                    contentValues.put("patch_url", cursor.getString(3));
                    contentValues.put("apk_url", cursor.getString(4));
                    Log.i(TAG, "CheckUpdateWorkUtil --> VERSION_CODE" + cursor.getInt(0));

                    // A later row with the same package_name replaces the earlier one in the map.
                    list.put(cursor.getString(5), contentValues);
                } while (cursor.moveToNext());
            }
        } finally {
            // The cursor is closed in finally, so it is released even if the query or a read
            // throws.
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return list;
    }

    /**
     * Used when the server reports no updates: it deletes every row in the table before the
     * notification is cancelled.
     */
    private void clearAllVersions() {
        contentResolver.delete(Uri.parse("content://cn.dradaria.wear/updatesofts"), null, null);
        // 清除下载通知
        CommonUtils.cancelDownloadNotification();

    }

    /**
     * 每个针对每个已安装的应用程序查询更新信息，如果有更新的话就将信息保存到数据库中
     */
    public void startCheckUpdate(final Context context) {

        // Only the initStore request runs on the handler thread. UpdateCallback moves the result
        // handling to a separate BackgroundThread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "CheckUpdateWorkUtil --> startCheckUpdate");
                AppStoreModel.getInstance().initStore(new UpdateCallback(context), false);
            }
        });


    }

    /**
     * Keeps the caller's Context so it can be handed to MonitorService once the batch has been
     * applied.
     */
    private class UpdateCallback implements ApiCallback {
        private Context context;

        public UpdateCallback(Context context) {
            this.context = context;
        }

        @Override
        public void onError(AppException e, String detailInfo) {
            NeoStoreLog.verbose(e.getDescription() + "," + detailInfo);
            Log.d(TAG, "CheckUpdateWorkUtil --> startCheckUpdate --> onError");
            // On failure the table is left as it is. The AppException is posted under the tag
            // tag_check_update_error for EventBus subscribers.
            EventBus.getDefault().post(e, "tag_check_update_error");
        }

        @Override
        public void onSuccess(final Object t, String API_TAG) {
            Log.i(TAG, "CheckUpdateWorkUtil --> startCheckUpdate --> onSuccess");

            new BackgroundThread(new Runnable() {

                @Override
                public void run() {
                    // A null result changes nothing, and MonitorService is not started.
                    if (t == null) {
                        return;
                    }

                    // 抓出旧版数据
                    HashMap<String, ContentValues> values = readDataFromDatabase();

                    // The result is cast to PagedModel, so any other type throws
                    // ClassCastException on this background thread.
                    List<UpdateItem> list = ((PagedModel) t).getList();
                    Log.i(TAG, "CheckUpdateWorkUtil --> versionList" + list);

                    // Order matters here. updateVersionDatabase removes the matched packages from
                    // values before deleteRestValues reads the leftovers, and MonitorService
                    // starts only after applyBatch2 returns.
                    if (!CommonUtils.isListEmpty(list)) {
                        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

                        // 将server的数据更新到db
                        updateVersionDatabase(values, list, operations);

                        // 删除Delta数据集合里面多余的数据(旧版升级的数据，新版没有了)
                        deleteRestValues(values, operations);

                        //更新数据库
                        applyBatch2(operations);

                        //启动监听服务
                        MonitorService.startIfNeeded(context, updatedPackages);
                    } else {
                        Log.i(TAG, "CheckUpdateWorkUtil --> getNoUpdateData");
                        // An empty list clears the whole table, and MonitorService is not started.
                        clearAllVersions();
                    }
                }
            }).start();
        }

    }
}
