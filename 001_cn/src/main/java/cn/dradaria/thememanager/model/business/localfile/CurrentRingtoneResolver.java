/*
 * Collects the file paths of the ringtones in use: the call ringtone for SIM slots 0 and 1, the
 * message sound, every alarm's alert and every contact's custom ringtone. getUsingRingPaths is the
 * only public entry point. It takes the application context and calls each private getter in turn.
 * Each getter looks up a URI and then reads the MediaStore DATA column for it through the
 * ContentResolver. Most lookup failures are logged or printed and yield null or an empty list, so
 * a missing source leaves its slot empty in the result.
 */
package cn.dradaria.thememanager.model.business.localfile;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.model.business.alarm.AlarmConstants;
import cn.dradaria.thememanager.model.data.UsingRingPathInfo;
import cn.dradaria.thememanager.util.ThemeLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: CurrentRingtoneResolver
 */
public class CurrentRingtoneResolver {

    private static final String TAG = "CurrentUsingRing";

    /**
     * Reads the "message_sound" system setting as a URI string and resolves it with
     * getRingPathFromUri. It returns null when the setting is absent or empty, or when the URI
     * does not resolve to exactly one row.
     */
    private String getMsgRingtone(Context context) {
        String msgRingUri = Settings.System.getString(context.getContentResolver(),
                "message_sound");
        if (TextUtils.isEmpty(msgRingUri)) {
            ThemeLog.infoAlways(TAG, "getMsgRingtone uriStr is empty");
            return null;
        }
        String msgRingPath = getRingPathFromUri(context, msgRingUri);

        return msgRingPath;
    }

