/*
 * Binds each row of the selected list: song name, requester's nick, a state label, and top and
 * delete buttons whose visibility depends on the host flag and the logged-in uid. A click sends a
 * request: set top goes through the song service and delete through RoomVodCenter. Every reply,
 * success or failure, goes through answered, which shows a toast on failure and then redraws all
 * rows. The adapter never edits songs, so refresh only redraws whatever that list holds at the
 * time. Pending requests share one CompositeDisposable, which release clears.
 */
package com.yy.yinfu.room.biz.ktv.selectedsong.ui

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.yy.yinfu.login.api.IUserLoginInfoService
import com.yy.yinfu.room.R
import com.yy.yinfu.room.api.foundation.IRoomApiService
import com.yy.yinfu.room.ktvservice.RoomMvCenter
import com.yy.yinfu.room.ktvservice.RoomVodCenter
import com.yy.yinfu.room.song.ISongService
import com.yy.yinfu.utils.ToastUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import proto.nano.SongCli
import tv.athena.core.service.ServiceManager
import tv.athena.klog.api.KLog

/**
 * The selected list's rows: the song, who asked for it and whether it is sung (or, playing on by
 * itself, next). The host sets a song on top and deletes any; a user deletes his own.
 */
class SelectedSongAdapter(private val context: Context, private val songs: List<SongCli.SongListItem>, private val isHost: Boolean) :
    RecyclerView.Adapter<SelectedSongAdapter.Holder>() {
    /**
     * Read on every bind. When true and row 0 is not the playing song, row 0 is labelled as next.
     * Setting it does not redraw, so call refresh afterwards.
     */
    var autoPlay = false
    private val disposables = CompositeDisposable()

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(context).inflate(R.layout.layout_selected_song_item, parent, false))

    override fun getItemCount(): Int = songs.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = songs[position]
        val row = holder.itemView
        // Fetched for each bound row. A row reads as singing only when its sid matches this song
        // id and the status is 1 or 2. That test comes before the autoPlay one, so a first row
        // that is playing never reads as next.
        val playing = RoomMvCenter.INSTANCE.getMvPlayingInfo()
        row.findViewById<TextView>(R.id.song_name).text = item.name
        row.findViewById<TextView>(R.id.song_user).text = item.nick
        row.findViewById<TextView>(R.id.song_state).text = when {
            playing.songId == item.sid && playing.status in 1L..2L -> "演唱中"
            autoPlay && position == 0 -> "即将播放"
            else -> ""
        }
        row.findViewById<View>(R.id.btn_top).apply {
            // Row 0 never gets the top button; for example, a host sees it only on rows 1 to n-1.
            visibility = if (isHost && position > 0) View.VISIBLE else View.GONE
            // adapterPosition is read when the click happens, not taken from the bind position, so
            // the index sent matches the row's place at that moment. It is
            // RecyclerView.NO_POSITION (-1) while the row is being removed.
            setOnClickListener { setTop(item, holder.adapterPosition) }
        }
        // With no login service the uid falls back to 0. A non-host then sees delete only on items
        // whose uid is 0.
        val uid = ServiceManager.getService(IUserLoginInfoService::class.java)?.uid ?: 0L
        row.findViewById<View>(R.id.btn_delete).apply {
            visibility = if (isHost || item.uid == uid) View.VISIBLE else View.GONE
            setOnClickListener { delete(item, holder.adapterPosition) }
        }
    }

    /**
     * Sends the room id (0 when there is no room service) and the row index. A result of 0
     * re-reads the selected list and passes that read's boolean on; any other result becomes
     * false. An error is logged and counts as a failure.
     */
    private fun setTop(item: SongCli.SongListItem, pos: Int) {
        val roomId = ServiceManager.getService(IRoomApiService::class.java)?.currentRoomId ?: 0L
        disposables.add(ServiceManager.getService(ISongService::class.java)!!.setSongTopReq(roomId, item.sid, pos)!!
            .observeOn(AndroidSchedulers.mainThread())
            .concatMap { if (it.result == 0) RoomVodCenter.INSTANCE.updateSelectedSongList() else Observable.just(false) }
            .subscribe({ answered(it, "置顶失败") }, {
                KLog.error(TAG, "set top: $it")
                answered(false, "置顶失败")
            }))
    }

    /**
     * Deletion sends the song id, its requester's uid and the row index. The boolean in the reply
     * decides whether the failure toast shows.
     */
    private fun delete(item: SongCli.SongListItem, pos: Int) {
        disposables.add(RoomVodCenter.INSTANCE.delSong(item.sid, item.uid, pos)
            .subscribe({ answered(it, "删除失败") }, {
                KLog.error(TAG, "delete: $it")
                answered(false, "删除失败")
            }))
    }

    /**
     * Redraws every row whether or not the request succeeded. The toast text is the one the caller
     * passed in.
     */
    private fun answered(done: Boolean, failure: String) {
        if (!done) {
            ToastUtils.show(failure)
        }
        refresh()
    }

    fun refresh() = notifyDataSetChanged()

    /**
     * clear disposes pending requests but leaves the container usable, so the adapter can still
     * send requests after release.
     */
    fun release() = disposables.clear()

    companion object {
        const val TAG = "SelectedSongAdapter"
    }
}
