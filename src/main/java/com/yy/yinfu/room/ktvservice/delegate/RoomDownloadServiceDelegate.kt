/*
 * Downloads a song's accompaniment and voice files into a per-song folder on external storage and
 * reports progress to listeners registered per song id. A commit builds one Rx chain per song: it
 * either replays an already known state or runs the download, stores each emitted StateInfo and
 * fans it out to that song's listeners on the main thread. Three maps keyed by song id hold the
 * shared state: the last state, the listeners and the running subscription. Cancelling or leaving
 * the room disposes subscriptions and forgets states, so a later commit downloads again.
 */
package com.yy.yinfu.room.ktvservice.delegate

import android.os.Environment
import com.yy.yinfu.http.download.api.DownloadSchedulers
import com.yy.yinfu.http.download.api.SimpleDownloadMgr
import com.yy.yinfu.http.download.api.StateInfo
import com.yy.yinfu.room.ktvservice.IRoomServiceLifecycle
import com.yy.yinfu.room.ktvservice.ISongDownloadService
import com.yy.yinfu.room.ktvservice.SongDownloadedState
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import proto.nano.SongDef
import tv.athena.klog.api.KLog
import java.io.File
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit

class RoomDownloadServiceDelegate : IRoomServiceLifecycle, ISongDownloadService {

    private val TAG = "RoomDownloadServiceDelegate"

    /**
     * Root of the cache, set once in init; each song gets a subfolder named by its id, which both
     * the download and the file lookups use.
     */
    private var mSongCacheDir = ""

    /**
     * Last StateInfo seen per song; an entry is created on the first emission and removed on
     * cancel.
     */
    private val mSongDownloadTaskInfos = LinkedHashMap<Long, SongDownloadedState>()
    private val mDownloadListenerMap = LinkedHashMap<Long, MutableList<ISongDownloadService.IDownloadListener>>()
    /**
     * Subscription per song, used to ignore repeat commits while a download is still live and to
     * cancel it.
     */
    private val mTasksDisposable = LinkedHashMap<Long, Disposable>()

    init {
        var rootDir = File(Environment.getExternalStorageDirectory(), "yinfuktv" + File.separator + "song")
        mSongCacheDir = rootDir.absolutePath
    }

    override fun onJoined() {
        KLog.i(TAG, "onJoined")
    }

    override fun onLeaved() {
        // Listeners are dropped first, then every task is disposed and all known states are
        // forgotten.
        mDownloadListenerMap.clear()
        cancelAll()
    }

    override fun commitDownload(song: SongDef.SongItem) {
        downloadSongInner(song)
    }

    private fun downloadSongInner(song: SongDef.SongItem) {
        var tempTask = mTasksDisposable[song.id]
        // A commit for a song whose task is not yet disposed does nothing, so one song never
        // downloads twice at once.
        if (tempTask != null && !tempTask.isDisposed) return
        // Observable.just evaluates its argument right away, so whether a state is already known
        // is checked once, when the task is built. A failed download (state 3) is tried again.
        var task = Observable.just((getSongDownloadedState(song.id)?.stateInfo?.state ?: 3) != 3)
                .subscribeOn(AndroidSchedulers.mainThread())
                .filter(Predicate<Boolean> { exists ->
                    // an already known state is dispatched at once instead of downloading again
                    if (exists) {
                        var statInfo = getSongDownloadedState(song.id)
                        dispatchListener(song.id, statInfo!!.stateInfo)
                    }
                    // Example: an unknown song has no state, so the default 3 gives 3 != 3 =
                    // false, the filter passes and flatMap starts the download; a song at state 0,
                    // 1 or 2 only has its stored state replayed.
                    !exists
                })
                .flatMap(Function<Boolean, Observable<StateInfo>> { executeDownloadTask(song) })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(Consumer<StateInfo> { state ->
                    // next
                    KLog.d(TAG, "download songId: " + song.id + ", progress: " + state.progress + ", state: " + state.state)
                    // Guarantees an entry exists so the assignment below always has a target.
                    createStateInfoNotExits(song.id)
                    mSongDownloadTaskInfos[song.id]?.run {
                        stateInfo = state
                    }
                    dispatchListener(song.id, state)
                })
                .lastElement()
                .subscribe(Consumer<StateInfo> { s ->
                    KLog.i(TAG, "downloadSongInner end state: " + s)
                }, Consumer<Throwable> { error ->
                    KLog.i(TAG, "downloadSongInner error : " + error + ", song:" + song.toString())
                }
                )
        mTasksDisposable[song.id] = task
    }

    override fun cancelAll() {
        for (task in mTasksDisposable) {
            task.value.dispose()
        }
        mTasksDisposable.clear()
        mSongDownloadTaskInfos.clear()

    }

