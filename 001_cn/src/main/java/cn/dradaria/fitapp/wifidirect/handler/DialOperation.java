/*
 * Handles dial packs sent over a Wi-Fi Direct connection by turning peer requests into queries and
 * method calls on a content provider, then replying with END packs. Incoming packs enter through
 * readNewPack. A Confirm goes to confirm, which stores it and reports its success flag for dial
 * actions, and any other pack goes to doAction. doAction serves BEGIN requests through the
 * provider and replies via writeNewPack, which writes only dial actions to the connection's
 * PackWriter. END packs from the peer go to the result handler, and a static observer reports
 * changes of the current dial to a callback.
 */
package cn.dradaria.fitapp.wifidirect.handler;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.wifidirect.WifiDirectManager;
import cn.dradaria.fitapp.wifidirect.pack.Confirm;
import cn.dradaria.fitapp.wifidirect.pack.DialChangeSync;
import cn.dradaria.fitapp.wifidirect.pack.DialInfo;
import cn.dradaria.fitapp.wifidirect.pack.DialOperationEnd;
import cn.dradaria.fitapp.wifidirect.pack.MultipleDialInfo;
import cn.dradaria.fitapp.wifidirect.pack.Pack;
import cn.dradaria.fitapp.wifidirect.socket.ConnectionHolder;
import cn.dradaria.fitapp.wifidirect.socket.PackWriter;

import java.util.ArrayList;

public class DialOperation implements IDataHandler {

	public static final String TAG = "DialOperation";

	private final Context context;
	/**
	 * Holds the latest Confirm received; each call to confirm overwrites it.
	 */
	private Confirm confirm = null;
	private final WifiDirectManager.ResultHandler handler;

	public DialOperation(Context context, WifiDirectManager.ResultHandler handler) {
		this.context = context;
		this.handler = handler;
	}

	/**
	 * readNewPack calls this only for Confirm packs, so the cast holds. For the twelve listed dial
	 * actions the result is the peer's success flag, so a failed confirmation returns false; any
	 * other action returns true.
	 */
	private boolean confirm(ConnectionHolder clientInfo, Object object) {
		Pack.Action action = ((Pack) object).getAction();
		confirm = (Confirm) object;
		LogUtils.info(TAG, confirm.isSuccess() ? "last cmd execute success."
				: "last cmd execute fail.");
		switch (action) {
		case GET_DIAL_INFO_BEGIN:
		case GET_DIAL_INFO_END:
		case GET_CURRENT_DIAL_INFO_BEGIN:
		case GET_CURRENT_DIAL_INFO_END:
		case APPLY_DIAL_BEGIN:
		case APPLY_DIAL_END:
		case ADD_DIAL_BEGIN:
		case ADD_DIAL_END:
		case DELETE_DIAL_BEGIN:
		case DELETE_DIAL_END:
		case SYNC_DIAL_CHANGE_BEGIN:
		case SYNC_DIAL_CHANGE_END:
			return confirm.isSuccess();
		default:
			break;
		}

		return true;
	}

