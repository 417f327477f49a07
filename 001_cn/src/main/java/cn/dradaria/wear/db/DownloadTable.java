package cn.dradaria.wear.db;

import android.net.Uri;

/**
 * The download table of AppStoreProvider.
 */
public class DownloadTable {

    public static final Uri downloadUri = Uri.parse("content://cn.dradaria.wear/download");
}
