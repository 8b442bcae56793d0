/*
 * Shows the room's song-video stage and switches a state view between nobody, waiting, prepare,
 * playing and end displays. State arrives two ways: as numeric codes from the view model's mvState
 * observer, and as callbacks from RoomMvCenter, for which this layer is a registered listener.
 * Both paths lead to the same show methods. Those methods share mSongName, the isSkip flag, one
 * Handler, the latest Disposable and one MediaPlayer. Everything that initialize attaches to the
 * scaffold core and RoomMvCenter is detached again in onDestroyView.
 */
package com.yy.yinfu.room.biz.media

import android.arch.lifecycle.Observer
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import com.yy.yinfu.livescaffold.api.IScaffoldService
import com.yy.yinfu.livescaffold.api.LiveCore
import com.yy.yinfu.login.api.IUserLoginInfoService
import com.yy.yinfu.room.R
import com.yy.yinfu.room.api.foundation.IRoomApiService
import com.yy.yinfu.room.ktvservice.IRoomMvService
import com.yy.yinfu.room.ktvservice.RoomMvCenter
import com.yy.yinfu.room.ktvservice.RoomVodCenter
import com.yy.yinfu.room.template.TemplateLayer
import com.yy.yinfu.uilib.dialog.type.SweetNoticeAlert
import com.yy.yinfu.usercenter.api.IUserInfoService
import com.yy.yinfu.utils.network.NETWORK_STATE_CONNECTED
import com.yy.yinfu.utils.network.NetworkStateEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_room_media.*
import tv.athena.annotation.MessageBinding
import tv.athena.core.service.ServiceManager
import tv.athena.klog.api.KLog
import tv.athena.util.kotlin.ClassUtil

/**
 * 视频展示
 */
class MediaLayer : TemplateLayer<MediaLayerViewMode>(), IRoomMvService.OnMvStatusChangeListener {
    override fun getLayoutId(): Int = R.layout.fragment_room_media

    companion object {
        /**
         * The bundle becomes the fragment arguments unchanged, and it may be null.
         */
        fun newInstance(bundle: Bundle?): TemplateLayer<MediaLayerViewMode> = MediaLayer().apply {
            arguments = bundle
        }
    }

    override fun obtainViewModule(): MediaLayerViewMode = getLayerViewModel(MediaLayerViewMode::class.java)

    private val _TAG = ClassUtil.tagOf(this)

    /**
     * This main-looper handler runs the 6000 ms reset and the 5000 ms dialog dismiss;
     * onDestroyView removes every pending callback.
     */
    private var mHandler = Handler(Looper.getMainLooper())
    /**
     * Passed to showNobodyState; a tap on the nobody view does nothing.
     */
    private val mNobodyClick = View.OnClickListener {
    }

    /**
     * Holds the name from the last successful song query. The progress callback reads it for each
     * tick and shows null until a query succeeds.
     */
    private var mSongName: String? = null
    private var mediaPlayer: MediaPlayer? = null

