/*
 * Two callback shapes: Action carries typed data for most room calls, and JoinRoomCallback carries
 * the joined room's info.
 */
package com.yy.yinfu.room.api.foundation

/**
 * Results of the room calls: a success with its data, or an error code and message.
 */
interface IRoomCallback {
    /**
     * Every call ends in either onSuccess or onError.
     */
    interface Action<T> {
        fun onSuccess(data: T)

        fun onError(code: Int, msg: String)
    }

    /** A join: the joined room's info; code -2 asks for the room's password. */
    interface JoinRoomCallback {
        fun onSuccess(roomInfo: KRoomInfo)

        fun onError(code: Int, msg: String)
    }
}
