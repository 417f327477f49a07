package cn.dradaria.neopush.protocol.model.message;

import android.text.TextUtils;

import cn.dradaria.neopush.protocol.model.MessageHeader;
import cn.dradaria.neopush.protocol.model.ServerMessage;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * Setting frames: SetAlias / SetAliasAck and SetDevice / SetDeviceAck.
 */
public class SettingMsg {

    public static class SetAlias extends FieldsMessage {
        public SetAlias(int requestId, String packageName, String regId, String alias) {
            super(MessageHeader.SETALIAS, new int[]{requestId}, packageName, regId, alias);
        }
    }

    /**
     * The device facts; the IMEIs travel comma-separated.
     */
    public static class SetDevice extends FieldsMessage {
        public SetDevice(String uiVersion, String deviceId, String manufacture, String model,
                List<String> imeis, String meid, String internalVersion) {
            super(MessageHeader.SETDEVICE, new int[0], uiVersion, deviceId, manufacture, model,
                    TextUtils.join(",", imeis), meid, internalVersion);
        }
    }

    /**
     * Request id, return code (1 byte each), package name, alias.
     */
    public static class SetAliasAck extends ServerMessage {
        private int requestId;
        private int returnCode;
        private String packageName;
        private String alias;

        public SetAliasAck(ByteBuffer buffer) {
            super(buffer);
        }

        @Override
        public void parser() {
            int[] next = new int[1];
            requestId = mPayload.get(4) & 0xFF;
            returnCode = mPayload.get(5) & 0xFF;
            packageName = readString(6, next);
            alias = readString(next[0], next);
        }

        public int getRequestId() {
            return requestId;
        }

        public int getReturnCode() {
            return returnCode;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getAlias() {
            return alias;
        }
    }

    /**
     * Return code (1 byte).
     */
    public static class SetDeviceAck extends ServerMessage {
        private int returnCode;

        public SetDeviceAck(ByteBuffer buffer) {
            super(buffer);
        }

        @Override
        public void parser() {
            returnCode = mPayload.get(4) & 0xFF;
        }

        public int getReturnCode() {
            return returnCode;
        }
    }
}
