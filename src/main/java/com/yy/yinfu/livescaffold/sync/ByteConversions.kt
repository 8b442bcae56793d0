/*
 * Converts between a long and its 8 bytes, and reads a byte as unsigned. E.g. longToBytes(1) is
 * seven zero bytes then 1, and toPositiveInt(-1) is 255.
 */
package com.yy.yinfu.livescaffold.sync

import java.nio.Buffer
import java.nio.ByteBuffer

/**
 * Always 8 bytes, big-endian as ByteBuffer defaults.
 */
fun longToBytes(x: Long): ByteArray {
    val buffer = ByteBuffer.allocate(java.lang.Long.BYTES)
    buffer.putLong(x)
    return buffer.array()
}

/**
 * Needs exactly 8 bytes. More or fewer throw.
 */
fun bytesToLong(bytes: ByteArray): Long {
    val buffer = ByteBuffer.allocate(java.lang.Long.BYTES)
    buffer.put(bytes)
    (buffer as Buffer).flip()
    return buffer.getLong()
}

// Reads the byte as an unsigned value (0..255)
internal fun toPositiveInt(byte: Byte) = byte.toInt() and 0xff
