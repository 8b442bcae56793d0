/*
 * Login controls: set up auth, choosing debug mode, and log out.
 */
package com.yy.yinfu.login.api

interface ILoginService {
    /** Sets up the auth layer and listens for its login, logout and kick-out events. */
    fun authInit(isDebug: Boolean)

    fun logout()
}
