/*
 * Turns room activity into RoomMessage items posted on the Sly bus, and sends typed chat text to
 * the current room. Creating the object subscribes it to Sly and hooks the room lifecycle. Joining
 * a room calls joinChannel, which registers this object for MV state changes and the shared
 * roomEventListener for room events, then posts a JoinChannel message. Leaving or dismissal calls
 * leaveChannel, which removes both registrations. The mic, song and MV handlers look up user or
 * song details asynchronously and post their message only from the last callback.
 */
package com.yy.yinfu.room.messagecomponent

import android.annotation.SuppressLint
import android.widget.Toast
import com.yy.cim.CIM
import com.yy.cim.builtin.TextChatMessage
import com.yy.cim.id.ChatRoom
import com.yy.cim.services.chat.ChatService
import com.yy.yinfu.login.api.IUserLoginInfoService
import com.yy.yinfu.room.api.IMessageBehaviorService
import com.yy.yinfu.room.api.entry.MessageType
import com.yy.yinfu.room.api.entry.RoomMessage
import com.yy.yinfu.room.api.foundation.IRoomApiService
import com.yy.yinfu.room.api.foundation.KRoomInfo
import com.yy.yinfu.room.bottombuttonbar.event.BottomButtonBarEvenType
import com.yy.yinfu.room.bottombuttonbar.event.BottomButtonBarEvent
import com.yy.yinfu.room.ktvservice.IRoomMvService
import com.yy.yinfu.room.ktvservice.RoomMvCenter
import com.yy.yinfu.room.ktvservice.RoomVodCenter
import com.yy.yinfu.room.ktvservice.event.MikeChangedMsg
import com.yy.yinfu.room.ktvservice.event.SongChangedMsg
import com.yy.yinfu.usercenter.api.IUserInfoService
import io.reactivex.functions.Consumer
import tv.athena.annotation.MessageBinding
import tv.athena.annotation.ServiceRegister
import tv.athena.core.service.ServiceManager
import tv.athena.core.sly.Sly
import tv.athena.klog.api.KLog
import tv.athena.util.AppContext

/**
 * Chat component for the room: reacts to room lifecycle, MV state and song/mic bus messages, and
 * posts RoomMessage items through Sly.
 */
@ServiceRegister
class IMessageComponentImpl : IMessageBehaviorService,IRoomMvService.OnMvStatusChangeListener{

    companion object {
    }


    /**
     * Held as one instance so that the object registered in joinChannel is the same one
     * unRegisterRoomEvent later removes; it only forwards incoming text chat to Sly.
     */
    var roomEventListener: IRoomApiService.IRoomEvent = RoomEventListener()

    /** A song lookup that fails, e.g. with the network down, is only logged. */
    private val songInfoError = Consumer<Throwable> { KLog.error("IMessageComponentImpl", "song info: $it") }


    init {
        // Registration lets the @MessageBinding handlers below receive MikeChangedMsg and
        // SongChangedMsg.
        Sly.instance.subscribe(this@IMessageComponentImpl)
        // Runs once per instance. If IRoomApiService is not available, no lifecycle callback is
        // registered and joinChannel and leaveChannel never run, though the Sly handlers stay
        // subscribed.
        var roomApiService = ServiceManager.getService(IRoomApiService::class.java)
        roomApiService?.registerRoomLifeCycle(
            object : IRoomApiService.IRoomLifeCycle {
                override fun onJoinRoom(room: KRoomInfo) {
                    joinChannel()
                }

                override fun onLeaveRoom(roomId: Long) {
                    leaveChannel()
                }

                // Dismissal is handled the same way as leaving, so the registrations are dropped
                // in either case.
                override fun onRoomDismiss(roomId: Long) {
                    leaveChannel()
                }
            })
    }

    override fun onMvIdle(uid: Long) {
        super.onMvIdle(uid)
    }

    override fun onMvPrepared(uid: Long, songId: Long) {
        super.onMvPrepared(uid, songId)
    }

    override fun onMvPaused(uid: Long, songId: Long, flag: Long) {
        super.onMvPaused(uid, songId, flag)
    }

    override fun onMvStopped(uid: Long, songId: Long) {
        super.onMvStopped(uid, songId)
    }

