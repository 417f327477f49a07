/*
 * Converts emoji in text to bracketed hex tokens and back, checks text for emoji, and checks an
 * account name against an allowed character set. encodeEmoji and containsEmoji share one test:
 * either a high surrogate whose pair forms a code point from 0x1D000 to 0x1F77F, or any char
 * followed by U+20E3, the combining enclosing keycap. decodeEmoji finds tokens with a regex and
 * passes each one to decodeEmojiToken, which parses the hex back into chars. The class keeps no
 * state.
 */
package cn.dradaria.wear.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiCodec {

    /**
     * 将emoji编码为 [$XXXX$]（代理对）或 [$XX,20E3$]（键帽符号）形式，其他字符保持不变
     * @param source 输入的内容
     * @return 编码后的内容
     */
    public static String encodeEmoji(String source) {
        // Walks the chars once and skips the second char of any pair it encodes. For the pair D83D
        // DE00: 0x3D * 0x400 + 0x200 + 0x10000 = 0x1F600, giving [$1F600$]. For "1" followed by
        // U+20E3 the output is [$31,20E3$]. A high surrogate at the very end is copied unchanged,
        // and a null source throws NullPointerException.
        StringBuilder sb = new StringBuilder();
        char[] chars = source.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            boolean isEmoji = false;
            boolean isKeycap = false;
            int emojiCode = 0;
            String subSource = source.substring(i);
            String space = "";
            if (chars[i] >= 0xD800 && chars[i] <= 0xDBFF) {
                // A remaining length above 1 means a following char exists at i + 1.
                if (subSource.length() > 1) {
                    char b = chars[i + 1];
                    int uc = ((chars[i] - 0xD800) * 0x400) + (b - 0xDC00) + 0x10000;
                    if (0x1D000 <= uc && uc <= 0x1F77F) {//位置区间编码
                        isEmoji = true;
                        emojiCode = uc;
                        space = " ";
                    }

                }
            } else {
                if (subSource.length() > 1){
                    //取下一位
                    String sbString = String.valueOf(chars[i + 1]);
                    if (sbString.equals("\u20E3")){
                        isEmoji = true;
                        isKeycap = true;
                        emojiCode = chars[i + 1];
                        space = " ";
                    }
                }
            }
            if (isEmoji) {
                if (isKeycap) {
                    sb.append(String.format("[$%s,%s$]", Integer.toHexString(chars[i]).toUpperCase(),
                            Integer.toHexString(emojiCode).toUpperCase()));
                } else {
                    sb.append(String.format("[$%s$]", Integer.toHexString(emojiCode).toUpperCase()));
                }
            } else {
                sb.append(chars[i]);
            }
            // 编码时消耗了两个字符，跳过下一位
            if ("" != space) {
                i++;
            }
        }
        return sb.toString();
    }




    /**
     * 检测是否有emoji字符
     *
     * @param source 输入的内容
     * @return boolean
     */
    public static boolean containsEmoji(String source) {
        // Applies the same two tests as encodeEmoji and returns at the first hit; an empty string
        // gives false.
        char[] chars = source.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            String subSource = source.substring(i);
            if (chars[i] >= 0xD800 && chars[i] <= 0xDBFF) {
                if (subSource.length() > 1) {
                    char b = chars[i + 1];
                    int uc = ((chars[i] - 0xD800) * 0x400) + (b - 0xDC00) + 0x10000;
                    if (0x1D000 <= uc && uc <= 0x1F77F) {//位置区间编码
                        return true;
                    }

                }
            } else {
                if (subSource.length() > 1){
                    //取下一位
                    char sbString =  chars[i + 1];
                    if (sbString == 0x20E3){
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * 检查是否是合格的账号
     *
     * @param str the str to validate
     * @return true means the str is valid，otherwise invalid
     */
    public static boolean isValidName(String str) {
        // matches requires the whole string to be at least two chars, each an ASCII letter, a
        // digit, a CJK character from U+4E00 to U+9FA5, an underscore or a hyphen. So "ab" passes,
        // while "a" and "a b" fail.
        String regex = "[a-zA-Z0-9\\u4e00-\\u9fa5_-]{2,}";
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        return pattern.matcher(str).matches();
    }

    /**
     * 解码emoji
     *
     * @param source 编码的内容
     * @return String
     */
    public static String decodeEmoji(String source) {
        if (source == null) {
            return null;
        }

        // Matches a digit plus three or four letters or digits, e.g. [$1F600$], or two to four hex
        // digits followed by ,20E3.
        String regex = "\\[\\$[0-9]{1}[A-Za-z0-9]{3,4}\\$\\]|\\[\\$[0-9A-Fa-f]{2,4},20E3\\$\\]";

        // All tokens are collected before any replacement is made. String.replace then swaps every
        // occurrence of a token at once, so a token found twice has nothing left to replace the
        // second time.
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(new String(source));
        String result = new String(source);
        String tmp = new String(result);

        List<String> list = new ArrayList<String>();
        while (m.find()) {
            list.add(m.group());
        }
        for (String s : list) {
            tmp = result.replace(s, decodeEmojiToken(s));
            result = tmp;
        }

        return result;
    }

    private static String decodeEmojiToken(String emojiStr) {
        String hexStr1 = null;
        String hexStr2 = null;
        StringBuilder sb = new StringBuilder();
        // Keycap tokens are at least 11 chars long, as in [$XX,20E3$], while single tokens are at
        // most 9, as in [$XXXXX$], so length alone picks the branch. In [$31,20E3$] the comma is
        // at index 4 and ] at index 10, which gives 31 and 20E3.
        if (emojiStr.length() > 10) {
            hexStr1 = emojiStr.substring(2, emojiStr.indexOf(","));
            hexStr2 = emojiStr.substring(emojiStr.indexOf(",") + 1, emojiStr.indexOf("]") - 1);

            sb.append(Character.toChars(Integer.parseInt(hexStr1, 16)));
        }else{
            // Strips [$ and $]. In [$1F600$] the ] is at index 8, so indexes 2 to 6 give 1F600,
            // which toChars turns into a surrogate pair.
            hexStr2 = emojiStr.substring(2, emojiStr.indexOf("]") - 1);
        }
        sb.append(Character.toChars(Integer.parseInt(hexStr2, 16)));

        return sb.toString();
    }


}
