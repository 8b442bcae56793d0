/*
 * Holds the search screen's state and network calls. requestKeyWord fetches users for a keyword,
 * rewrites searchList and reports the outcome on searchEvent as one of three marker strings.
 * follow and unFollow pass a uid on to the follow service.
 */
package com.yy.yinfu.home.search.activity

import android.app.Application
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.yy.yinfu.arch.livedata.SingleLiveEvent
import com.yy.yinfu.arch.viewmodel.ActivityViewModel
import com.yy.yinfu.home.home.api.HomeApi
import com.yy.yinfu.home.util.ApiUrlBuilder
import com.yy.yinfu.http.HttpConfig
import com.yy.yinfu.login.api.IUserLoginInfoService
import com.yy.yinfu.usercenter.api.IFollowService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import tv.athena.core.service.ServiceManager
import tv.athena.klog.api.KLog

class SearchViewModel(app: Application) : ActivityViewModel(app) {

    /**
     * Emits fetchSucceed, fetchFailed or fetchEmpty, and the activity compares against these exact
     * values.
     */
    var searchEvent = SingleLiveEvent<String>()
    /**
     * Shared by reference with the activity's adapter, and both here and in the activity it is
     * changed only on the main thread.
     */
    var searchList = ArrayList<MultiItemEntity>()

    val fetchSucceed = "SUCCEED"
    val fetchFailed = "FAILED"
    val fetchEmpty = "EMPTY"

    fun requestKeyWord(keyword: String) {
        val param = HashMap<String, String>()
        val userService = ServiceManager.getService(IUserLoginInfoService::class.java)
        // If the login service is absent, the safe call yields null and the uid parameter becomes
        // the text "null".
        param.put("uid", userService?.getUid().toString())
        param.put("keywords", keyword)
        val apiUrl = ApiUrlBuilder.buildUrl("internal/yfuser/searchUser.json?", param)
        // Drop any search request still running before starting the new one
        compositeDisposable?.clear()
        compositeDisposable?.add(HttpConfig.createService(
                "https://search-test.example/api/")
                .create(HomeApi::class.java)
                .searchKeywordData(apiUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    KLog.i("SearchViewModel", it.toString())
                    // A code of 0 replaces the list: it is cleared first, then either filled with
                    // a success report or left empty with an empty report. For example, null items
                    // count as size 0 and give the empty marker. Any other code reports failure
                    // and leaves the previous results in place.
                    if (it.code == 0) {
                        searchList.clear()
                        if ((it.items?.size ?: 0) > 0) {
                            searchList.addAll(it.items!!)
                            searchEvent.value = fetchSucceed
                        } else {
                            searchEvent.value = fetchEmpty
                        }
                    } else {
                        searchEvent.value = fetchFailed
                    }

                }, {
                    // Network or parsing errors also report failure without touching the list.
                    searchEvent.value = fetchFailed
                    KLog.i("SearchViewModel", it.message.toString())
                })
        )
    }

    /**
     * Does nothing when no follow service is registered. The activity changes the row only when a
     * FollowEvent arrives, not here.
     */
    fun follow(uid: Long) {
        val followService = ServiceManager.getService(IFollowService::class.java)
        followService?.follow(uid)
    }

    fun unFollow(uid: Long) {
        val followService = ServiceManager.getService(IFollowService::class.java)
        followService?.unFollow(uid)
    }


}
