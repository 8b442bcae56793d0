/*
 * marshall and unmarshall must visit the same fields in the same order, or a round trip misreads
 * every field after the first mismatch.
 */
package com.yy.cim.chatroom._internals.packet;

/**
 * A message of the chat-room protocol: its uri, and its fields in wire order (little-endian;
 * strings with a 16-bit length, maps and lists with a 32-bit count).
 */
public interface Marshallable {
    int getUri();

    void marshall(Pack out);

    void unmarshall(Unpack in);
}
