/*
 * Immutable record of one unfollow attempt, shaped like the follow record so both read alike.
 */
package com.yy.yinfu.usercenter.api.event

/**
 * An unfollow of uid ended: code 0 on success, with the follow state it left.
 */
class UnFollowEvent(val code: Int, val uid: Long, val status: Int) {
    override fun toString() = "UnFollowEvent(code=$code, uid=$uid, status=$status)"
}