    /**
     * Asks getRingtoneUriBySubId for the slot's ringtone URI, then reads the DATA column of the
     * first row. Query exceptions are printed and give null, as do a null URI and an empty cursor.
     */
    private String getCallRingtonePath(Context context, int slotId) {
        String callRingPath = null;
        Uri ringtoneUri = getRingtoneUriBySubId(context, slotId);
        if (ringtoneUri != null) {
            try {
                String[] cols = {MediaStore.MediaColumns.DATA};
                Cursor cursor = context.getContentResolver().query(
                        ringtoneUri, cols, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        callRingPath = cursor.getString(0);
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ThemeLog.infoAlways(TAG, "getCallRingtonePath error ringtoneUri is null");
        }
        return callRingPath;
    }

    /**
     * Parses the string into a Uri and queries only the DATA column; the cursor is closed in
     * finally even if the query throws midway.
     */
    private String getRingPathFromUri(Context context, String uri) {
        String ringPath = null;
        ThemeLog.debug(TAG, "getRingPath uri: " + uri);
        ContentResolver resolver = context.getContentResolver();
        Uri ringUri = Uri.parse(uri);
        Cursor cursor = null;
        String[] cols = {MediaStore.MediaColumns.DATA};
        try {
            cursor = resolver.query(ringUri, cols, null, null, null);
            // A path is taken only when exactly one row matches. Zero rows or, say, two rows both
            // leave ringPath null.
            if (cursor != null && cursor.getCount() == 1) {
                cursor.moveToFirst();
                ringPath = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ringPath;
    }

    /**
     * Tries three sources in order. The first is the per-slot method on RingtoneManager, found by
     * reflection. If any step of that throws, it tries the MediaTek AudioProfileManager for the
     * active profile. If that also throws, it falls back to the default ringtone URI.
     */
    private Uri getRingtoneUriBySubId(Context context, int slot) {
        Uri callRingtoneUri = null;
        try {
            ThemeLog.debug(TAG, "getRingtoneUriBySubId  subId:" + slot);
            Class sysRingtoneManagerClass = Class.forName("android.media.RingtoneManager");
            Method getActualRingtoneUriBySubId = sysRingtoneManagerClass.getDeclaredMethod
                    ("getActualRingtoneUriBySubId", Context.class, int.class);
            // getDeclaredMethod also finds non-public methods, and setAccessible lets invoke reach
            // them.
            getActualRingtoneUriBySubId.setAccessible(true);
            callRingtoneUri = (Uri) getActualRingtoneUriBySubId.invoke(null, context, slot);
        } catch (Exception ex) {
            try {
                ThemeLog.debug(TAG, "getRingtoneUriBySubId  MTK  subId:" + slot);
                Class mtkAudioProfileManagerClass = Class.forName("com.mediatek.audioprofile.AudioProfileManager");
                Constructor constructor = mtkAudioProfileManagerClass.getDeclaredConstructor(Context.class);
                Object mtkAudioProfileManager = constructor.newInstance(context);
                Method getActiveProfileKey = mtkAudioProfileManagerClass.getDeclaredMethod("getActiveProfileKey");
                String activeProfileKey = (String) getActiveProfileKey.invoke(mtkAudioProfileManager);
                Method getRingtoneUri = mtkAudioProfileManagerClass.getDeclaredMethod("getRingtoneUri", String.class,
                        int.class, long.class);
                getRingtoneUri.setAccessible(true);
                // The slot is boxed as an Integer; reflection unwraps it and widens it to the
                // method's long parameter.
                callRingtoneUri = (Uri) getRingtoneUri.invoke(mtkAudioProfileManager, activeProfileKey,
                        RingtoneManager.TYPE_RINGTONE, slot);
            } catch (Exception e) {
                // Logs the message of the first failure, ex, not the MediaTek one.
                ThemeLog.warnAlways(TAG, "getRingtoneUriBySubId Exception: " + ex.getMessage());
                // This fallback ignores the slot, so slots 0 and 1 both get the same default
                // ringtone URI.
                callRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
            }
        }
        return callRingtoneUri;
    }

    /**
     * Adds one entry per row of the alarm provider's "alert" column, in cursor order, and keeps
     * duplicates. The query runs outside the try, so only reading the rows is guarded, and the
     * cursor is then closed in finally.
     */
    private List<String> getAlarmRingtonePaths(Context context) {
        List<String> alarmRingUris = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(AlarmConstants.ALARM_URI, new String[]{"alert"},
                null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        String alert = cursor.getString(cursor.getColumnIndex("alert"));
                        ThemeLog.debug(TAG, "getAlarmRingtonePathList alert: " + alert);
                        String alarmRingPath = alert;
                        if (!TextUtils.isEmpty(alert) && alert.contains("content://media/internal/audio")) {
                            alarmRingPath = getRingPathFromUri(context, alert);
                        }
                        ThemeLog.debug(TAG, "getAlarmRingtonePathList alarmRingPath: " + alarmRingPath);
                        alarmRingUris.add(alarmRingPath);
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
        return alarmRingUris;
    }

    /**
     * Without the READ_CONTACTS permission it returns an empty list. With it, every contact row
     * adds one entry, and a contact with no custom ringtone adds null.
     */
    private List<String> getContactRingtonePaths(Context context) {
        List<String> contactRingUris = new ArrayList<>();
        if (ActivityCompat.checkSelfPermission(context, "android.permission.READ_CONTACTS") == PackageManager.PERMISSION_GRANTED) {
            Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                    new String[]{ContactsContract.Contacts.CUSTOM_RINGTONE}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            String alert = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.CUSTOM_RINGTONE));
                            ThemeLog.debug(TAG, "getContactRingtonePathList alert: " + alert);
                            String alarmRingPath = alert;
                            if (!TextUtils.isEmpty(alert) && alert.contains("content://media/internal/audio")) {
                                alarmRingPath = getRingPathFromUri(context,
                                        alert);
                            }
                            ThemeLog.debug(TAG, "getContactRingtonePathList alarmRingPath: " + alarmRingPath);
                            contactRingUris.add(alarmRingPath);
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
            }
        } else {
            ThemeLog.debug(TAG, "not allow android.permission.READ_CONTACTS");
        }
        return contactRingUris;
    }

    /**
     * Packs the results into UsingRingPathInfo: title is the slot 0 call path, subtitle the slot 1 path,
     * icon the message path, tags the alarm paths and keywords the contact paths.
     */
    public UsingRingPathInfo getUsingRingPaths() {
        UsingRingPathInfo bean = new UsingRingPathInfo();
        // Uses the application context, so the method needs no Activity.
        Context context = ThemeApplication.getApplication();
        // Only slots 0 and 1 are queried; any further SIM slot is ignored.
        String sim1UsingPath = getCallRingtonePath(context, 0);
        String sim2UsingPath = getCallRingtonePath(context, 1);
        String messageUsingPath = getMsgRingtone(context);
        List<String> alarmUsingPaths = getAlarmRingtonePaths(context);
        List<String> contactUsingPaths = getContactRingtonePaths(context);
        ThemeLog.debug(TAG, "getUsingRingPath   " +
                "sim1UsingPath: " + sim1UsingPath +
                ", sim2UsingPath: " + sim2UsingPath +
                ", messageUsingPath: " + messageUsingPath
        );
        // Empty strings are turned into null, so callers test only for null to mean "not found".
        if (!TextUtils.isEmpty(sim1UsingPath)) {
            bean.setTitle(sim1UsingPath);
        } else {
            bean.setTitle(null);
        }
        if (!TextUtils.isEmpty(sim2UsingPath)) {
            bean.setSubtitle(sim2UsingPath);
        } else {
            bean.setSubtitle(null);
        }
        if (!TextUtils.isEmpty(messageUsingPath)) {
            bean.setIcon(messageUsingPath);
        } else {
            bean.setIcon(null);
        }
        // Both lists are always set, possibly empty or holding null entries, and never null.
        bean.setTags(alarmUsingPaths);
        bean.setKeywords(contactUsingPaths);
        return bean;
    }

}
