/*
 * Holds the state behind a user's product pages and makes their server calls. HTTP calls go
 * through request, which runs on an io thread and delivers on the main thread, so those results
 * set LiveData values directly. The follow and flower callbacks use postValue instead. Product ids
 * are appended page by page into productIds until isEnd stops further fetches, and single products
 * go into productCache on success. Media players kept in players are released when the model is
 * cleared.
 */
package com.yy.yinfu.home.personalworks

import android.app.Application
import android.arch.lifecycle.MutableLiveData
import android.media.MediaPlayer
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.yy.yinfu.arch.viewmodel.FragmentViewModel
import com.yy.yinfu.home.personalworks.api.ProductsApi
import com.yy.yinfu.home.personalworks.api.netbean.GetSingProduct1Rsp
import com.yy.yinfu.http.HttpConfig
import com.yy.yinfu.login.api.IUserLoginInfoService
import com.yy.yinfu.svc.api.ITransmitService
import com.yy.yinfu.svc.api.MessageSvcReq
import com.yy.yinfu.usercenter.api.IFollowService
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import proto.nano.Flower
import tv.athena.core.service.ServiceManager
import tv.athena.klog.api.KLog

/**
 * A user's sing products, shared by the pages that show them: the product ids page by page, each
 * product (cached), following the user, and flowers for a product.
 */
class PersonalProductsFragmentViewModel(app: Application) : FragmentViewModel(app) {
    /**
     * productId is carried so an observer can tell which request answered. product is null
     * whenever isSuccess is false.
     */
    class SingProductResult(val productId: Long, val isSuccess: Boolean, val product: GetSingProduct1Rsp?)

    val singProductResult = MutableLiveData<SingProductResult>()
    val followResult = MutableLiveData<String>()
    val sendFlowerResult = MutableLiveData<Boolean>()
    /** Says whether a page of product ids came. */
    val productIdsResult = MutableLiveData<Boolean>()
    /**
     * uid and index must be set by the screen before the first fetchProductIds.
     */
    var uid = 0L
    var index = 0
    val productIds = ArrayList<Long>()
    var isEnd = false
    val productCache = HashMap<Long, GetSingProduct1Rsp>()
    val players = mutableListOf<MediaPlayer>()

    private fun request(path: String, data: JSONObject): Observable<JsonObject> {
        // The login OTP goes with every request as the __opt query value.
        val otp = ServiceManager.getService(IUserLoginInfoService::class.java)?.getOTP()
        return HttpConfig.createService(ProductsApi.BASE_URL).create(ProductsApi::class.java)
            .request("$path?data=$data&__opt=$otp")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /** The next page of the user's product ids; nothing once the last came. */
    fun fetchProductIds() {
        if (isEnd) return
        // The offset is the number of ids already held, e.g. after two full pages of 10 it asks
        // from 20.
        val data = JSONObject().put("uid", uid).put("offset", productIds.size).put("limit", LIMIT)
        compositeDisposable?.add(request("internal/yfproduct/querySingProductList.json", data).subscribe({
            KLog.info(TAG, "querySingProductList $it")
            // A missing or nonzero rescode counts as a failure and adds no ids.
            val ok = it.get("rescode")?.asInt == 0
            if (ok) {
                it.getAsJsonArray("ids").forEach { id -> productIds.add(id.asLong) }
                // Any nonzero isend stops all later fetches.
                isEnd = it.get("isend").asInt != 0
            }
            productIdsResult.value = ok
        }, {
            KLog.info(TAG, "querySingProductList $it")
            productIdsResult.value = false
        }))
    }

    /**
     * Returns the subscription for the caller to dispose; it is not added to compositeDisposable.
     * The cache is filled here but never read here.
     */
    fun fetchSingProduct(productId: Long): Disposable? =
        request("internal/yfproduct/getSingProduct.json", JSONObject().put("id", productId)).subscribe({
            KLog.info(TAG, "getSingProduct $it")
            val product = if (it.get("rescode")?.asInt == 0) Gson().fromJson(it.get("product"), GetSingProduct1Rsp::class.java) else null
            product?.let { p -> productCache[productId] = p }
            singProductResult.value = SingProductResult(productId, product != null, product)
        }, {
            singProductResult.value = SingProductResult(productId, false, null)
        })

    /** opt 1 follows uid, 0 unfollows; followResult tells the state it left: "1" followed, "0" not. */
    fun changeFollow(uid: Long, opt: Int) {
        val followService = ServiceManager.getService(IFollowService::class.java)
        // Only code 0 posts, so a failed follow or unfollow leaves followResult unchanged.
        val block = { code: Int, _: Int, _: String -> if (code == 0) followResult.postValue(opt.toString()) }
        // Any opt other than 1 unfollows.
        if (opt == 1) followService?.follow(uid, block) else followService?.unFollow(uid, block)
    }

    /** A flower from the user to uid for the product. */
    fun sendFlower(uid: Long, productId: Long) {
        val req = Flower.FlowerSendReq().apply {
            receiverUID = uid
            // Sends one flower per call, tagged with the product id as a string in extraInfo.
            flowerNum = 1
            extraInfo = mutableMapOf("productId" to productId.toString())
        }
        ServiceManager.getService(ITransmitService::class.java)
            ?.sendRequest(MessageSvcReq("svc_yf_flower", "FlowerSendReq", req, Flower.FLowerSendRsp::class.java))
            ?.subscribe({ sendFlowerResult.postValue(it.parsedBody.result == 0) }, { sendFlowerResult.postValue(false) })
            ?.let { compositeDisposable?.add(it) }
    }

    override fun onCleared() {
        super.onCleared()
        players.forEach { it.release() }
        players.clear()
    }

    companion object {
        private const val TAG = "PersonalProducts"
        /**
         * The number of ids asked for per page.
         */
        private const val LIMIT = 10
    }
}
