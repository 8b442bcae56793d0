/*
 * An immutable 64-bit value kept as a signed long with the same bits; only toString reads it as
 * unsigned, so -1 prints as 18446744073709551615.
 */
package com.yy.cim.chatroom._internals.packet;

public final class Uint64 {
    private final long value;

    private Uint64(long value) {
        this.value = value;
    }

    public static Uint64 toUInt(long value) {
        return new Uint64(value);
    }

    public long longValue() {
        return value;
    }

    @Override
    public String toString() {
        return Long.toUnsignedString(value);
    }
}
