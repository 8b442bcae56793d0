/*
 * Starts the chosen provider's app with a sign-in intent through ResultFragment, then turns the
 * activity result into a token or null for the caller's callback.
 */
package tv.athena.thirdparty.impl

import android.app.Activity
import android.content.Intent
import tv.athena.platform.components.ResultFragment
import tv.athena.thirdparty.api.ThirdPartyProduct

/**
 * Asks the product's app (WeChat, QQ) to sign this user in; it answers with a token, or with
 * none when the user refused.
 */
object ThirdPartySignIn {
    const val ACTION = "tv.athena.thirdparty.SIGN_IN"
    const val EXTRA_TOKEN = "token"

    /**
     * NONE has no entry, so for it the lookup gives null and setPackage(null) leaves the intent
     * unrestricted.
     */
    private val packages = mapOf(ThirdPartyProduct.WECHAT to "com.tencent.mm", ThirdPartyProduct.QQ to "com.tencent.mobileqq")

    fun signIn(activity: Activity, product: ThirdPartyProduct, done: (String?) -> Unit) {
        // done receives null when the result is not RESULT_OK, and also when an OK result carries
        // no token extra.
        ResultFragment.start(activity, Intent(ACTION).setPackage(packages[product])) { resultCode, data ->
            done(if (resultCode == Activity.RESULT_OK) data?.getStringExtra(EXTRA_TOKEN) else null)
        }
    }
}
