/*
 * Serves the theme (watch face) side of the Wi-Fi Direct link by turning incoming packs into
 * content-provider calls and replies. readNewPack sends Confirm packs to confirm and every other
 * pack to doAction, which switches on the pack's Action. A *_BEGIN request from the peer is
 * carried out through a ContentResolver call or query on the smartwatch provider. The answer goes
 * back through writeNewPack, relabelled with the matching *_END action and the request's session
 * id, while a *_END pack received from the peer is passed to the ResultHandler instead. doWork is
 * the outgoing path, and observeThemeSwitchedEvent is a separate static hook that reports theme
 * switches made on the provider side.
 */
package cn.dradaria.fitapp.wifidirect.handler;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.wifidirect.WifiDirectManager;
import cn.dradaria.fitapp.wifidirect.socket.ConnectionHolder;
import cn.dradaria.fitapp.wifidirect.socket.PackWriter;
import cn.dradaria.fitapp.wifidirect.pack.Confirm;
import cn.dradaria.fitapp.wifidirect.pack.MultipleThemeInfo;
import cn.dradaria.fitapp.wifidirect.pack.Pack;
import cn.dradaria.fitapp.wifidirect.pack.Pack.Action;
import cn.dradaria.fitapp.wifidirect.pack.Pack.Type;
import cn.dradaria.fitapp.wifidirect.pack.ThemeChangeSync;
import cn.dradaria.fitapp.wifidirect.pack.ThemeInfo;
import cn.dradaria.fitapp.wifidirect.pack.ThemeOperationEnd;

import java.util.ArrayList;

public class ThemeOperation implements IDataHandler {
    public static final String TAG = "ThemeOperation";
    private final Context context;
    /**
     * Last Confirm received; overwritten on each call to confirm and read only inside that method.
     */
    private Confirm confirm = null;
    /**
     * Receives, via sendPack, every *_END pack that arrives from the peer; this class never reads
     * anything back from it.
     */
    private final WifiDirectManager.ResultHandler handler;

