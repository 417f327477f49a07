/*
 * Holds LocalAod rows read from the local database and offers three asynchronous lookups: one by
 * id, one for the AOD under the app's AOD folder path, and one for the full list. Each lookup
 * passes a callback to LocalDatabaseManager, and the results or errors are posted on EventBus
 * under the caller's eventId. The two single-item lookups cast the success object to
 * LocalAodCollection, the type that loadFromCursor fills from a Cursor.
 */
package cn.dradaria.thememanager.model.data;

import android.content.Context;
import android.database.Cursor;

import java.util.List;

import org.simple.eventbus.EventBus;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.business.LocalDatabaseManager;
import cn.dradaria.thememanager.model.business.ResultCallback;
import cn.dradaria.thememanager.util.ParseUtil;
import cn.dradaria.thememanager.util.SystemUtil;
import cn.dradaria.thememanager.util.ThemeLog;

public class LocalAodCollection extends ListDataModel<LocalAod, LocalAod> implements CursorLoadable {

	/**
	 * Posts only the first match as a LocalAod, or NOT_FOUND when the query returned no rows.
	 * Subscribers on eventId must handle both of these types as well as an error ResultCode.
	 */
	public static void loadLocalAod(int id, String eventId) {
		final String eventTag = eventId;
		ResultCallback callback = new ResultCallback() {
			@Override
            public void onSuccess(Object o) {
				ThemeLog.debug("LocalThemeCollection",  "get local aod list onSuccess");
				// The cast requires the manager to pass a LocalAodCollection; any other type
				// throws ClassCastException inside this callback.
				LocalAodCollection aodCollection = (LocalAodCollection)o;
				if (!aodCollection.getDataCollection().isEmpty()) {
					ThemeLog.debug("LocalThemeCollection",  "get local aod list onSuccess size " + aodCollection.getDataCollection().size());
					EventBus.getDefault().post(aodCollection.getDataCollection().get(0), eventTag);
				} else {
					ThemeLog.infoAlways("LocalThemeCollection",  "get local aod list onSuccess code: " + ResultCode.NOT_FOUND);
					EventBus.getDefault().post(ResultCode.NOT_FOUND, eventTag);
				}
            }

			@Override
            public void onError(ResultCode error, String msg) {
                // A null error is replaced so that subscribers receive a non-null ResultCode.
                if(error == null) {
                    error = ResultCode.UNKNOWN_ERROR;
                }
                ThemeLog.infoAlways("LocalThemeCollection",  "get local aod list onError code: " + error + ", msg: " + msg);
				EventBus.getDefault().post(error, eventTag);
            }
        };
		LocalDatabaseManager.getInstance().queryAodById(id, callback);
	}

    public static void queryUsingAod(Context context, String eventId) {
        final String eventTag = eventId;
        // The folder path is computed once from the given Context, before the query starts.
        String path = SystemUtil.getAodFolderPath(context);
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                ThemeLog.debug("LocalThemeCollection",  "queryUsingAod onSuccess");
                LocalAodCollection aodCollection = (LocalAodCollection)o;
                if (!aodCollection.getDataCollection().isEmpty()) {
                    ThemeLog.debug("LocalThemeCollection",  "queryUsingAod onSuccess size " + aodCollection.getDataCollection().size());
                    EventBus.getDefault().post(aodCollection.getDataCollection().get(0), eventTag);
                } else {
                    ThemeLog.infoAlways("LocalThemeCollection",  "queryUsingAod onSuccess code: " + ResultCode.NOT_FOUND);
                    EventBus.getDefault().post(ResultCode.NOT_FOUND, eventTag);
                }
            }

            @Override
            public void onError(ResultCode error, String msg) {
                if(error == null) {
                    error = ResultCode.UNKNOWN_ERROR;
                }
                ThemeLog.infoAlways("LocalThemeCollection",  "queryUsingAod onError code: " + error + ", msg: " + msg);
                EventBus.getDefault().post(error, eventTag);
            }
        };
        // Matches by file path instead of id; the callback then posts the first match or
        // NOT_FOUND, as loadLocalAod does.
        LocalDatabaseManager.getInstance().queryAodByPath(path, callback);
    }
    @Override
	public void loadFromCursor(Cursor cursor) {
		// A null cursor leaves the collection unchanged; this method does not close the cursor.
		if (null != cursor) {
			List<LocalAod> dataCollection = ParseUtil.parseLocalAodCursor(cursor);
			setDataCollection(dataCollection);
		}
	}
	@Override
	public void setDataCollection(List<LocalAod> dataCollection) {
		// A null list is ignored; otherwise init() runs before the whole list is appended with
		// addAll.
		if (null != dataCollection) {
			init();
			mList.addAll(dataCollection);
		}
	}

	
	/**
	 * Unlike the two lookups above, this posts the whole result object, empty or not, so
	 * subscribers get the collection rather than a single LocalAod or NOT_FOUND.
	 */
	public static void loadLocalAodList(String eventId) {
		final String eventTag = eventId;
		ResultCallback callback = new ResultCallback() {
			@Override
            public void onSuccess(Object o) {
				ThemeLog.debug("LocalThemeCollection",  "get local aod list onSuccess");
				EventBus.getDefault().post(o, eventTag);

            }

			@Override
            public void onError(ResultCode error, String msg) {
                if(error == null) {
                    error = ResultCode.UNKNOWN_ERROR;
                }
                ThemeLog.infoAlways("LocalThemeCollection",  "get local aod list onError code: " + error + ", msg: " + msg);
				EventBus.getDefault().post(error, eventTag);
            }
        };
		LocalDatabaseManager.getInstance().queryAodWallpapers(callback);
	}

	
}
