/*
 * Reads and flags rows of the updatesofts provider table and turns them into a BaseListModel of
 * UpdateItems. The three query methods differ only in how they select on is_ignore and
 * is_compatible; each passes its cursor to parseUpdateList and closes it afterwards. For every
 * row, parseUpdateList builds a VersionBean, chooses a patch or full download, and makes two more
 * queries by package name: the installed version from the package table and the new version from
 * updatesofts. updateIgnoreState writes the is_ignore flag that queryUpdateList and
 * queryIgnoreUpdateList filter on.
 */
package cn.dradaria.wear.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.data.DownloadUrl;
import cn.dradaria.wear.data.VersionBean;
import cn.dradaria.wear.utils.NeoStoreLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理应用更新包信息
 */
public class UpdatePackageManager {
	private static final String TAG = "UpdatePackageManager";
	
	private static UpdatePackageManager instance;
	
	private UpdatePackageManager() {
	}
	
	/**
	 * Lazy singleton created inside a lock on the class, so concurrent first calls still produce a
	 * single instance.
	 */
	public static UpdatePackageManager getInstance() {
		synchronized (UpdatePackageManager.class) {
			if(instance==null) {
				instance = new UpdatePackageManager();
			}
		}
		return instance;
	}
	
	/**
	 * Sets is_ignore on every updatesofts row with this package name; 1 is the value the list
	 * queries treat as ignored.
	 */
	public void updateIgnoreState(String packageName, int ignoredState) {
		String where = "package_name = ?";
		String[] args = new String[]{String.valueOf(packageName)};
		ContentResolver cr = AppContext.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put("is_ignore", ignoredState);
		cr.update(Uri.parse("content://cn.dradaria.wear/updatesofts"), values , where, args);
	}
	
	public BaseListModel<UpdateItem> queryUpdateList() {
		NeoStoreLog.debugWithTag(TAG, "queryUpdateList start");
		
		// Keeps rows whose is_ignore is anything but 1. In SQL a NULL is_ignore does not pass a !=
		// test, so such rows are left out as well.
		String where = "is_ignore !=? ";
		String[] args = new String[]{String.valueOf(1)};
		
		ContentResolver cr = AppContext.getApplication().getContentResolver();
		Cursor cursor = cr.query(Uri.parse("content://cn.dradaria.wear/updatesofts"), 
				null, 
				where, 
				args, null);
		
		// parseUpdateList reads every row into the list before it returns, and the cursor is
		// closed in finally even when parsing throws.
		try {
			return parseUpdateList(cursor);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			NeoStoreLog.infoWithTag(TAG, "queryUpdateList: end ");
		}
	}
	
