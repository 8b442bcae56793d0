/*
 * Runs song searches through ISongService and reports each outcome to observers as an event code
 * on searchSongListDataEvent. The songs found sit in mSearchSongItemListData, which each
 * successful reply replaces. The paging index from each successful reply is kept and sent with the
 * next request for the same keyword. Subscriptions are gathered in one CompositeDisposable, so
 * cancelSearch or destroying the view model drops replies still pending.
 */
package com.yy.yinfu.room.biz.ktv.search.vm

import android.app.Application
import android.arch.lifecycle.MutableLiveData

import com.yy.yinfu.room.biz.ktv.vod.vm.AbsSongDemandedViewModel
import com.yy.yinfu.room.song.ISongService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import proto.nano.SongCli

import tv.athena.core.service.ServiceManager
import tv.athena.klog.api.KLog

class SongSearchViewModel(app: Application) : AbsSongDemandedViewModel(app) {

  private var index = 0L
  private var keywords = ""

  val mSearchSongItemListData = mutableListOf<SongCli.SongSimpleInfo>()

  //歌曲搜索
  val searchSongListDataEvent: MutableLiveData<Int> by lazy { MutableLiveData<Int>() }

  private val mCompositeDisposable = CompositeDisposable()

  override fun onViewModelDestroy() {
    cancelSearch()
    mSearchSongItemListData.clear()
  }

  //搜索歌曲
  fun searchSong(keywords: String) {
    // A new keyword starts from the first page; the same keyword again asks for the next page.
    if (keywords != this.keywords) index = 0L
    this.keywords = keywords
    // If no ISongService is registered, no request is sent and no event fires.
    var searchReq =
      ServiceManager.getService(ISongService::class.java)?.searchSongReq(keywords, 0, index)
        ?.observeOn(
          AndroidSchedulers.mainThread()
        )?.subscribe({
          KLog.i(TAG, "searchSong result: ${it.result}")
          if (it.result == 0) {
            index = it.index
            // The list is cleared before adding, so it holds only the latest page, not pages added
            // up.
            mSearchSongItemListData.clear()
            mSearchSongItemListData += it.songs
            if (!mSearchSongItemListData.isEmpty()) {
              searchSongListDataEvent.value = EVENT_SUCC
            } else {
              searchSongListDataEvent.value = EVENT_EMPTY
            }
          } else {
            searchSongListDataEvent.value = EVENT_FAILED
          }
        }, {
          searchSongListDataEvent.value = EVENT_FAILED
          KLog.i(TAG, "searchSongReq error:" + it)
        })

    searchReq?.let {
      mCompositeDisposable.add(it)
    }
  }

  //取消搜索
  fun cancelSearch() {
    KLog.i("SongDemandedViewModel", "cancelSearch")
    // clear disposes the current subscriptions but leaves the container open for later searches.
    mCompositeDisposable.clear()
  }

  companion object {
    const val TAG = "SongSearchViewModel"
    const val EVENT_SUCC = 0
    const val EVENT_EMPTY = 1
    const val EVENT_FAILED = 2
  }
}
