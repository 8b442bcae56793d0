/*
 * Keeps the login SDK handle and a listener list, and turns each SDK answer into listener
 * callbacks and bus events. init must run first: until then core is null, so phone, code and
 * third-party requests report code -1 and getOTP gives an empty string. A successful login goes
 * through loggedIn, which either parks the account for an interceptor or completes it. complete
 * saves the account, binds the uid, posts LoginSuccessEvent and notifies listeners. Logout, a
 * force-out and a refused credit all end in signedOut, which stores the uid 0 account and posts
 * the matching event.
 */
package tv.athena.auth.impl

import android.app.Activity
import android.util.Base64
import com.yy.platform.loginlite.AuthApi
import com.yy.platform.loginlite.CreditLoginCallback
import com.yy.platform.loginlite.LoginResult
import com.yy.platform.loginlite.PendingVerification
import com.yy.platform.loginlite.SendSmsListener
import com.yy.platform.loginlite.SmsLoginListener
import com.yy.platform.loginlite.ThirdLoginListener
import com.yy.platform.loginlite.ThirdLoginResult
import tv.athena.annotation.MessageBinding
import tv.athena.auth.api.Account
import tv.athena.auth.api.AuthFailResult
import tv.athena.auth.api.AuthModel
import tv.athena.auth.api.IAuthListener
import tv.athena.auth.api.event.KickOutEvent
import tv.athena.auth.api.event.LoginSuccessEvent
import tv.athena.auth.api.event.LogoutEvent
import tv.athena.core.sly.Sly
import tv.athena.klog.api.KLog
import tv.athena.service.api.BindResult
import tv.athena.service.api.ConnectStatus
import tv.athena.service.api.IBindCallback
import tv.athena.service.api.IUnbindCallback
import tv.athena.service.api.ServiceFacade
import tv.athena.service.api.ServiceFailResult
import tv.athena.service.api.event.ConnectStatusEvent
import tv.athena.thirdparty.api.ThirdPartyProduct
import tv.athena.thirdparty.impl.ThirdPartySignIn
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Runs the auth layer's calls on the login SDK that AuthConfig hands in. A login binds the uid
 * on the long connection; a stored login is renewed with its credit each time the connection is
 * up.
 */
object AuthImpl {
    private const val TAG = "AuthImpl"
    private var core: AuthApi? = null
    private var appId = ""
    /**
     * Passed unchanged to the SDK's sendSmsCode.
     */
    private var smsLength = ""
    /**
     * Each entry pairs a listener with its interceptor flag. The copy-on-write list lets a
     * callback add or remove listeners while forEach walks a snapshot.
     */
    private val listeners = CopyOnWriteArrayList<Pair<IAuthListener, Boolean>>()

    /** A login that waits for an interceptor's AuthCore.updateProfile. */
    private var pending: Account? = null

    fun init(appId: String, core: AuthApi?, smsLength: String, sCode: Int) {
        this.appId = appId
        this.core = core
        this.smsLength = smsLength
        // Subscribing registers onConnectStatus with the bus, so credit renewal starts only after
        // init.
        Sly.instance.subscribe(this)
    }

    fun addListener(listener: IAuthListener, interceptor: Boolean) {
        // Adding the same listener twice makes it receive each callback twice.
        listeners.add(listener to interceptor)
    }

    fun removeListener(listener: IAuthListener) {
        // Matches by identity, so every pair holding this exact object is removed.
        listeners.removeAll { it.first === listener }
    }

    /**
     * Sends a code-request result to every listener, interceptor or not.
     */
    private fun codeResult(result: AuthFailResult) = listeners.forEach { it.first.onRequestVerificationCodeRes(result) }

    private fun loginFailed(result: AuthFailResult) = listeners.forEach { it.first.onLoginFailed(result) }

    /** The SDK returns -1 for a request it could not send, and then answers nothing. */
    private fun sent(requestId: Int?, failed: (AuthFailResult) -> Unit) {
        // A null id means core was null, so init has not run. Either case reports code -1 through
        // failed, e.g. phoneLogin before init calls onLoginFailed with -1 and "request not sent".
        if (requestId == null || requestId == -1) {
            failed(AuthFailResult(-1, "request not sent"))
        }
    }

