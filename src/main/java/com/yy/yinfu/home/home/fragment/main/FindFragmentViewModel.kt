/*
 * Loads the friends tab through FindApi and turns each response into adapter rows kept in
 * dataList. refreshData replaces the rows and resets the teacher offset; loadMore appends teachers
 * from that offset, so it depends on a refresh having run. Every outcome is posted to loadState on
 * the main thread as one of the four string constants. needRefresh measures from the last
 * successful refresh.
 */
package com.yy.yinfu.home.home.fragment.main

import android.app.Application
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.yy.yinfu.arch.livedata.SingleLiveEvent
import com.yy.yinfu.arch.viewmodel.FragmentViewModel
import com.yy.yinfu.home.find.api.FindApi
import com.yy.yinfu.home.find.bean.FindEntity
import com.yy.yinfu.home.template.card.CardCell
import com.yy.yinfu.home.template.viewPagerCell.ViewPagerCell
import com.yy.yinfu.home.util.ApiUrlBuilder
import com.yy.yinfu.http.HttpConfig
import com.yy.yinfu.login.api.IUserLoginInfoService
import com.yy.yinfu.usercenter.api.IFollowService
import com.yy.yinfu.utils.StringUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import tv.athena.core.service.ServiceManager
import tv.athena.klog.api.KLog

/**
 * The friends tab's rows: the assistant's message, the users followed, the rooms followed as one
 * row of cards, recommended teachers and a paged row of recommended users; more teachers page in
 * at the end. loadState tells each outcome.
 */
class FindFragmentViewModel(app: Application) : FragmentViewModel(app) {
    val refreshSuccess = "REFRESH_SUCCESS"
    val refreshFail = "REFRESH_FAIL"
    val loadMoreEnd = "LOAD_MORE_END"
    val loadMoreSuccess = "LOAD_MORE_SUCCESS"

    val loadState = SingleLiveEvent<String>()
    val dataList = ArrayList<MultiItemEntity>()
    /**
     * Where the next teacher page starts: a refresh sets it to the number of teachers returned,
     * and each later page sets it to that page's offset.
     */
    private var teacherOffset = 0
    /**
     * Time of the last successful refresh; it is 0 until one succeeds, so needRefresh starts out
     * true.
     */
    private var refreshTime = 0L

    private fun api() = HttpConfig.createService("https://test-server.example/api/").create(FindApi::class.java)

    /**
     * With no login service the uid becomes the text "null", because toString on a null value
     * gives that.
     */
    private fun params(offset: Int) = hashMapOf(
        "uid" to ServiceManager.getService(IUserLoginInfoService::class.java)?.getUid().toString(),
        "offset" to offset.toString(), "limit" to LIMIT.toString())

    fun refreshData() {
        compositeDisposable?.add(api().queryFindData(ApiUrlBuilder.buildUrl("internal/yffollow/queryFindList.json?", params(0)))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                KLog.info(TAG, "queryFindList result ${it.result}")
                // A non-zero result keeps the current rows and reports a failed refresh.
                if (it.result != 0) {
                    loadState.value = refreshFail
                    return@subscribe
                }
                // Missing or empty room and recommended-user lists add no row, so there is never
                // an empty card row or paged row.
                dataList.clear()
                it.assistant?.let { assistant -> dataList.add(assistant) }
                it.followedusers?.let { users -> dataList.addAll(users) }
                if (!it.followedrooms.isNullOrEmpty()) dataList.add(CardCell("关注的歌房", it.followedrooms))
                it.recomteachers?.let { teachers -> dataList.addAll(teachers) }
                if (!it.recomusers.isNullOrEmpty()) dataList.add(ViewPagerCell("推荐歌友", it.recomusers))
                // For example, a refresh that returns 3 teachers makes the next teacher page start
                // at offset 3.
                teacherOffset = it.recomteachers?.size ?: 0
                refreshTime = System.currentTimeMillis()
                loadState.value = refreshSuccess
            }, {
                KLog.info(TAG, "queryFindList $it")
                loadState.value = refreshFail
            }))
    }

    /** The next page of recommended teachers; an empty page, or a failure, ends the paging. */
    fun loadMore() {
        compositeDisposable?.add(api().queryRecommendTeacher(ApiUrlBuilder.buildUrl("internal/yffollow/queryRecommendTeacherList.json?", params(teacherOffset)))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                val records = it.records
                // Neither a failed page nor an empty one moves teacherOffset, so a later loadMore
                // asks for the same page again.
                if (it.result == 0 && !records.isNullOrEmpty()) {
                    dataList.addAll(records)
                    // The server's offset is taken as it is and used for the following page.
                    teacherOffset = it.offset
                    loadState.value = loadMoreSuccess
                } else {
                    loadState.value = loadMoreEnd
                }
            }, {
                KLog.info(TAG, "queryRecommendTeacherList $it")
                loadState.value = loadMoreEnd
            }))
    }

    /**
     * Parses the uid with safeParseLong and sends the follow request; nothing is sent if no
     * IFollowService is registered, and dataList is not changed here.
     */
    fun follow(uid: String) {
        ServiceManager.getService(IFollowService::class.java)?.follow(StringUtils.safeParseLong(uid))
    }

    fun unFollow(uid: String) {
        ServiceManager.getService(IFollowService::class.java)?.unFollow(StringUtils.safeParseLong(uid))
    }

    /** The rows are older than five minutes. */
    fun needRefresh(): Boolean = System.currentTimeMillis() - refreshTime > 5 * 60 * 1000

    companion object {
        private const val TAG = "FindFragmentViewModel"
        /**
         * Page size, sent as limit on every request.
         */
        private const val LIMIT = 3
    }
}
