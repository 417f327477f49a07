/*
 * Parses an update-check response whose "Data" object maps package names to version details. Each
 * entry becomes an UpdateItem, with the key set as its package name. The local updatesofts content
 * provider is then queried to attach a stored package name. The result is a PagedModel whose list
 * is every parsed entry; no total count is set on it.
 */
package cn.dradaria.wear.parser;

import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.model.PagedModel;
import cn.dradaria.wear.model.UpdateItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUpdateParser extends BaseParser {
    private PagedModel<UpdateItem> updateList;

    @Override
    public Object getResult() {
        return updateList;
    }

    @Override
    protected void parseObject(final JSONObject dataObject) throws JSONException {
        Log.i(TAG, "CheckUpdateWorkUtil --> parseData --> json" + dataObject.toString());
        if (dataObject != null) {
            updateList = new PagedModel<>();
            List<UpdateItem> items = new ArrayList<>();
            // Each key of Data is treated as a package name. getJSONObject throws when a value is
            // not an object, which aborts the whole parse through AppException.json.
            for (final Iterator iterator = dataObject.keys(); iterator.hasNext();) {
                String packageName = iterator.next().toString();
                final JSONObject jsonObject = dataObject.getJSONObject(packageName);
                UpdateItem updateItem = ResponseParser.parseSoftVersion(jsonObject);
                // The package name is set from the key, so it is filled in even if the entry's
                // body does not carry one.
                updateItem.getVersionBean().setPackageName(packageName);
                // The same provider query, with no selection, runs once for every package in the
                // loop.
                Uri queryUri = Uri.parse("content://cn.dradaria.wear/updatesofts");
                String[] projection = new String[] {
                        "version_code", "is_ignore", "is_compatible", "patch_url", "apk_url","package_name"
                };
                // Only the first row is read, whatever its package; the version keeps the store's
                // offered code. Column indexes below follow the projection order: 0 is version_code
                // and 5 is package_name.
                Cursor cursor = AppContext.getApplication().getContentResolver().query(queryUri, projection, null, null, null);
                if (cursor !=null && cursor.moveToFirst()){
                    updateItem.getVersionBean().setDbPackageName(cursor.getString(5));
                    Log.i(TAG, "CheckUpdateWorkUtil --> parseData --> packageInfo.versionCode" + cursor.getInt(0));
                }
                // The cursor is closed whether or not a row was read, so no cursor stays open
                // across iterations.
                if (cursor != null) {
                    cursor.close();
                }
                // Added whether or not the provider returned a row.
                items.add(updateItem);
            }
            // Unlike the list parsers, this does not copy BaseParser's total into the model.
            updateList.setList(items);
        }
    }
}
