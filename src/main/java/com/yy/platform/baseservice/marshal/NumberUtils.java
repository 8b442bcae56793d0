/*
 * Converts between 32-bit wire fields and longs. fromLong keeps only the low 32 bits, so
 * toLong(-1) gives 4294967295 and fromLong of that gives -1 again.
 */
package com.yy.platform.baseservice.marshal;

/**
 * Conversions between the 32-bit fields of the wire and Java longs.
 */
public class NumberUtils {
    public static int fromLong(long value) {
        return (int) value;
    }

    /** Reads a 32-bit field as unsigned. */
    public static long toLong(int value) {
        return value & 0xffffffffL;
    }
}