    fun requestVerificationCode(nationCode: Int, phoneNumber: String) {
        // nationCode goes out as text, e.g. 86 as "86". Success, onNext and failure all reach
        // codeResult, so listeners tell success apart only by code 0.
        sent(core?.sendSmsCode(phoneNumber, nationCode.toString(), smsLength, null, object : SendSmsListener {
            // Success reports code 0 with an empty text.
            override fun onSuccess(reqId: Int) = codeResult(AuthFailResult(0, ""))

            // Reported like a failure, with its code and text. The PendingVerification object is
            // not passed to listeners.
            override fun onNext(reqId: Int, code: Int, desc: String, verification: PendingVerification) =
                codeResult(AuthFailResult(code, desc))

            override fun onFail(reqId: Int, srcType: Int, code: Int, desc: String) = codeResult(AuthFailResult(code, desc))
        }), ::codeResult)
    }

    fun phoneLogin(nationCode: Int, phoneNumber: String, code: String) {
        sent(core?.loginBySms(phoneNumber, code, null, object : SmsLoginListener {
            // Phone logins have no nickname or avatar yet, so both start empty and the product is
            // NONE until an interceptor supplies a profile.
            override fun onSuccess(reqId: Int, result: LoginResult) =
                loggedIn(Account(result.uid, result.isNewUser, "", "", ThirdPartyProduct.NONE))

            // Reported as a failed login. The PendingVerification object is not passed on.
            override fun onNext(reqId: Int, code: Int, desc: String, verification: PendingVerification) =
                loginFailed(AuthFailResult(code, desc))

            override fun onFail(reqId: Int, srcType: Int, code: Int, desc: String) = loginFailed(AuthFailResult(code, desc))
        }), ::loginFailed)
    }

    /** Signs in with the product's app, then logs in with the token it gives. */
    fun thirdPartyLogin(activity: Activity, product: ThirdPartyProduct) {
        ThirdPartySignIn.signIn(activity, product) { token ->
            if (token == null) {
                // A null token means the product's sign-in gave none. Listeners get onAuthFailed
                // rather than onLoginFailed, which keeps a sign-in failure apart from a refused
                // login.
                listeners.forEach { it.first.onAuthFailed() }
            } else {
                // The product's enum name is lower-cased with the invariant locale, e.g. NONE as
                // "none", so it reads the same on any device. The other arguments are fixed at 0
                // and empty strings.
                sent(core?.thirdLogin(product.name.lowercase(), token, 0, "", "", "", object : ThirdLoginListener {
                    override fun onSuccess(reqId: Int, result: ThirdLoginResult) =
                        loggedIn(Account(result.uid, result.newUser, "", "", product))

                    // A refused third-party login reaches listeners the same way as a refused
                    // phone login.
                    override fun onFail(reqId: Int, srcType: Int, code: Int, desc: String) =
                        loginFailed(AuthFailResult(code, desc))
                }), ::loginFailed)
            }
        }
    }

    private fun loggedIn(account: Account) {
        KLog.info(TAG, "logged in $account")
        // pending is set even when no interceptor exists, and complete clears it right away.
        pending = account
        // Only the first interceptor in insertion order is asked. Later ones never get
        // onLoginInterceptor.
        val interceptor = listeners.firstOrNull { it.second }
        if (interceptor != null) {
            // The login now waits: nothing is saved, bound or announced until updateProfile
            // arrives with the same uid.
            interceptor.first.onLoginInterceptor(account)
        } else {
            complete(account)
        }
    }

    fun updateProfile(uid: Long, nickName: String, headUrl: String, isNewUser: Boolean) {
        val account = pending
        // No waiting login, or a uid mismatch, is logged and ignored, e.g. updateProfile(42, ...)
        // while uid 7 waits changes nothing.
        if (account == null || account.uid != uid) {
            KLog.info(TAG, "updateProfile: no login of $uid waits")
            return
        }
        // Keeps the product from the waiting login. The nickname, avatar and new-user flag come
        // from the caller.
        complete(Account(uid, isNewUser, headUrl, nickName, account.thirdPartyProduct))
    }

