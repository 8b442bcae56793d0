/*
 * share packs the content into an intent with ACTION, aimed at the product's app package, and
 * launches it through ResultFragment. RESULT_OK counts as success; any other code is a NATIVE_SDK
 * failure that carries that code.
 */
package tv.athena.share.api

import android.app.Activity
import android.content.Intent
import tv.athena.platform.components.ResultFragment
import tv.athena.share.api.model.ShareMediaContent
import tv.athena.share.api.model.ShareMixContent

/**
 * The share entry: hands the content to the product's app (QQ, WeChat), whose answer reaches the
 * listener.
 */
object ShareApi {
    const val ACTION = "tv.athena.share.SHARE"

    /**
     * Products that share one app map to the same package. A product not in the map gives a null
     * package, so the intent is not limited to any one app.
     */
    private val packages = mapOf(ShareProduct.QQ to "com.tencent.mobileqq", ShareProduct.QZONE to "com.tencent.mobileqq",
        ShareProduct.WECHAT_FRIENDS to "com.tencent.mm", ShareProduct.WECHAT_MOMENTS to "com.tencent.mm")

    fun share(activity: Activity, product: ShareProduct, content: ShareMediaContent, listener: IShareListener) {
        // Only ShareMixContent media is handled; any other media makes this cast throw.
        val mix = content.media as ShareMixContent
        val intent = Intent(ACTION).setPackage(packages[product]).putExtra("target", product.name)
            .putExtra("title", mix.title).putExtra("text", content.msg).putExtra("url", mix.url.toString())
            .putExtra("imageUrl", mix.imageUrl.toString())
        ResultFragment.start(activity, intent) { resultCode, _ ->
            if (resultCode == Activity.RESULT_OK) {
                listener.onShareSuccess(product)
            } else {
                listener.onShareFail(product, ShareFailResult(ShareFailResult.FailType.NATIVE_SDK, resultCode, "not shared"))
            }
        }
    }
}
