/*
 * Base serializable message holding a session id and a MessageAction, plus enums naming the steps
 * of the wear protocol. Each MessageAction constant is bound at declaration to one
 * MessageCategory, which getType returns, so callers can group actions by kind. For example,
 * APP_INSTALLING.getType() is APP_OPERATION and FILE_TRANSFER_CHUNK.getType() is FILE_TRANSFER.
 * Subclasses such as TransferEnvelope add payload fields and reuse the constructors. Those
 * constructors are package-private, so only classes in this package can construct or extend it.
 */
package cn.dradaria.wearstore.model;

import java.io.Serializable;

public class TransferMessage implements Serializable {
    /**
     * Java serialization compares this value when reading an object back; a mismatch throws
     * InvalidClassException.
     */
    private static final long serialVersionUID = -953799492575878321L;
    /**
     * Null until set; messages built with the no-arg constructor return null from getAction and
     * have sessionId 0.
     */
    private MessageAction action = null;
    private long sessionId;

    public enum MessageCategory {
        FILE_DISCOVERY,
        PICTURE_IN_MEMORY_FILE_TRANSFER,
        MUSIC_IN_MEMORY_FILE_TRANSFER,
        VIDEO_IN_MEMORY_FILE_TRANSFER,
        FILE_TRANSFER,
        FILE_OPERATION,
        APP_OPERATION,
        THEME_OPERATION,
        DIAL_OPERATION,
        WIFI_DIRECT_OPERATION,
        PICTURE_INFO,
        MESSAGE,
        END
    }

