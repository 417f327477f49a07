/*
 * Holds a string with a two-byte big-endian length prefix, built either from received bytes or
 * from a string to be sent. getPayload writes the prefix followed by the string's UTF-8 bytes.
 */
package cn.dradaria.neopush.protocol.model;

import cn.dradaria.neopush.commons.NeoLog;
import cn.dradaria.neopush.protocol.utils.ByteUtils;

import java.io.UnsupportedEncodingException;

public class VariableData {
    private int LSB = 0x00;
    private int MSB = 0x00;
    private String data = null;

    public VariableData(byte[] b) {
        // Bytes are sign-extended, so a prefix byte of 0x80 is held as -128. A 0, 0 prefix means
        // no string and leaves data null.
        MSB = b[0];
        LSB = b[1];
        if (MSB == LSB && MSB == 0) {
            data = null;
        } else {
            byte[] dataBytes = ByteUtils.trimBytes(b, 2, b.length - 1);
            data = ByteUtils.Bytes2String(dataBytes);
            NeoLog.e("NeoDebug", "variable data parser = " + data);
        }
    }

    public VariableData(String pid) {
        data = pid;
        if (pid != null) {
            try {
                // The prefix counts UTF-8 bytes rather than characters and keeps only the low 16
                // bits.
                int length = pid.getBytes("UTF-8").length;
                LSB = length & 0xff;
                MSB = (length >> 8) & 0xff;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            LSB = 0;
            MSB = 0;
        }

    }

    public String getData() {
        return data;
    }

    public int getLSB() {
        return LSB;
    }

    public int getMSB() {
        return MSB;
    }

    public byte[] getPayload() throws UnsupportedEncodingException {
        byte[] PIDbyte = null;
        int len = 2;
        // For abc the buffer is 0, 3, 'a', 'b', 'c'; null data gives just the two prefix bytes.
        // The 0xFF masks below turn sign-extended prefix values back into their original bytes.
        if (data != null) {
            PIDbyte = data.getBytes("UTF-8");
            len = 2 + PIDbyte.length;
        }
        byte[] buffer = new byte[len];
        buffer[0] = (byte) (MSB & 0xFF);
        buffer[1] = (byte) (LSB & 0xFF);
        for (int i = 2; i < len; i++) {
            buffer[i] = PIDbyte[i - 2];
        }
        return buffer;
    }
}
