/*
 * Base message type for the Wi-Fi Direct exchange: every message carries a session id and an
 * Action, and each Action maps to one Type that groups related steps. Subclasses add payloads, and
 * every class here is Serializable, so a Pack and its fields can be written with Java
 * serialization. Many operations use a BEGIN and END pair of actions under the same Type. Some add
 * a middle step such as APP_INSTALLING or FILE_DELETING.
 */
package cn.dradaria.fitapp.wifidirect.pack;

import java.io.Serializable;

public class Pack implements Serializable {
	/**
	 * A fixed id lets compatible builds read each other's streams; changing it makes existing
	 * serialized Packs unreadable as this class.
	 */
	private static final long serialVersionUID = -953799492575878321L;

	{
		// Instance initializers run before the constructor body, so the constructor's action
		// argument always replaces this null.
		action = null;
	}

	/**
	 * The coarse category of an Action. Several actions share one Type; for example,
	 * FILE_TRANSFER_BEGIN, FILE_TRANSFER_CHUNK and FILE_TRANSFER_END are all FILE_TRANSFER.
	 */
	public static enum Type {
		FILE_DISCOVERY, PICTURE_IN_MEMORY_FILE_TRANSFER, MUSIC_IN_MEMORY_FILE_TRANSFER, VIDEO_IN_MEMORY_FILE_TRANSFER, FILE_TRANSFER, FILE_OPERATION, APP_OPERATION, THEME_OPERATION, DIAL_OPERATION, WIFI_DIRECT_OPERATION, PICTURE_INFO, MESSAGE, END
	}

