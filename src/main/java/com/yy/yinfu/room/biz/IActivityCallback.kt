/*
 * Declares a back-press hook that returns a Boolean to its caller.
 */
package com.yy.yinfu.room.biz

interface IActivityCallback {
    fun onBackPressed(): Boolean
}
