/*
 * uid is required; role defaults to the empty string, and adminRole names the admin role.
 */
package com.yy.yinfu.room.api.foundation

/** A member of a room, with the role that was asked about ("" for none). */
class KMember(val uid: Long, val role: String = "") {
    companion object {
        /** The role of a room's admins. */
        const val adminRole = "admin"
    }
}
