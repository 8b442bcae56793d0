package com.yy.yinfu.livescaffold.api

/** The audio engine of a room. */
interface LiveCore {
    /** Leaves the room the engine is in. */
    fun release()

    fun enterRoom(roomId: String, uid: Long)

    fun enableMic(enable: Boolean)
}
