/*
 * ShareApi calls exactly one of these per share, once the other app returns.
 */
package tv.athena.share.api

interface IShareListener {
    fun onShareFail(product: ShareProduct, fail: ShareFailResult)

    fun onShareSuccess(product: ShareProduct)
}
