/*
 * Loads contacts in two ways: a static asynchronous query and a cursor-to-list conversion. The
 * static methods pass a keyword to LocalDatabaseManager with a callback that re-publishes the
 * outcome on the default EventBus under the caller's tag. A subscriber registered for that tag
 * receives either a ResultCode or the result object. loadFromCursor turns each cursor row into a
 * ContactBean and stores the list that getContacts returns.
 */
package cn.dradaria.thememanager.model.business.contact;

import android.database.Cursor;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.business.LocalDatabaseManager;
import cn.dradaria.thememanager.model.business.ResultCallback;
import cn.dradaria.thememanager.model.data.CursorLoadable;
import cn.dradaria.thememanager.util.ThemeLog;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

public class ContactCollection implements CursorLoadable{

    private List<ContactBean> contacts;
    private static final String LOG_TAG = "ContactCollection";

    public static void queryContacts(final String tag) {
        queryContactsWithTag(null, tag);
    }

    public static void queryContactsWithTag(String kw, final String tag) {
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onError(ResultCode resultCode, String resultString) {
                // A null code is replaced with UNKNOWN_ERROR, so the subscriber always receives a
                // non-null ResultCode and the log call below never dereferences null.
                if (resultCode == null) {
                    resultCode = ResultCode.UNKNOWN_ERROR;
                }
                ThemeLog.infoAlways(LOG_TAG, "queryContactList onError: " + resultCode.getValue());
                EventBus.getDefault().post(resultCode, tag);
            }

            @Override
            public void onSuccess(Object resultObject) {
                if (resultObject != null) {
                    ThemeLog.debug(LOG_TAG, "queryContactList onSuccess");
                    EventBus.getDefault().post(resultObject, tag);
                } else {
                    // A null result is only logged and nothing is posted, so subscribers for this
                    // tag get no event at all.
                    ThemeLog.infoAlways(LOG_TAG, "queryContactList onSuccess, but object is null");
                }
            }
        };
        LocalDatabaseManager.getInstance().queryContacts(kw, resultCallback);
    }

    public List<ContactBean> getContacts() {
        // Null until loadFromCursor has run at least once.
        return contacts;
    }

    @Override
    public void loadFromCursor(Cursor cursor) {
        // The list is replaced on every call, so a null cursor yields an empty list rather than
        // keeping earlier contacts.
        contacts = new ArrayList<ContactBean>();
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        ContactBean theme = new ContactBean();
                        theme.setId(cursor.getInt(cursor.getColumnIndex("_id")))
                                .setDisplayName(cursor.getString(cursor.getColumnIndex("display_name")))
                                .setSortKey(cursor.getString(cursor.getColumnIndex("sort_key")))
                                .setPhotoThumbUri(cursor.getString(cursor.getColumnIndex("photo_thumb_uri")));
                        ThemeLog.debug(LOG_TAG, theme.toString());
                        contacts.add(theme);
                    } while (cursor.moveToNext());
                }
            } finally {
                // The cursor is closed here even if reading a row throws, so the caller must not
                // use it after this call.
                cursor.close();
            }
        }
    }

}
