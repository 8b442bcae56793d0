package tv.athena.auth.impl

import com.tencent.mmkv.MMKV
import tv.athena.auth.api.Account
import tv.athena.auth.api.AuthModel
import tv.athena.thirdparty.api.ThirdPartyProduct

/**
 * Reads the signed-in account that the auth layer keeps in MMKV, so a login outlives a restart.
 */
object AuthModelImpl : AuthModel() {
    const val UID = "auth_uid"
    const val NEW_USER = "auth_new_user"
    const val PRODUCT = "auth_third_party_product"

    override val account: Account
        get() = with(MMKV.defaultMMKV()) {
            Account(getLong(UID, 0), getBoolean(NEW_USER, false),
                ThirdPartyProduct.valueOf(getString(PRODUCT, ThirdPartyProduct.NONE.name)))
        }
}
