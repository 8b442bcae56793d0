/*
 * Immutable record of one follow attempt, whose toString prints all three fields for logging.
 */
package com.yy.yinfu.usercenter.api.event

/**
 * A follow of uid ended: code 0 on success, with the follow state it left (0 none, 1 followed,
 * 2 both follow each other).
 */
class FollowEvent(val code: Int, val uid: Long, val status: Int) {
    override fun toString() = "FollowEvent(code=$code, uid=$uid, status=$status)"
}
