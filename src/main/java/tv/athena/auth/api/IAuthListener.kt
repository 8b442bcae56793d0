/*
 * Callbacks the auth layer fires on every registered listener. The one exception is
 * onLoginInterceptor, which goes to a single interceptor.
 */
package tv.athena.auth.api

/**
 * What an auth call answers. An interceptor listener gets onLoginInterceptor first, and the login
 * completes when it calls AuthCore.updateProfile.
 */
interface IAuthListener {
    fun onAuthFailed()
    fun onLoginSuccess(info: Account)
    fun onRequestVerificationCodeRes(result: AuthFailResult)
    fun onLoginFailed(result: AuthFailResult)
    fun onLoginInterceptor(account: Account)
}
