/*
 * Drives the home screen by loading the first page of home data, paging in more accompaniment
 * items and navigating on banner or room taps. Request outcomes are reported as string values
 * posted to two SingleLiveEvent fields. Both requests share compositeDisposable and clear it
 * before subscribing, so starting either one drops the other's pending callback. offset is a page
 * counter that onFetchHomeData resets, and the load-more request sends it, so a fetch should come
 * before any load more.
 */
package com.yy.yinfu.home.home.fragment.main

import android.app.Application
import android.net.Uri
import com.alibaba.android.arouter.launcher.ARouter
import com.yy.yinfu.arch.livedata.SingleLiveEvent
import com.yy.yinfu.arch.viewmodel.FragmentViewModel
import com.yy.yinfu.home.util.ApiUrlBuilder
import com.yy.yinfu.home.home.api.HomeApi
import com.yy.yinfu.home.home.bean.HomeEntity
import com.yy.yinfu.home.home.bean.SingListItem
import com.yy.yinfu.http.HttpConfig
import com.yy.yinfu.login.api.IUserLoginInfoService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import tv.athena.core.service.ServiceManager
import tv.athena.klog.api.KLog
import tv.athena.util.kotlin.ClassUtil

class HomeFragmentViewModel(app: Application) : FragmentViewModel(app) {

    //Live event names
    val fetchSucceed: String = "FETCH_SUCCEED"                     //首页数据请求结果成功
    val fetchFailed: String = "FETCH_FAILED"                       //首页数据请求结果失败
    val refreshSucceed: String = "REFRESH_SUCCEED"                 //首页数据刷新成功
    val refreshFailed: String = "REFRESH_FAILED"                   //首页数据刷新失败
    /**
     * Only onLoadMoreRecommendData posts this, when the server succeeds but returns no items.
     */
    val fetchNoMore: String = "NO_MORE"                            //没有更多数据（上拉加载无更多数据）

    /** 首页请求数据结果事件 */
    var fetchHomeData = SingleLiveEvent<String>()

    /** 首页加载更多推荐伴奏 */
    var loadMoreRecommendData = SingleLiveEvent<String>()


    /** 首页数据 */
    var homeData: HomeEntity? = null

    /** 上拉获取 */
    var offset: Int = 0

    /** 是否之前选择tab订阅狀態 如果订阅则刷新数据*/
    var isSelectTabShouldAutoRefresh = false

    /** 伴奏列表 */
    var singList = ArrayList<SingListItem>()

    /* 去重并保持原有顺序 */
    private fun duplicateRemoval(list: ArrayList<SingListItem>) {
        // Duplicates are found with SingListItem's equals and hashCode, and the first occurrence
        // keeps its place, so [A, B, A, C] becomes [A, B, C].
        val set = LinkedHashSet<SingListItem>(list.size)
        set.addAll(list)
        list.clear()
        list.addAll(set)
    }

