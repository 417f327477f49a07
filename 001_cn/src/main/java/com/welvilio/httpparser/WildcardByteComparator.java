/*
 * Compares an input byte with a pattern byte, normalizing both with HttpParser.normalize unless
 * the pattern byte is '*'.
 */
package com.welvilio.httpparser;

final class WildcardByteComparator implements ByteComparator {

    WildcardByteComparator(HttpParser parser) {
    }

    @Override
    public int compare(byte b1, byte b2) {
        // a '*' as second byte matches any digit
        if (b2 == '*') {
            if (b1 >= '0' && b1 <= '9') {
                return 0;
            }
            // A non-digit against '*', such as 'a', gives 48 - 97 = -49.
            return '0' - b1;
        }
        return HttpParser.normalize(b1) - HttpParser.normalize(b2);
    }

}
