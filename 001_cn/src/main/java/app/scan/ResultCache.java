/*
 * Persists per-file scan data in CacheDatabase, keyed by an MD5 of the file path and tagged with
 * the file's last-modified time. Records and scan results are serialized with Java object
 * serialization into separate blob columns. upsert writes them, updating an existing row or
 * inserting a new one. Reads match both the key and the time tag, so a file changed since it was
 * cached reads back as a miss.
 */
package app.scan;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.alibaba.wlc.common.util.HashUtils;
import com.alibaba.wlc.zeus.ScanOptions;
import com.alibaba.wlc.zeus.ScanResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ResultCache {
	/**
	 * Static, so every ResultCache shares one database, which is opened with the context of the
	 * first instance created.
	 */
	private static CacheDatabase database = null;

	public ResultCache(Context context) {
		if (database == null) {
			database = new CacheDatabase(context);
		}
	}

	/**
	 * key here names the blob column to read, data1 or data3, not the row key. Example: for a path
	 * last modified at 12345, the query asks for the row whose key is the path's MD5 and whose
	 * data0 is "12345".
	 */
	private Object loadValue(String path, String key) {
		Object result = null;
		String[] columns  = new String[]{
				key
		};

		// 记录按路径哈希和文件修改时间匹配
		String selection = String.format("%s=? and %s=?", "key", "data0");
		String[] selectionArgs = new String[]{
				HashUtils.md5(path.getBytes()),
				String.format("%d", new File(path).lastModified())
		};

		Cursor cursor = database.query(columns, selection, selectionArgs, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(key);
				byte[] buffer = cursor.getBlob(index);
				result = deserialize(buffer);
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * Returns null for a null or empty blob and for any read or class failure, so callers see a
	 * miss instead of an exception.
	 */
	private Object deserialize(byte[] buffer) {
		Object result = null;
		ObjectInput oi = null;
		if (buffer != null && buffer.length != 0) {
			ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
			try {
				oi = new ObjectInputStream(bais);
				result = oi.readObject();
			} catch (Exception e) {
			} finally {
				if (oi != null) {
					try {
						oi.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return result;
	}

	/**
	 * Returns null when writing fails, and that null is then stored as the column value.
	 */
	private byte[] serialize(Serializable object) {
		byte[] result = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutput oo = null;
		try {
			oo = new ObjectOutputStream(baos);
			oo.writeObject(object);
			result = baos.toByteArray();
		} catch (Exception e) {
		} finally {
			if (oo != null) {
				try {
					oo.close();
				} catch (IOException e) {
				}
			}
		}
		return result;
	}

	private boolean hasKey(String key) {
		String[] columns = new String[] { "data0" };
		String selection = String.format("%s=?", "key");
		String[] selectionArgs = new String[] { key };
		Cursor cursor = database.query(columns, selection, selectionArgs, null);
		boolean found = false;
		if (cursor != null) {
			found = cursor.moveToFirst();
			cursor.close();
		}
		return found;
	}

	/**
	 * A cached result is rejected when the request asks for more than the result covered: verbose
	 * needs a plugin-scanned result, and DeepScan mode needs a deep-scanned one.
	 */
	public ScanResult getScanResult(String path, ScanOptions options) {
		ScanResult result = (ScanResult) loadValue(path, "data3");
		if (result != null) {
			boolean pluginScanned = result.pluginScanned();
			boolean deepScanned = result.deepScanned();
			if (options.isVerbose() && !pluginScanned)
				return null;
			if (options.getScanMode() == ScanOptions.ScanMode.DeepScan && !deepScanned)
				return null;
		}
		return result;
	}

	/**
	 * Never returns null; a miss yields an empty record, which scanFiles treats as needing fresh
	 * hashes.
	 */
	public FileRecord getRecord(String path) {
		FileRecord record = (FileRecord) loadValue(path, "data1");
		if (record == null)
			record = new FileRecord();
		return record;
	}

	/**
	 * Clears only the stored results in every row; the file records in data1 and the time tags
	 * remain.
	 */
	public void clear() {
		ContentValues values = new ContentValues();
		values.put("data3", (byte[]) null);
		database.update(values, null, null);
	}

	public void putScanResult(ScanResult result) {
		ContentValues values = new ContentValues();
		values.put("data3", serialize((Serializable) result));
		upsert(result.getPath(), values);
	}

	/**
	 * Each write refreshes data0 to the file's current modification time; key is added only on
	 * insert, because on update the where clause already selects the row.
	 */
	public void upsert(String path, ContentValues values) {
		String key = HashUtils.md5(path.getBytes());
		String tag = String.format("%d", new File(path).lastModified());
		values.put("data0", tag);
		if (hasKey(key)) {
			String selection = String.format("%s=?", "key");
			String[] selectionArgs = new String[] { key };
			database.update(values, selection, selectionArgs);
		} else {
			values.put("key", key);
			database.insert(values);
		}
	}

	public void putRecord(String path, FileRecord record) {
		ContentValues values = new ContentValues();
		values.put("data1", serialize(record));
		upsert(path, values);
	}
}
