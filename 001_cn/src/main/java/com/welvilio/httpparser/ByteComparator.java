/*
 * Compares two bytes, returning zero on a match and otherwise a signed difference.
 */
package com.welvilio.httpparser;

interface ByteComparator {

    int compare(byte b1, byte b2);

}
