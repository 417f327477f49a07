package cn.dradaria.neopush.protocol.model.message;

import cn.dradaria.neopush.protocol.model.MessageHeader;
import cn.dradaria.neopush.protocol.model.ServerMessage;

import java.nio.ByteBuffer;

/**
 * Topic frames: SubScribe / SubAck, UnSubscribe / UnSubAck, GetSubScribe / GetSubAck. Topics
 * travel as the SDK's JSON list text.
 */
public class SubScribeMsg {

    public static class SubScribe extends FieldsMessage {
        public SubScribe(int requestId, String packageName, String regId, String topics) {
            super(MessageHeader.SUBSCRIBE, new int[]{requestId}, packageName, regId, topics);
        }
    }

    public static class UnSubscribe extends FieldsMessage {
        public UnSubscribe(int requestId, String packageName, String regId, String topics) {
            super(MessageHeader.UNSUBSCRIBE, new int[]{requestId}, packageName, regId, topics);
        }
    }

    public static class GetSubScribe extends FieldsMessage {
        public GetSubScribe(String packageName, String regId) {
            super(MessageHeader.GETSUBSCRIBE, new int[0], packageName, regId);
        }
    }

    /**
     * Request id, return code (1 byte each), package name, topics.
     */
    public static class SubAck extends ServerMessage {
        private int requestId;
        private int returnCode;
        private String packageName;
        private String topics;

        public SubAck(ByteBuffer buffer) {
            super(buffer);
        }

        @Override
        public void parser() {
            int[] next = new int[1];
            requestId = mPayload.get(4) & 0xFF;
            returnCode = mPayload.get(5) & 0xFF;
            packageName = readString(6, next);
            topics = readString(next[0], next);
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

        public String getTopics() {
            return topics;
        }
    }

    public static class UnSubAck extends SubAck {
        public UnSubAck(ByteBuffer buffer) {
            super(buffer);
        }
    }

    /**
     * Return code (1 byte), package name, topics.
     */
    public static class GetSubAck extends ServerMessage {
        private int returnCode;
        private String packageName;
        private String topics;

        public GetSubAck(ByteBuffer buffer) {
            super(buffer);
        }

        @Override
        public void parser() {
            int[] next = new int[1];
            returnCode = mPayload.get(4) & 0xFF;
            packageName = readString(5, next);
            topics = readString(next[0], next);
        }

        public int getReturnCode() {
            return returnCode;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getTopics() {
            return topics;
        }
    }
}
