/*
 * Accumulates bytes in memory: each push appends to the end and returns this so that calls can be
 * chained, and bytes() yields the result.
 */
package com.yy.cim.chatroom._internals.packet;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/** Writes fields in the protocol's layout; the reverse of Unpack. */
public class Pack {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    /**
     * Writes the low size bytes of value, least significant first: value 0x0102 with size 2 gives
     * 02 01, and any higher bytes are dropped.
     */
    private Pack put(long value, int size) {
        for (int i = 0; i < size; i++) {
            out.write((int) (value >>> (8 * i)));
        }
        return this;
    }

    public Pack push(Uint16 value) {
        return put(value.getValue(), 2);
    }

    public Pack push(Uint32 value) {
        return put(value.longValue(), 4);
    }

    public Pack push(Uint64 value) {
        return put(value.longValue(), 8);
    }

    /** A null string is written as "". */
    public Pack push(String value) {
        // The 2-byte length counts UTF-8 bytes, not characters: "ab" is written as 02 00 61 62.
        byte[] bytes = (value == null ? "" : value).getBytes(StandardCharsets.UTF_8);
        put(bytes.length, 2);
        return push(bytes);
    }

    public Pack push(byte[] raw) {
        out.write(raw, 0, raw.length);
        return this;
    }

    /** A null map is written as an empty one. */
    public Pack pushStringMap(Map<String, String> map) {
        // The 4-byte count precedes the entries; each entry is written as key then value, in the
        // map's own iteration order.
        put(map == null ? 0 : map.size(), 4);
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                push(entry.getKey()).push(entry.getValue());
            }
        }
        return this;
    }

    /**
     * Writes the same 4-byte count, then 8 bytes per value; an empty list writes only the count.
     */
    public Pack pushUint64List(List<Uint64> list) {
        put(list.size(), 4);
        for (Uint64 value : list) {
            push(value);
        }
        return this;
    }

    public Pack pushUint64ListMap(Map<String, ? extends List<Uint64>> map) {
        put(map.size(), 4);
        for (Map.Entry<String, ? extends List<Uint64>> entry : map.entrySet()) {
            push(entry.getKey()).pushUint64List(entry.getValue());
        }
        return this;
    }

    public byte[] bytes() {
        // toByteArray returns a fresh copy, so later pushes do not change an array that was
        // already returned.
        return out.toByteArray();
    }
}