    private var tipDialog: SweetNoticeAlert? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialize()
    }

    /**
     * Only the most recent song-query subscription is kept, because each query overwrites it, so
     * onDestroyView disposes just that one.
     */
    private var disposable: Disposable? = null
    override fun onTemplateLayerUpdate() {
        super.onTemplateLayerUpdate()
        // Each template update asks the view model to refresh its MV state.
        viewModel.refreshMvState()
    }

    private fun initialize() {
        // This listener registration must be matched by the unregistration in onDestroyView, or
        // callbacks would reach a destroyed view.
        RoomMvCenter.INSTANCE.regMvStateChangeListener(this)

        //初始化VideoView
        ServiceManager.getService(IScaffoldService::class.java)?.getCore()?.addVideoView(tv_media)

        ServiceManager.getService(IScaffoldService::class.java)?.getCore()?.addLiveCoreListener(videoCoreListener)

        ServiceManager.getService(IScaffoldService::class.java)?.getCore()?.addPlayerListener(videoPlayerListener)

        // Codes are mapped as 0 to nobody, 1 to prepare, 2 to playing and 3 to end; any other
        // value is ignored. The observer lives with this fragment's lifecycle.
        viewModel.mvState.observe(this, Observer {
            KLog.info(_TAG, "[zs][updateMvPlayingSuccessEvent]state:${it}")
            when (it) {
                0L -> {
                    tv_media.visibility = View.INVISIBLE
                    fl_mv_state_view.showNobodyState(mNobodyClick)
                }
                1L -> {
                    //准备阶段
                    showPrePare(viewModel.uid, viewModel.songId)
                }
                2L -> {
                    //播放阶段
                    showPlaying(viewModel.songId)
                }
                3L -> {
                    //结束阶段
                    showEnd(viewModel.uid, viewModel.flowerNum)
                }
            }
        })
    }

    override fun onMvPrepared(uid: Long, songId: Long) {
        super.onMvPrepared(uid, songId)
        KLog.info(_TAG, "[zs][onMvPrepare]uid:${uid}, songId:${songId}")
        showPrePare(uid, songId)
    }

    override fun onMvStarted(uid: Long, songId: Long, sessionId: String) {
        KLog.info(_TAG, "[zs][onMvStarted]uid:${uid}, songId:${songId}")
        showPlaying(songId)
    }

    /**
     * Set by onMvStopped so that the next showEnd skips the end screen; showEnd clears it. For
     * example, a stop followed by a pause resets the view twice and plays no applause.
     */
    private var isSkip = false
    override fun onMvStopped(uid: Long, songId: Long) {
        super.onMvStopped(uid, songId)
        KLog.info(_TAG, "[zs][onMvSwitch]uid:${uid}, songId:${songId}")
        isSkip = true
        resetState()
    }

    override fun onMvPaused(uid: Long, songId: Long, flowerNum: Long) {
        super.onMvPaused(uid, songId, flowerNum)
        KLog.info(_TAG, "[zs][onMvEnd]uid:${uid}, songId:${songId}, flowerNum:${flowerNum}")
        showEnd(uid, flowerNum)
    }

    private fun showPlaying(songId: Long) {
        KLog.info(_TAG, "[zs][onMvStarted]songId:${songId}")
        // While the waiting state is shown, no song query is made.
        if (checkWaiting(songId)) return

        disposable = RoomVodCenter.INSTANCE.querySongInfo(songId).observeOn(AndroidSchedulers.mainThread()).subscribe({
            mSongName = it?.name
            tv_media.visibility = View.VISIBLE
            fl_mv_state_view.showPlayState(mSongName, 0)
        }, {
            KLog.error(_TAG, "it${it}")
        })
    }

    private fun showEnd(uid: Long, flowerNum: Long) {
        // This reset is posted before the isSkip check, so it runs 6 seconds later even for a
        // skipped end. Every call posts one more reset.
        mHandler.postDelayed({
            resetState()
        }, 6000)
        if (isSkip) {
            KLog.info(_TAG, "[zs][showEnd]isSkip = true")
            isSkip = false
            return
        }

        // The end screen, applause animation and sound appear only when the user lookup returns a
        // non-null model.
        ServiceManager.getService(IUserInfoService::class.java)?.getUserInfo(uid) { userInfoModel ->
            if (userInfoModel != null) {
                KLog.info(_TAG, "[zs][showEnd]userInfoModel.nickName:${userInfoModel.nickName}")
                fl_mv_state_view.showEndState(uid, userInfoModel.avatarUrl, userInfoModel.nickName, flowerNum)
                svga_mv_applause.visibility = View.VISIBLE
                svga_mv_applause.startAnimation()
                try {
                    // Any failure in opening the asset or in setting up or preparing the player is
                    // caught and printed. The animation keeps running without sound.
                    val fileDescriptor = context!!.assets.openFd("raw_applause.mp3")
                    // A new player is made for each end event; the one before it is released.
                    mediaPlayer?.release()
                    mediaPlayer = MediaPlayer()
                    mediaPlayer?.let {
                        it.setDataSource(fileDescriptor.fileDescriptor, fileDescriptor.startOffset, fileDescriptor.length)
                        it.prepare()
                        it.start()
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            } else {
                KLog.error(_TAG, "[zs][showEnd] userInfo == null")
            }
        }
    }

    private fun resetState() {
        // The nobody state appears only when no songs are selected; otherwise the current view
        // stays. The animation and sound stop in both cases.
        val songList = RoomVodCenter.INSTANCE.getSelectedSongList()
        KLog.info(_TAG, "[resetState]songList:${songList.size}")
        if (songList.isEmpty()) {
            KLog.info(_TAG, "[zs][resetState]showNobodyState")
            tv_media.visibility = View.INVISIBLE
            fl_mv_state_view.showNobodyState(mNobodyClick)
        }
        svga_mv_applause.stopAnimation(true)
        // The player is only stopped here. It is released by the next showEnd or by onDestroyView.
        mediaPlayer?.stop()
    }

    private fun showPrePare(uid: Long, songId: Long) {
        if (checkWaiting(songId)) {
            return
        }
        //准备阶段弹窗
        ServiceManager.getService(IUserLoginInfoService::class.java)?.let {
            // The ready dialog appears only when the preparing singer is the logged-in user.
            if (uid == it.getUid()) {
                showReadyDialogTips()
            }
        }

        // The song query is nested inside the user-info callback, so the prepare state shows
        // avatar, nickname and song name together. A null user model shows nothing.
        ServiceManager.getService(IUserInfoService::class.java)?.getUserInfo(uid) { userInfoModel ->
            if (userInfoModel != null) {
                disposable = RoomVodCenter.INSTANCE.querySongInfo(songId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            mSongName = it?.name
                            KLog.info(_TAG, "[zs][showPrePare]headUrl:${userInfoModel.avatarUrl}, songId:${songId}")
                            tv_media.visibility = View.INVISIBLE
                            fl_mv_state_view.showPrepareState(uid, userInfoModel.avatarUrl, userInfoModel.nickName, mSongName, true)
                        }, {
                            KLog.error(_TAG, "it:${it}")
                        })
            }
        }
    }

    private fun showReadyDialogTips() {
        // The dialog is built once and reused on later turns.
        if (tipDialog == null) {
            tipDialog = SweetNoticeAlert().setTitle("提示").setContent("轮到你唱歌了，做好准备哦").setConfirm("我知道了")
        }
        tipDialog?.show(context)
        // Closes the dialog after 5 seconds, but only if isActionAllowed returns true at that
        // moment.
        mHandler.postDelayed({
            if (isActionAllowed()) {
                tipDialog?.dismiss()
            }
        }, 5000)
    }

    /**
     * Returns true and shows the waiting text when the current room has micMode 1, songId is below
     * 1 and the selected song list is not empty. With micMode 1, songId 0 and two selected songs
     * it waits; with songId 5 it returns false. A missing room service or room also returns false.
     */
    private fun checkWaiting(songId: Long): Boolean {
        KLog.info(_TAG, "[zs][checkWaiting][songId:${songId}]")
        //当前麦序是上麦聊天，展示等待状态
        ServiceManager.getService(IRoomApiService::class.java)?.getCurrentRoom()?.let {
            if (it.micMode == 1 && songId < 1 && !RoomVodCenter.INSTANCE.getSelectedSongList().isEmpty()) {
                KLog.debug(_TAG, "[zs][showWaiting]")
                fl_mv_state_view.showWaiting("上麦聊天中...")
                return true
            }
        }
        return false
    }

    private val videoCoreListener = object : LiveCore.LiveCoreListener {
        // Passes the remaining time as duration minus position. For example, 180000 and 30000 give
        // 150000, in whatever unit the core reports.
        override fun onPlayProgress(position: Long, duration: Long) {
            tv_media.visibility = View.VISIBLE
            fl_mv_state_view.showPlayState(mSongName, duration - position)
        }
    }

    private val videoPlayerListener = object : LiveCore.VideoPlayerListener {

        // Errors and buffering hide the video behind loading text; onPlaying shows it again and
        // stops the loading display.
        override fun onPlayError() {
            super.onPlayError()
            tv_media.visibility = View.INVISIBLE
            fl_mv_state_view.showLoading("网络不佳，正在恢复中...")
        }

        override fun onBuffering() {
            super.onBuffering()
            KLog.info(_TAG, "[zs][onBuffering]")
            tv_media.visibility = View.INVISIBLE
            fl_mv_state_view.showLoading("正在加载视频，请稍等...")
        }

        override fun onPlaying() {
            super.onPlaying()
            KLog.info(_TAG, "[zs][onPlaying]")
            tv_media.visibility = View.VISIBLE
            fl_mv_state_view.stopShowLoading()
        }
    }

    /**
     * Detaches the same video view and listeners that initialize added, then cancels pending
     * handler work and the latest query. The player is set to null so that a later release call
     * does nothing.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        RoomMvCenter.INSTANCE.unRegMvStateChangeListener(this)
        //关闭VideoView
        ServiceManager.getService(IScaffoldService::class.java)?.getCore()?.removeVideoView(tv_media)
        ServiceManager.getService(IScaffoldService::class.java)?.getCore()?.removeLiveCoreListener(videoCoreListener)
        ServiceManager.getService(IScaffoldService::class.java)?.getCore()?.removePlayerListener(videoPlayerListener)

        mHandler.removeCallbacksAndMessages(null)
        disposable?.dispose()
        mediaPlayer?.stop()
        mediaPlayer?.release()
        mediaPlayer = null
    }

    /**
     * 网络切换监听
     */
    @MessageBinding
    fun onNetworkChange(event: NetworkStateEvent) {
        // Only a connected state triggers a refresh; other network states are ignored.
        if (event.state == NETWORK_STATE_CONNECTED) {
            viewModel.refreshMvState()
        }
    }
}