    /**
     * Most steps come as BEGIN/END pairs, and some have middle steps between them, such as
     * FILE_TRANSFER_CHUNK or APP_UPDATING. SEND_MESSAGE stands alone, and END has its own END
     * category.
     */
    public enum MessageAction {
        GET_FILE_INFO_BEGIN(MessageCategory.FILE_DISCOVERY),
        GET_FILE_INFO_END(MessageCategory.FILE_DISCOVERY),
        FILE_TRANSFER_BEGIN(MessageCategory.FILE_TRANSFER),
        FILE_TRANSFER_CHUNK(MessageCategory.FILE_TRANSFER),
        FILE_TRANSFER_END(MessageCategory.FILE_TRANSFER),
        PICTURE_IN_MEMORY_FILE_TRANSFER_BEGIN(MessageCategory.PICTURE_IN_MEMORY_FILE_TRANSFER),
        PICTURE_IN_MEMORY_FILE_TRANSFERRING(MessageCategory.PICTURE_IN_MEMORY_FILE_TRANSFER),
        PICTURE_IN_MEMORY_FILE_TRANSFER_END(MessageCategory.PICTURE_IN_MEMORY_FILE_TRANSFER),
        MUSIC_IN_MEMORY_FILE_TRANSFER_BEGIN(MessageCategory.MUSIC_IN_MEMORY_FILE_TRANSFER),
        MUSIC_IN_MEMORY_FILE_TRANSFER_END(MessageCategory.MUSIC_IN_MEMORY_FILE_TRANSFER),
        VIDEO_IN_MEMORY_FILE_TRANSFER_BEGIN(MessageCategory.VIDEO_IN_MEMORY_FILE_TRANSFER),
        VIDEO_IN_MEMORY_FILE_TRANSFERRING(MessageCategory.VIDEO_IN_MEMORY_FILE_TRANSFER),
        VIDEO_IN_MEMORY_FILE_TRANSFER_END(MessageCategory.VIDEO_IN_MEMORY_FILE_TRANSFER),
        FILE_REPLACE_BEGIN(MessageCategory.FILE_OPERATION),
        FILE_REPLACE_END(MessageCategory.FILE_OPERATION),
        FILE_PATCH_BEGIN(MessageCategory.FILE_OPERATION),
        FILE_PATCH_END(MessageCategory.FILE_OPERATION),
        FILE_DELETE_BEGIN(MessageCategory.FILE_OPERATION),
        FILE_DELETING(MessageCategory.FILE_OPERATION),
        FILE_DELETE_END(MessageCategory.FILE_OPERATION),
        WIFI_DIRECT_CONNECT_BEGIN(MessageCategory.WIFI_DIRECT_OPERATION),
        WIFI_DIRECT_CONNECT_END(MessageCategory.WIFI_DIRECT_OPERATION),
        APP_INSTALL_BEGIN(MessageCategory.APP_OPERATION),
        APP_INSTALLING(MessageCategory.APP_OPERATION),
        APP_INSTALL_END(MessageCategory.APP_OPERATION),
        APP_UNINSTALL_BEGIN(MessageCategory.APP_OPERATION),
        APP_UNINSTALL_END(MessageCategory.APP_OPERATION),
        APP_UPDATE_BEGIN(MessageCategory.APP_OPERATION),
        APP_UPDATING(MessageCategory.APP_OPERATION),
        APP_UPDATE_END(MessageCategory.APP_OPERATION),
        GET_APPS_INFO_BEGIN(MessageCategory.APP_OPERATION),
        GET_APPS_INFO_END(MessageCategory.APP_OPERATION),
        GET_THEME_INFO_BEGIN(MessageCategory.THEME_OPERATION),
        GET_THEME_INFO_END(MessageCategory.THEME_OPERATION),
        GET_CURRENT_THEME_INFO_BEGIN(MessageCategory.THEME_OPERATION),
        GET_CURRENT_THEME_INFO_END(MessageCategory.THEME_OPERATION),
        APPLY_THEME_BEGIN(MessageCategory.THEME_OPERATION),
        APPLY_THEME_END(MessageCategory.THEME_OPERATION),
        ADD_THEME_BEGIN(MessageCategory.THEME_OPERATION),
        ADD_THEME_END(MessageCategory.THEME_OPERATION),
        DELETE_THEME_BEGIN(MessageCategory.THEME_OPERATION),
        DELETE_THEME_END(MessageCategory.THEME_OPERATION),
        GET_DIAL_INFO_BEGIN(MessageCategory.DIAL_OPERATION),
        GET_DIAL_INFO_END(MessageCategory.DIAL_OPERATION),
        GET_CURRENT_DIAL_INFO_BEGIN(MessageCategory.DIAL_OPERATION),
        GET_CURRENT_DIAL_INFO_END(MessageCategory.DIAL_OPERATION),
        APPLY_DIAL_BEGIN(MessageCategory.DIAL_OPERATION),
        APPLY_DIAL_END(MessageCategory.DIAL_OPERATION),
        ADD_DIAL_BEGIN(MessageCategory.DIAL_OPERATION),
        ADD_DIAL_END(MessageCategory.DIAL_OPERATION),
        DELETE_DIAL_BEGIN(MessageCategory.DIAL_OPERATION),
        DELETE_DIAL_END(MessageCategory.DIAL_OPERATION),
        WIFI_DIRECT_DISCONNECT_BEGIN(MessageCategory.WIFI_DIRECT_OPERATION),
        WIFI_DIRECT_DISCONNECT_END(MessageCategory.WIFI_DIRECT_OPERATION),
        SEND_MESSAGE(MessageCategory.MESSAGE),
        END(MessageCategory.END);

        /**
         * Final and set once per constant, so a constant's category never changes at runtime, and
         * a new constant must name its category.
         */
        private final MessageCategory type;

        MessageAction(MessageCategory type) {
            this.type = type;
        }

        public MessageCategory getType() {
            return this.type;
        }
    }

    TransferMessage() {
    }

    /**
     * Neither value is checked; WearTransferManager's requests reach here with 0 and null through
     * the envelope constructors.
     */
    TransferMessage(long sessionId, MessageAction action) {
        this.sessionId = sessionId;
        this.action = action;
    }

    public MessageAction getAction() {
        return this.action;
    }

    public long getSessionId() {
        return this.sessionId;
    }

    public void setAction(MessageAction messageAction) {
        this.action = messageAction;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }
}
