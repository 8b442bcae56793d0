/*
 * Renders a room's mike seat zone: four normal seats at positions 0 to 3 plus a host seat, kept in
 * step with seat data from the view model, song playback callbacks and voice volume reports. Seat
 * map and seat state LiveData, the MvPlayingInfoEvent message and the mv status listener all lead
 * to updateSeatListState or updateSeatSingingState. Those map each seat's MikeItem to a visual
 * state through updateSeatState, then add singing on top. Volume reports pass through a
 * PublishSubject throttled to one list per 2500 ms and switch seats between OK and SPEAKING on the
 * main thread. Listeners, the subscription and delayed posts under the seatzone token start in
 * onViewCreated or onMvPaused and are released in onDestroyView.
 */
package com.yy.yinfu.room.biz.roommike.ui

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import com.yy.yinfu.arch.dialog.BaseDialogFragment
import com.yy.yinfu.arch.permission.PermissionHelper
import com.yy.yinfu.livescaffold.api.IScaffoldService
import com.yy.yinfu.livescaffold.api.LiveCore
import com.yy.yinfu.login.api.IUserLoginInfoService
import com.yy.yinfu.room.R
import com.yy.yinfu.room.api.IRoomCardManagerService
import com.yy.yinfu.room.api.foundation.IRoomApiService
import com.yy.yinfu.room.biz.ktv.vod.ui.widget.HostSeat
import com.yy.yinfu.room.biz.ktv.vod.ui.widget.MikeSeatZone
import com.yy.yinfu.room.biz.ktv.vod.ui.widget.NormalSeat
import com.yy.yinfu.room.biz.roommike.vm.MikeSeatLayerViewModel
import com.yy.yinfu.room.ktvservice.IRoomMvService
import com.yy.yinfu.room.ktvservice.event.MikeChangedMsg
import com.yy.yinfu.room.ktvservice.event.MvPlayingInfoEvent
import com.yy.yinfu.room.ktvservice.RoomMikeCenter
import com.yy.yinfu.room.ktvservice.RoomMvCenter
import com.yy.yinfu.room.template.TemplateLayer
import com.yy.yinfu.usercenter.api.IUserInfoService
import com.yy.yinfu.utils.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import kotlinx.android.synthetic.main.fragment_room_mike_seat.*
import tv.athena.annotation.MessageBinding
import tv.athena.core.service.ServiceManager
import tv.athena.klog.api.KLog
import proto.nano.MikeCli
import java.util.concurrent.TimeUnit

/**@desc: mike seat zone
 */
open class MikeSeatLayer : TemplateLayer<MikeSeatLayerViewModel>() {
    private val tag = "MikeSeatLayer"

    /**
     * Throttle window in milliseconds for speaking updates; throttleLast emits only the newest
     * volume list seen in each window, so a seat's speaking icon can lag the voice by up to this
     * long.
     */
    private val updateInterval = 2500L

    /**
     * Resolved on first access from onViewCreated; when the scaffold service or its core is absent
     * the value is null and both adding and removing the listener are skipped.
     */
    private val mLiveCoreLazy: Lazy<LiveCore?> = lazy {
        ServiceManager.getService(IScaffoldService::class.java)?.core
    }
    private val mLiveCore get() = mLiveCoreLazy.value

    /**
     * Carries volume reports into the throttled stream built in onViewCreated; a PublishSubject
     * only delivers items emitted after a subscriber exists, so earlier reports are dropped.
     */
    private val mUpdateSpeakingIcontSubjectLazy: Lazy<Subject<List<LiveCore.VolumeInfo>>> = lazy {
        PublishSubject.create<List<LiveCore.VolumeInfo>>()
    }
    private val mUpdateSpeakingIcontSubject get() = mUpdateSpeakingIcontSubjectLazy.value

