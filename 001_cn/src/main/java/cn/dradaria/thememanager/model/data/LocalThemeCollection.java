/*
 * Builds a list model of LocalTheme records from a database cursor, with ParseUtil doing the row
 * parsing. loadThemeList is separate: it asks LocalDatabaseManager for the web themes and posts
 * either the result or a ResultCode on the EventBus under the caller's tag. It never fills this
 * collection itself.
 */
package cn.dradaria.thememanager.model.data;

import android.database.Cursor;

import cn.dradaria.thememanager.model.business.LocalDatabaseManager;
import cn.dradaria.thememanager.model.business.ResultCallback;
import cn.dradaria.thememanager.util.ParseUtil;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.ResultCode;

import java.util.List;

public class LocalThemeCollection extends
        ListDataModel<LocalTheme, LocalTheme> implements CursorLoadable {

    /**
     * A null cursor is ignored and leaves the current list as it is.
     */
    @Override
    public void loadFromCursor(Cursor cursor) {
        if (cursor != null) {
            List<LocalTheme> list = ParseUtil.parseLocalThemeCursor(cursor);
            setDataCollection(list);
        }
    }

    /**
     * Results come back asynchronously. Subscribers of tag receive the query's data object on
     * success, or a ResultCode on failure.
     */
    public static void loadThemeList(final String tag) {
        ResultCallback callback = new ResultCallback() {

            @Override
            public void onError(ResultCode code, String msg) {
                // A null code is replaced by UNKNOWN_ERROR, so the failure post always carries a
                // ResultCode.
                ResultCode error = code == null ? ResultCode.UNKNOWN_ERROR : code;
                ThemeLog.infoAlways("LocalThemeCollection", "get theme list onError code = " + error);
                org.simple.eventbus.EventBus.getDefault().post(error, tag);
            }

            @Override
            public void onSuccess(Object data) {
                ThemeLog.debug("LocalThemeCollection", "get theme list onSuccess");
                org.simple.eventbus.EventBus.getDefault().post(data, tag);
            }
        };

        LocalDatabaseManager.getInstance().queryWebThemes(callback);
    }

    /**
     * A null list changes nothing. Otherwise the list model's init() runs first, then every theme
     * is appended to mList in order.
     */
    @Override
    public void setDataCollection(List<LocalTheme> themes) {
        if (themes != null) {
            init();
            mList.addAll(themes);
        }
    }
}
