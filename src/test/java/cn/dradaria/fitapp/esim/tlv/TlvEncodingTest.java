package cn.dradaria.fitapp.esim.tlv;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The TLV encoding that the eSIM requests use: a value up to 127 bytes takes a one-byte length,
 * a longer one the long form (0x80 plus the count of length bytes, then the length).
 */
public class TlvEncodingTest {

    @Test
    public void shortAndLongLengthForms() {
        byte[] tag = HexUtil.hexToBytes("BF2D");
        assertEquals("BF2D0201F4", HexUtil.bytesToHex(new TlvLeaf(tag, HexUtil.intToBytes(500)).encode()));

        byte[] longValue = new byte[300];
        byte[] encoded = new TlvLeaf(HexUtil.hexToBytes("5A"), longValue).encode();
        assertEquals("5A82012C", HexUtil.bytesToHex(encoded).substring(0, 8));
        assertEquals(4 + 300, encoded.length);
    }
}