	/**
	 * Each constant is bound to its Type at declaration. Java serializes enum constants by name,
	 * so reordering constants is harmless, but renaming one breaks reading older streams.
	 */
	public static enum Action {
		GET_FILE_INFO_BEGIN(Type.FILE_DISCOVERY), GET_FILE_INFO_END(
				Type.FILE_DISCOVERY), FILE_TRANSFER_BEGIN(Type.FILE_TRANSFER), FILE_TRANSFER_CHUNK(
				Type.FILE_TRANSFER), FILE_TRANSFER_END(Type.FILE_TRANSFER), PICTURE_IN_MEMORY_FILE_TRANSFER_BEGIN(
				Type.PICTURE_IN_MEMORY_FILE_TRANSFER), PICTURE_IN_MEMORY_FILE_TRANSFERRING(
				Type.PICTURE_IN_MEMORY_FILE_TRANSFER), PICTURE_IN_MEMORY_FILE_TRANSFER_END(
				Type.PICTURE_IN_MEMORY_FILE_TRANSFER), MUSIC_IN_MEMORY_FILE_TRANSFER_BEGIN(
				Type.MUSIC_IN_MEMORY_FILE_TRANSFER), MUSIC_IN_MEMORY_FILE_TRANSFER_END(
				Type.MUSIC_IN_MEMORY_FILE_TRANSFER), VIDEO_IN_MEMORY_FILE_TRANSFER_BEGIN(
				Type.VIDEO_IN_MEMORY_FILE_TRANSFER), VIDEO_IN_MEMORY_FILE_TRANSFERRING(
				Type.VIDEO_IN_MEMORY_FILE_TRANSFER), VIDEO_IN_MEMORY_FILE_TRANSFER_END(
				Type.VIDEO_IN_MEMORY_FILE_TRANSFER), FILE_REPLACE_BEGIN(
				Type.FILE_OPERATION), FILE_REPLACE_END(Type.FILE_OPERATION), FILE_PATCH_BEGIN(
				Type.FILE_OPERATION), FILE_PATCH_END(Type.FILE_OPERATION), FILE_DELETE_BEGIN(
				Type.FILE_OPERATION), FILE_DELETING(
				Type.FILE_OPERATION), FILE_DELETE_END(Type.FILE_OPERATION), WIFI_DIRECT_CONNECT_BEGIN(
				Type.WIFI_DIRECT_OPERATION), WIFI_DIRECT_CONNECT_END(
				Type.WIFI_DIRECT_OPERATION), APP_INSTALL_BEGIN(Type.APP_OPERATION), APP_INSTALLING(
				Type.APP_OPERATION), APP_INSTALL_END(Type.APP_OPERATION), APP_UNINSTALL_BEGIN(
				Type.APP_OPERATION), APP_UNINSTALL_END(Type.APP_OPERATION), APP_UPDATE_BEGIN(
				Type.APP_OPERATION), APP_UPDATING(Type.APP_OPERATION), APP_UPDATE_END(
				Type.APP_OPERATION), GET_APPS_INFO_BEGIN(Type.APP_OPERATION), GET_APPS_INFO_END(
				Type.APP_OPERATION), SYNC_APPS_CHANGE_BEGIN(Type.APP_OPERATION), SYNC_APPS_CHANGE_END(
				Type.APP_OPERATION), GET_THEME_INFO_BEGIN(Type.THEME_OPERATION), GET_THEME_INFO_END(
				Type.THEME_OPERATION), GET_CURRENT_THEME_INFO_BEGIN(
				Type.THEME_OPERATION), GET_CURRENT_THEME_INFO_END(
				Type.THEME_OPERATION), APPLY_THEME_BEGIN(Type.THEME_OPERATION), APPLY_THEME_END(
				Type.THEME_OPERATION), ADD_THEME_BEGIN(Type.THEME_OPERATION), ADD_THEME_END(
				Type.THEME_OPERATION), DELETE_THEME_BEGIN(Type.THEME_OPERATION), DELETE_THEME_END(
				Type.THEME_OPERATION), SYNC_THEME_CHANGE_BEGIN(
				Type.THEME_OPERATION), SYNC_THEME_CHANGE_END(
				Type.THEME_OPERATION), GET_DIAL_INFO_BEGIN(Type.DIAL_OPERATION), GET_DIAL_INFO_END(
				Type.DIAL_OPERATION), GET_CURRENT_DIAL_INFO_BEGIN(
				Type.DIAL_OPERATION), GET_CURRENT_DIAL_INFO_END(
				Type.DIAL_OPERATION), APPLY_DIAL_BEGIN(Type.DIAL_OPERATION), APPLY_DIAL_END(
				Type.DIAL_OPERATION), ADD_DIAL_BEGIN(Type.DIAL_OPERATION), ADD_DIAL_END(
				Type.DIAL_OPERATION), DELETE_DIAL_BEGIN(Type.DIAL_OPERATION), DELETE_DIAL_END(
				Type.DIAL_OPERATION), SYNC_DIAL_CHANGE_BEGIN(
				Type.DIAL_OPERATION), SYNC_DIAL_CHANGE_END(
				Type.DIAL_OPERATION), SYNC_DIAL_REMOVED_BEGIN(
				Type.DIAL_OPERATION), SYNC_DIAL_REMOVED_END(
				Type.DIAL_OPERATION), WIFI_DIRECT_DISCONNECT_BEGIN(
				Type.WIFI_DIRECT_OPERATION), WIFI_DIRECT_DISCONNECT_END(
				Type.WIFI_DIRECT_OPERATION), SEND_MESSAGE(Type.MESSAGE), END(
				Type.END);
		/**
		 * Final, so an Action's Type can't change at run time.
		 */
		private final Type type;

		private Action(Type type) {
			this.type = type;
		}

		public Type getType() {
			return type;
		}

	}

	/**
	 * The kinds of file operation a FileOperationResult reports.
	 */
	public static enum FileOperationType {
		DELETE, PATCH
	}

	/**
	 * Names the two Wi-Fi Direct operation kinds, matching the CONNECT and DISCONNECT action
	 * pairs.
	 */
	public static enum WiFiDirectOperationType {
		CONNECT, DISCONNECT
	}

	private Action action;
	private long sessionId;

	/**
	 * Package-private, so only code in this package, including these subclasses, can construct a
	 * Pack. Both values can be replaced later through the setters.
	 */
	Pack(long sessionId, Action action) {
		this.sessionId = sessionId;
		this.action = action;
	}

	public Action getAction() {
		return action;
	}

	public long getSessionId() {
		return sessionId;
	}

	/**
	 * End overrides this and getAction, so on an End this call changes End's copy, not this field.
	 */
	public void setAction(Action action) {
		this.action = action;
	}

	public void setSessionId(long sessionId) {
		this.sessionId = sessionId;
	}
}