	/**
	 * Dispatches a non-Confirm pack by action. Each BEGIN request is served locally and answered
	 * with its END action, either in a new pack with the request's session id or in the request
	 * pack itself. Each END pack from the peer goes to handler.sendPack. A pack whose class does
	 * not fit its action is dropped, and the method always returns true.
	 */
	private boolean doAction(ConnectionHolder clientInfo, Object object) {
		LogUtils.info(TAG,
				"clientInfo = " + clientInfo.toString() + " object = "
						+ object.toString());
		Pack.Action action = ((Pack) object).getAction();
		PackWriter packWriter = clientInfo.getWriter();
		switch (action) {
		case GET_DIAL_INFO_BEGIN:
			if (object instanceof DialInfo) {
				DialInfo req = (DialInfo) object;
				// getDialInfoList returns null when the query gives no cursor or throws, so the
				// reply can carry a null list instead of an empty one.
				ArrayList<DialInfo> dials = getDialInfoList(req);
				MultipleDialInfo resp = new MultipleDialInfo(
						req.getSessionId(), Pack.Action.GET_DIAL_INFO_END);
				resp.setDialInfoList(dials);
				if (writeNewPack(clientInfo, resp)) {
					LogUtils.info(TAG, "Get dial info begin success.");
				} else {
					LogUtils.error(TAG, "Get dial info begin fail.");
				}
			}
			break;

		case GET_DIAL_INFO_END:
			if (object instanceof MultipleDialInfo) {
				MultipleDialInfo response = (MultipleDialInfo) object;
				handler.sendPack(response);
			}
			break;

		case GET_CURRENT_DIAL_INFO_BEGIN:
			if (object instanceof DialInfo) {
				DialInfo req = (DialInfo) object;
				// If the provider returns no row, currentDial is null and the reply list holds one
				// null element instead of being empty.
				DialInfo currentDial = getCurrentDialInfo(req);
				ArrayList<DialInfo> dials = new ArrayList<DialInfo>();
				dials.add(currentDial);

				MultipleDialInfo resp = new MultipleDialInfo(
						req.getSessionId(), Pack.Action.GET_CURRENT_DIAL_INFO_END);
				resp.setDialInfoList(dials);
				if (writeNewPack(clientInfo, resp)) {
					LogUtils.info(TAG, "Get current dial info begin success.");
				} else {
					LogUtils.error(TAG, "Get current dial info begin fail.");
				}
			}
			break;

		case GET_CURRENT_DIAL_INFO_END:
			if (object instanceof MultipleDialInfo) {
				MultipleDialInfo response = (MultipleDialInfo) object;
				handler.sendPack(response);
			}
			break;

		case APPLY_DIAL_BEGIN:
			if (object instanceof DialInfo) {
				DialInfo req = (DialInfo) object;
				// applyDial returns true on every path, even if the provider call throws, so the
				// reply's result flag is always true.
				boolean res = applyDial(req.getDialName());
				DialOperationEnd end = new DialOperationEnd(
						req.getSessionId(), Pack.Action.APPLY_DIAL_END, res);
				if (writeNewPack(clientInfo, end)) {
					LogUtils.info(TAG, "Apply dial begin success.");
				} else {
					LogUtils.error(TAG, "Apply dial begin fail.");
				}
			}
			break;

		case APPLY_DIAL_END:
			if (object instanceof DialOperationEnd) {
				DialOperationEnd response = (DialOperationEnd) object;
				handler.sendPack(response);
			}
			break;

		case ADD_DIAL_BEGIN:
			if (object instanceof MultipleDialInfo) {
				MultipleDialInfo req = (MultipleDialInfo) object;
				ArrayList<DialInfo> dialList = req.getDialInfoList();
				// addDials catches its own exceptions, so one failing dial does not stop the rest.
				// The request itself, with its action changed to ADD_DIAL_END, is sent back as the
				// reply.
				for (DialInfo dial : dialList) {
					addDials(dial);
				}

				req.setAction(Pack.Action.ADD_DIAL_END);
				if (writeNewPack(clientInfo, req)) {
					LogUtils.info(TAG, "Add dials begin success.");
				} else {
					LogUtils.error(TAG, "Add dials begin fail.");
				}
			}
			break;

		case ADD_DIAL_END:
			if (object instanceof MultipleDialInfo) {
				MultipleDialInfo response = (MultipleDialInfo) object;
				handler.sendPack(response);
			}
			break;

		case DELETE_DIAL_BEGIN:
			if (object instanceof MultipleDialInfo) {
				MultipleDialInfo req = (MultipleDialInfo) object;
				// deleteDials returns the same request object, so the reply repeats the requested
				// dial list, not a list of what was actually removed.
				MultipleDialInfo resp = deleteDials(req);
				resp.setAction(Pack.Action.DELETE_DIAL_END);
				if (writeNewPack(clientInfo, resp)) {
					LogUtils.info(TAG, "Delete dials begin success.");
				} else {
					LogUtils.error(TAG, "Delete dials begin fail.");
				}
			}
			break;

		case DELETE_DIAL_END:
			if (object instanceof MultipleDialInfo) {
				MultipleDialInfo response = (MultipleDialInfo) object;
				handler.sendPack(response);
			}
			break;

		case SYNC_DIAL_CHANGE_BEGIN:
			if (object instanceof DialChangeSync) {
				// No local work is done; the request is sent back as SYNC_DIAL_CHANGE_END. An
				// incoming SYNC_DIAL_CHANGE_END has no case here and falls to default.
				DialChangeSync req = (DialChangeSync) object;
				req.setAction(Pack.Action.SYNC_DIAL_CHANGE_END);
				if (writeNewPack(clientInfo, req)) {
					LogUtils.info(TAG, "Delete dials begin success.");
				} else {
					LogUtils.error(TAG, "Delete dials begin fail.");
				}
			}
			break;

		default:
			break;
		}

		return true;
	}

