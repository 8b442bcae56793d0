/*
 * Loads the signed-in user's follow list from the server in pages and keeps the rows in dataList
 * for a list adapter. onFetchMyFriendData starts again from offset 0 and replaces dataList, while
 * onFetchLoadMore continues from the offset and limit of the last successful response and appends
 * to it. Both send the request on an IO thread, handle the reply on the main thread, and report
 * the outcome through fetchFindData as one of four status strings. The observer then re-reads
 * dataList.
 */
package com.yy.yinfu.home.find.activity

import android.app.Application
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.yy.yinfu.arch.livedata.SingleLiveEvent
import com.yy.yinfu.arch.viewmodel.ActivityViewModel
import com.yy.yinfu.home.find.api.FindApi
import com.yy.yinfu.home.find.bean.MySongFriendEntity
import com.yy.yinfu.home.util.ApiUrlBuilder
import com.yy.yinfu.http.HttpConfig
import com.yy.yinfu.login.api.IUserLoginInfoService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import tv.athena.core.service.ServiceManager
import tv.athena.klog.api.KLog
import tv.athena.util.kotlin.ClassUtil

class MySongFriendViewModel(app: Application):ActivityViewModel(app) {
    /**
     * The start of the next page. Each successful response overwrites it, so the server decides
     * how far the next request moves.
     */
    var offset:Int = 0
    var limit:Int = 20
    // non-zero once the server reports that there are no more pages
    var isEnd=0
    val fetchSucceed = "SUCCEED"
    val fetchFailed = "FAILED"
    val fetchMoreError = "MOREERROR"
    val fetchMoreSuccess = "MORESUCCESS"
    /**
     * Carries one of the four strings above. A refresh emits SUCCEED or FAILED, and load-more
     * emits MORESUCCESS or MOREERROR.
     */
    var fetchFindData = SingleLiveEvent<String>()
    var dataList = arrayListOf<MultiItemEntity>()

    fun onFetchMyFriendData() {
        // A refresh always asks for the first 20 rows. isEnd keeps its old value until a
        // successful response replaces it.
        offset = 0
        limit = 20
        val fetchRequest = hashMapOf<String, String>()
        // If the login service is missing, the safe call yields null, and toString turns it into
        // the text "null".
        fetchRequest["userid"] = ServiceManager.getService(IUserLoginInfoService::class.java)?.getUid().toString()
        fetchRequest["offset"] = offset.toString()
        fetchRequest["limit"] = limit.toString()
        fetchRequest["extendInfo"] = "{}"
        val url = ApiUrlBuilder.buildUrl("internal/yffollow/queryFollowsList.json?", fetchRequest)

        // Because of the ?. call, the whole argument, including building and subscribing to the
        // request, runs only when compositeDisposable is non-null.
        compositeDisposable?.add(HttpConfig.createService("https://test-server.example/api/").create(FindApi::class.java).queryMySongFriend(url)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ apiResult ->
                KLog.info(ClassUtil.tagOf(this),"jdoe" + apiResult.toString() )
                if (apiResult.rescode == 0) {

                    offset = apiResult.offset
                    limit = apiResult.limit
                    isEnd = apiResult.isend
                    // Clearing only after a successful response keeps the old rows in place when a
                    // refresh fails.
                    dataList.clear()
                    convertSongFriendData(apiResult)
                    fetchFindData.setValue(fetchSucceed)
                } else {
                    fetchFindData.setValue(fetchFailed)
                }
            }, { error ->
                KLog.info(ClassUtil.tagOf(this),"jdoe" +error.toString())
                fetchFindData.setValue(fetchFailed)
            }))
    }

    fun onFetchLoadMore() {
        // Once the end is reached, no request is sent, and the observer gets the same MOREERROR as
        // for a failed page.
        if (isEnd != 0) {
            fetchFindData.setValue(fetchMoreError)
            KLog.info(ClassUtil.tagOf(this),"jdoe没有更多的数据~~" )
            return
        }
        val fetchRequest = hashMapOf<String, String>()
        fetchRequest["userid"] = ServiceManager.getService(IUserLoginInfoService::class.java)?.getUid().toString()
        fetchRequest["offset"] = offset.toString()
        fetchRequest["limit"] = limit.toString()
        fetchRequest["extendInfo"] = "{}"
        val url = ApiUrlBuilder.buildUrl("internal/yffollow/queryFollowsList.json?", fetchRequest)

        compositeDisposable?.add(HttpConfig.createService("https://test-server.example/api/").create(FindApi::class.java).queryMySongFriend(url)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ apiResult ->
                KLog.info(ClassUtil.tagOf(this),"jdoe"+ apiResult.toString() )
                if (apiResult.rescode == 0) {
                    // For example, a response with offset 40 and limit 20 makes the next load-more
                    // request 20 rows from 40.
                    offset = apiResult.offset
                    limit = apiResult.limit
                    isEnd = apiResult.isend
                    // There is no clear here, so the new rows are appended after those already
                    // loaded.
                    convertSongFriendData(apiResult)
                    fetchFindData.setValue(fetchMoreSuccess)
                } else {
                    fetchFindData.setValue(fetchMoreError)
                }
            }, { error ->
                KLog.info(ClassUtil.tagOf(this),"jdoe" +error.toString())
                fetchFindData.setValue(fetchMoreError)
            }))
    }

    // appends the returned records to the list shown by the adapter
    private fun convertSongFriendData(result: MySongFriendEntity?) {
        // A null result, null records or an empty list leaves dataList unchanged.
        result?.let {
            it.records?.let { records->
                if (!records.isNullOrEmpty()) {
                    dataList.addAll(records)
                }
            }
        }
    }
}
