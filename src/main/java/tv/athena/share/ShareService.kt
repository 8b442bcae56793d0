/*
 * Holds one ShareConfig made at construction and returns that same object on every call, never
 * null.
 */
package tv.athena.share

import tv.athena.annotation.ServiceRegister
import tv.athena.share.api.IShareService
import tv.athena.share.api.ShareConfig

@ServiceRegister
class ShareService : IShareService {
    private val config = ShareConfig()

    override fun getShareConfig(): ShareConfig? = config
}
