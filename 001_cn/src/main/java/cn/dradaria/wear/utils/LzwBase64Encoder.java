package cn.dradaria.wear.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * CompressType 2 of the store API: the text's UTF-8 bytes LZW-compressed (dictionary of the 256
 * byte values, codes as 16-bit big-endian numbers, a full dictionary of 65536 entries stops
 * growing) and the codes Base64-encoded without line breaks.
 */
public class LzwBase64Encoder {

    public static String encode(String text) {
        byte[] data;
        try {
            data = text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        Map<String, Integer> dictionary = new HashMap<>();
        for (int i = 0; i < 256; i++) {
            dictionary.put(String.valueOf((char) i), i);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String w = "";
        for (byte b : data) {
            String wc = w + (char) (b & 0xff);
            if (dictionary.containsKey(wc)) {
                w = wc;
            } else {
                writeCode(out, dictionary.get(w));
                if (dictionary.size() < 65536) {
                    dictionary.put(wc, dictionary.size());
                }
                w = String.valueOf((char) (b & 0xff));
            }
        }
        if (!w.isEmpty()) {
            writeCode(out, dictionary.get(w));
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    private static void writeCode(ByteArrayOutputStream out, int code) {
        out.write(code >> 8);
        out.write(code & 0xff);
    }
}
