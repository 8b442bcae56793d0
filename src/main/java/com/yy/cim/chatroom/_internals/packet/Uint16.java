/*
 * An immutable 16-bit unsigned value for packet fields.
 */
package com.yy.cim.chatroom._internals.packet;

public final class Uint16 {
    private final int value;

    private Uint16(int value) {
        // Keeps only the low 16 bits: 70000 becomes 4464 and -1 becomes 65535.
        this.value = value & 0xffff;
    }

    public static Uint16 toUInt(int value) {
        return new Uint16(value);
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return Integer.toString(value);
    }
}
