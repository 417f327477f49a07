/*
 * Builds a list model of LocalWallpaper records from a database cursor, with ParseUtil doing the
 * row parsing. loadWallpaperList asks LocalDatabaseManager for every wallpaper and posts the
 * outcome on the EventBus under the caller's tag. It does not fill this collection.
 */
package cn.dradaria.thememanager.model.data;

import android.database.Cursor;

import cn.dradaria.thememanager.model.business.LocalDatabaseManager;
import cn.dradaria.thememanager.model.business.ResultCallback;
import cn.dradaria.thememanager.util.ParseUtil;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.ResultCode;

import java.util.List;

public class LocalWallpaperCollection extends
        ListDataModel<LocalWallpaper, LocalWallpaper> implements CursorLoadable {

    /**
     * A null cursor is ignored, so the existing list stays as it is.
     */
    @Override
    public void loadFromCursor(Cursor data) {
        if (data != null) {
            List<LocalWallpaper> list = ParseUtil
                    .parseLocalWallpaperCursor(data);
            setDataCollection(list);
        }
    }

    /**
     * Subscribers of tag receive the query data on success, or a ResultCode on failure; a null
     * code becomes UNKNOWN_ERROR.
     */
    public static void loadWallpaperList(final String tag) {
        ResultCallback callback = new ResultCallback() {

            @Override
            public void onError(ResultCode code, String msg) {
                ResultCode error = code == null ? ResultCode.UNKNOWN_ERROR : code;
                // The log shows only the class name of the error, not which code it was.
                ThemeLog.infoAlways("LocalWallpaperCollection", "get wallpaper list onError " + error.getClass().getName());
                org.simple.eventbus.EventBus.getDefault().post(error, tag);
            }

            @Override
            public void onSuccess(Object data) {
                ThemeLog.verbose("LocalWallpaperCollection", "get wallpaper list onSuccess: " + data.getClass().getName());
                org.simple.eventbus.EventBus.getDefault().post(data, tag);
            }
        };
        LocalDatabaseManager.getInstance().queryAllWallpapers(callback);
    }

    /**
     * A null list changes nothing. Otherwise init() runs first, then the wallpapers are appended
     * one by one in list order.
     */
    @Override
    public void setDataCollection(List<LocalWallpaper> wallpapers) {
        if (wallpapers != null) {
            init();
            for (LocalWallpaper wallpaper : wallpapers) {
                mList.add(wallpaper);
            }
        }
    }
}
