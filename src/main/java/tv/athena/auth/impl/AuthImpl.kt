package tv.athena.auth.impl

import android.util.Base64
import com.yy.platform.loginlite.AuthApi

/**
 * Runs the auth layer's calls on the login SDK that AuthConfig hands in.
 */
object AuthImpl {
    private var core: AuthApi? = null

    fun init(appId: String, core: AuthApi?, smsLength: String, sCode: Int) {
        this.core = core
    }

    fun getOTP(otp: String): String =
        core?.getSecret(otp)?.let { Base64.encodeToString(it, Base64.URL_SAFE or Base64.NO_WRAP) } ?: ""
}
