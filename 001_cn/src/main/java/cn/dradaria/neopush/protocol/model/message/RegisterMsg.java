package cn.dradaria.neopush.protocol.model.message;

import cn.dradaria.neopush.protocol.model.MessageHeader;
import cn.dradaria.neopush.protocol.model.ServerMessage;

import java.nio.ByteBuffer;

/**
 * Registration frames: Register / RegAck and UnRegister / UnRegAck.
 */
public class RegisterMsg {

    public static class Register extends FieldsMessage {
        private final String packageName;
        private final String regId;
        private final String appId;
        private final String appKey;

        public Register(String packageName, String alias, String topics, String regId,
                String appId, String appKey) {
            super(MessageHeader.REGISTER, new int[0], packageName, alias, topics, regId, appId, appKey);
            this.packageName = packageName;
            this.regId = regId;
            this.appId = appId;
            this.appKey = appKey;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getRegId() {
            return regId;
        }

        public String getAppId() {
            return appId;
        }

        public String getAppKey() {
            return appKey;
        }
    }

    public static class UnRegister extends FieldsMessage {
        public UnRegister(String packageName, String regId) {
            super(MessageHeader.UNREGISTER, new int[0], packageName, regId);
        }
    }

    /**
     * Return code (1 byte), package name, the registration id given.
     */
    public static class RegAck extends ServerMessage {
        private int returnCode;
        private String packageName;
        private String regId;

        public RegAck(ByteBuffer buffer) {
            super(buffer);
        }

        @Override
        public void parser() {
            int[] next = new int[1];
            returnCode = mPayload.get(4) & 0xFF;
            packageName = readString(5, next);
            regId = readString(next[0], next);
        }

        public int getReturnCode() {
            return returnCode;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getRegId() {
            return regId;
        }
    }

    /**
     * Return code (1 byte), package name.
     */
    public static class UnRegAck extends ServerMessage {
        private int returnCode;
        private String packageName;

        public UnRegAck(ByteBuffer buffer) {
            super(buffer);
        }

        @Override
        public void parser() {
            returnCode = mPayload.get(4) & 0xFF;
            packageName = readString(5, new int[1]);
        }

        public int getReturnCode() {
            return returnCode;
        }

        public String getPackageName() {
            return packageName;
        }
    }
}
