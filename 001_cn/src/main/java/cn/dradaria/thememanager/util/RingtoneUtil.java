/*
 * Applies local ring files as the call, message, alarm or contact ringtone. A ring number is first
 * resolved to a file path through the app's ring-info content provider, and the file is checked on
 * disk. The path is then either looked up in the MediaStore audio table to get a content URI or
 * stored as it is. Call and message ringtones go to system settings, through reflective call-ring
 * setters tried in turn or the message_sound system setting. Alarm and contact ringtones are
 * written through LocalDatabaseManager. Results are reported by toasts and, on the call and
 * message paths, by a RingtoneSetCallback.
 */
package cn.dradaria.thememanager.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore.Audio;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.dradaria.thememanager.model.business.LocalDatabaseManager;
import cn.dradaria.thememanager.model.data.LocalRing;
import cn.dradaria.thememanager.model.data.LocalRingCollection;
import cn.dradaria.thememanager.model.db.ThemeProvider;
import cn.dradaria.wear.R;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RingtoneUtil {
    private static final String TAG = "RingUtil";

    /**
     * Looks up file_path for this ring number in the provider's ring-info table and takes the
     * first matching row. It returns null when the cursor is null or has no rows. Single quotes
     * are doubled, so a number such as 1'2 becomes the literal '1''2'. A null resNo becomes the
     * text null through String.valueOf.
     */
    public static String getRingPathByRingNo(Context context, String resNo) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.parse(ThemeProvider.ringInfosUri);
        String where = "resno= '" + String.valueOf(resNo).replace("'", "''") + "'";
        where = where + "";
        Cursor cursor = cr.query(uri, new String[] {
            "file_path"
        }, where, null, null);
        String filePath = null;
        if (cursor != null && cursor.moveToFirst()) {
            filePath = cursor.getString(cursor.getColumnIndex("file_path"));
            ThemeLog.debug(TAG, "getRingPathByRingNo  path : " + filePath);
        }
        if (cursor != null) {
            cursor.close();
        }
        return filePath;
    }

    /**
     * 查询铃声在MediaStore中存储的Uri
     *
     * @param isChangeFontType 为true时查询内部存储
     */
    private static String getRingUriByPath(Context context, String filePath, boolean isChangeFontType) {
        // Returns a content URI string only when exactly one MediaStore row has this file path; a
        // row id of 42 gives the base URI with /42 appended. Zero or several matches, a null
        // cursor or a query exception all give null, which the alarm and contact setters treat as
        // failure.
        ContentResolver contentResolver = context.getContentResolver();
        String[] cursor_cols = {
            Audio.Media._ID,
            Audio.Media.DATA
        };
        // Quotes in the path are doubled so it stays inside the SQL string literal, e.g. it's.mp3
        // is matched as it''s.mp3.
        String where = Audio.Media.DATA + "= '" + filePath.replace("'", "''") + "'";
        String ringUri = null;
        Cursor cursor = null;
        try {
            Uri baseUri = isChangeFontType ? Audio.Media.INTERNAL_CONTENT_URI : Audio.Media.EXTERNAL_CONTENT_URI;
            cursor = contentResolver.query(baseUri,
                    cursor_cols, where, null, null);
            if (cursor != null && cursor.getCount() == 1) {
                cursor.moveToFirst();
                long ringid = cursor.getLong(0);
                ringUri = ContentUris.withAppendedId(baseUri, ringid).toString();
                ThemeLog.debug(TAG, "getRingUri ringUri: " + ringUri);
            } else {
                ThemeLog.error(TAG, "getRingUri cursor" + (cursor == null ? " is null"
                        : " count is " + cursor.getCount()));
            }
        } catch (Exception e) {
            ThemeLog.error(TAG, "getRingUri query exception: " + e.getMessage());

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ringUri;
    }

    /**
     * 将铃声列表转成json格式
     */
    public static String toRingJson(List<LocalRing> ringInfoList) {
        // Null or empty input gives null, not an empty JSON array.
        if (ringInfoList == null || ringInfoList.size() <= 0) {
            return null;
        }

        // Collects rings whose file is missing. A ring with a blank number but an existing file
        // goes into neither the JSON nor this list. For example, A (number 12, file present), B
        // (no number, file present) and C (file gone) give [{"wno":"12"}], with only C collected
        // here.
        ArrayList<LocalRing> ringInfoListInvalid = new ArrayList<LocalRing>();
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < ringInfoList.size(); i++) {
            boolean isRingFileExist = isRingFileExist(ringInfoList.get(i).getRingPath());
            // resNo不为空且文件存在时，加进jsonArray里
            if (!TextUtils.isEmpty(ringInfoList.get(i).getResNo()) && isRingFileExist) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("wno", ringInfoList.get(i).getResNo());
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    ThemeLog.warn(TAG, "createJsonObject JSONException:" + e.getMessage());
                }
            } else {
                ThemeLog.error(TAG, "transferToJson is empty, or file is not exist");
                // 将文件已丢失的铃声加到invalid列表里
                if (!isRingFileExist) {
                    ringInfoListInvalid.add(ringInfoList.get(i));
                }
            }
        }

        String json = jsonArray.toString();
        // Hands the missing-file rings to LocalRingCollection.saveRingList after the JSON string
        // is built; this call runs even when the list is empty.
        LocalRingCollection.saveRingList(ringInfoListInvalid, null);

        return json;
    }

    // 根据铃声编号设置闹钟铃声
    public static void setAlarmRing(Context context, int alarmId, String resNo, boolean isChangeThemeFontType) {
        // Delegates only when the number resolves to a path and that file exists on disk. A blank
        // path or a missing file shows the alarm failure toast and changes nothing. The flag is
        // passed on to decide whether a MediaStore URI or the raw path is stored.
        String filePath = getRingPathByRingNo(context, resNo);
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                setAlarmRingByPath(context, alarmId, filePath, isChangeThemeFontType);
            } else {
                ThemeLog.error(TAG, "setAlarmRingWithRingNo setMsgRingtone fail, path is empty!");
                ToastUtils.showToast(R.string.set_alarm_ring_fail);
            }
        } else {
            ThemeLog.error(TAG, "setAlarmRingWithRingNo setMsgRingtone fail, path is empty!");
            ToastUtils.showToast(R.string.set_alarm_ring_fail);
        }
    }

    // 根据铃声编号设置电话铃声
    public static void setAlarmRingWithCallback(Context context, String resNo, int type,
            boolean doubleSimOnly, final RingtoneSetCallback callback) {
        // After the same path and file checks, type is handed on as the SIM slot. doubleSimOnly
        // ends up as setCallRing's overrideSetting, which picks a per-card success toast.
        String filePath = getRingPathByRingNo(context, resNo);
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                setCallRingByPath(context, filePath, type, doubleSimOnly, callback);
            } else {
                ThemeLog.error(TAG, "setAlarmRingWithRingNo setMsgRingtone fail, path is empty!");
                ToastUtils.showToast(R.string.set_ringtone_fail);
            }
        } else {
            ThemeLog.error(TAG, "setAlarmRingWithRingNo setMsgRingtone fail, path is empty!");
            ToastUtils.showToast(R.string.set_ringtone_fail);
        }
    }

    // 根据铃声编号设置短信铃声
    public static void setMessageRingWithRingNo(Context context, String resNo, final RingtoneSetCallback callback) {
        // Uses the same path and file checks as the other number-based setters. The callback runs
        // only if setMessageRing then finds the file in external MediaStore.
        String filePath = getRingPathByRingNo(context, resNo);
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                setMessageRingByPath(context, filePath, callback);
            } else {
                ThemeLog.error(TAG, "setAlarmRingWithRingNo setMsgRingtone fail, path is empty!");
                ToastUtils.showToast(R.string.set_message_ringtone_fail);
            }
        } else {
            ThemeLog.error(TAG, "setAlarmRingWithRingNo setMsgRingtone fail, path is empty!");
            ToastUtils.showToast(R.string.set_message_ringtone_fail);
        }
    }

    /**
     * 修改手机的电话铃声
     */
    public static void setCallRing(
            final Context context,
            String path,
            boolean doubleSimOnly,
            final int sim,
            final boolean overrideSetting,
            final RingtoneSetCallback callback) {
        // Finds the file's single MediaStore row, in internal storage when doubleSimOnly is true
        // and external otherwise, and builds its content URI. It then tries three setters in
        // order, each reached only if the one before throws: the per-subscription RingtoneManager
        // method, a vendor audio-profile manager applied to the active profile, and the standard
        // default-ringtone setter. Once the row is found, the success toast and callback follow;
        // setter failures are only logged. An empty path returns at once with a failure toast.
        if (TextUtils.isEmpty(path)) {
            ThemeLog.error(TAG, "setCallRing path is null.");
            ToastUtils.showToast(context, R.string.set_ringtone_fail);
            return;
        }

        ContentResolver contentResolver = context.getContentResolver();
        String[] cursor_cols = {
            Audio.Media._ID,
            Audio.Media.DATA,
            Audio.Media.TITLE
        };
        String where = Audio.Media.DATA + "= '" + path.replace("'", "''") + "'";

        Uri uri = doubleSimOnly ? Audio.Media.INTERNAL_CONTENT_URI
                : Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = contentResolver.query(uri, cursor_cols, where, null, null);
        try {
            // Exactly one matching row is required; zero or several go to the failure branch.
            if (cursor != null && cursor.getCount() == 1) {
                cursor.moveToFirst();
                long audioId = cursor.getLong(0);
                ThemeLog.info(TAG, "setCallRing  audioid: " + audioId);
                Uri ringUri = ContentUris.withAppendedId(uri,
                        audioId);
                try {
                    ThemeLog.debug(TAG, "setCallRing   qualcomm");
                    Class<?> clazz = Class.forName("android.media.RingtoneManager");
                    Method method = clazz.getMethod("setActualRingtoneUriBySubId", Context.class,
                            int.class, Uri.class);
                    // sim is passed here as the subscription id argument.
                    method.invoke(null, context, sim, ringUri);
                } catch (Exception e) {
                    // Ignore and we'll try mtk
                    try {
                        ThemeLog.warn(TAG, "setCallRing  mtk Exception: = " + e.getMessage());
                        Class<?> cla = Class.forName("com.mediatek.audioprofile.AudioProfileManager");
                        Constructor<?> con = cla.getDeclaredConstructor(new Class[] {
                            Context.class
                        });
                        Object obj = con.newInstance(context);
                        // The ringtone is set on whichever profile is active at call time, with
                        // sim as the card argument.
                        Method method1 = cla.getDeclaredMethod("getActiveProfileKey", new Class[] {});
                        String key = (String) method1.invoke(obj, new Object[] {});
                        method1 = cla.getDeclaredMethod("setRingtoneUri", new Class[] {
                            String.class, int.class, long.class, Uri.class
                        });
                        method1.invoke(obj, key, RingtoneManager.TYPE_RINGTONE, sim, ringUri);
                    } catch (Exception e2) {
                        // Ignore and we'll try google
                        try {
                            ThemeLog.warn(TAG, "setCallRing google");
                            Class<?> clazz = Class.forName("android.media.RingtoneManager");
                            Method method = clazz.getDeclaredMethod("setActualDefaultRingtoneUri",
                                    Context.class, int.class, Uri.class);
                            // This standard setter takes no slot argument, so sim has no effect on
                            // this last path.
                            method.invoke(null, context, RingtoneManager.TYPE_RINGTONE, ringUri);
                        } catch (Exception e3) {
                            e3.printStackTrace();
                            ThemeLog.error(TAG, "setCallRing  Exception e2");
                        }
                    }
                }
                // Column 2 is TITLE from cursor_cols, and it fills the toast text.
                String toastMsg = context.getString(R.string.set_ringtone_success,
                        cursor.getString(2));
                // With overrideSetting, slot 1 picks the card 2 message and slot 0 the card 1
                // message. Any other slot keeps the generic text.
                if (overrideSetting) {
                    if (sim == 1) {
                        toastMsg = context.getString(R.string.set_ringtone_success_card2,
                                cursor.getString(2));
                    } else if (sim == 0) {
                        toastMsg = context.getString(R.string.set_ringtone_success_card1,
                                cursor.getString(2));
                    }
                }

                ToastUtils.showToast(context, toastMsg);
                if (callback != null) {
                    callback.onComplete();
                }
                // Returning inside try still runs the finally block, so the cursor is closed on
                // success as well.
                return;
            } else {
                ThemeLog.error(TAG, "setCallRing  cursor.getCount(): " + cursor.getCount());
                ToastUtils.showToast(context, R.string.set_ringtone_fail);
            }

        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 修改手机的短信铃声
     *
     * @param isChangeThemeFontType 为true时查询内部存储
     */
    public static void setMessageRing(final Context context, String filePath,
            boolean isChangeThemeFontType, final RingtoneSetCallback callback) {
        // Stores the matched row's content URI string under the system setting message_sound, then
        // shows a success toast and calls the callback. As in setCallRing, exactly one MediaStore
        // match is needed. No match and a query exception both end with the failure toast and no
        // callback.
        if (TextUtils.isEmpty(filePath)) {
            ThemeLog.error(TAG, "setMsgRing  path is null");
            ToastUtils.showToast(context, R.string.set_message_ringtone_fail);
            return;
        }
        String ringUri = null;
        ContentResolver contentResolver = context.getContentResolver();
        String[] cursor_cols = {
            Audio.Media._ID,
            Audio.Media.DATA
        };
        String where = Audio.Media.DATA + "= '" + filePath.replace("'", "''") + "'";
        Cursor cursor = null;
        try {
            Uri baseUri = isChangeThemeFontType ? Audio.Media.INTERNAL_CONTENT_URI : Audio.Media.EXTERNAL_CONTENT_URI;
            cursor = contentResolver.query(baseUri,
                    cursor_cols, where, null, null);
            if (cursor != null && cursor.getCount() == 1) {
                cursor.moveToFirst();
                long ringid = cursor.getLong(0);
                ringUri = ContentUris.withAppendedId(baseUri, ringid).toString();
                ThemeLog.error(TAG, "setMsgRing ringUri: " + ringUri);
                Settings.System.putString(contentResolver, "message_sound",
                        ringUri);
                ToastUtils.showToast(context, R.string.set_message_ringtone_success);
                if (callback != null) {
                    callback.onComplete();
                }
            } else {
                ThemeLog.error(TAG, "setMsgRing cursor" + (cursor == null ? " is null"
                        : " count is " + cursor.getCount()));
                ToastUtils.showToast(context, R.string.set_message_ringtone_fail);
            }
        } catch (Exception e) {
            ThemeLog.error(TAG, "setMsgRing query exception: " + e.getMessage());
            ToastUtils.showToast(context, R.string.set_message_ringtone_fail);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Creates a TelephonyManager through its Context constructor by reflection and calls
     * getSimState(slotId) reflectively. It returns true only for SIM_STATE_READY. Any other state,
     * a non-Integer result or any reflection failure gives false.
     */
    public static boolean hasIccCard(Context context, int slotId) {

        try {
            Class<?> clazz = Class.forName("android.telephony.TelephonyManager");
            Constructor<?> con = clazz.getDeclaredConstructor(new Class[] {
                Context.class
            });
            TelephonyManager tm = (TelephonyManager) con.newInstance(context);
            Method method = clazz.getMethod("getSimState", int.class);
            Object obj = method.invoke(tm, slotId);
            if (obj instanceof Integer) {
                boolean hasCard = (Integer) obj == TelephonyManager.SIM_STATE_READY;
                return hasCard;
            } else {
                ThemeLog.error(TAG, "getCardState   result is not Boolean");
                return false;
            }
        } catch (Exception e) {
            ThemeLog.error(TAG, "getCardState   hasIccCard Exception");
            e.printStackTrace();
            return false;
        }
    }

    // 判断文件是否存在
    private static boolean isRingFileExist (String path) {
        // Null or empty paths count as missing, and toRingJson then records such rings as invalid.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (file != null && file.exists()) {
            return true;
        } else {
            ThemeLog.error(TAG, "transferToJson file is not exist");
        }
        return false;
    }

    // 修改闹钟铃声（参数：闹钟ID，本地铃声路径，是否先查询内部存储的Uri）
    public static void setAlarmRingByPath(Context context, int alarmId, String path,
            boolean isChangeThemeFontType) {
        // With the flag set, the alarm gets the internal MediaStore content URI, and a failed
        // lookup stops before any database write. Without the flag, the file path itself is
        // stored.
        if (isChangeThemeFontType) {
            String uriPath = getRingUriByPath(context, path, true);
            if (TextUtils.isEmpty(uriPath)) {
                ToastUtils.showToast(R.string.set_message_ringtone_fail);
                return;
            }
            LocalDatabaseManager.getInstance().updateAlarmAlert(alarmId, uriPath);
        } else {
            LocalDatabaseManager.getInstance().updateAlarmAlert(alarmId, path);
        }
    }

    // 修改电话铃声（参数：本地铃声路径，卡槽，是否显示卡槽名称）
    public static void setCallRingByPath(Context context, String path, int type, boolean doubleSimOnly,
            final RingtoneSetCallback callback) {
        // Passes false as doubleSimOnly, so the lookup always uses external MediaStore. This
        // method's doubleSimOnly becomes setCallRing's overrideSetting, which only changes the
        // toast text, and type is the SIM slot.
        setCallRing(context, path, false, type, doubleSimOnly, callback);
    }

    // 修改短信铃声（参数：本地铃声路径）
    public static void setMessageRingByPath(Context context, String path, final RingtoneSetCallback callback) {
        // Passing false means the lookup always uses external MediaStore.
        setMessageRing(context, path, false, callback);
    }

    // 根据铃声编号设置联系人铃声
    public static void setContactRingWithRingNo(Context context, int contactId, String resNo, boolean isChangeThemeFontType) {
        // Works like setAlarmRing, but for a contact: a blank path or a missing file shows the
        // contact failure toast and nothing is written.
        String filePath = getRingPathByRingNo(context, resNo);
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                setContactRingByPath(context, contactId, filePath, isChangeThemeFontType);
            } else {
                ThemeLog.error(TAG, "setContactRingWithRingNo setMsgRingtone fail, path is empty!");
                ToastUtils.showToast(R.string.set_contact_ring_fail);
            }
        } else {
            ThemeLog.error(TAG, "setContactRingWithRingNo setMsgRingtone fail, path is empty!");
            ToastUtils.showToast(R.string.set_contact_ring_fail);
        }
    }

    // 修改联系人铃声（参数：联系人ID，本地铃声路径，是否先查询内部存储的Uri）
    public static void setContactRingByPath(Context context, int id, String path, boolean isChangeThemeFontType) {
        // Makes the same choice as setAlarmRingByPath, an internal content URI when the flag is
        // set and the raw path otherwise, but writes through updateContactRingtone.
        if (isChangeThemeFontType) {
            String uriPath = getRingUriByPath(context, path, true);
            if (TextUtils.isEmpty(uriPath)) {
                ToastUtils.showToast(R.string.set_message_ringtone_fail);
                return;
            }
            LocalDatabaseManager.getInstance().updateContactRingtone(id, uriPath);
        } else {
            LocalDatabaseManager.getInstance().updateContactRingtone(id, path);
        }
    }

    /**
     * setCallRing and setMessageRing call it after their success toast. The alarm and contact
     * setters take no callback.
     */
    public interface RingtoneSetCallback {
        void onComplete();
    }
}