    override fun cancelDownload(songId: Long) {
        // Removing the state too means a later commit is not treated as already known.
        var task = mTasksDisposable.remove(songId)
        task?.run { dispose() }
        mSongDownloadTaskInfos.remove(songId)
    }

    override fun isSongFileExitsAndValid(song: SongDef.SongItem): Observable<Boolean> {
        // Emits true only when both the accompaniment and the voice file pass the checks in the
        // two path getters.
        return Observable.just(song)
                .observeOn(AndroidSchedulers.mainThread())
                .map(Function<SongDef.SongItem, Boolean> { getLocalAccompanyFilePath(song) != null && getLocalOriginalFilePath(song) != null });
    }

    override fun getLocalAccompanyFilePath(song: SongDef.SongItem): String? {
        val fileName = SimpleDownloadMgr.getFileName(song.accompaniment)
        val rootDir = File(mSongCacheDir, song.id.toString())
        val targetFile =
                File(rootDir, fileName).run {
                    // An empty file counts as missing, so a zero-length leftover is not reported
                    // as a usable file.
                    var isOK = this.isFile && this.exists() && this.length() != 0L
                    if (isOK) this else null
                }
        return targetFile?.absolutePath
    }

    override fun getLocalOriginalFilePath(song: SongDef.SongItem): String? {
        // Same lookup as the accompaniment, but the file name comes from the voice URL.
        val fileName = SimpleDownloadMgr.getFileName(song.voice)
        val rootDir = File(mSongCacheDir, song.id.toString())
        val targetFile =
                File(rootDir, fileName).run {
                    var isOK = this.isFile && this.exists() && this.length() != 0L
                    if (isOK) this else null
                }
        return targetFile?.absolutePath
    }

    override fun getSongDownloadedState(songId: Long): SongDownloadedState? {
        return mSongDownloadTaskInfos[songId]
    }

    private fun createStateInfoNotExits(songId: Long) {
        if (mSongDownloadTaskInfos[songId] == null) {
            // Placeholder with state 0 and progress 0; the caller overwrites it at once with the
            // real state.
            StateInfo(songId.toString(), 0, 0f).run {
                mSongDownloadTaskInfos[songId] = SongDownloadedState(songId, this)
            }
        }
    }

    private fun dispatchListener(songId: Long, state: StateInfo) {
        // Iterates over a copy, so a listener that registers or unregisters inside its callback
        // does not change the map being looped over.
        copyDownloadListeneMap()[songId]?.apply {
            this.forEach {
                // States 0, 1, 2 and 3 map to start, progress, success and error; any other value
                // notifies no one.
                if (state.state == 0) {
                    it.onStart(songId)
                } else if (state.state == 1) {
                    it.onProgress(songId, state.progress)
                } else if (state.state == 3) {
                    it.onError(songId)
                } else if (state.state == 2) {
                    it.onSuccess(songId)
                }
            }
        }
    }


    private fun copyDownloadListeneMap(): MutableMap<Long, MutableList<ISongDownloadService.IDownloadListener>> {
        val resultMap = mutableMapOf<Long, MutableList<ISongDownloadService.IDownloadListener>>()
        mDownloadListenerMap.forEach { (songId, listeners) -> resultMap[songId] = listeners.toMutableList() }
        return resultMap
    }

    private fun executeDownloadTask(item: SongDef.SongItem): Observable<StateInfo> {
        // The 10 ms debounce drops an emission that another follows within 10 ms, thinning
        // progress updates, while the last one still arrives on completion. An error is logged and
        // turned into one state-3 item, so the outer chain records an error state and completes
        // instead of failing.
        return SimpleDownloadMgr.download(item.id.toString(), mSongCacheDir, true, item.accompaniment, item.voice)
                .subscribeOn(DownloadSchedulers.scheduler())
                .debounce(10, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(Consumer<Throwable> { error ->
                    // 错误拦截
                    KLog.i(TAG, "executeDownloadTask error:" + error);
                })
                .onErrorReturnItem(StateInfo(item.id.toString(), 3, 0f))
    }

    override fun regDownloadListener(songId: Long, listener: ISongDownloadService.IDownloadListener) {
        // The list is created on first registration; adding the same listener twice makes it
        // called twice.
        if (mDownloadListenerMap[songId] == null) {
            mDownloadListenerMap[songId] = mutableListOf()
        }
        mDownloadListenerMap[songId]?.apply {
            this.add(listener)
        }
    }

    override fun unRegDownloadListener(songId: Long, listener: ISongDownloadService.IDownloadListener?) {
        mDownloadListenerMap[songId]?.apply {
            // Removes only the first matching entry of this listener for the song.
            remove(listener)
        }
    }

    override fun unRegDownloadListener(songId: Long) {
        // Drops every listener of the song in one step.
        mDownloadListenerMap.run {
            remove(songId)
        }
    }
}
