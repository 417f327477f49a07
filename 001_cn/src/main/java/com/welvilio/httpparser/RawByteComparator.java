package com.welvilio.httpparser;

/**
 * Naive byte comparator: plain subtraction of the two byte values.
 */
final class RawByteComparator implements ByteComparator {

    RawByteComparator(HttpParser parser) {
    }

    @Override
    public int compare(byte a, byte b) {
        // Bytes are signed, so values 0x80 and above order below 0x00.
        return a - b;
    }
}
