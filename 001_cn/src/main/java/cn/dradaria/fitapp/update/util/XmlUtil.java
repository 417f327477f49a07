package cn.dradaria.fitapp.update.util;

/**
 * Element lookup in SyncML text: the position of an element's start tag, and the body between
 * an element's start tag and its matching end tag (elements of the same name may nest).
 */
public class XmlUtil {

    /**
     * The index of the first start tag of the element, or -1.
     */
    public static int getTag(ChunkedString xml, String tag) {
        return findStart(xml.toString(), tag, 0);
    }

    /**
     * The body of the first element of that name, without its tags.
     */
    public static ChunkedString getTagValue(ChunkedString xml, String tag) throws XmlException {
        String text = xml.toString();
        int start = findStart(text, tag, 0);
        if (start < 0) {
            throw new XmlException("no <" + tag + "> element");
        }
        int open = text.indexOf('>', start);
        if (open < 0) {
            throw new XmlException("unterminated <" + tag + ">");
        }
        if (text.charAt(open - 1) == '/') {
            return new ChunkedString("");
        }
        int depth = 1;
        int pos = open + 1;
        String end = "</" + tag + ">";
        while (depth > 0) {
            int nextEnd = text.indexOf(end, pos);
            if (nextEnd < 0) {
                throw new XmlException("no </" + tag + ">");
            }
            int nextStart = findStart(text, tag, pos);
            if (nextStart >= 0 && nextStart < nextEnd) {
                depth++;
                pos = text.indexOf('>', nextStart) + 1;
            } else {
                depth--;
                if (depth == 0) {
                    return new ChunkedString(text.substring(open + 1, nextEnd));
                }
                pos = nextEnd + end.length();
            }
        }
        throw new XmlException("no </" + tag + ">");
    }

    private static int findStart(String text, String tag, int from) {
        String open = "<" + tag;
        int index = text.indexOf(open, from);
        while (index >= 0) {
            int after = index + open.length();
            if (after < text.length()) {
                char c = text.charAt(after);
                if (c == '>' || c == '/' || Character.isWhitespace(c)) {
                    return index;
                }
            }
            index = text.indexOf(open, after);
        }
        return -1;
    }
}
