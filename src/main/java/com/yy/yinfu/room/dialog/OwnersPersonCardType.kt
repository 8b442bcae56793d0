/*
 * Only two kinds exist; a card is one or the other.
 */
package com.yy.yinfu.room.dialog

/** Whose manage card it is: the room owner's or an admin's, each with its own actions. */
enum class OwnersPersonCardType {
    OWNER, MANAGER
}
