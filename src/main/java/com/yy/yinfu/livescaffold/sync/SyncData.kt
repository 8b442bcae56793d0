/*
 * Packs and parses a fixed 50-byte sync record: an 8-byte checksum, a version byte, five 8-byte
 * longs (session, seq, cpt, media progress and media length) and a playing flag. buildBytes writes
 * the body, sums it and prepends the sum. The constructor slices the same offsets back into
 * fields, and realTimeChecksum recomputes the sum for comparison with checkSum.
 */
package com.yy.yinfu.livescaffold.sync

import java.util.Random

import kotlin.experimental.and

class SyncData(private val bytes: ByteArray) {

    /**
     * Every field is sliced eagerly at construction, so an array shorter than 50 bytes throws
     * IndexOutOfBoundsException here or at a later offset. Bytes past index 49 are ignored.
     */
    val checkSum: Long = bytesToLong(bytes.copyOfRange(0, 8))
    val version: Int = toPositiveInt(bytes[8])
    val session: Long = bytesToLong(bytes.copyOfRange(9, 17))
    val seq: Long = bytesToLong(bytes.copyOfRange(17, 25))
    val cpt: Long = bytesToLong(bytes.copyOfRange(25, 33))
    val mediaProgress: Long = bytesToLong(bytes.copyOfRange(33, 41))
    val mediaLength: Long = bytesToLong(bytes.copyOfRange(41, 49))
    /**
     * Only bit 0 of byte 49 counts, so 0x03 reads as true and 0x02 reads as false.
     */
    val isPlaying: Boolean = (bytes[49] and 0x1).toInt() == 1

    /**
     * Sums bytes 8..49 as signed values, the same span and arithmetic that buildBytes uses, so an
     * intact record gives checkSum == realTimeChecksum(). For example, body bytes 0x01 and 0xFF
     * contribute 1 + (-1) = 0.
     */
    fun realTimeChecksum(): Long {
        return bytes.copyOfRange(8, 50).fold(0L) { acc, i -> acc + i}
    }

    override fun toString(): String {
        return "SyncData(bytes=${bytes.contentToString()}, checkSum=$checkSum, version=$version" +
                ", session=$session, seq=$seq, cpt=$cpt, mediaProgress=$mediaProgress" +
                ", mediaLength=$mediaLength, isPlaying=$isPlaying)"
    }

    companion object {
        /**
         * Chosen once when the class is initialised, so every record built in this process carries
         * the same session value.
         */
        private val SESSION: Long = Random().nextLong()
        /**
         * Post-incremented in buildBytes, so the first record gets seq 0 and the next gets 1.
         */
        private var SEQ: Long = 0;

        /**
         *   0          1         2         3         4         5         6         7           8
         *  --------- --------- --------- --------- --------- --------- --------- ---------  --------
         * | checksum checksum | checksum| checksum| checksum| checksum  checksum  checksum | version
         *  --------- --------- --------- --------- --------- --------- --------- ---------  --------
         *          9       10        11        12        13        14         15         16
         *  ------- --------- --------- --------- --------- --------- --------- ---------
         * | session | session | session | session | session | session | session | session |
         *  ------- --------- --------- --------- --------- --------- --------- ---------
         *         17       18        19        20        21        22         23         24
         *  ------- --------- --------- --------- --------- --------- --------- ---------
         * | seq     | seq     | seq     | seq     | seq     | seq     | seq     | seq     |
         *  ------- --------- --------- --------- --------- --------- --------- ---------
         *         25       26        27        28        29        30         31         32
         *  ------- --------- --------- --------- --------- --------- --------- ---------
         * | cpt     | cpt     | cpt     | cpt     | cpt     | cpt     | cpt     | cpt     |
         *  ------- --------- --------- --------- --------- --------- --------- ---------
         *         33       34        35        36        37        38         39         40
         *  ------- --------- --------- --------- --------- --------- --------- ---------
         * | prog.   | prog.   | prog.   | prog.   | prog.   | prog.   | prog.   | prog.   |
         *  ------- --------- --------- --------- --------- --------- --------- ---------
         *         41       42        43        44        45        46         47         48
         *  ------- --------- --------- --------- --------- --------- --------- ---------
         * | total   | total   | total   | total   | total   | total   | total   | total   |
         *  ------- --------- --------- --------- --------- --------- --------- ---------
         *         49
         *  ---------
         * | isPlay  |
         *  ---------
         */
        fun buildBytes(isPlaying: Boolean,
                       cpt: Long,
                       mediaProgress: Long,
                       mediaLength: Long): ByteArray {
            // version
            var out = ArrayList<Byte>()
            // The body is built first without the checksum: 1 version byte + 5 longs of 8 bytes +
            // 1 flag byte = 42 bytes.
            out.add(0x1)

            // session
            out.addAll(longToBytes(SESSION).asList())

            // seq
            out.addAll(longToBytes(SEQ++).asList())

            // cpt
            out.addAll(longToBytes(cpt).asList())

            // progress
            out.addAll(longToBytes(mediaProgress).asList())

            // total
            out.addAll(longToBytes(mediaLength).asList())

            // isPlaying (only the lowest bit is read)
            out.add(if (isPlaying) 0x1.toByte() else 0x0)

            // This is the sum of the 42 signed body bytes, so it lies between 42 * -128 = -5376
            // and 42 * 127 = 5334.
            var checkSum = out.toByteArray().fold(0L) { acc, i -> acc + i }
            // Inserted at index 0 only after summing, so the checksum covers just bytes 8..49 and
            // the result is 50 bytes long, matching the offsets the constructor reads.
            out.addAll(0, longToBytes(checkSum).asList())
            return out.toByteArray()
        }
    }
}
