/*
 * Phone-call helpers: one looks up a contact's display name for a number through the contacts
 * PhoneLookup filter URI, and the other packs a name and phone state into ContentValues that
 * PhoneSync.sendValues can turn into JSON.
 */
package cn.dradaria.fitapp.phone;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import cn.dradaria.fitapp.utils.LogUtils;

public class ContactUtils {

    private static final String TAG = "NBPhoneUtils";

    /**
     * Returns "" for null or empty input, and the number itself when nothing matches or the query
     * fails. If several contacts match, the loop keeps the last row's name.
     */
    public static String queryDisplayName(Context context, String phoneNumber) {
        String displayName = phoneNumber;
        if (TextUtils.isEmpty(phoneNumber)) {
            return "";
        }
        String[] projection = {
                ContactsContract.PhoneLookup.DISPLAY_NAME
        };
        // Uri.encode escapes characters such as '+' or '#' so the number forms a single path
        // segment.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                displayName = cursor.getString(0);
            }
        } catch (Exception e) {
            LogUtils.debug(TAG, "query DB is failed. e: " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return displayName;
    }

    public static ContentValues createValues(String displayName, int phoneState) {
        ContentValues values = new ContentValues();
        // These keys become the field names inside the JSON "data" object when the values go
        // through PhoneSync.sendValues.
        values.put("contact_name", displayName);
        values.put("phone_state", phoneState);
        return values;
    }
}
