/*
 * Splits a hex string into a flat list of TlvItem records by walking it with a character position.
 * At each step it reads the tag, then the length, then that many bytes of value, and it stops when
 * the position reaches the end. Positions count hex characters, two per byte. Values are not
 * descended into, so callers parse a value again to read its children.
 */
package cn.dradaria.fitapp.esim.tlv;

import cn.dradaria.fitapp.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class TlvParser {

    /**
     * Returns the decoded length and the position just past the length field. 05 gives length 5
     * and moves the position 2 characters. 81C8 has the high bit set with one following byte, so
     * it gives length 200 and moves the position 4 characters.
     */
    private static LengthPosition parseLength(String hexString, int position) {

        LogUtils.debug("otherTlvParser", "getLengthAndPosition: hexString=" + hexString + ",position=" + position);
        int firstByte = Integer.parseInt(hexString.substring(position, position + 2), 16);
        LogUtils.debug("otherTlvParser", "getLengthAndPosition: i=" + firstByte + ",position=" + position);
        String length;
        // High bit clear: the byte itself is the length; set: low bits give the count of length bytes
        int highBit = firstByte >>> 7 & 1;
        if (highBit == 0) {
            position += 2;
            length = hexString.substring(position - 2, position);
            LogUtils.debug("otherTlvParser", "getLengthAndPosition: hexLength=" + length + ",position=" + position);
        } else {
            int len = firstByte & 0x7F;
            position += 2;
            position += len * 2;
            length = hexString.substring(position - len * 2, position);
            LogUtils.debug("otherTlvParser", "getLengthAndPosition2: hexLength=" + length + ",position=" + position);
        }

        return new LengthPosition(Integer.parseInt(length, 16), position);
    }

    public static List<TlvItem> parseTlvs(String hexString) {

        List<TlvItem> tlvs = new ArrayList<TlvItem>();

        int position = 0;

        // The items must fill the string exactly; a truncated value makes substring throw
        // StringIndexOutOfBoundsException, and an empty string yields an empty list.
        while (position != hexString.length()) {
            String tag = parseTag(hexString, position);
            position += tag.length();
            LogUtils.debug("otherTlvParser", "builderTlvList: tag=" + tag + ",position=" + position);
            LengthPosition lengthPosition = parseLength(hexString, position);
            int length = lengthPosition.getLength();
            position = lengthPosition.getPosition();
            LogUtils.debug("otherTlvParser", "builderTlvList: length=" + length + ",position=" + position);
            // The length counts bytes, so the value spans length * 2 hex characters.
            String value = hexString.substring(position, position + length * 2);

            position += value.length();
            LogUtils.debug("otherTlvParser", "builderTlvList: value=" + value + ",position=" + position);
            // The item keeps the tag and value as hex text and the length in bytes.
            tlvs.add(new TlvItem(tag, length, value));
        }
        LogUtils.debug("otherTlvParser", "builderTlvList: tlvs=" + tlvs);
        return tlvs;
    }

    /**
     * If the low five bits of the first byte are all set, the tag is two bytes long. So 9F masks
     * to 0x1F and returns four characters, while 5A masks to 0x1A and returns two. Tags here are
     * at most two bytes.
     */
    private static String parseTag(String hexString, int position) {
        LogUtils.debug("otherTlvParser", "getTag: hexString= " + hexString + ",position=" + position);
        String tag;
        int i = Integer.parseInt(hexString.substring(position, position + 2), 16) & 0x1F;
        if (i == 0x1F) {
            tag = hexString.substring(position, position + 4);
        } else {
            tag = hexString.substring(position, position + 2);
        }
        return tag;
    }
}
