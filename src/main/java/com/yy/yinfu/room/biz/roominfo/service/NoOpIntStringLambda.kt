/*
 * A callback that takes an Int and a String and ignores both.
 */
package com.yy.yinfu.room.biz.roominfo.service

/**
 * 占位用，不做任何处理
 */
internal object NoOpIntStringLambda : (Int, String) -> Unit {
    override fun invoke(p1: Int, p2: String) {
    }
}
