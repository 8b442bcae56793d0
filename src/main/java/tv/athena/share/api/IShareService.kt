/*
 * ShareService implements it and always returns the same ShareConfig.
 */
package tv.athena.share.api

/**
 * The share SDK; its config is set up once, before the first share.
 */
interface IShareService {
    fun getShareConfig(): ShareConfig?
}