    private fun complete(account: Account) {
        // Cleared first, so a second updateProfile for the same login finds nothing to complete.
        pending = null
        // Saved before the bind, the event and the callbacks, so the handlers run after the new
        // account is stored.
        AuthModelImpl.save(account)
        // Binding starts here without waiting, and its success or failure is only logged.
        bind(account.uid)
        Sly.instance.postMessage(LoginSuccessEvent(account.uid))
        listeners.forEach { it.first.onLoginSuccess(account) }
    }

    private fun bind(uid: Long) {
        // Success and failure are only logged. A force-out is the one bind answer that changes
        // login state.
        ServiceFacade.bind(uid, appId, object : IBindCallback {
            override fun onSuccess(result: BindResult) = KLog.info(TAG, "bound $uid: $result")

            override fun onFail(failResult: ServiceFailResult, e: Exception?) = KLog.info(TAG, "bind $uid failed: $failResult")

            override fun onForceOut(uid: Long, code: Int, msg: String) {
                KLog.info(TAG, "forced out $uid: $code $msg")
                // A force-out signs this device out locally and posts KickOutEvent instead of
                // LogoutEvent.
                signedOut(KickOutEvent())
            }
        })
    }

    fun logout() {
        // Unbind is requested without waiting, and its answer is only logged.
        ServiceFacade.unbind(object : IUnbindCallback {
            override fun onSuccess(name: String, code: Int, detail: String) = KLog.info(TAG, "unbound: $code $detail")

            override fun onFail(failResult: ServiceFailResult, e: Exception?) = KLog.info(TAG, "unbind failed: $failResult")
        })
        // Local state is cleared at once, whatever the unbind answer turns out to be.
        signedOut(LogoutEvent())
    }

    /** Nobody is signed in any more; event tells the app why. */
    private fun signedOut(event: Any) {
        // A uid 0 account is what AuthModel.isLogined reads as signed out.
        AuthModelImpl.save(Account(0, false, "", "", ThirdPartyProduct.NONE))
        // The event is posted as given, so its type tells subscribers whether this was a logout or
        // a kick.
        Sly.instance.postMessage(event)
    }

    /** A stored login is renewed with its credit whenever the connection comes up. */
    @MessageBinding
    fun onConnectStatus(event: ConnectStatusEvent) {
        // Only a connected event while a uid is stored leads to a credit login. Connecting and
        // disconnected states, and signed-out users, are ignored.
        if (event.status != ConnectStatus.CONNECTED || !AuthModel.isLogined()) {
            return
        }
        // Uses the stored uid. While core is null, nothing is tried.
        core?.loginByCredit(AuthModel.getUid(), object : CreditLoginCallback {
            override fun onSuccess(reqId: Int, result: LoginResult) {
                // A renewed login binds and posts LoginSuccessEvent, but it saves no account and
                // calls no listener. onLoginSuccess therefore fires only for fresh logins through
                // complete.
                bind(result.uid)
                Sly.instance.postMessage(LoginSuccessEvent(result.uid))
            }

            override fun onFail(reqId: Int, srcType: Int, code: Int, desc: String) {
                KLog.info(TAG, "credit login failed: $srcType $code $desc")
                // 4: the server refused the credit; 3 with 1: no credit is stored.
                if (srcType == 4 || srcType == 3 && code == 1) {
                    // Any other failure keeps the stored login, so the next connected event tries
                    // again.
                    signedOut(LogoutEvent())
                }
            }
        })
    }

    /**
     * The SDK's secret bytes go out as URL-safe base64 without line breaks, so the value fits in a
     * request parameter. A null core or a null secret gives an empty string.
     */
    fun getOTP(otp: String): String =
        core?.getSecret(otp)?.let { Base64.encodeToString(it, Base64.URL_SAFE or Base64.NO_WRAP) } ?: ""
}