	/**
	 * Passes the dial's name to the provider method with an empty Bundle as extras. Any exception
	 * is printed and ignored, and null is returned on every path.
	 */
	private MultipleDialInfo addDials(DialInfo dialInfo) {
		String string = "content://cn.dradaria.wear.smartwatch.contentprovider";
		Uri uri = Uri.parse(string);
		Bundle bundle = new Bundle();
		try {
			context.getContentResolver().call(uri, "INSTALL_UPDATE_THEME_DIALPLATE", dialInfo.getName(), bundle);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * The Bundle returned by the provider call is not examined, so the outcome of the switch is
	 * unknown here.
	 */
	private boolean applyDial(String dialName) {
		String string = "content://cn.dradaria.wear.smartwatch.contentprovider";
		Uri uri = Uri.parse(string);
		try {
			context.getContentResolver().call(uri, "SWITCH_DIALPLATE", dialName, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Calls the provider's remove method once per dial name inside a single try. If the second of
	 * three calls throws, the third dial is never tried, and the request is returned either way.
	 */
	private MultipleDialInfo deleteDials(MultipleDialInfo req) {
		String string = "content://cn.dradaria.wear.smartwatch.contentprovider";
		Uri uri = Uri.parse(string);
		try {
			ArrayList<DialInfo> dialList = req.getDialInfoList();
			ContentResolver resolver = context.getContentResolver();
			for (DialInfo d : dialList) {
				resolver.call(uri, "REMOVE_DIALPLATE", d.getDialName(), null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return req;
	}

	/**
	 * Reads only the first row's current_dialplate column and wraps it in a DialInfo with the
	 * request's session id. The DialInfo is stamped GET_DIAL_INFO_END, while doAction's outer
	 * reply carries GET_CURRENT_DIAL_INFO_END. It returns null when there is no cursor or no row,
	 * or when the read throws; finally closes the cursor on every path.
	 */
	private DialInfo getCurrentDialInfo(DialInfo req) {
		ContentResolver resolver = context.getContentResolver();
		String string = "content://cn.dradaria.wear.smartwatch.contentprovider/current_theme_dialplate";
		Uri uri = Uri.parse(string);
		Cursor cursor = null;
		DialInfo result = null;
		try {
			cursor = resolver.query(uri, null, null, null, null);
			if (cursor != null) {
				if (cursor.moveToNext()) {
					String currentDialName = cursor.getString(cursor
							.getColumnIndex("current_dialplate"));
					result = new DialInfo(req.getSessionId(), Pack.Action.GET_DIAL_INFO_END, "", "", "", 0L, "", currentDialName);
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

		return result;
	}

	/**
	 * Runs the same query as getCurrentDialInfo but returns only the name. It is static so the
	 * observer in observeDialSwitchedEvent can call it with just a Context.
	 */
	private static String getCurrentDialName(Context context) {
		ContentResolver resolver = context.getContentResolver();
		String string = "content://cn.dradaria.wear.smartwatch.contentprovider/current_theme_dialplate";
		Uri uri = Uri.parse(string);
		Cursor cursor = null;
		String result = null;
		try {
			cursor = resolver.query(uri, null, null, null, null);
			if (cursor != null) {
				if (cursor.moveToNext()) {
					String currentDialName = cursor.getString(cursor.getColumnIndex("current_dialplate"));
					result = currentDialName;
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

		return result;
	}

	/**
	 * Builds one DialInfo per row from the name column. The list is created only after a non-null
	 * cursor comes back, so an empty table gives an empty list, but a null cursor or an exception
	 * from query gives null.
	 */
	private ArrayList<DialInfo> getDialInfoList(DialInfo req) {
		ContentResolver resolver = context.getContentResolver();
		String string = "content://cn.dradaria.wear.smartwatch.contentprovider/all_dial_plate_records";
		Uri uri = Uri.parse(string);
		Cursor cursor = null;
		ArrayList<DialInfo> dialList = null;
		try {
			cursor = resolver.query(uri, null, null, null, null);
			if (cursor != null) {
				dialList = new ArrayList<DialInfo>();
				while (cursor.moveToNext()) {
					String currentDialName = cursor.getString(cursor.getColumnIndex("name"));
					DialInfo dial = new DialInfo(req.getSessionId(), Pack.Action.GET_DIAL_INFO_END, "", "", "", 0L, "", currentDialName);
					dialList.add(dial);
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

		return dialList;
	}

	/**
	 * notifyForDescendants is false, so only changes to this exact URI fire. Each change re-reads
	 * the current dial name and passes it to the callback, which gets null if the read fails. new
	 * Handler() binds to the calling thread's Looper, so the calling thread must have one, and
	 * onChange runs on it.
	 */
	public static void observeDialSwitchedEvent(final Context context, final IDialSwitchedCallBack callBack) {
		String string = "content://cn.dradaria.wear.smartwatch.contentprovider/dialplate_switched";
		Uri uri = Uri.parse(string);
		context.getContentResolver().registerContentObserver(uri, false,
				new ContentObserver(new Handler()) {
					@Override
					public void onChange(boolean selfChange) {
						super.onChange(selfChange);
						String currentDialName = getCurrentDialName(context);
						callBack.onCurrentDialChanged(currentDialName);
					}
				});
	}

	@Override
	public boolean doWork(Pack.Type type, ConnectionHolder clientInfo, Object object) {
		switch (type) {
		case DIAL_OPERATION:
			if (writeNewPack(clientInfo, object)) {
				LogUtils.info(TAG, "Send file discovery message success.");
			} else {
				LogUtils.info(TAG, "Send file discovery message fail.");
			}
			break;
		default:
			break;
		}

		return true;
	}

	@Override
	public boolean readNewPack(ConnectionHolder clientInfo, Object object) {
		LogUtils.info(TAG,
				"readNewPack clientInfo = " + clientInfo.toString()
						+ " object = " + object.toString());
		if (object instanceof Confirm) {
			return confirm(clientInfo, object);
		} else {
			return doAction(clientInfo, object);
		}
	}

	@Override
	public boolean writeNewPack(ConnectionHolder clientInfo, Object object) {
		LogUtils.info(TAG,
				"writeNewPack clientInfo = " + clientInfo.toString()
						+ " object = " + object.toString());
		Pack.Action action = ((Pack) object).getAction();
		PackWriter packWriter = clientInfo.getWriter();
		switch (action) {
		case GET_DIAL_INFO_BEGIN:
		case GET_DIAL_INFO_END:
		case GET_CURRENT_DIAL_INFO_BEGIN:
		case GET_CURRENT_DIAL_INFO_END:
		case APPLY_DIAL_BEGIN:
		case APPLY_DIAL_END:
		case ADD_DIAL_BEGIN:
		case ADD_DIAL_END:
		case DELETE_DIAL_BEGIN:
		case DELETE_DIAL_END:
		case SYNC_DIAL_CHANGE_BEGIN:
		case SYNC_DIAL_CHANGE_END:
			return packWriter.writeObject(object);
		default:
			break;
		}

		return false;
	}

	/**
	 * Implemented by callers of observeDialSwitchedEvent. It receives the name read from the
	 * current-dial URI, or null when that read fails.
	 */
	public interface IDialSwitchedCallBack {
		void onCurrentDialChanged(String currentDialPlate);
	}
}