    public ThemeOperation(Context context, WifiDirectManager.ResultHandler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Asks the provider to install or update one dial by name through a call on the dial-plate
     * records URI. Any exception is printed and swallowed, and null is returned in every case, so
     * no outcome reaches the caller; doAction ignores the result.
     */
    private MultipleThemeInfo addThemes(ThemeInfo info) {
        Uri authority = Uri.parse("content://cn.dradaria.wear.smartwatch.contentprovider/all_dial_plate_records");
        try {
            ContentResolver contentResolver = context.getContentResolver();
            contentResolver.call(authority, "INSTALL_UPDATE_THEME_DIALPLATE", info.getName(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Switches the active theme by a provider call. Returns false only when the call throws; the
     * Bundle the call returns is not inspected.
     */
    private boolean applyTheme(String themeName) {
        Uri contentUri = Uri.parse("content://cn.dradaria.wear.smartwatch.contentprovider");
        try {
            ContentResolver resolver = context.getContentResolver();
            resolver.call(contentUri, "SWITCH_THEME", themeName, null);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Logs the outcome of a Confirm and reports it upward. For the twelve theme actions listed,
     * the result is the Confirm's own success flag; for any other action it is true.
     */
    private boolean confirm(ConnectionHolder clientInfo, Object object) {
        // The action is read through a Pack cast before the Confirm cast, so a non-Pack object
        // fails here with a ClassCastException.
        Action action = ((Pack) object).getAction();
        confirm = (Confirm) object;
        String infoString = "last cmd execute ";
        if (confirm.isSuccess()) {
            infoString += "success.";
        } else {
            infoString += "fail.";
        }
        LogUtils.info(TAG, infoString);
        switch (action) {
            case ADD_THEME_BEGIN:
            case DELETE_THEME_BEGIN:
            case GET_THEME_INFO_BEGIN:
            case GET_THEME_INFO_END:
            case GET_CURRENT_THEME_INFO_BEGIN:
            case GET_CURRENT_THEME_INFO_END:
            case APPLY_THEME_BEGIN:
            case APPLY_THEME_END:
            case ADD_THEME_END:
            case DELETE_THEME_END:
            case SYNC_THEME_CHANGE_BEGIN:
            case SYNC_THEME_CHANGE_END:
                return confirm.isSuccess();
            default:
                break;
        }
        return true;
    }

    /**
     * Removes each listed theme by name with one provider call apiece. One try wraps the whole
     * loop, so an exception on, say, the second of three themes stops the loop and the third is
     * never removed. The input object is returned either way and becomes the DELETE_THEME_END
     * reply.
     */
    private MultipleThemeInfo deleteThemes(MultipleThemeInfo info) {
        Uri contentUri = Uri.parse("content://cn.dradaria.wear.smartwatch.contentprovider");
        try {
            ContentResolver resolver = context.getContentResolver();
            for (ThemeInfo themeInfo : info.getThemeInfoList()) {
                resolver.call(contentUri, "REMOVE_THEME", themeInfo.getThemeName(), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Carries out or forwards one non-Confirm pack and returns true on every path. When the object
     * is not of the class an action expects, it is dropped without a reply. Reply write failures
     * are only logged and do not change the return value.
     */
    private boolean doAction(ConnectionHolder clientInfo, Object object) {
        LogUtils.info(TAG, "clientInfo = " + clientInfo.toString() + " object = " + object.toString());
        Action action = ((Pack) object).getAction();
        PackWriter writer = clientInfo.getWriter();
        ArrayList<ThemeInfo> list;
        boolean isSuccess;
        switch (action) {
            case DELETE_THEME_BEGIN:
                if (!(object instanceof MultipleThemeInfo)) {
                    return true;
                }
                MultipleThemeInfo multipleThemeInfo = deleteThemes((MultipleThemeInfo) object);
                multipleThemeInfo.setAction(Action.DELETE_THEME_END);
                String infoString = "Delete theme begin ";
                // The reply is the same pack object, now marked DELETE_THEME_END, so the peer gets
                // back the list it sent.
                if (writeNewPack(clientInfo, multipleThemeInfo)) {
                    infoString += "success.";
                    LogUtils.info(TAG, infoString);
                    return true;
                }
                infoString += "fail.";
                LogUtils.error(TAG, infoString);
                return true;

            case ADD_THEME_BEGIN:
                if (!(object instanceof MultipleThemeInfo)) {
                    return true;
                }
                MultipleThemeInfo themeInfo = (MultipleThemeInfo) object;
                // Each theme is installed by name; addThemes yields no outcome, so the echoed
                // ADD_THEME_END pack carries no per-theme result.
                for (ThemeInfo themeInfo2 : themeInfo.getThemeInfoList()) {
                    addThemes(themeInfo2);
                }
                themeInfo.setAction(Action.ADD_THEME_END);
                infoString = "Add theme begin ";
                if (writeNewPack(clientInfo, themeInfo)) {
                    infoString += "success.";
                    LogUtils.info(TAG, infoString);
                    return true;
                }
                infoString += "fail.";
                LogUtils.error(TAG, infoString);
                return true;

            case APPLY_THEME_BEGIN:
                if (!(object instanceof ThemeInfo)) {
                    return true;
                }
                ThemeInfo applyRequest = (ThemeInfo) object;
                // Unlike add and delete, apply reports its outcome: the ThemeOperationEnd reply
                // carries the request's session id and the boolean from applyTheme.
                isSuccess = applyTheme(applyRequest.getThemeName());
                infoString = "Apply theme begin ";
                if (writeNewPack(clientInfo, new ThemeOperationEnd(applyRequest.getSessionId(), Action.APPLY_THEME_END, isSuccess))) {
                    infoString += "success.";
                    LogUtils.info(TAG, infoString);
                    return true;
                }
                infoString += "fail.";
                LogUtils.error(TAG, infoString);
                return true;

            case ADD_THEME_END:
                if (!(object instanceof MultipleThemeInfo)) {
                    return true;
                }
                // END packs arrive from the peer as answers to requests this side sent, so they
                // are handed to the ResultHandler rather than answered.
                handler.sendPack((MultipleThemeInfo) object);
                return true;

            case GET_THEME_INFO_BEGIN:
                if (!(object instanceof ThemeInfo)) {
                    return true;
                }
                ThemeInfo currentThemeInfo = (ThemeInfo) object;
                // getThemeInfoList may return null (no cursor or a failed query) or an empty list
                // (no rows); either is set on the reply as is.
                list = getThemeInfoList(currentThemeInfo);
                MultipleThemeInfo themeListReply = new MultipleThemeInfo(currentThemeInfo.getSessionId(), Action.GET_THEME_INFO_END);
                themeListReply.setThemeInfoList(list);
                infoString = "Get theme info begin ";
                if (writeNewPack(clientInfo, themeListReply)) {
                    infoString += "success.";
                    LogUtils.info(TAG, infoString);
                    return true;
                }
                infoString += "fail.";
                LogUtils.error(TAG, infoString);
                return true;

            case GET_THEME_INFO_END:
                if (!(object instanceof MultipleThemeInfo)) {
                    return true;
                }
                handler.sendPack((MultipleThemeInfo) object);
                return true;

            case GET_CURRENT_THEME_INFO_BEGIN:
                if (!(object instanceof ThemeInfo)) {
                    return true;
                }
                ThemeInfo currentThemeRequest = (ThemeInfo) object;
                ThemeInfo currentTheme = getCurrentThemeInfo(currentThemeRequest);
                // The current theme is wrapped in a one-element list so it travels in the same
                // MultipleThemeInfo shape as the full list. If the lookup found nothing, that
                // element is null.
                list = new ArrayList<>();
                list.add(currentTheme);
                MultipleThemeInfo currentThemeReply = new MultipleThemeInfo(currentThemeRequest.getSessionId(), Action.GET_CURRENT_THEME_INFO_END);
                currentThemeReply.setThemeInfoList(list);
                infoString = "Get current theme info begin ";
                if (writeNewPack(clientInfo, currentThemeReply)) {
                    infoString += "success.";
                    LogUtils.info(TAG, infoString);
                    return true;
                }
                infoString += "fail.";
                LogUtils.error(TAG, infoString);
                return true;

            case GET_CURRENT_THEME_INFO_END:
                if (!(object instanceof MultipleThemeInfo)) {
                    return true;
                }
                handler.sendPack((MultipleThemeInfo) object);
                return true;

            case APPLY_THEME_END:
                if (!(object instanceof ThemeOperationEnd)) {
                    return true;
                }
                handler.sendPack((ThemeOperationEnd) object);
                return true;

            case DELETE_THEME_END:
                if (!(object instanceof MultipleThemeInfo)) {
                    return true;
                }
                handler.sendPack((MultipleThemeInfo) object);
                return true;

            case SYNC_THEME_CHANGE_BEGIN:
                if (!(object instanceof ThemeChangeSync)) {
                    return true;
                }
                // A change sync is acknowledged by sending the same pack back marked
                // SYNC_THEME_CHANGE_END; nothing is changed locally.
                ThemeChangeSync themeChangeSync = (ThemeChangeSync) object;
                themeChangeSync.setAction(Action.SYNC_THEME_CHANGE_END);
                infoString = "Delete dials begin ";
                if (writeNewPack(clientInfo, themeChangeSync)) {
                    infoString += "success.";
                    LogUtils.info(TAG, infoString);
                    return true;
                }
                infoString += "fail.";
                LogUtils.error(TAG, infoString);
                return true;

            // SYNC_THEME_CHANGE_END is consumed without a handler call.
            case SYNC_THEME_CHANGE_END:
                return true;

            default:
                break;
        }
        return true;
    }

    /**
     * Reads the first row of the current-theme table and wraps its current_theme column in a
     * ThemeInfo tagged GET_THEME_INFO_END. It carries only that name and the request's session id,
     * with empty strings and 0 in the other fields. Returns null when the cursor is null, has no
     * rows, or the query throws; the cursor is closed in finally on every path.
     */
    private ThemeInfo getCurrentThemeInfo(ThemeInfo dirInfo) {
        Uri contentUri = Uri.parse("content://cn.dradaria.wear.smartwatch.contentprovider/current_theme_dialplate");
        Cursor cursor = null;
        ThemeInfo themeInfo = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            cursor = resolver.query(contentUri, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    themeInfo = new ThemeInfo(dirInfo.getSessionId(), Action.GET_THEME_INFO_END, "", "", "", (long) 0, "", cursor.getString(cursor.getColumnIndex("current_theme")));
                }
            } else {
                LogUtils.error(TAG, "cursor is null.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return themeInfo;
    }

    /**
     * Runs the same query as getCurrentThemeInfo but returns just the name, taking the Context as
     * a parameter so the static observer can use it. Returns null when there is no cursor, no row
     * or an exception.
     */
    private static String getCurrentThemeName(Context context) {
        Uri contentUri = Uri.parse("content://cn.dradaria.wear.smartwatch.contentprovider/current_theme_dialplate");
        Cursor cursor = null;
        String currentTheme = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            cursor = resolver.query(contentUri, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    currentTheme = cursor.getString(cursor.getColumnIndex("current_theme"));
                }
            } else {
                LogUtils.error(TAG, "cursor is null.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return currentTheme;
    }

    /**
     * Builds one ThemeInfo per row of the all-theme table from its name column. The list is
     * created only after a non-null cursor, so the result is null when the cursor is null or the
     * query throws, and an empty list for zero rows. If a row read throws partway, the result
     * holds the entries read so far. Example: three rows give three entries sharing the request's
     * session id.
     */
    private ArrayList<ThemeInfo> getThemeInfoList(ThemeInfo dirInfo) {
        Uri contentUri = Uri.parse("content://cn.dradaria.wear.smartwatch.contentprovider/all_theme_records");
        Cursor cursor = null;
        ArrayList<ThemeInfo> array = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            cursor = resolver.query(contentUri, null, null, null, null);
            if (cursor != null) {
                array = new ArrayList<>();
                while (cursor.moveToNext()) {
                    ThemeInfo themeInfo = new ThemeInfo(dirInfo.getSessionId(), Action.GET_THEME_INFO_END, "", "", "", (long) 0, "", cursor.getString(cursor.getColumnIndex("name")));
                    array.add(themeInfo);
                }
            } else {
                LogUtils.error(TAG, "cursor is null.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return array;
    }

    /**
     * Registers an observer on the theme_switched URI, descendants excluded, whose onChange
     * re-queries the current theme name and passes it, possibly null, to the callback. new
     * Handler() binds to the calling thread's Looper, so this must be called on a thread that has
     * one, and onChange runs on that thread. Each call registers another observer, which fires its
     * callback once per registration.
     */
    public static void observeThemeSwitchedEvent(final Context context, final IThemeSwitchedCallBack callBack) {
        ContentResolver mContentResolver = context.getContentResolver();
        Handler mHandler = new Handler();
        Uri sWatchThemeSwitchedUri = Uri.parse("content://cn.dradaria.wear.smartwatch.contentprovider/theme_switched");

        mContentResolver.registerContentObserver(sWatchThemeSwitchedUri, false, new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                // selfChange is ignored; the name is always re-read from the provider rather than
                // taken from the notification.
                String currentThemeName = getCurrentThemeName(context);
                callBack.onCurrentThemeChanged(currentThemeName);
            }
        });
    }

    /**
     * Outgoing path: for THEME_OPERATION the pack is written as is via writeNewPack, so only the
     * actions that method allows are actually sent, and other types are ignored. The write result
     * is only logged, and true is returned in every case.
     */
    @Override
    public boolean doWork(Type type, ConnectionHolder client, Object object) {
        String infoString = "Send file discovery message ";
        switch (type) {
            case THEME_OPERATION:
                if (writeNewPack(client, object)) {
                    infoString += "success.";
                    LogUtils.info(TAG, infoString);
                    return true;
                }
                infoString += "fail.";
                LogUtils.info(TAG, infoString);
                return true;
            default:
                return true;
        }
    }

    /**
     * Confirm packs go to confirm, whose result can be false; every other pack goes to doAction,
     * which always returns true. So only a failed Confirm for a theme action makes this return
     * false.
     */
    @Override
    public boolean readNewPack(ConnectionHolder client, Object object) {
        LogUtils.info(TAG, "readNewPack clientInfo = " + client.toString() + " object = " + object.toString());
        if (object instanceof Confirm) {
            return confirm(client, object);
        }
        return doAction(client, object);
    }

    /**
     * Every write passes through here. Only the eleven listed theme actions reach the PackWriter;
     * any other action, including SYNC_THEME_CHANGE_BEGIN, returns false with nothing sent. The
     * object must be a Pack, or the cast throws.
     */
    @Override
    public boolean writeNewPack(ConnectionHolder client, Object object) {
        LogUtils.info(TAG, "writeNewPack clientInfo = " + client.toString() + " object = " + object.toString());
        Action action = ((Pack) object).getAction();
        PackWriter writer = client.getWriter();
        switch (action) {
            case DELETE_THEME_BEGIN:
            case ADD_THEME_BEGIN:
            case GET_THEME_INFO_BEGIN:
            case GET_THEME_INFO_END:
            case GET_CURRENT_THEME_INFO_BEGIN:
            case GET_CURRENT_THEME_INFO_END:
            case APPLY_THEME_BEGIN:
            case ADD_THEME_END:
            case DELETE_THEME_END:
            case APPLY_THEME_END:
            case SYNC_THEME_CHANGE_END:
                return writer.writeObject(object);
            default:
                break;
        }
        return false;
    }

    /**
     * Receiver for observeThemeSwitchedEvent; themeName is whatever the provider's current_theme
     * column holds, or null when it could not be read.
     */
    public interface IThemeSwitchedCallBack {
        void onCurrentThemeChanged(String themeName);
    }
}
