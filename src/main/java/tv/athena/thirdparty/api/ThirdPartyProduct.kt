/*
 * Names the sign-in sources; ThirdPartySignIn maps QQ and WECHAT to app packages.
 */
package tv.athena.thirdparty.api

/**
 * Where an account signed in; NONE for a phone login.
 */
enum class ThirdPartyProduct {
    NONE, QQ, WECHAT
}
