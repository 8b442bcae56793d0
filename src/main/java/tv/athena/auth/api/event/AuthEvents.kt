/*
 * Bus events for login state changes: a login carries its uid, and the two sign-out events carry
 * nothing.
 */
package tv.athena.auth.api.event

/** Posted on the bus when a login completes. */
class LoginSuccessEvent(private val uid: Long) {
    fun getUid() = uid
}

/** Posted on the bus after a logout. */
class LogoutEvent

/** Posted on the bus when the server forced this login out. */
class KickOutEvent
