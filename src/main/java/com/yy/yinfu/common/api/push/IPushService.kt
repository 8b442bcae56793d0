/*
 * Contract for tying push delivery on this device to a user id, and for untying it.
 */
package com.yy.yinfu.common.api.push

/**
 * Push messages for the logged-in user.
 */
interface IPushService {
    fun bindUid(uid: String)
    fun unBindUid(uid: String)
}
