/*
 * Decodes standard Base64 text into bytes through a 256-entry table built in the static block.
 * decode sizes the output from the input length and trailing '=' marks, gathers six bits per valid
 * character, emits a byte once eight are available, and throws if the count written differs from
 * the size.
 */
package cn.dradaria.thememanager.model.business.payment;

public class Base64Decoder {  
    // BASE64解码表  
    private static final byte[] decodeTable = new byte[256];  
  
    // 数组初始化  
    static{
        int i;
        for (i = 0; i < 256; i++) {  
            decodeTable[i] = (byte) -1;  
        }  
        for (i = 'A'; i <= 'Z'; i++) {  
            decodeTable[i] = (byte) (i - 'A');  
        }  
        for (i = 'a'; i <= 'z'; i++) {  
            decodeTable[i] = (byte) (i + 26 - 'a');  
        }  
        for (i = '0'; i <= '9'; i++) {  
            decodeTable[i] = (byte) (i + 52 - '0');  
        }  
        decodeTable['+'] = 62;  
        decodeTable['/'] = 63;  
    }  
  
    // 以下方法是解码部分  
    public static byte[] decode(String encoded) {  
        return decode(encoded.toCharArray());  
    }  
  
    public static byte[] decode(char[] encoded) {  
        // 计算解码后长度  
        int decodedLength = (encoded.length + 3) / 4 * 3;  
        if (encoded.length > 0 && encoded[encoded.length - 1] == '=') {  
            --decodedLength;  
        }  
        if (encoded.length > 1 && encoded[encoded.length - 2] == '=') {  
            --decodedLength;  
        }  
        // 保存解码后的内容  
        byte[] decoded = new byte[decodedLength];  
        int shift = 0;  
        int i = 0;  
        // 保存每次获取到的索引值，最后还需要经过移位  
        int word = 0;  
        // 当前写入解码结果的位置  
        int pos = 0;  
        byte b;  
        byte bits;  
        for (i = 0; i < encoded.length; ++i) {  
            // Characters outside the alphabet, '=' included, map to -1 and are skipped, yet they
            // still count in the length computed above.
            if ((bits = decodeTable[encoded[i] & 255]) < 0)  
                continue;  
            shift += 6;  
            word = word << 6 | bits;  
            if (shift >= 8) {  
                shift -= 8;  
                // word is never cleared; older bits shift out of the int's top, and only the 8
                // bits just above shift are taken.
                b = (byte) (word >> shift & 255);  
                decoded[pos] = b;  
                ++pos;  
            }  
        }  
  
        if (pos != decoded.length) {  
            throw new RuntimeException("Invalid length of data to decode.");  
        }  
        return decoded;  
    }  
}
