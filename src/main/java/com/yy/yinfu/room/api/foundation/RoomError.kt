/*
 * Maps 10002 to its own message; every other code gets one fixed fallback that omits the code.
 */
package com.yy.yinfu.room.api.foundation

class RoomError {
    companion object {

        fun getErrorMessage(code: Int): String {
            when (code) {
                10002 -> return "房间已被解散"
            }
            return "未知错误"
        }
    }
}
