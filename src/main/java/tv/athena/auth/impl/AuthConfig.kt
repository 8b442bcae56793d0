/*
 * Gathers auth settings through chainable setters; apply() then builds the login core from them
 * and hands it to AuthImpl, so each setter only takes effect if called before apply().
 */
package tv.athena.auth.impl

import com.yy.platform.loginlite.AuthCore
import tv.athena.auth.api.AuthModelHolder
import tv.athena.auth.impl.log.AuthLogListener
import tv.athena.util.AppContext

object AuthConfig : IAuthConfig {
    private var appId = ""
    private var smsLength = ""
    private var language = "en-ww"
    private var sCode = 0

    override fun setAppId(appId: String): IAuthConfig {
        this.appId = appId
        return this
    }

    override fun setSmsLength(length: String): IAuthConfig {
        this.smsLength = length
        return this
    }

    override fun apply(): Boolean {
        val authCore = AuthCore.getInstance(AppContext.application, appId, language, AuthLogListener())
        AuthImpl.init(appId, authCore, smsLength, sCode)
        AuthModelHolder.setAuthModel(AuthModelImpl)
        // The result only reflects whether AuthCore.getInstance returned an instance;
        // AuthImpl.init and the model registration above run in either case.
        return authCore != null
    }

}