    /**
     * Requires a logged-in user: a null uid or user name from IUserLoginInfoService throws before
     * anything is sent. The avatar lookup is asynchronous, and nothing is sent when it yields
     * null.
     */
    override fun sendMessage(messageBody: String) {

        var uid = ServiceManager.getService(IUserLoginInfoService::class.java)?.uid!!

        var nick = ServiceManager.getService(IUserLoginInfoService::class.java)?.userBaseInfo?.name!!


        ServiceManager.getService(IUserInfoService::class.java)?.getUserInfo(uid) {


            if (it != null) {

                var avatarUrl = it.avatarUrl

                // The map collects uid, nick, body and avatar, but only msg.text is passed on to
                // the chat message below.
                var msg = RoomMessage(mapOf("nickUid" to uid.toString(), "nick" to nick, "body" to messageBody, "userPortraitKey" to avatarUrl))

                val currentRoom = ServiceManager.getService(IRoomApiService::class.java)?.currentRoom

                // Read inside the callback, so this uses the room that is current when the lookup
                // returns; with no current room the non-null assertion throws.
                val chatRoom = ChatRoom(currentRoom?.roomId!!)
                // 构建消息对象
                val chatMessage = TextChatMessage(msg.text)
                chatMessage.setReceiver(chatRoom)
                // 调用向某个房间发送消息的接口。
                CIM.getService(ChatService::class.java).send(chatMessage, object : CIM.Completion {
                    override fun onSuccess() {
                        KLog.d("IMessageComponentImpl", "sendChatMessage Success")
                    }

                    override fun onFailed(e: CIM.Error?) {
                        KLog.d("IMessageComponentImpl", "sendChatMessage Failed $e")
                        // A failure is shown to the user as a short toast of the error
                        // description; a success is only logged.
                        Toast.makeText(AppContext.get(), "${e?.desc!!}", Toast.LENGTH_SHORT).show()
                    }
                }
                )




            }
        }

    }


    /**
     * Called from onJoinRoom. It must be paired with leaveChannel, which removes exactly the two
     * registrations made here.
     */
    private fun joinChannel() {
        KLog.i("IMessageComponentImpl", "joinChannel")
        RoomMvCenter.INSTANCE.regMvStateChangeListener(this@IMessageComponentImpl)

        val event = RoomMessage.Builder().run {
            this.setType(MessageType.JoinChannel)

            val uid = ServiceManager.getService(IUserLoginInfoService::class.java)?.uid!!
            this.setUid(uid)

            val nick = ServiceManager.getService(IUserLoginInfoService::class.java)?.userBaseInfo?.name!!
            this.setName(nick)
            // Posts the Builder itself rather than a built message. The uid and name come from the
            // login service and must be non-null.
            Sly.instance.postMessage(this)
        }
        ServiceManager.getService(IRoomApiService::class.java)?.registerRoomEvent(roomEventListener)
    }

    /**
     * Called on leave and on dismissal; it posts no message.
     */
    private fun leaveChannel() {
        KLog.i("IMessageComponentImpl", "leaveChannel")
        RoomMvCenter.INSTANCE.unRegMvStateChangeListener(this@IMessageComponentImpl)
        ServiceManager.getService(IRoomApiService::class.java)?.unRegisterRoomEvent(roomEventListener)
    }

    /**
     * Fetches the performer's user info asynchronously and passes songId along to the handler
     * created here.
     */
    @SuppressLint("CheckResult")
    override fun onMvStarted(uid: Long, songId: Long, sessionId: String) {
        // start baseInfo
        ServiceManager.getService(IUserInfoService::class.java)?.getUserInfo(uid, MvStartedUserInfoHandler(songId))

    }

