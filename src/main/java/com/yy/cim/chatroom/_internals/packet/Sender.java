/*
 * endPack must run before getBytes, which otherwise returns null; the body is packed first because
 * its size goes into the header's length field.
 */
package com.yy.cim.chatroom._internals.packet;

/** Packs a message behind its header (resCode 200), as Receiver reads it. */
public class Sender {
    private final Marshallable message;
    private byte[] bytes;

    public Sender(Marshallable message) {
        this.message = message;
    }

    public void endPack() {
        Pack body = new Pack();
        message.marshall(body);
        byte[] data = body.bytes();
        // A 16-byte body gives length 26: 4 bytes for the length, 4 for the uri and 2 for resCode,
        // plus the body.
        bytes = new Pack().push(Uint32.toUInt(10 + data.length)).push(Uint32.toUInt(message.getUri()))
                .push(Uint16.toUInt(200)).push(data).bytes();
    }

    public byte[] getBytes() {
        return bytes;
    }
}
