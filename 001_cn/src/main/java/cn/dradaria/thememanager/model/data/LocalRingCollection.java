/*
 * Holds the list of local ringtones and fills it from a database cursor. Two static calls go
 * through LocalDatabaseManager with a ResultCallback and post their outcome on the EventBus under
 * pageTag. getLocalRingList posts the ring list or a ResultCode. saveRingList passes the given
 * rings to deleteBackupRings and posts its Boolean result or a code.
 */
package cn.dradaria.thememanager.model.data;

import android.database.Cursor;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.business.LocalDatabaseManager;
import cn.dradaria.thememanager.model.business.ResultCallback;
import cn.dradaria.thememanager.util.ParseUtil;
import cn.dradaria.thememanager.util.ThemeLog;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

public class LocalRingCollection extends ListDataModel<LocalRing, LocalRing> implements CursorLoadable {

    /**
     * 获取本地铃声列表
     *
     * @param pageTag 事件发送的标签
     */
    public static void getLocalRingList(final String pageTag) {
        ResultCallback callback = new ResultCallback() {

            @Override
            public void onError(ResultCode code, String errorMessage) {
                // A null code becomes UNKNOWN_ERROR so code.getValue() in the log does not throw
                // and subscribers get a real code.
                if (code == null) {
                    code = ResultCode.UNKNOWN_ERROR;
                }
                ThemeLog.infoAlways("LocalRingCollection", "getLocalRingList onError:" + code.getValue());
                EventBus.getDefault().post(code, pageTag);
            }

            @Override
            public void onSuccess(Object result) {
                ThemeLog.verbose("LocalRingCollection", "getLocalRingList  onSuccess  " + (result == null ? "null" : result.getClass().getName()));
                // A null result is only logged; nothing is posted, so the page gets no event at
                // all.
                if (result != null) {
                    EventBus.getDefault().post(result, pageTag);
                }

            }

        };
        LocalDatabaseManager.getInstance().queryAllRings(callback);

    }

    public static void saveRingList(ArrayList<LocalRing> ringList, final String pageTag) {
        ResultCallback callback = new ResultCallback() {

            @Override
            public void onError(ResultCode code, String errorMessage) {
                // Unlike getLocalRingList, a null code is posted as it is here.
                EventBus.getDefault().post(code, pageTag);
            }

            @Override
            public void onSuccess(Object result) {
                // The success result must be a Boolean; any other type makes this cast throw
                // ClassCastException.
                EventBus.getDefault().post((Boolean) result, pageTag);

            }
        };
        LocalDatabaseManager.getInstance().deleteBackupRings(ringList, callback);
    }

    @Override
    public void loadFromCursor(Cursor cursor) {
        // A null cursor is ignored and leaves the current list unchanged.
        if (cursor != null) {
            setDataCollection(ParseUtil.parseLocalRingtoneCursor(cursor));
        }
    }

    @Override
    public void setDataCollection(List<LocalRing> list) {
        // A null list is skipped; otherwise init() runs before the items are appended in order.
        if (list != null) {
            init();
            for (LocalRing item : list) {
                mList.add(item);
            }
        }
    }
}
