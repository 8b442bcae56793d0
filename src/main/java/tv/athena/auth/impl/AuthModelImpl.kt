/*
 * Stores the signed-in account as separate MMKV keys and rebuilds an Account from them each time
 * account is read. save writes every field, and it also records a non-zero uid under LAST_UID, so
 * lastUid outlives a sign-out.
 */
package tv.athena.auth.impl

import com.tencent.mmkv.MMKV
import tv.athena.auth.api.Account
import tv.athena.auth.api.AuthModel
import tv.athena.thirdparty.api.ThirdPartyProduct

/**
 * Keeps the signed-in account in MMKV, so a login outlives a restart.
 */
object AuthModelImpl : AuthModel() {
    const val UID = "auth_uid"
    const val NEW_USER = "auth_new_user"
    const val HEAD_URL = "auth_head_url"
    const val NICK_NAME = "auth_nick_name"
    const val PRODUCT = "auth_third_party_product"
    const val LAST_UID = "auth_last_uid"

    override val account: Account
        get() = with(MMKV.defaultMMKV()) {
            // When nothing is stored, this gives uid 0, false, empty strings and NONE. A stored
            // product name that ThirdPartyProduct lacks makes valueOf throw.
            Account(getLong(UID, 0), getBoolean(NEW_USER, false), getString(HEAD_URL, ""), getString(NICK_NAME, ""),
                ThirdPartyProduct.valueOf(getString(PRODUCT, ThirdPartyProduct.NONE.name)))
        }

    override val lastUid: Long
        get() = MMKV.defaultMMKV().getLong(LAST_UID, 0)

    /** Keeps account as the signed-in one; uid 0 signs out. */
    fun save(account: Account) {
        with(MMKV.defaultMMKV()) {
            // Example: save(uid 42) and then save(uid 0) leave account.uid at 0 and lastUid at 42.
            if (account.uid != 0L) putLong(LAST_UID, account.uid)
            putLong(UID, account.uid)
            putBoolean(NEW_USER, account.isNewUser)
            putString(HEAD_URL, account.headUrl)
            putString(NICK_NAME, account.nickName)
            putString(PRODUCT, account.thirdPartyProduct.name)
        }
    }
}
