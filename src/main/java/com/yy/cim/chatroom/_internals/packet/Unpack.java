/*
 * Reads fields in the protocol's little-endian layout, each pop consuming bytes from the current
 * position, so the pops must come in the order the fields were pushed.
 */
package com.yy.cim.chatroom._internals.packet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Reads fields in the protocol's layout from length bytes of buf at offset. */
public class Unpack {
    private final ByteBuffer buffer;

    public Unpack(byte[] buf, int offset, int length) {
        // Reading starts at offset and stops at offset + length; a pop past that end throws
        // BufferUnderflowException.
        buffer = ByteBuffer.wrap(buf, offset, length).order(ByteOrder.LITTLE_ENDIAN);
    }

    public Uint16 popUint16() {
        // getShort returns a signed short, and the mask in Uint16 restores the unsigned value, so
        // bytes ff ff read as 65535.
        return Uint16.toUInt(buffer.getShort());
    }

    public Uint32 popUint32() {
        return Uint32.toUInt(buffer.getInt());
    }

    public Uint64 popUint64() {
        return Uint64.toUInt(buffer.getLong());
    }

    public String popString() {
        // The length is masked so that lengths above 32767 are not read as negative.
        byte[] bytes = new byte[buffer.getShort() & 0xffff];
        buffer.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public Map<String, String> popStringMap() {
        Map<String, String> map = new HashMap<>();
        // A count whose top bit is set reads as negative and yields an empty map; a repeated key
        // keeps its last value.
        for (int n = buffer.getInt(); n > 0; n--) {
            map.put(popString(), popString());
        }
        return map;
    }

    public ArrayList<Uint64> popUint64List() {
        ArrayList<Uint64> list = new ArrayList<>();
        for (int n = buffer.getInt(); n > 0; n--) {
            list.add(popUint64());
        }
        return list;
    }

    public Map<String, ArrayList<Uint64>> popUint64ListMap() {
        Map<String, ArrayList<Uint64>> map = new HashMap<>();
        for (int n = buffer.getInt(); n > 0; n--) {
            map.put(popString(), popUint64List());
        }
        return map;
    }
}
