/*
 * Holds the list of locally stored fonts and fills it from a database cursor; queryFontList asks
 * LocalDatabaseManager for all fonts and posts the result or a ResultCode on the EventBus under
 * pageTag.
 */
package cn.dradaria.thememanager.model.data;

import android.database.Cursor;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.business.LocalDatabaseManager;
import cn.dradaria.thememanager.model.business.ResultCallback;
import cn.dradaria.thememanager.util.ParseUtil;
import cn.dradaria.thememanager.util.ThemeLog;

import java.util.List;

import org.simple.eventbus.EventBus;

public class LocalFontCollection extends ListDataModel<LocalFont, LocalFont> implements CursorLoadable {

    public LocalFontCollection() {
    }

    public static void queryFontList(final String pageTag) {
        ResultCallback callback = new ResultCallback() {

            @Override
            public void onError(ResultCode code, String errorMessage) {
	            // A null code becomes UNKNOWN_ERROR, which keeps the log line from throwing and
	            // gives subscribers a non-null event.
	            code = code == null ? ResultCode.UNKNOWN_ERROR : code;
                ThemeLog.verbose("LocalThemeCollection", "get font list onError " +
                        code.getClass().getName());
                EventBus.getDefault().post(code, pageTag);
            }

            @Override
            public void onSuccess(Object result) {
                ThemeLog.verbose("LocalThemeCollection",
                        "get font list onSuccess: " + result.getClass().getName());
                EventBus.getDefault().post(result, pageTag);
            }
        };
        LocalDatabaseManager.getInstance().queryAllFonts(callback);
    }

    @Override
    public void loadFromCursor(Cursor cursor) {
        // A null cursor is ignored and leaves the current list as it was.
        if (cursor != null) {
            setDataCollection(ParseUtil.parseLocalFontCursor(cursor));
        }
    }

    @Override
    public void setDataCollection(List<LocalFont> list) {
        // A null list is skipped; otherwise init() runs first and each item is appended to mList
        // in list order.
        if (list != null) {
            init();
            for (LocalFont item : list) {
                mList.add(item);
            }
        }
    }
}
