/*
 * Loads the current user's followed-room list page by page and reports each outcome as a status
 * string on fetchFindData. onFetchFindData resets paging to offset 0 and limit 20 and replaces
 * dataList on success. onFetchLoadMore reuses the offset, limit and end flag from the last
 * successful response and appends to dataList. Both requests run on the io scheduler, and their
 * results are handled on the main thread. unFollowRoom passes a parsed room id to the follow
 * service.
 */
package com.yy.yinfu.home.find.activity

import android.app.Application
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.yy.yinfu.arch.livedata.SingleLiveEvent
import com.yy.yinfu.arch.viewmodel.ActivityViewModel
import com.yy.yinfu.home.find.api.FindApi
import com.yy.yinfu.home.find.bean.MyRoomEntity
import com.yy.yinfu.home.util.ApiUrlBuilder
import com.yy.yinfu.http.HttpConfig
import com.yy.yinfu.login.api.IUserLoginInfoService
import com.yy.yinfu.room.api.follow.IRoomFollowService
import com.yy.yinfu.utils.StringUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import tv.athena.core.service.ServiceManager
import tv.athena.klog.api.KLog
import tv.athena.util.kotlin.ClassUtil

class MyRoomViewModel(app: Application) : ActivityViewModel(app) {
    /**
     * SUCCEED and FAILED report a refresh, and MORESUCCESS and MOREERROR report a load-more.
     */
    val fetchSucceed = "SUCCEED"
    val fetchFailed = "FAILED"
    val fetchMoreError = "MOREERROR"
    val fetchMoreSuccess = "MORESUCCESS"

    var fetchFindData = SingleLiveEvent<String>()
    var dataList = arrayListOf<MultiItemEntity>()
    var offset = 0;
    var limit = 20;
    /**
     * A nonzero value means the server reported the last page, so onFetchLoadMore sends no
     * request.
     */
    var isEnd = 0;

    /**
     * A null entity or null or empty records leave dataList unchanged, so an empty first page
     * after the clear ends as an empty list with SUCCEED.
     */
    private fun convertRoomData(entity: MyRoomEntity?) {
        val records = entity?.records
        if ((records != null) && (!records.isEmpty())) {
            dataList.addAll(records)
        }
    }

    fun onFetchFindData() {
        offset = 0
        limit = 20
        // This reads offset and limit when it is called, just after the reset, so a refresh always
        // asks for offset 0 and limit 20.
        fun refreshUrl(): String {
            var paramsmap = hashMapOf<String, String>()
            // If no login service is found, the safe call gives null and the uid parameter becomes
            // the text "null".
            paramsmap["uid"] = ServiceManager.getService(IUserLoginInfoService::class.java)?.uid.toString()
            paramsmap["offset"] = offset.toString()
            paramsmap["limit"] = limit.toString()
            paramsmap["extendInfo"] = "{}"
            val url = ApiUrlBuilder.buildUrl("internal/yffollow/queryFollowRoomList.json?", paramsmap)
            return url
        }

        compositeDisposable?.add(HttpConfig.createService("https://service.example/api/").create(FindApi::class.java)
                .queryFollowRoomList(refreshUrl())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    KLog.info(ClassUtil.tagOf(this), "janedoe${it.toString()}")
                    // A result of 0 means success. Storing the returned offset and limit drives
                    // the next page, so a response carrying offset 20 and limit 20 makes load-more
                    // send offset=20.
                    if (it.result == 0) {
                        offset = it.offset
                        limit = it.limit
                        isEnd = it.isend
                        // Clearing first makes a refresh replace the list instead of appending to
                        // it.
                        dataList.clear()
                        convertRoomData(it)
                        fetchFindData.value = fetchSucceed
                    } else {
                        // A nonzero result keeps the old list and paging values.
                        fetchFindData.value = fetchFailed
                    }
                }, Consumer {
                    KLog.info(ClassUtil.tagOf(this), "janedoe${it.toString()}")
                    // Request or parse errors are reported as FAILED, the same as a nonzero
                    // result.
                    fetchFindData.value = fetchFailed
                }))
    }

    /**
     * 加载更多
     */
    fun onFetchLoadMore() {
        // MOREERROR is reported here as it is for a failed request, so observers see one signal
        // for "no more data".
        if (isEnd != 0) {
            fetchFindData.value = fetchMoreError
            KLog.info(ClassUtil.tagOf(this), "janedoe没有更多的数据~~")
            return
        }

        // The parameters match the refresh request, but offset and limit keep the values from the
        // last response.
        fun loadMoreUrl() : String{
            var paramsmap = hashMapOf<String, String>()
            paramsmap["uid"] = ServiceManager.getService(IUserLoginInfoService::class.java)?.uid.toString()
            paramsmap["offset"] = offset.toString()
            paramsmap["limit"] = limit.toString()
            paramsmap["extendInfo"] = "{}"
            val url = ApiUrlBuilder.buildUrl("internal/yffollow/queryFollowRoomList.json?", paramsmap)
            return url
        }

        compositeDisposable?.add(HttpConfig.createService("https://service.example/api/").create(FindApi::class.java)
                .queryFollowRoomList(loadMoreUrl())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    KLog.info(ClassUtil.tagOf(this), "janedoe${it.toString()}")
                    if (it.result == 0) {
                        offset = it.offset
                        limit = it.limit
                        isEnd = it.isend
                        // Records are appended without clearing, so pages accumulate in dataList.
                        convertRoomData(it)
                        fetchFindData.value = fetchMoreSuccess
                    } else {
                        fetchFindData.value = fetchMoreError
                    }
                }, Consumer {
                    KLog.info(ClassUtil.tagOf(this), "janedoe${it.toString()}")
                    fetchFindData.value = fetchMoreError
                }))

    }

    /**
     * A null id does nothing, and the local dataList is not changed by unfollowing.
     */
    fun unFollowRoom(roomid: String?) {
        roomid?.let {
            ServiceManager.getService(IRoomFollowService::class.java)?.unFollow(StringUtils.safeParseLong(it))
        }
    }
}
