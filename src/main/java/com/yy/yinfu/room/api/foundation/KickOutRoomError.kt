/*
 * Maps kick-out codes to messages: 2004 has its own text, and any other code gets an unknown-error
 * text with the code appended.
 */
package com.yy.yinfu.room.api.foundation

/**
 *踢人出房间
 */
class KickOutRoomError {
    companion object {
        fun getKickOutErrorMessage(code: Int): String {
            when (code) {
                2004 -> return "该用户已离开房间"
            }
            return "未知错误$code"
        }
    }

}
