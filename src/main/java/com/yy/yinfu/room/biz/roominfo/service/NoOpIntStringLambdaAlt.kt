package com.yy.yinfu.room.biz.roominfo.service

/**
 * Placeholder callback that ignores both the error code and the message.
 */
internal object NoOpIntStringLambdaAlt : (Int, String) -> Unit {
    override fun invoke(p1: Int, p2: String) {
    }
}
