/*
 * Lets a room service set itself up when the user joins a room and clear its state when the user
 * leaves.
 */
package com.yy.yinfu.room.ktvservice

/** A room service's part in the user's joining and leaving a room. */
interface IRoomServiceLifecycle {
    fun onJoined()

    fun onLeaved()
}