	public BaseListModel<UpdateItem> queryIgnoreUpdateList() {
		NeoStoreLog.verboseWithTag(TAG, "queryIgnoreUpdateList ");
		
		// Ignored updates that are also not compatible (is_compatible 0).
		String where = "is_ignore =? AND is_compatible =?";
		String[] args = new String[]{String.valueOf(1), String.valueOf(0)};
		
		ContentResolver cr = AppContext.getApplication().getContentResolver();
		Cursor cursor = cr.query(Uri.parse("content://cn.dradaria.wear/updatesofts"), 
				null, 
				where, 
				args, null);
		
		try {
			return parseUpdateList(cursor);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	public BaseListModel<UpdateItem> queryCompatibleUpdateList() {
		NeoStoreLog.verboseWithTag(TAG, "queryCompatibleUpdateList ");
		
		// Compatible updates, whether ignored or not.
		String where = "is_compatible =?";
		String[] args = new String[]{String.valueOf(1)};
		
		ContentResolver cr = AppContext.getApplication().getContentResolver();
		Cursor cursor = cr.query(Uri.parse("content://cn.dradaria.wear/updatesofts"), 
				null, 
				where, 
				args, null);
		
		try {
			return parseUpdateList(cursor);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Builds one UpdateItem per row. A row that throws is logged and skipped, and the total count
	 * is the number of items actually built, so 5 rows with one failure give 4 items and a total
	 * count of 4.
	 */
	private BaseListModel<UpdateItem> parseUpdateList(Cursor cursor) {
		NeoStoreLog.verboseWithTag(TAG, "UpdatePackageManager  PagingModelGroup");
		List<UpdateItem> updateList = new ArrayList<UpdateItem>();

		BaseListModel<UpdateItem> model = new BaseListModel<UpdateItem>() {
			@Override
			protected JSONObject generateGroupHeritedProperty(
					JSONObject groupProperty) {
				try {
					// Tags every update list with appParentType UpdateList.
					groupProperty.put("appParentType", "UpdateList");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return groupProperty;
			}
		};

		// Column indexes are looked up once. getColumnIndexOrThrow throws IllegalArgumentException
		// for a missing column, and because that happens outside the per-row try, the whole parse
		// fails instead of one row.
		if (cursor != null && cursor.moveToFirst()) {
			int packageNameIndex = cursor
					.getColumnIndexOrThrow("package_name");
			int nameIndex = cursor.getColumnIndexOrThrow("_name");
			// VersionBean 转换
			int versionCodeIndex = cursor
					.getColumnIndexOrThrow("version_code");
			int versionNameIndex = cursor
					.getColumnIndexOrThrow("version_name");
			int versionDesIndex = cursor
					.getColumnIndexOrThrow("version_des");
			int extraIndex = cursor.getColumnIndexOrThrow("extra");
			int imgUrlIndex = cursor.getColumnIndexOrThrow("img_url");
			int updateRateIndex = cursor
					.getColumnIndexOrThrow("update_rate");
			int versionIdIndex = cursor
					.getColumnIndexOrThrow("versionId");

			int fileSizeIndex = cursor
					.getColumnIndexOrThrow("file_size");
			int patchUrlIndex = cursor
					.getColumnIndexOrThrow("patch_url");
			int filePatchSizeIndex = cursor
					.getColumnIndexOrThrow("file_patch_size");
			int apkUrlIndex = cursor.getColumnIndexOrThrow("apk_url");
			// Same column as fileSizeIndex: the full-package size, used when no patch is offered.
			int appFileSizeIndex = cursor.getColumnIndexOrThrow("file_size");
			int checkSumIndex = cursor.getColumnIndexOrThrow("check_sum");

			do {
				try {
					VersionBean versionBean = new VersionBean();
					versionBean.setPackageName(cursor.getString(packageNameIndex));
					versionBean.setAppName(cursor.getString(nameIndex));
					versionBean.setVersionCode(cursor.getInt(versionCodeIndex));

					NeoStoreLog.verboseWithTag(TAG, "UpdatePackageManager  versionCode="+cursor.getInt(versionCodeIndex));
					
					versionBean.setVersionName(cursor.getString(versionNameIndex));
					versionBean.setVersionDescription(cursor.getString(versionDesIndex));
					versionBean.setExtra(cursor.getString(extraIndex));
					Icon icon = new Icon();
					icon.setUrl(cursor.getString(imgUrlIndex));
					versionBean.setIcon(icon);
					versionBean.setUpdateRate(cursor.getInt(updateRateIndex));
					versionBean.setVersionId(cursor.getInt(versionIdIndex));

					DownloadUrl url = new DownloadUrl();
					// An empty or null patch_url means a full download, using apk_url with
					// file_size and type 0; otherwise the patch is used, with patch_url,
					// file_patch_size and type 1. The checksum is set in both cases, and the
					// bean's file size is always file_size.
					if (TextUtils.isEmpty(cursor.getString(patchUrlIndex))) {
						url.setUrl(cursor.getString(apkUrlIndex));
						url.setSize(cursor.getLong(appFileSizeIndex));
						url.setType(0);
					} else {
						url.setUrl(cursor.getString(patchUrlIndex));
						url.setSize(cursor.getLong(filePatchSizeIndex));
						url.setType(1);
					}
					url.setCheckSum(cursor.getString(checkSumIndex));
					versionBean.setDownloadUrl(url);
					versionBean.setFileSize(cursor.getLong(fileSizeIndex));
					// The version on the watch: its package row, as the watch's app list gave it.
					Cursor installed = AppContext.getApplication().getContentResolver().query(
							Uri.parse("content://cn.dradaria.wear/package"), new String[] { "version_name", "version_code" },
							"package_name = ?", new String[] { versionBean.getPackageName() }, null);
					// Only the first matching package row is read; if there is none, the installed
					// version fields stay unset.
					if (installed != null && installed.moveToFirst()) {
						versionBean.setInstalledVersionName(installed.getString(0));
						versionBean.setInstalledVersionCode(installed.getInt(1));
					}
					if (installed != null) {
						installed.close();
					}

					Cursor cursorIs = AppContext
							.getApplication()
							.getContentResolver()
							.query(Uri.parse("content://cn.dradaria.wear/updatesofts"),
									new String[] { "version_code",
											"is_ignore",
											"is_compatible",
											"patch_url",
											"apk_url",
											"package_name",
											"version_name" }, "package_name = ?",
									new String[] { versionBean.getPackageName() }, null);
					// Reads the first updatesofts row for this package and takes version_code
					// (projection column 0) and version_name (column 6) as the new version.
					if (cursorIs != null && cursorIs.moveToFirst()) {
						versionBean.setNewVersionName(cursorIs.getString(6));
						versionBean.setNewVersionCode(cursorIs.getInt(0));
						Log.i("UpdatePackageManager",
								"CheckUpdateWorkUtil --> parseData --> versionCode" + cursorIs.getInt(0));
					}
					cursorIs.close();

					UpdateItem updateItem = new UpdateItem(versionBean);
					updateList.add(updateItem);
				} catch (Exception e) {
					NeoStoreLog.debugWithTag(TAG, e.getMessage());
				}

			} while (cursor.moveToNext());
		}

		model.setTotalCount(updateList.size());
		model.setList(updateList);

		return model;
	}
}
