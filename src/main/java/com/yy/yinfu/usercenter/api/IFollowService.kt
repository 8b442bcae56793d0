/*
 * Each follow and unfollow comes in two forms: with a block receiving code, action and error
 * message, or without, where the posted event alone reports the outcome.
 */
package com.yy.yinfu.usercenter.api

/**
 * Following users. The outcome of a follow or unfollow is also posted as a FollowEvent or
 * UnFollowEvent.
 */
interface IFollowService {
    fun follow(uid: Long?, block: (code: Int, action: Int, errorMsg: String) -> Unit)

    fun unFollow(uid: Long?, block: (code: Int, action: Int, errorMsg: String) -> Unit)

    fun follow(uid: Long?)

    fun unFollow(uid: Long?)

    fun queryFollow(block: (code: Int, errorMsg: String) -> Unit)

    /** The follow state of uid: 0 none, 1 followed, 2 both follow each other. */
    fun batchQueryFollowStatus(uid: Long, block: (status: Int) -> Unit)
}
