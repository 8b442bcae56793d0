/*
 * The local state is read through the first three methods, bytes go out through send, and sync
 * applies what the lead singer reported.
 */
package com.yy.yinfu.livescaffold.sync

/**
 * What SyncExecutor reads from and does to the players.
 */
interface SyncInterface {
    fun isPlaying(): Boolean
    fun getMediaProgress(): Long
    fun getMediaLength(): Long
    fun send(bytes: ByteArray)

    /** Follows the lead singer: its media's progress and length, and whether it plays. */
    fun sync(mediaProgress: Long, mediaLength: Long, leadPlays: Boolean)
}
