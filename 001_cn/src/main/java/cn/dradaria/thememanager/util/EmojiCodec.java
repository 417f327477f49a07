/*
 * Converts text to and from an escaped emoji form. encodeEmoji walks the UTF-16 chars and copies
 * everything except two cases: surrogate pairs in the range 0x1D000 to 0x1F77F become [$HEX$], and
 * a char followed by U+20E3 becomes [$HEX,20E3$]. decodeEmoji finds those tokens with a regex, and
 * decodeToken turns each one back into chars.
 */
package cn.dradaria.thememanager.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiCodec {

    /**
     * @param source original String
     * @return Emoji code format String
     */
    public static String encodeEmoji(String source) {
        char[] chars = source.toCharArray();
        int i = 0, codePoint, highCode, lowCode;
        boolean skip = false, firstSection, secondSection, bmpSection;
        StringBuilder sb = new StringBuilder();
        String subStr;
        while (i < chars.length) {
            codePoint = 0;
            subStr = source.substring(i);
            firstSection = bmpSection = secondSection = false;
            // A high surrogate with a following char is combined into a code point. For example,
            // 0xD83D, 0xDE00 gives 0x3D*0x400 + 0x200 + 0x10000 = 0x1F600. That is inside the
            // range, so [$1F600$] is written and both chars are consumed.
            if ('\uD800' <= chars[i] && chars[i] <= '\uDBFF' && subStr.length() > 1) {
                highCode = chars[i];
                lowCode = chars[i + 1];
                codePoint = ((highCode - 0xD800) * 0x400) + (lowCode - 0xDC00) + 0x10000;
                if (0x1D000 <= codePoint && codePoint <= 0x1F77F) {
                    firstSection = true;
                    //保存当前位置更新为下一位
                    skip = true;
                } else {
                    // Outside the range, only the high surrogate is copied and i advances by one.
                    // The low surrogate is copied on the next pass, so the pair stays intact.
                    bmpSection = true;
                }
            } else if (subStr.length() > 1 && chars[i + 1] == '\u20E3') {
                codePoint = chars[i + 1];
                secondSection = true;
                skip = true;
            } else {
                bmpSection = true;
            }
            // 分段
            if (bmpSection) {
                sb.append(chars[i]);
            } else if (firstSection) {
                // 4字节UTF-16编码
                sb.append(String.format("[$%s$]", Integer.toHexString(codePoint).toUpperCase()));
            } else if (secondSection) {
                sb.append(String.format("[$%s,%s$]", Integer.toHexString(chars[i]).toUpperCase(), Integer.toHexString(codePoint)
                        .toUpperCase()));
                //[$FEB1,20E3$]
            }
            if (skip) {
                i += 2;
                skip = false;
                continue;
            }
            i++;
        }
        return sb.toString();
    }

    /**
     * @param source Emoji code format String
     * @return original String
     */
    public static String decodeEmoji(String source) {
        // Only tokens matching the regex are decoded: one digit plus three or four letters or
        // digits, or two to four hex digits followed by ",20E3". Other bracketed text is left as is.
        if (source == null) return null;
        String _decode1 = new String(source);
        String _decode2 = new String(source);
        String _decode3 = new String(source);
        String regex = "\\[\\$[0-9]{1}[A-Za-z0-9]{3,4}\\$\\]|\\[\\$[0-9A-Fa-f]{2,4},20E3\\$\\]";
        Pattern pattern;
        pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(_decode1);
        List<String> findStr = new ArrayList<String>();
        String vg;
        while (matcher.find()) {
            vg = matcher.group();
            findStr.add(vg);
        }
        // All matches are collected first, then each token string is replaced throughout the text.
        // A repeated token is therefore fully replaced on its first pass, and later passes find
        // nothing.
        for (String str : findStr) {
            _decode3 = _decode2.replace(str, decodeToken(str));
            _decode2 = _decode3;
        }
        return _decode3;
    }

    private static String decodeToken(String str) {
        StringBuilder st = new StringBuilder();
        String vg2;
        // Only the pair form is longer than 10 chars: "[$31,20E3$]" is 11, while the longest
        // single form, "[$1F600$]", is 9. Both parts are parsed as hex and appended in order.
        if (str.length() > 10) {
            String vg1 = str.substring(2, str.indexOf(","));
            vg2 = str.substring(str.indexOf(",") + 1, str.indexOf("]") - 1);
            st.append(Character.toChars(Integer.parseInt(vg1, 16)));
        } else {
            vg2 = str.substring(2, str.indexOf("]") - 1);
        }
        st.append(Character.toChars(Integer.parseInt(vg2, 16)));
        return st.toString();
    }
}
