/*
 * Each setter returns an IAuthConfig so calls chain, and apply ends the chain with a Boolean.
 */
package tv.athena.auth.impl

/**
 * Sets up the auth layer: the login SDK's app id and the length of its SMS codes; apply() starts it.
 */
interface IAuthConfig {
    fun setAppId(appId: String): IAuthConfig
    fun setSmsLength(length: String): IAuthConfig
    fun apply(): Boolean
}
