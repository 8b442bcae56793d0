package tv.athena.auth.api

import tv.athena.auth.impl.AuthImpl

/**
 * The app's entry to the auth layer.
 */
object AuthCore {

    /** The one-time password that HTTP calls carry as `__opt`; empty before the login SDK is set up. */
    fun getOTP(otp: String): String = AuthImpl.getOTP(otp)
}
