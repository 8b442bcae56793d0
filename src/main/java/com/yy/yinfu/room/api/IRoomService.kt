/*
 * Callers initialize once at launch, then call login with each user's uid and logout when they go.
 */
package com.yy.yinfu.room.api

import android.app.Application

/**
 * The room layer's start: the IM SDK set up at launch, opened for the user who logs in.
 */
interface IRoomService {
    fun initialize(app: Application, isDebug: Boolean)

    fun login(uid: Long)

    fun logout()
}
