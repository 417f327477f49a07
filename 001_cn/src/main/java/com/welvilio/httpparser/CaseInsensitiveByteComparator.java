package com.welvilio.httpparser;

/**
 * Compares two bytes after normalizing both with {@link HttpParser#normalize(byte)}.
 */
final class CaseInsensitiveByteComparator implements ByteComparator {

    /**
     * The parser argument is not kept, so every instance compares the same way.
     */
    CaseInsensitiveByteComparator(HttpParser parser) {
    }
    
    @Override
    public int compare(byte b1, byte b2) {
        return HttpParser.normalize(b1) - HttpParser.normalize(b2);
    }
}
