/*
 * Holds the authorisation records for paid resources read from a database cursor, one AuthDbInfo
 * per row. loadFromCursor parses the rows and replaces the held list, which getAuthInfos then
 * exposes. fillAuthInfo separately copies the result, encrypted-file MD5, key and IV of an online
 * AuthInfoBean onto an existing record.
 */
package cn.dradaria.thememanager.model.business.payment;

import android.database.Cursor;

import cn.dradaria.thememanager.model.data.AuthDbInfo;
import cn.dradaria.thememanager.model.data.AuthInfoBean;
import cn.dradaria.thememanager.model.data.CursorLoadable;
import cn.dradaria.thememanager.util.ThemeLog;

import java.util.ArrayList;
import java.util.List;

public class AuthDbManager implements CursorLoadable {
    private static final String TAG = "AuthDbManager";
    private List<AuthDbInfo> authInfos;

    public List<AuthDbInfo> getAuthInfos() {
        return authInfos;
    }

    public void setAuthInfos(List<AuthDbInfo> authInfos) {
        this.authInfos = authInfos;
    }

    @Override
    public void loadFromCursor(Cursor cursor) {
        List<AuthDbInfo> authInfos = parseAuthInfos(cursor);
        setAuthInfos(authInfos);
    }

    /**
     * Reads columns by name from the first row to the last. A null or empty cursor yields an empty
     * list, never null, so callers of getAuthInfos after a load need no null check. Every column
     * named below must be present in the query that produced the cursor.
     */
    private List<AuthDbInfo> parseAuthInfos(Cursor cursor) {
        ThemeLog.debug(TAG, "getAuthInfosByCursor");
        List<AuthDbInfo> authInfos = new ArrayList<>();
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                AuthDbInfo authInfo = new AuthDbInfo();
                authInfo.setResId(cursor.getInt(cursor.getColumnIndex("res_id")));
                authInfo.setResItemId(cursor.getInt(cursor.getColumnIndex("res_item_id")));
                authInfo.setResMD5(cursor.getString(cursor.getColumnIndex("res_md5")));
                authInfo.setResType(cursor.getInt(cursor.getColumnIndex("res_type")));
                authInfo.setEncryptFileMD5(cursor.getString(cursor.getColumnIndex("encrypt_file_md5")));
                authInfo.setAuthResult(cursor.getInt(cursor.getColumnIndex("auth_result")));
                authInfo.setPayResult(cursor.getInt(cursor.getColumnIndex("pay_result")));
                authInfo.setKey(cursor.getString(cursor.getColumnIndex("key")));
                authInfo.setIv(cursor.getString(cursor.getColumnIndex("iv")));
                authInfo.setIsCouldTrial(cursor.getInt(cursor.getColumnIndex("is_could_trial")));
                authInfos.add(authInfo);
            } while (cursor.moveToNext());
            cursor.close();
        }
        return authInfos;
    }

    /**
     * Copies only four fields, so the ids, MD5, type, pay result and trial flag already on
     * authInfo stay as they were. A null bean leaves authInfo unchanged, while a null authInfo
     * with a non-null bean throws NullPointerException.
     */
    public static void fillAuthInfo(AuthDbInfo authInfo, AuthInfoBean authInfoBean) {
        if (authInfoBean == null) {
            ThemeLog.debug(TAG, "getAuthInfoByAuthOnline authInfo is null");
            return;
        }
        ThemeLog.debug(TAG, "getAuthInfoByAuthOnline authInfo: " + authInfoBean.toString());
        authInfo.setAuthResult(authInfoBean.getAuthResult());
        authInfo.setEncryptFileMD5(authInfoBean.getEncryptFileMD5());
        authInfo.setKey(authInfoBean.getKey());
        authInfo.setIv(authInfoBean.getIv());
    }
}