    /**
     * 请求首页数据
     * @isRefresh   是否是下拉刷新
     */
    fun onFetchHomeData(isRefresh: Boolean) {
        // Set to true here and back to false by a load more, so it records whether the last
        // request was a full fetch.
        isSelectTabShouldAutoRefresh = true
        val params = hashMapOf<String, String>()
        params["uid"] = ServiceManager.getService(IUserLoginInfoService::class.java)?.uid.toString()
        // The first page always requests offset 0, whatever the offset field currently holds.
        params["offset"] = "0"
        params["limit"] = LIMIT
        params["extrainfo"] = "{}"
        val url = ApiUrlBuilder.buildUrl("internal/sidecar/getHomeList.json?", params)
        offset = 0
        // Disposing here means a load more still in flight never delivers its result after this
        // fetch.
        compositeDisposable?.clear()
        compositeDisposable?.add(HttpConfig.createService("https://dev.example/api/").create(HomeApi::class.java).fetchHomeData(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ resultData ->
                    KLog.debug("HomeFragmentViewModel", "resultData:$resultData")
                    // A result code of 0 is the only case treated as success.
                    if (resultData.result == 0) {
                        this.homeData = resultData
                        val singList = resultData.list
                        if (singList != null) {
                            this.singList.clear()
                            this.singList.addAll(singList)
                            // offset becomes 1 only when a list came back, so the next load more
                            // sends offset=1. After a fetch and two successful load mores, it is
                            // 3.
                            offset += 1
                        }
                        // The same success or failure outcome maps to different event strings so
                        // the fragment can tell a first load from a pull-to-refresh.
                        fetchHomeData.value = if (!isRefresh) fetchSucceed else refreshSucceed
                    } else {
                        // On a non-zero result code homeData and singList keep their previous
                        // values.
                        fetchHomeData.value = if (!isRefresh) fetchFailed else refreshFailed
                    }
                }, { error ->
                    KLog.debug("HomeFragmentViewModel", error.message.toString())
                    // A transport error posts the same failure event as a non-zero result code.
                    fetchHomeData.value = if (!isRefresh) fetchFailed else refreshFailed
                }))
    }

    /**
     * 請求伴奏列表數據
     */
    fun onLoadMoreRecommendData() {
        isSelectTabShouldAutoRefresh = false
        val params = hashMapOf<String, String>()
        params["uid"] = ServiceManager.getService(IUserLoginInfoService::class.java)?.uid.toString()
        // The page counter is sent as is, not the number of items already held.
        params["offset"] = offset.toString()
        params["limit"] = LIMIT
        params["extrainfo"] = "{}"
        val url = ApiUrlBuilder.buildUrl("internal/sidecar/getSingList.json?", params)
        // This also cancels a pending home fetch, whose refresh event is then never posted.
        compositeDisposable?.clear()
        compositeDisposable?.add(HttpConfig.createService("https://dev.example/api/").create(HomeApi::class.java).fetchHomeLoadMore(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    KLog.debug("HomeFragmentViewModel", "onLoadMoreData:" + result)
                    if (result.result == 0) {
                        val recommendData = result.detail
                        // A null or empty detail list posts fetchNoMore and leaves offset
                        // unchanged, so a retry asks for the same page.
                        if (recommendData != null && recommendData.isNotEmpty()) {
                            singList.addAll(recommendData)
                            // Appended items that equal ones already shown are dropped. Success is
                            // still posted even if every new item was a duplicate.
                            duplicateRemoval(singList)
                            loadMoreRecommendData.value = fetchSucceed
                            offset += 1
                        } else {
                            loadMoreRecommendData.value = fetchNoMore
                        }
                    } else {
                        loadMoreRecommendData.value = fetchFailed
                    }
                }, { error ->
                    KLog.debug("HomeFragmentViewModel", error.message.toString())
                    loadMoreRecommendData.value = fetchFailed
                }))
    }

    /**
     * 点击首页banner
     * @position banner 下标
     */
    fun onClickHomeBanner(position: Int) {
        // position must be within bannerList; a null homeData or bannerList just skips navigation.
        val bannerItem = homeData?.bannerList?.get(position)
        // A missing item or URL falls back to an empty string, which skips navigation below.
        val bannerUrl: String = bannerItem?.bannerUrl ?: ""
        if (bannerUrl.isNotEmpty()) {
            KLog.info(ClassUtil.tagOf(this), "banner, url:$bannerUrl")
            // The banner URL itself is used as the router destination.
            ARouter.getInstance().build(Uri.parse(bannerUrl)).navigation()
        }
    }

    /**
     * 跳转到房间页面
     */
    fun onJumpRoomActivity(roomId: Long, roomMode: String) {
        // The room is reached by a fixed route path, and roomId and roomMode are passed as extras.
        ARouter.getInstance().build("/Room/RoomActivity")
                .withLong("roomId", roomId)
                .withString("roomMode", roomMode)
                .navigation()
    }

    companion object {

        /**
         * Being a mutable companion field, this page size is shared by all instances and read on
         * every request.
         */
        var LIMIT = "10"

    }
}
