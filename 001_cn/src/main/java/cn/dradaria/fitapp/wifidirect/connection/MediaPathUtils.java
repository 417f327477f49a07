/*
 * Maps between media file paths and MediaStore content Uris, reads file sizes and names, and
 * checks whether the device's Wi-Fi hotspot is on. Path lookups query the external Files, Images
 * or Audio tables on the DATA and _ID columns and close their cursors before returning; a lookup
 * that finds no matching row returns null or an empty string instead of a path or Uri.
 */
package cn.dradaria.fitapp.wifidirect.connection;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.MediaStore;

import cn.dradaria.fitapp.utils.LogUtils;

import java.io.File;
import java.lang.reflect.Method;

/**
 * media path utils
 */
public class MediaPathUtils {
    /**
     * Get file size
     */
    public static Long getFileSize(File file) {
        // Directories and missing paths report 0.
        if (file.exists() && file.isFile()) {
            return file.length();
        } else {
            return 0L;
        }
    }

    /**
     * get file absolute path from Uri
     */
    public static String getPathFromUri(Context context, Uri uri) {
        String path = null;
        Uri contentUri = MediaStore.Files.getContentUri("external");
        Cursor cursor = null;

        try {
            // parseId takes the trailing numeric segment of the Uri; a Uri without one throws,
            // which is caught and leaves path null.
            long fileId = ContentUris.parseId(uri);
            // The id is looked up in the external Files table whatever authority the Uri came
            // from, so only MediaStore row ids resolve.
            cursor = context.getContentResolver().query(contentUri, null, MediaStore.MediaColumns._ID + "= ?", new String[]{String.valueOf(fileId)}, null);
            if (cursor != null && cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                path = cursor.getString(nameIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }


    // get the absolute file path from a content:// or file:// string,
    // an empty string for anything else
    public static String getPath(final Context context,
                                  final String strFileName) {
        String strPath = String.valueOf("");

        if (strFileName.startsWith("content://")) {
            strPath = getPathFromUri(context, Uri.parse(strFileName));
        } else if (strFileName.startsWith("file://")) {
            strPath = Uri.parse(strFileName).getPath();
        }

        return strPath;
    }

    /**
     * get file name
     */
    public static String getFileName(String fileUri) {
        // For example "dir/clip.mp4" gives "clip.mp4"; a string without a slash gives null, and
        // one ending in a slash gives an empty string.
        int idx = fileUri.lastIndexOf("/");
        int length = fileUri.length();
        if (idx == -1 || length == 0) {
            return null;
        }
        return fileUri.substring(idx + 1, length);
    }

    /**
     * method to detect if hotspot is enable
     */
    public static boolean isHotspotEnabled(Context context) {
        boolean isAPEnabled = false;
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        Method apMethod;
        try {
            // isWifiApEnabled is looked up and called by reflection with access forced; any
            // failure, such as a missing method or denied access, reads as disabled.
            apMethod = manager.getClass().getDeclaredMethod("isWifiApEnabled");
            apMethod.setAccessible(true);
            isAPEnabled = (Boolean) apMethod.invoke(manager);
        } catch (Throwable t) {
            isAPEnabled = false;
        }
        return isAPEnabled;
    }

    public static Uri getUriByPath(Context context, String path) {
        Uri uri = null;
        Uri contentUri = MediaStore.Files.getContentUri("external");
        Cursor cursor = null;

        try {
            // Reverse of getPathFromUri: finds the row whose DATA column equals path exactly and
            // builds a Files content Uri from its _ID; no match returns null.
            cursor = context.getContentResolver().query(contentUri, null, MediaStore.MediaColumns.DATA + "= ?", new String[]{path}, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column_id = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
                long id = cursor.getLong(column_id);
                uri = ContentUris.withAppendedId(contentUri, id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return uri;
    }

    public static String getPathFromContentResolver(Context context, Uri uri) {
        if (uri == null) {
            return String.valueOf("");
        }
        Cursor c = context.getContentResolver().query(uri, null, null, null, null);
        String filePath = String.valueOf("");
        if (c == null) {
            LogUtils.error("Util", "getFilePathByContentResolver cursor =  null");
            return filePath;
        }
        try {
            // Only a single-row result is accepted; zero or several rows leave the empty string.
            if (c.getCount() == 1 && c.moveToFirst()) {
                filePath = c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            } else {
                LogUtils.error("Util", "getFilePathByContentResolver not found path in database.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            c.close();
        }

        return filePath;
    }

    public static String getFileSignature(File file){
        return ChecksumUtils.getChecksum(file);
    }

    public static Uri getAudioUriByPath(Context context, String path) {
        Uri uri = null;
        Uri contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // Try-with-resources closes the cursor; the Uri is built on the Audio table, so it points
        // at the audio entry rather than the generic Files row.
        try (Cursor cursor = context.getContentResolver().query(contentUri, null, MediaStore.MediaColumns.DATA + "= ?", new String[]{path}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int column_id = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
                long id = cursor.getLong(column_id);
                uri = ContentUris.withAppendedId(contentUri, id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }


}
