package com.dradaria.reyun.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * The device ids the vendor's device-id provider publishes; "00000000" while it has none.
 */
public class DeviceId {
    private static final String NONE = "00000000";
    private final Uri uri;
    private String deviceId = NONE;
    private String imei;
    private String imeis;
    private String meids;
    private String grndid;
    private String serial;

    public DeviceId(String uri, boolean refreshNow) {
        this.uri = Uri.parse(uri);
    }

    /**
     * Reads the provider's row (columns device_id, imei, imeis, meids, grndid, serial).
     */
    public void refresh(Context context, boolean force) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                deviceId = column(cursor, "device_id", NONE);
                imei = column(cursor, "imei", null);
                imeis = column(cursor, "imeis", null);
                meids = column(cursor, "meids", null);
                grndid = column(cursor, "grndid", null);
                serial = column(cursor, "serial", null);
            }
        } catch (Exception e) {
            CommonUtil.loge(ReYunConst.TAG, "device id provider: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static String column(Cursor cursor, String name, String fallback) {
        int index = cursor.getColumnIndex(name);
        return index < 0 || cursor.isNull(index) ? fallback : cursor.getString(index);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getImei() {
        return imei;
    }

    public String getIMEIs() {
        return imeis;
    }

    public String getMEIDs() {
        return meids;
    }

    public String getGRNDID() {
        return grndid;
    }

    public String getSerial() {
        return serial;
    }
}