    @SuppressLint("CheckResult")
    override fun onMyMvEnd(uid: Long, songId: Long, flowerNum: Long, recordId: Long) {
        super.onMyMvEnd(uid, songId, flowerNum, recordId)
        // Only the local user's own MV end counts. For example, recordId 0 or songId 0 skips both
        // the song lookup and the dialog event.
        val myUid = ServiceManager.getService(IUserLoginInfoService::class.java)?.uid
        // 如果是我的mv结束,并且拿到了recordId,并且songId是有效的
        if (myUid != null && myUid == uid && recordId > 0 && songId != 0L) {
            KLog.i("IMessageComponentImpl", "onMyMvEnd  MessageType.SaveSong event")

            // 查询当前的歌song
            RoomVodCenter.INSTANCE.querySongInfo(songId).subscribe(SaveSongConsumer(songId), songInfoError)

            // Posted right away, without waiting for querySongInfo, so the save-song dialog event
            // can arrive before the song lookup finishes.
            val event = BottomButtonBarEvent(BottomButtonBarEvenType.saveSongDialog, recordId)
            Sly.instance.postMessage(event)
        }
    }


    @MessageBinding
    fun onMikeChangedRecevice(event: MikeChangedMsg) {
        // Only type 1 is handled; other mic change types are ignored.
        if(event.type == 1 ) {
            KLog.i("IMessageComponentImpl", "onMikeChangedRecevice  MessageType.Mic event")
            var BasicEvent = RoomMessage.Builder().run {
                this.setType(MessageType.Mic)
                this.setUid(event.uid)
                ServiceManager.getService(IUserInfoService::class.java)
                    ?.getUserInfo(event.uid) {
                        if (it != null) {
                            this.setName(it.nickName)
                            Sly.instance.postMessage(this)
                        }
                    }
            }
        }
    }

    @MessageBinding
    fun onSongChangedRecevice(event: SongChangedMsg) {
        // Type 1 posts a DotSong message and type 2 a DeleteSong message; any other type is
        // ignored.
        if(event.type == 1 ) {
            KLog.i("IMessageComponentImpl", "onSongChangedRecevice  MessageType.DotSong event")
            ServiceManager.getService(IUserInfoService::class.java)
                ?.getUserInfo(event.uid) {
                    //点歌时的信息
                    if (it != null && event.songId != 0L) {
                        // Two chained lookups, the user first and then the song; songId 0 skips
                        // the song query entirely.
                        RoomVodCenter.INSTANCE.querySongInfo(event.songId).subscribe({ song ->
                            song?.apply {
                                var songName = song?.name
                                var BasicEvent = RoomMessage.Builder().run {
                                    this.setType(MessageType.DotSong)
                                    this.setName(it.nickName)
                                    this.setUid(event.uid)
                                    // songName为空时不发送消息
                                    if (songName != "") {
                                        this.props.put("DotSongNameKey", songName!!)
                                        Sly.instance.postMessage(this)
                                    } else {
                                        KLog.d("IMessageComponentImpl", "${song.toString()}")
                                    }
                                }
                            }
                        }, songInfoError)
                    }
                }

        }else if (event.type == 2){
            KLog.i("IMessageComponentImpl", "onSongChangedRecevice  MessageType.DeleteSong event")
            var operatorUid = event.uid
            var myUid = ServiceManager.getService(IUserLoginInfoService::class.java)?.uid
            // DeleteSong is skipped when the local user is the operator; with no logged-in uid it
            // is always posted.
            if (  myUid == null || operatorUid != myUid  ) {
                var BasicEvent = RoomMessage.Builder().run {
                    this.setType(MessageType.DeleteSong)
                    this.setUid(event.targetUid)
                    // Three nested asynchronous calls: the target's user info, then the
                    // operator's, then the song. The message is posted only from the innermost
                    // callback, after all three have answered.
                    ServiceManager.getService(IUserInfoService::class.java)
                        ?.getUserInfo(event.targetUid) {
                            if (it != null) {
                                this.setName(it.nickName)
                                ServiceManager.getService(IUserInfoService::class.java)
                                    ?.getUserInfo(event.uid) {
                                        this.props.put("DeleteSongNickKey", it?.nickName!!)
                                        RoomVodCenter.INSTANCE.querySongInfo(event.songId).subscribe({
                                            // beDeleteSongUidKey stores the operator's uid
                                            // (event.uid), while setUid above holds
                                            // event.targetUid.
                                            this.props.put("beDeleteSongUidKey", event.uid.toString())

                                            val songName = it?.name!!
                                            this.props.put("DeleteSongKey", songName)
                                            Sly.instance.postMessage(this)

                                        }, songInfoError)

                                    }

                            }
                        }
                }
            }
        }


    }

}
