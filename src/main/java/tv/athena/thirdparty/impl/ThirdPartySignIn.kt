package tv.athena.thirdparty.impl

import android.app.Activity
import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import tv.athena.thirdparty.api.ThirdPartyProduct

/**
 * Asks the product's app (WeChat, QQ) to sign this user in; it answers with a token, or with
 * none when the user refused.
 */
object ThirdPartySignIn {
    const val ACTION = "tv.athena.thirdparty.SIGN_IN"
    const val EXTRA_TOKEN = "token"

    private val packages = mapOf(ThirdPartyProduct.WECHAT to "com.tencent.mm", ThirdPartyProduct.QQ to "com.tencent.mobileqq")

    fun signIn(activity: Activity, product: ThirdPartyProduct, done: (String?) -> Unit) {
        val request = SignInFragment()
        request.intent = Intent(ACTION).setPackage(packages[product])
        request.done = done
        (activity as FragmentActivity).supportFragmentManager.beginTransaction().add(request, ACTION).commitNow()
    }

    /** Starts the sign-in for a result, hands the token on and removes itself. */
    class SignInFragment : Fragment() {
        var intent: Intent? = null
        var done: (String?) -> Unit = {}

        override fun onCreate(savedInstanceState: android.os.Bundle?) {
            super.onCreate(savedInstanceState)
            startActivityForResult(intent, 1)
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            fragmentManager?.beginTransaction()?.remove(this)?.commit()
            done(if (resultCode == Activity.RESULT_OK) data?.getStringExtra(EXTRA_TOKEN) else null)
        }
    }
}
