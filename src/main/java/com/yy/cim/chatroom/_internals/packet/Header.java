/*
 * The fields are package-private, so outside this package only the uri can be read.
 */
package com.yy.cim.chatroom._internals.packet;

/** The 10-byte packet header: uint32 length (header included), uint32 uri, uint16 resCode. */
public class Header {
    Uint32 length;
    Uint32 uri;
    Uint16 resCode;

    public Uint32 getUri() {
        return uri;
    }
}
