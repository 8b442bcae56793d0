package com.yy.platform.loginlite

/**
 * The login SDK's calls, as AuthCore serves them.
 */
interface AuthApi {
    fun getSecret(otp: String): ByteArray?
}
