package tv.athena.auth.api

import tv.athena.thirdparty.api.ThirdPartyProduct

/**
 * The signed-in account; uid 0 when nobody is signed in.
 */
class Account(
    val uid: Long = 0,
    private val newUser: Boolean = false,
    private val thirdPartyProduct: ThirdPartyProduct = ThirdPartyProduct.NONE
) {
    fun isNewUser() = newUser

    fun getThirdPartyProduct() = thirdPartyProduct
}
