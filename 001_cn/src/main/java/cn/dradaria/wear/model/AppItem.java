/*
 * Wraps one store app as a node in the property tree: an AppInfoBean holds the app's data, and an
 * UpdateItem built from its VersionBean is the child node. fromCursor and buildContentValues use
 * the same column names, so a row written to the collect table can be read back as an AppItem.
 * When a parent is assigned, onLayout stores the merged JSON property on the bean and attaches the
 * UpdateItem below this item, so the child's property includes softId and packageName from here.
 * Collect state is kept in two places, on the server through RequestProxy and in the local collect
 * table keyed by app_id and user_id.
 */
package cn.dradaria.wear.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.data.VersionBean;
import cn.dradaria.wear.model.detail.DetailItem;
import cn.dradaria.wear.api.RequestProxy;
import cn.dradaria.wear.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppItem extends ContainerNode {
    /**
     * Most methods here read this field directly rather than through getAppInfo, so they need an
     * item built from a bean or given one by setAppInfo.
     */
    private AppInfoBean appInfo;
    /**
     * Child node for the app's version; it is rebuilt every time a bean is set.
     */
    private UpdateItem updateItem;
    private List<DetailItem> categories;

    /**
     * Leaves appInfo and updateItem null; getAppInfo later fills in an empty bean, but updateItem
     * stays null until setAppInfo runs.
     */
    public AppItem() {
        super();
    }

    /**
     * Reads one row with the columns written by buildContentValues (user_id and update_time are
     * not read) and rebuilds the AppInfoBean with its VersionBean and Icon. The result goes
     * through the bean constructor, so its UpdateItem exists, but it has no parent yet.
     */
    public static AppItem fromCursor(Cursor cursor) {
        int softId = cursor.getInt(cursor.getColumnIndex("app_id"));
        String softName = cursor.getString(cursor.getColumnIndex("app_name"));
        String packageName = cursor.getString(cursor.getColumnIndex("package_name"));
        int versionId = cursor.getInt(cursor.getColumnIndex("version_id"));
        int versionCode = cursor.getInt(cursor.getColumnIndex("version_code"));
        String versionName = cursor.getString(cursor.getColumnIndex("version_name"));
        String fileUrl = cursor.getString(cursor.getColumnIndex("download_file_url"));
        long fileSize = cursor.getLong(cursor.getColumnIndex("app_size"));
        String iconUrl = cursor.getString(cursor.getColumnIndex("app_icon"));
        long downloadNum = cursor.getLong(cursor.getColumnIndex("download_num"));
        String summary = cursor.getString(cursor.getColumnIndex("summary"));
        int targetVersion = cursor.getInt(cursor.getColumnIndex("target_version"));
        String warning = cursor.getString(cursor.getColumnIndex("warning"));
        String warningIconUrl = cursor.getString(cursor.getColumnIndex("warning_icon_url"));
        String extra = cursor.getString(cursor.getColumnIndex("extra"));

        // AppInfoBean 转换
        AppInfoBean bean = new AppInfoBean();
        bean.setSoftId(softId);
        bean.setAppName(softName);
        bean.setPackageName(packageName);
        bean.setSummary(summary);
        bean.setDownloadNum(downloadNum);

        // VersionBean 转换
        VersionBean versionBean = new VersionBean();
        versionBean.setAppName(softName);
        versionBean.setPackageName(packageName);
        versionBean.setVersionId(versionId);
        versionBean.setVersionCode(versionCode);
        versionBean.setVersionName(versionName);
        versionBean.setDownloadFileUrl(fileUrl);
        versionBean.setFileSize(fileSize);
        versionBean.setTargetVersion(targetVersion);
        versionBean.setExtra(extra);
        // Every bean built here carries a non-null Icon, which buildContentValues needs when it
        // reads getIcon().getUrl().
        Icon icon = new Icon();
        icon.setUrl(iconUrl);
        versionBean.setIcon(icon);

        bean.setVersionBean(versionBean);

        // Security Info
        bean.setWarning(warning);
        bean.setWarningIconUrl(warningIconUrl);

        return new AppItem(bean);
    }

    public AppItem(AppInfoBean appInfo) {
        super();
        this.appInfo = appInfo;
        // The UpdateItem holds the same VersionBean object, so the property strings it writes
        // appear on the VersionBean that appInfo holds.
        this.updateItem = new UpdateItem(this.appInfo.getVersionBean());
    }

    /**
     * When no bean is set, an empty one is created and kept, so callers never get null; updateItem
     * is not rebuilt for it.
     */
    public AppInfoBean getAppInfo() {
        if (appInfo == null) {
            appInfo = new AppInfoBean();
        }
        return appInfo;
    }

    public void setAppInfo(AppInfoBean appInfo) {
        this.appInfo = appInfo;
        // The new UpdateItem has no parent, so it stays detached until the next onLayout(true)
        // attaches it to this item.
        this.updateItem = new UpdateItem(this.appInfo.getVersionBean());
    }

    public void setCategories(List<DetailItem> categories) {
        this.categories = categories;
    }

    /**
     * The parent is set first so that generateProperty in onLayout can merge in the parent's
     * inherited properties; the forced layout then pushes the new property to the bean and to the
     * UpdateItem.
     */
    @Override
    void assignParent(PropertyProvider parent) {
        super.assignParent(parent);
        onLayout(true);
    }

    public UpdateItem getUpdateItem() {
        return updateItem;
    }

    public List<DetailItem> getCategories() {
        return categories;
    }

    /**
     * Asks this device's PackageManager for the package; getPackageInfo throws
     * NameNotFoundException when no package of that name is installed, and that is returned as
     * false.
     */
    public boolean isInstalled() {
        try {
            PackageManager pm = AppContext.getApplication().getPackageManager();
            pm.getPackageInfo(getAppInfo()
                    .getPackageName(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Soft id 0 and an app already in the local table are skipped. Otherwise the server request is
     * sent with a null callback, so the local row is inserted without waiting for the server or
     * checking its result.
     */
    public void collect() {
        //id为0不收藏
        if (0 == appInfo.getSoftId()) {
            return;
        }
        //已收藏过不再收藏
        if (isCollected()) {
            return;
        }
        List<Integer> apps = new ArrayList<Integer>();
        apps.add(appInfo.getSoftId());
        RequestProxy.getInstance().requestInFavorite(AccountManager.getInstance().getToken(), apps, null);
        ContentValues values = buildContentValues();
        // update_time is the current time in milliseconds; user_id repeats the value
        // buildContentValues already put.
        values.put("update_time", System.currentTimeMillis());
        values.put("user_id", AccountManager.getInstance().getUserId());
        AppContext.getApplication().getContentResolver().insert(Uri.parse("content://cn.dradaria.wear/collect"), values);
    }

    /**
     * Unlike collect, this makes no soft id or existence check: the server removal is always sent,
     * and the local delete removes every row for this app and the current user, which may be none.
     */
    public void cancelCollect() {
        RequestProxy.getInstance().removeFavorite(AccountManager.getInstance().getToken(), appInfo.getSoftId(), null);
        AppContext.getApplication().getContentResolver().delete(Uri.parse("content://cn.dradaria.wear/collect"),
                "app_id =? and user_id =?",
                new String[]{String.valueOf(appInfo.getSoftId()),
                        String.valueOf(AccountManager.getInstance().getUserId())});

    }

    /**
     * Counts the local collect rows for this app id and the current user id; a null cursor from
     * the provider counts as not collected.
     */
    private boolean isCollected() {
        ContentResolver cr = AppContext.getApplication().getContentResolver();
        Uri uri = Uri.parse("content://cn.dradaria.wear/collect");
        String where = "app_id =? and user_id =?";
        String[] selectionArgs = new String[]{String.valueOf(appInfo.getSoftId()), String.valueOf(AccountManager.getInstance().getUserId())};
        Cursor cursor = cr.query(uri, null, where, selectionArgs, null);
        if (cursor != null) {
            boolean collected = cursor.getCount() > 0;
            cursor.close();
            return collected;
        }
        return false;
    }

    /**
     * Copies the local collect state onto the VersionBean, so a VersionBean must be set.
     */
    public void syncCollectFlag() {
        appInfo.getVersionBean().setCollected(isCollected());
    }

    /**
     * Builds softId, packageName and appIndex, leaving out appIndex while index equals
     * INVALID_VALUE, then merges them with the parent's inherited property and additionalProperty.
     * Example: softId 42, packageName "com.example.app" and index 3 give {softId:42,
     * packageName:"com.example.app", appIndex:3} before the merge. If a JSONException is thrown,
     * the local object is returned without the parent's part.
     */
    @Override
    protected JSONObject generateHeritedPropertyInner() {
        JSONObject properties = null;
        try {
            properties = new JSONObject();
            if (appInfo != null) {
                properties.put("softId", appInfo.getSoftId());
                properties.put("packageName", appInfo.getPackageName());
            }
            if (index != INVALID_VALUE) {
                properties.put("appIndex", index);
            }

            return CommonUtils.mergeJson(properties, getParent() == null ? null : getParent().generateHeritedProperty(),
                    additionalProperty);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return properties;
    }

    /**
     * The item's own property is built exactly like the one it passes down.
     */
    @Override
    protected JSONObject generatePropertyInner() {
        return generateHeritedPropertyInner();
    }

    /**
     * Maps the bean to the collect table's columns, which fromCursor reads back by the same names.
     * It needs a VersionBean that has an Icon, and user_id is the account's current id.
     */
    public ContentValues buildContentValues() {
        ContentValues values = new ContentValues();
        values.put("app_id", appInfo.getSoftId());
        values.put("app_name", appInfo.getAppName());
        values.put("package_name", appInfo.getPackageName());
        values.put("version_id", appInfo.getVersionBean().getVersionId());
        values.put("version_code", appInfo.getVersionBean().getVersionCode());
        values.put("version_name", appInfo.getVersionBean().getVersionName());
        values.put("app_icon", appInfo.getVersionBean().getIcon().getUrl());
        values.put("user_id", AccountManager.getInstance().getUserId());
        values.put("download_file_url", appInfo.getVersionBean().getDownloadFileUrl());
        values.put("app_size", appInfo.getVersionBean().getFileSize());
        values.put("summary", appInfo.getSummary());
        values.put("download_num", appInfo.getDownloadNum());
        values.put("target_version", appInfo.getVersionBean().getTargetVersion());
        values.put("warning", appInfo.getWarning());
        values.put("warning_icon_url", appInfo.getWarningIconUrl());
        values.put("extra", appInfo.getVersionBean().getExtra());
        return values;
    }

    /**
     * Only a forced layout does anything. It stores the full property JSON string on the
     * AppInfoBean and makes this item the UpdateItem's parent, and the UpdateItem then writes its
     * own property into the VersionBean.
     */
    @Override
    protected void onLayout(boolean force) {
        if (force) {
            if (appInfo != null) {
                appInfo.setProperty(generateProperty().toString());
            }
            if (updateItem != null) {
                updateItem.assignParent(this);
            }
        }
    }
}
