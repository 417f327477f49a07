/*
 * Holds LocalDial rows loaded from the local database. loadFromCursor turns a Cursor into
 * LocalDial objects through ParseUtil and stores them. The two static loaders query
 * LocalDatabaseManager asynchronously and post the outcome on EventBus under the caller's eventId:
 * one delivers the whole result, the other a single dial looked up by id.
 */
package cn.dradaria.thememanager.model.data;

import android.database.Cursor;

import java.util.List;

import org.simple.eventbus.EventBus;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.business.LocalDatabaseManager;
import cn.dradaria.thememanager.model.business.ResultCallback;
import cn.dradaria.thememanager.util.ParseUtil;
import cn.dradaria.thememanager.util.ThemeLog;

public class LocalDialCollection extends ListDataModel<LocalDial, LocalDial> implements CursorLoadable {
	@Override
	public void loadFromCursor(Cursor cursor) {
		// A null cursor is ignored and leaves the previous contents in place.
		if (null != cursor) {
			List<LocalDial> dataCollection = ParseUtil.parseLocalDialCursor(cursor);
			setDataCollection(dataCollection);
		}
	}
	@Override
	public void setDataCollection(List<LocalDial> dataCollection) {
		// init() runs before addAll; a null list changes nothing.
		if (null != dataCollection) {
			init();
			mList.addAll(dataCollection);
		}
	}
	/**
	 * Posts the result object exactly as received, whether it holds dials or none, so an empty
	 * result does not arrive as NOT_FOUND.
	 */
	public static void loadLocalDialList(String eventId) {
		final String eventTag = eventId;
		ResultCallback callback = new ResultCallback() {
			@Override
            public void onSuccess(Object o) {
				ThemeLog.debug("LocalThemeCollection",  "get local dial list onSuccess");
				EventBus.getDefault().post(o, eventTag);

            }

			@Override
            public void onError(ResultCode error, String msg) {
                if(error == null) {
                    error = ResultCode.UNKNOWN_ERROR;
                }
                ThemeLog.infoAlways("LocalThemeCollection",  "get local dial list onError code: " + error + ", msg: " + msg);
				EventBus.getDefault().post(error, eventTag);
            }
        };
		LocalDatabaseManager.getInstance().queryAllDials(callback);
	}

	public static void loadLocalDial(int id, String eventId) {
		final String eventTag = eventId;
		ResultCallback callback = new ResultCallback() {
			@Override
            public void onSuccess(Object o) {
				ThemeLog.debug("LocalThemeCollection",  "get local dial list onSuccess");
				// The cast requires queryDialById to deliver a LocalDialCollection. Subscribers
				// get its first LocalDial, or NOT_FOUND when it is empty.
				LocalDialCollection dialCollection = (LocalDialCollection)o;
				if (!dialCollection.getDataCollection().isEmpty()) {
					ThemeLog.debug("LocalThemeCollection",  "get local dial list onSuccess size " + dialCollection.getDataCollection().size());
					EventBus.getDefault().post(dialCollection.getDataCollection().get(0), eventTag);
				} else {
					ThemeLog.infoAlways("LocalThemeCollection",  "get local dial list onSuccess code: " + ResultCode.NOT_FOUND);
					EventBus.getDefault().post(ResultCode.NOT_FOUND, eventTag);
				}
            }

			@Override
            public void onError(ResultCode error, String msg) {
                // Null errors become UNKNOWN_ERROR, so the error posted on this tag is never null.
                if(error == null) {
                    error = ResultCode.UNKNOWN_ERROR;
                }
                ThemeLog.infoAlways("LocalThemeCollection",  "get local dial list onError code: " + error + ", msg: " + msg);
				EventBus.getDefault().post(error, eventTag);
            }
        };
		LocalDatabaseManager.getInstance().queryDialById(id, callback);
	}
}