    /**
     * Holds the speaking-icon subscription; clear() in onDestroyView disposes it but keeps the
     * container usable, so a recreated view can add a new one.
     */
    private val mCompositeDisposable = CompositeDisposable()

    /**
     * Most recent seat manager dialog; showMikeSeatMgrDialog hides the previous one before
     * replacing it, and onDestroyView hides it.
     */
    protected var mDialog : BaseDialogFragment? = null

    override fun obtainViewModule(): MikeSeatLayerViewModel {
        return getLayerViewModel(MikeSeatLayerViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_room_mike_seat
    }

    private val mLiveCoreListener = object : LiveCore.LiveCoreListener {
        override fun onAudioVolumeIndication(speakers: List<LiveCore.VolumeInfo>, totalVolume: Int) {
            //通过rxjava节流处理,防止一次出现太多
            mUpdateSpeakingIcontSubject.onNext(speakers)
        }
    }

    /**
     * Only toggles between OK and SPEAKING. An OK seat whose seatTag matches a reported uid
     * becomes SPEAKING; a SPEAKING seat missing from the report is rebuilt from RoomMikeCenter's
     * item for that position. Seats in other states hit the else branch, so volume never overrides
     * SINGING, CLOSED or BANNED. Example: a report holds uid 42, so seat 1 tagged "42" in OK
     * becomes SPEAKING; the next report lacks 42, so seat 1 is rebuilt by updateSeatState.
     */
    private fun updateSpeakingState(speakers: List<LiveCore.VolumeInfo>){
        // Compares as strings because seatTag holds the uid as text, as written by
        // setSeatInfo(uid.toString(), ...).
        fun volumeInfoByUid(uid: String): LiveCore.VolumeInfo? =
            speakers.firstOrNull { it.uid.toString() == uid }
        // Only the four normal positions; the host seat never gets a speaking state here.
        for (pos in 0..3) {
            val seat = seatzone.getSeat(pos)
            if (seat != null) {
                when (seat.getSeatState()) {
                    NormalSeat.SeatState.OK -> {
                        val uid: String = seat.seatTag
                        val speaker = volumeInfoByUid(uid)
                        if (speaker != null) {
                            seatzone.setSeatState(pos, NormalSeat.SeatState.SPEAKING)
                        }
                    }
                    NormalSeat.SeatState.SPEAKING -> {
                        val uid: String = seat.seatTag
                        if (volumeInfoByUid(uid) == null) {
                            //重新还原为seat ok中
                            val mikeItem =
                                RoomMikeCenter.INSTANCE.findSeatByPosition(pos)
                            updateSeatState(seat, mikeItem)
                        }
                    }
                    else -> {}
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        RoomMvCenter.INSTANCE.regMvStateChangeListener(mMvStateChangeListener)

        val seatMapLiveData = viewModel.getSeatMapLiveData()
        //麦位用户切换
        seatMapLiveData.observe(this, Observer {
            if (it != null) {
                updateSeatListState(it)
            }
        })

        //麦位状态切换，如禁麦等
        viewModel.getSeatStateLiveData().observe(this, Observer {
            if (it != null) {
                updateSeatListState(it)
            }
        })

        //speaking icon
        mCompositeDisposable.add(mUpdateSpeakingIcontSubject.throttleLast(updateInterval, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<List<LiveCore.VolumeInfo>> {
                updateSpeakingState(it)
            }, Consumer<Throwable> {
                KLog.i(tag, "mUpdateSpeakingIcontSubject error:${it}")
            }))

        // Added after the subscription exists, so reports reach a subscribed subject.
        mLiveCore?.addLiveCoreListener(mLiveCoreListener)
    }

    /**
     * Runs on each template layer refresh: chooses the host or regular click listener from
     * viewModel.isHost() at that moment, reloads the own avatar into the host seat, then checks
     * permissions.
     */
    override fun onTemplateLayerUpdate() {
        var seatTag2Seat = viewModel.getSeatTag2Seat()
        var seatTag2Uid = viewModel.getSeatTag2Uid()
        seatzone.setOnSeatClickListener(if (viewModel.isHost()) mHostSeatListener else mSeatListener)
        loadOwnAvatar()

        checkOwnPermission()
    }

    /////////////////////////////本人麦状态更新事件///////////////////
    @MessageBinding
    fun onUpdatePlayingInfo(msg: MvPlayingInfoEvent) {
        // Own playing info changed: refresh the host seat, then rebuild every seat from
        // RoomMikeCenter's full map so singing is reapplied.
        loadOwnAvatar()
        updateSeatListState(RoomMikeCenter.INSTANCE.getSeats())
    }

    /////////////////////////////本人麦状态更新事件end///////////////////
    @MessageBinding
    fun onMikeChanged(msg: MikeChangedMsg) {
        // The toast appears only when the changed uid is the logged-in user's, nonzero, and the
        // message type is 3; any other case, or a missing login service, does nothing.
        val changedUid = msg.uid
        val service = ServiceManager.getService(IUserLoginInfoService::class.java)
        if(service != null){
            val uid = service.uid
            if(changedUid == uid &&
                msg.uid != 0L &&
                msg.type == 3){
                ToastUtils.show("您已被踢下麦")
            }
        }
    }

    private fun checkOwnPermission(){
        // Elvis binds tighter than ==, so the own uid is compared with the login uid, or 0 without
        // a login service; permissions are requested only on a match and when they are missing.
        val uid = viewModel.getOwnUid()
        val service = ServiceManager.getService(IUserLoginInfoService::class.java)
        if(uid == service?.uid?:0L && !PermissionHelper.hasPermissions(context)){
            PermissionHelper.requestPermissions(activity,"点歌需要开启您的外部存储读写和录音权限")
        }
    }

    /**
     * 加载自己的头像
     */
    private fun loadOwnAvatar(){
        // Runs only for a positive own uid with a user info service. The callback fills the host
        // seat with uid, avatar and online flag. The singing flag is written only when playback
        // status is at least 1, so otherwise the host seat keeps its old flag. Example: uid 7,
        // singerUid 7, songId 12, status 1 gives isSinging true and leaves the master flag
        // unchanged.
        val uid = viewModel.getOwnUid()
        if(uid > 0L){
            var service = ServiceManager.getService(IUserInfoService::class.java)
            if(service != null){
                service.getUserInfo(uid){
                    // A null user info leaves the host seat untouched.
                    it?.let {
                        //获取头像
                        var hostSeat = seatzone.getHostSeat()
                        hostSeat.setSeatInfo(uid.toString(),it.avatarUrl)
                        hostSeat.setIsOnline(true)
                        var singerInfo = RoomMvCenter.INSTANCE.getMvPlayingInfo()
                        var singerUid = singerInfo.singerUid
                        var songId = singerInfo.songId
                        // Requiring nonzero singerUid and songId keeps default zero values from
                        // marking anyone as singing.
                        var isSinging = uid == singerUid && singerUid != 0L && songId != 0L
                        if(singerInfo.status >= 1L ){
                            hostSeat.setIsSinging(isSinging)
                        }
                        if(!isSinging) {
                            var roomService = ServiceManager.getService(IRoomApiService::class.java)
                            val teacherTitle = roomService?.currentRoom?.teacherTitle
                            // When not singing, the master flag follows whether the current room
                            // has a nonempty teacherTitle; no room service counts as not a
                            // teacher.
                            val isTeacher = !teacherTitle.isNullOrEmpty()
                            KLog.i(tag, "isTeacher : ${isTeacher}")
                            hostSeat.setIsMaster(isTeacher)
                        }
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        // Mirrors onViewCreated: each subscription, post and listener set up there or in
        // onMvPaused is released here, so none can reach seatzone after the view is gone.
        super.onDestroyView()
        mCompositeDisposable.clear()
        // Drops the delayed restore posted by onMvPaused so it cannot run against the seat zone
        // after the view is gone.
        seatzone.handler?.removeCallbacksAndMessages(seatzone)
        mDialog?.hide()
        mLiveCore?.removeLiveCoreListener(mLiveCoreListener)

        //取消侦听
        RoomMvCenter.INSTANCE.unRegMvStateChangeListener(mMvStateChangeListener)
    }

    /**
     * Hook for subclasses when a non-host taps an empty position (no MikeItem, or stat 1); the
     * default does nothing.
     */
    protected open fun onNormalEmptyClick(pos : Int){}

    private fun showMikeSeatMgrDialog(pos: Int){
        // Host only; the old dialog is hidden before mDialog is replaced, so one reference is
        // kept. context and fragmentManager are asserted non-null, so the fragment must be
        // attached.
        if(viewModel.isHost()){
            KLog.i(tag, "showSingingConfirmDialog")
            mDialog?.hide()
            mDialog = HostMikeSeatManagerDialog.show(context!!, fragmentManager!!, pos)
        }
    }

    /**
     * 个人资料卡片
     */
    private fun showPersonnalInfoDialog(targetUserId : Long){
        ServiceManager.getService(IRoomCardManagerService::class.java)?.showRoomPersonCard(targetUserId, context!!)
    }

    /**
     * A nonempty map rebuilds all four normal seats, where a missing position resets its seat; an
     * empty map resets the whole zone. The current playback info is then reapplied, so a seat
     * rebuilt to OK turns SINGING again if it holds the singer.
     */
    private fun updateSeatListState(seats : Map<Int, MikeCli.MikeItem?>) {
        //更新seat
        KLog.i(tag, "updateMikeSeatListAndState")
        if (seats?.isNotEmpty() == true) {
            for (pos in 0..3) {
                val seat = seatzone.getSeat(pos)
                if (seat != null) {
                    val mikeStat = seats[pos]
                    updateSeatState(seat, mikeStat)
                }
            }
        } else {
            seatzone.resetSeats()
        }

        var modelInfo = RoomMvCenter.INSTANCE.getMvPlayingInfo()
        var singerUid = modelInfo.singerUid
        var songId = modelInfo.songId
        var status = modelInfo.status

        KLog.i(tag, "singerUid:${singerUid} ,songId:${songId}, status:${status}")
        //更新唱歌的uid, songid
        updateSeatSingingState(singerUid, songId)
    }

    /**
     * Start and prepare cancel any pending restore from onMvPaused under the seatzone token, then
     * apply singing state at once.
     */
    private val mMvStateChangeListener = object : IRoomMvService.OnMvStatusChangeListener{
        override fun onMvStarted(singerUid: Long, songId: Long, sessionId: String) {
            val zone = seatzone
            zone.handler?.removeCallbacksAndMessages(zone)
            updateSeatSingingState(singerUid, songId)
        }

        override fun onMvPrepared(singerUid: Long, songId: Long) {
            val zone = seatzone
            zone.handler?.removeCallbacksAndMessages(zone)
            updateSeatSingingState(singerUid, songId)
        }

        override fun onMvPaused(singerUid: Long, songId: Long, flowerNum: Long) {
            val zone = seatzone
            // Seat restoration after a stop is delayed 5000 ms. onMvStarted and onMvPrepared clear
            // the pending restore, posted under the seat zone's token, so a new song inside that
            // window keeps its singing state instead of being reverted.
            zone.handler?.postAtTime(Runnable {
                // When the post fires, occupied normal seats are rebuilt from RoomMikeCenter,
                // which clears SINGING; empty seats are left as they are. The host seat clears
                // singing only if it holds the paused singer, then refreshes its master flag from
                // the room's teacherTitle.
                for (pos in 0..3) {
                    val mikeSeat = seatzone.getSeat(pos)
                    if(mikeSeat != null && mikeSeat.isOccupied()){
                        val mikeItem =
                            RoomMikeCenter.INSTANCE.findSeatByPosition(pos)
                        updateSeatState(mikeSeat, mikeItem)
                    }
                }
                val hostSeat = seatzone.getHostSeat()
                //添加用户信息更新
                if(hostSeat.isOccupied()){
                    if(hostSeat.seatTag.toLong() == singerUid){
                        hostSeat?.setIsSinging(false)
                    }
                    var roomService = ServiceManager.getService(IRoomApiService::class.java)
                    val teacherTitle = roomService?.currentRoom?.teacherTitle
                    val isTeacher = !teacherTitle.isNullOrEmpty()
                    hostSeat.setIsMaster(isTeacher)
                }
            }, zone, SystemClock.uptimeMillis() + 5000)
        }
    }

    //需要更新正在唱歌的人，同时更新唱歌的songid
    private fun updateSeatSingingState(singerUid: Long, songId : Long) {
        //更新正在唱歌的麦位，同时将自己的麦位置于正在唱歌
        for (pos in 0..3) {
            // Unoccupied seats are skipped, so a seat emptied elsewhere keeps its reset look.
            val seat = seatzone.getSeat(pos)
            if (seat != null) {
                // 如果该用户下麦，移除显示正在唱歌中
                if (seat != null && seat.isOccupied()) {
                    // A seat turns SINGING only when its uid equals singerUid, playback status is
                    // at least 1 and songId is nonzero, and only from OK or SPEAKING, so CLOSED or
                    // BANNED seats keep their state. Any other occupied seat is rebuilt, which
                    // clears a stale SINGING. Example: singer 42, song 9, status 1 turns seat "42"
                    // in SPEAKING to SINGING, while seat "55" is rebuilt.
                    if( seat.seatTag.length > 0 && seat.seatTag.toLong() == singerUid && RoomMvCenter.INSTANCE.getMvPlayingInfo().status >= 1 && songId != 0L) {
                        if(seat.getSeatState() == NormalSeat.SeatState.OK
                            || seat.getSeatState() == NormalSeat.SeatState.SPEAKING) {
                            seat.updateState(NormalSeat.SeatState.SINGING)
                        }
                    } else {
                        val mikeItem =
                            RoomMikeCenter.INSTANCE.findSeatByPosition(pos)
                        updateSeatState(seat, mikeItem)
                    }
                }
            }
        }
        //添加用户信息更新
        val hostSeat = seatzone.getHostSeat()
        // Unlike the normal seats, the host seat's singing flag ignores playback status: it needs
        // only a nonzero hostUid equal to singerUid and a nonzero songId. When not singing, the
        // master flag is refreshed from teacherTitle.
        if(hostSeat.isOccupied()) {
            val hostUid = hostSeat.seatTag.toLong()
            val isSinging = hostUid != 0L && hostUid == singerUid && songId != 0L
            hostSeat?.setIsSinging(isSinging)
            if (!isSinging) {
                var roomService = ServiceManager.getService(IRoomApiService::class.java)
                val teacherTitle = roomService?.currentRoom?.teacherTitle
                val isTeacher = !teacherTitle.isNullOrEmpty()
                KLog.i(tag, "isTeacher : ${isTeacher}")
                hostSeat.setIsMaster(isTeacher)
            }
        }
    }

    /**
     * Maps stat to display. No item, stat 1 or any unknown value resets the seat. Stat 0 shows the
     * user and logo. Stat 4 and 8 show the user, then mark CLOSED or BANNED. Stat 2 only sets
     * locked without a reset, so other flags stay. Every other branch starts from reset, which
     * clears SPEAKING or SINGING.
     */
    private fun updateSeatState(seat : NormalSeat, mikeItem : MikeCli.MikeItem?){
        if (mikeItem == null) {
            seat.reset()
        } else {
            when (mikeItem.data.stat) {
                0 -> {
                    seat.reset()
                    seat.setEmpty(false)
                    seat.setSeatInfo(mikeItem.data.uid.toString(), mikeItem.logo)
                }
                1 -> {
                    seat.reset()
                }
                2 -> {
                    seat.setLocked(true)
                }
                4, 8 -> {
                    //如果是封麦
                    seat.reset()
                    seat.setEmpty(false)
                    seat.setSeatInfo(mikeItem.data.uid.toString(), mikeItem.logo) //TODO 推流用户id
                    if(mikeItem.data.stat == 4){
                        seat.updateState(NormalSeat.SeatState.CLOSED)
                    } else{
                        seat.updateState(NormalSeat.SeatState.BANNED)
                    }
                }
                else -> {
                    //状态错误，直接用背景图
                    seat.reset()
                }
            }
        }
    }

    /**
     * Non-host clicks: an empty position (no item, or stat 1) goes to onNormalEmptyClick; stat 0,
     * 4 or 8 opens that user's profile card; stat 2 and other values do nothing.
     */
    private val mSeatListener = object : MikeSeatZone.OnSeatClickListener {
        override fun onNormalClick(pos: Int, seat: View) {
            val mikeItem = viewModel.getMikeItem(pos)
            if (mikeItem == null) {
                KLog.i(tag, "onNormalClick index:$pos, mikeItem is null!")
                onNormalEmptyClick(pos)
            } else {
                KLog.i(tag, "onNormalClick index:$pos, mikeStat: ${mikeItem.data.stat}")
                when (mikeItem.data.stat) {
                    1 -> {
                        onNormalEmptyClick(pos)
                    }
                    0 -> {
                        showPersonnalInfoDialog(mikeItem.data.uid)
                        //个人资料卡
                    }
                    4 -> {
                        showPersonnalInfoDialog(mikeItem.data.uid)
                    }
                    8 -> {
                        showPersonnalInfoDialog(mikeItem.data.uid)
                    }
                    else -> {
                        //LOCK
                    }
                }
            }
        }

        override fun onHostClick(seat: View) {
            //自己的，做个人资料卡，别人的显示个人资料卡
            var hostSeat = seat as HostSeat
            if(hostSeat.isOccupied()){
                showPersonnalInfoDialog(hostSeat.seatTag.toLong())
            }
        }
    }

    /**
     * Host clicks: an empty position (no item, or stat 1) or stat 2 opens the seat manager dialog
     * for that position; stat 0, 4 and 8 open the profile card as in the regular listener.
     */
    private val mHostSeatListener = object : MikeSeatZone.OnSeatClickListener {
        override fun onNormalClick(pos: Int, seat: View) {
            val mikeItem = viewModel.getMikeItem(pos)
            if (mikeItem == null) {
                KLog.i(tag, "onNormalClick index:$pos, mikeItem is null!")
                showMikeSeatMgrDialog(pos)
            } else {
                KLog.i(tag, "onNormalClick index:$pos, mikeStat: ${mikeItem.data.stat}")
                when (mikeItem.data.stat) {
                    1 -> {
                        showMikeSeatMgrDialog(pos)
                    }
                    0 -> {
                        showPersonnalInfoDialog(mikeItem.data.uid)
                        //个人资料卡
                    }
                    4 -> {
                        showPersonnalInfoDialog(mikeItem.data.uid)
                    }
                    2 -> {
                        showMikeSeatMgrDialog(pos)
                    }
                    8 -> {
                        showPersonnalInfoDialog(mikeItem.data.uid)
                    }
                    else -> {
                    }
                }
            }
        }

        override fun onHostClick(seat: View) {
            //自己的，做个人资料卡，别人的显示个人资料卡
            var hostSeat = seat as HostSeat
            if(hostSeat.isOccupied()){
                showPersonnalInfoDialog(hostSeat.seatTag.toLong())
            }
        }
    }
}
