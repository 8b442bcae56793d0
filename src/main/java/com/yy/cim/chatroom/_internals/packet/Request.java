/*
 * Reads a packet from a slice of a byte array. head pops the 10-byte header fields from an Unpack
 * over that slice, and getPackData returns that same Unpack, so head must run before the body is
 * read from it.
 */
package com.yy.cim.chatroom._internals.packet;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Request extends Header{
    private ByteBuffer buffer;
    private Unpack up;

    public Request(byte[] bytes, int pos, int len) {
        buffer = ByteBuffer.wrap(bytes, pos, len);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        up = new Unpack(bytes, pos, len);
    }

    public Request(byte[] bytes) {
        this(bytes, 0, bytes.length);
    }

    public static int peeklen(ByteBuffer buf) {
        // Needs more than 4 bytes, so exactly 4 returns 0. The length is read little-endian and
        // the position restored, but the buffer's byte order stays little-endian.
        if (buf.remaining() > 4) {
            buf.order(ByteOrder.LITTLE_ENDIAN);
            final int pos = buf.position();
            int len = buf.getInt();
            ((Buffer) buf).position(pos);
            return len;
        }
        return 0;
    }

    public Unpack getPackData() {
        return up;
    }

    public void head() {
        length = up.popUint32();
        uri = up.popUint32();
        resCode = up.popUint16();
    }
}
