/*
 * An immutable 32-bit unsigned value, stored in a long so that the whole range stays non-negative.
 */
package com.yy.cim.chatroom._internals.packet;

public final class Uint32 {
    private final long value;

    private Uint32(long value) {
        this.value = value & 0xffffffffL;
    }

    public static Uint32 toUInt(long value) {
        return new Uint32(value);
    }

    public int intValue() {
        // Values above 2147483647 come back negative here: 4294967295 gives -1.
        return (int) value;
    }

    public long longValue() {
        return value;
    }

    @Override
    public String toString() {
        return Long.toString(value);
    }
}
