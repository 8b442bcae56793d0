/*
 * Thin facade that forwards every call to AuthImpl. Results come back later through IAuthListener
 * callbacks rather than as return values, so add listeners before starting a request.
 */
package tv.athena.auth.api

import android.app.Activity
import tv.athena.auth.impl.AuthImpl
import tv.athena.thirdparty.api.ThirdPartyProduct

/**
 * The app's entry to the auth layer; answers go to the listeners added here.
 */
object AuthCore {

    /**
     * Only the first listener added with interceptor true is asked to intercept a login. Every
     * listener still gets the other callbacks.
     */
    fun addListener(listener: IAuthListener, interceptor: Boolean) = AuthImpl.addListener(listener, interceptor)

    fun removeListener(listener: IAuthListener) = AuthImpl.removeListener(listener)

    /**
     * The answer arrives as onRequestVerificationCodeRes, where code 0 means the code was sent.
     */
    fun requestVerificationCode(nationCode: Int, phoneNumber: String) = AuthImpl.requestVerificationCode(nationCode, phoneNumber)

    fun phoneLogin(nationCode: Int, phoneNumber: String, code: String) = AuthImpl.phoneLogin(nationCode, phoneNumber, code)

    fun thirdPartyLogin(activity: Activity, product: ThirdPartyProduct) = AuthImpl.thirdPartyLogin(activity, product)

    /** Completes a login that an interceptor holds, with the profile it found. */
    fun updateProfile(uid: Long, nickName: String, headUrl: String, isNewUser: Boolean) =
        AuthImpl.updateProfile(uid, nickName, headUrl, isNewUser)

    /**
     * Clears the stored account at once, without waiting for the server's unbind answer.
     */
    fun logout() = AuthImpl.logout()

    /** The one-time password that HTTP calls carry as `__opt`; empty before the login SDK is set up. */
    fun getOTP(otp: String): String = AuthImpl.getOTP(otp)
}
