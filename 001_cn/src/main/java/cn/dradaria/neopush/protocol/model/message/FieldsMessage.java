package cn.dradaria.neopush.protocol.model.message;

import cn.dradaria.neopush.protocol.ByteBufferOutputStream;
import cn.dradaria.neopush.protocol.NeoPushException;
import cn.dradaria.neopush.protocol.model.ClientMessage;
import cn.dradaria.neopush.protocol.model.MessageHeader;
import cn.dradaria.neopush.protocol.model.VariableData;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * A client frame of single bytes followed by length-prefixed strings: header, bytes, strings.
 */
abstract class FieldsMessage extends ClientMessage {
    private final int[] bytes;
    private final String[] strings;

    FieldsMessage(int type, int[] bytes, String... strings) {
        this.mHeader = new MessageHeader(type);
        this.bytes = bytes;
        this.strings = strings;
        try {
            getByteLength();
        } catch (UnsupportedEncodingException e) {
            // Never happened.
            e.printStackTrace();
        }
    }

    @Override
    protected void getByteLength() throws UnsupportedEncodingException {
        int length = 4 + bytes.length;
        for (String s : strings) {
            length += new VariableData(s).getPayload().length;
        }
        mHeader.setMsgLength(length);
    }

    @Override
    public void writeBuffer(ByteBufferOutputStream os) throws IOException, NeoPushException {
        os.clear();
        os.write(mHeader.getHeadBytes());
        for (int b : bytes) {
            os.write(b & 0xFF);
        }
        for (String s : strings) {
            os.write(new VariableData(s).getPayload());
        }
        os.flip();
    }
}
