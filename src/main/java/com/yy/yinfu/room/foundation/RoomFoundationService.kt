/*
 * Forwards room operations to a delegate obtained in init and, when join, leave, create or delete
 * succeed, runs side effects and relays lifecycle callbacks to registered observers. Joining also
 * joins the transmit room and registers this object as the delegate's event listener. Events from
 * the delegate are then passed on to every registered event observer. On a successful join, a
 * periodic ping starts and the scaffold core enters the room; leaving stops the ping and releases
 * the core. Every call goes through a nullable delegate, so calls made before init do nothing and
 * their callbacks never fire.
 */
package com.yy.yinfu.room.foundation

import android.annotation.SuppressLint
import com.hackathon.clock.utils.TimerUtil
import com.yy.yinfu.livescaffold.api.IScaffoldService
import com.yy.yinfu.login.api.IUserLoginInfoService
import com.yy.yinfu.room.api.foundation.IRoomApiService
import com.yy.yinfu.room.api.foundation.IRoomCallback
import com.yy.yinfu.room.api.foundation.KMember
import com.yy.yinfu.room.api.foundation.KRoom
import com.yy.yinfu.room.api.foundation.KRoomInfo
import com.yy.yinfu.room.api.foundation.KRoomStatus
import com.yy.yinfu.room.foundation.impl.RoomApiProvider
import com.yy.yinfu.room.nano.Room
import com.yy.yinfu.svc.api.ITransmitService
import com.yy.yinfu.svc.api.MessageSvcReq
import com.yy.yinfu.svc.api.MessageSvcRsp
import io.reactivex.functions.Consumer
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.AxisLifecycle
import tv.athena.core.service.ServiceManager
import java.util.concurrent.locks.ReentrantReadWriteLock

@ServiceRegister
class RoomFoundationService : IRoomApiService, IRoomApiService.IRoomEvent, IRoomApiService.IRoomLifeCycle, AxisLifecycle {
    /**
     * Null until init; each forwarding call uses a safe call, so before init, getters return null
     * or 0L.
     */
    private var delegate: IRoomApiService? = null
    private val lifeCycleObserver = ArrayList<IRoomApiService.IRoomLifeCycle>()
    /**
     * Dispatch iterates a copy of this list, so a listener can register or unregister during a
     * callback without breaking the loop.
     */
    private val eventObserver = ArrayList<IRoomApiService.IRoomEvent>()
    private val mLock = ReentrantReadWriteLock(true)

    override fun init() {
        // The cast throws ClassCastException if the provider returns something that is not an
        // IRoomApiService.
        delegate = RoomApiProvider.provide() as IRoomApiService
    }

    /**
     * The caller's callback fires before onJoinRoom, so the caller learns of success before the
     * heartbeat starts and before lifecycle observers are told.
     */
    override fun join(roomId: Long, callback: IRoomCallback.JoinRoomCallback, password: String?) {
        delegate?.join(roomId, object : IRoomCallback.JoinRoomCallback {
            override fun onSuccess(roomInfo: KRoomInfo) {
                callback.onSuccess(roomInfo)
                onJoinRoom(roomInfo)
            }

            override fun onError(code: Int, msg: String) {
                callback.onError(code, msg)
            }

        }, password)
        // Runs as soon as the join request is issued, without waiting for its result, so the
        // transmit join and event registration happen even if the join later fails.
        joinTransmitRoom(roomId)
    }

    override fun leave(
        roomId: Long,
        callback: IRoomCallback.Action<Long>
    ) {
        // On success, lifecycle observers get the id returned by the delegate, not the roomId
        // argument.
        delegate?.leave(roomId, object : IRoomCallback.Action<Long> {
            override fun onSuccess(data: Long) {
                callback.onSuccess(data)
                onLeaveRoom(data)
            }

            override fun onError(code: Int, msg: String) {
                callback.onError(code, msg)
            }

        })
    }


    override fun createRoom(
        subject: String,
        description: String,
        roomInfo: KRoomInfo?,
        callback: IRoomCallback.Action<KRoomInfo>
    ) {
        // Success only relays onRoomCreate to lifecycle observers; it does not join the room or
        // start the heartbeat.
        delegate?.createRoom(subject, description, roomInfo, object : IRoomCallback.Action<KRoomInfo> {
            override fun onSuccess(data: KRoomInfo) {
                callback.onSuccess(data)
                onRoomCreate(data)
            }

            override fun onError(code: Int, msg: String) {
                callback.onError(code, msg)
            }

        })
    }

    override fun deleteRoom(
        roomId: Long,
        callback: IRoomCallback.Action<Long>
    ) {
        // Success relays onRoomDismiss to lifecycle observers but does not run the leave steps in
        // onLeaveRoom.
        delegate?.deleteRoom(roomId, object : IRoomCallback.Action<Long> {
            override fun onSuccess(data: Long) {
                callback.onSuccess(data)
                onRoomDismiss(data)
            }

            override fun onError(code: Int, msg: String) {
                callback.onError(code, msg)
            }

        })
    }

    override fun addRole(
        roomId: Long,
        uid: Long,
        role: String,
        callback: IRoomCallback.Action<KMember>
    ) {
        // Role and member calls pass the caller's callback straight through; observers are not
        // notified.
        delegate?.addRole(roomId, uid, role, callback)
    }

    override fun removeRole(
        roomId: Long,
        uid: Long,
        role: String,
        callback: IRoomCallback.Action<Long>
    ) {
        delegate?.removeRole(roomId, uid, role, callback)
    }

    override fun fetchMembers(
        roomId: Long,
        count: Int,
        page: Int,
        callback: IRoomCallback.Action<List<KMember>>
    ) {
        delegate?.fetchMembers(roomId, count, page, callback)
    }

    override fun fetchRoleMembers(
        roomId: Long,
        isOnline: Boolean,
        callback: IRoomCallback.Action<List<KMember>>
    ) {
        delegate?.fetchRoleMembers(roomId, isOnline, callback)
    }


    override fun getCurrentRoom(): KRoomInfo? = delegate?.getCurrentRoom()

    /**
     * Falls back to 0L when there is no delegate; getRoomOwner below does the same.
     */
    override fun getCurrentRoomId(): Long = delegate?.getCurrentRoomId() ?: 0L

    override fun getRoomOwner(): Long = delegate?.getRoomOwner() ?: 0L

    override fun queryRoomInfo(
        roomId: Long,
        block: (code: Int, response: KRoomInfo?) -> Unit
    ) {
        // The caller's block runs first; then, only when the response is non-null, the KRoomInfo
        // overload of onRoomInfo is sent to event observers. A failure with a null response
        // reaches only the block.
        delegate?.queryRoomInfo(roomId) { code, response ->
            (block.invoke(code, response))
            response?.let {
                onRoomInfo(it)
            }
        }
    }

    override fun queryRoomStatus(
        roomId: Long,
        block: (code: Int, response: KRoomStatus?) -> Unit
    ) {
        // Status results go only to the caller and are not sent to observers.
        delegate?.queryRoomStatus(roomId, block)
    }

    override fun queryRoomAllInfo(
        roomId: Long,
        block: (code: Int, response: KRoom?) -> Unit
    ) {
        // Same order as queryRoomInfo, but it dispatches the KRoom overload of onRoomInfo.
        delegate?.queryRoomAllInfo(roomId) { code, response ->
            (block(code, response))
            response?.let {
                onRoomInfo(it)
            }
        }
    }

    override fun getRoomStatus(roomId: Long): KRoomStatus? = delegate?.getRoomStatus(roomId)
    override fun changeRoomInfo(
        roomId: Long,
        extra: KRoomInfo,
        callback: IRoomCallback.Action<Int>
    ) {
        delegate?.changeRoomInfo(roomId, extra, callback)
    }

    override fun kickMember(
        roomId: Long,
        uid: Long,
        extra: String,
        block: (code: Int, response: String?) -> Unit
    ) {
        delegate?.kickMember(roomId, uid, extra, block)
    }

    override fun closeRoom(roomId: Long, block: (code: Int, response: Long) -> Unit) {
        delegate?.closeRoom(roomId, block)
    }

    /**
     * Stops receiving delegate events and tells lifecycle observers the room was left. Unlike
     * onLeaveRoom, it does not stop the heartbeat, leave the transmit room, release the scaffold
     * core or call the delegate's leave.
     */
    override fun minimizeRoom(roomId: Long) {
        delegate?.unRegisterRoomEvent(this)
        lifeCycleObserver.forEach {
            it.onLeaveRoom(roomId)
        }
    }

    /**
     * Joins the transmit room, then registers this object so delegate events are relayed from this
     * point on.
     */
    private fun joinTransmitRoom(roomId: Long) {
        ServiceManager.getService(ITransmitService::class.java)?.joinRoom(roomId)
        delegate?.registerRoomEvent(this)
    }

    // Pings the room service on every tick; the reply and any error are ignored.
    private class HeartBeatTimerListener :TimerUtil.TimerListener{
        override fun onTimer(time: Long) {
            // The request's method name is the simple class name of PingReq, and PingRsp is the
            // type the response is decoded into.
            val req = MessageSvcReq<Room.PingRsp>("svc_yf_mv",Room.PingReq().javaClass.simpleName,Room.PingReq(),Room.PingRsp::class.java)
            val single = ServiceManager.getService(ITransmitService::class.java)?.sendRequest(req)
            single?.subscribe(
                object :Consumer<MessageSvcRsp<Room.PingRsp>>{
                    override fun accept(t: MessageSvcRsp<Room.PingRsp>?) {

                    }

                },object :Consumer<Throwable>{
                    override fun accept(t: Throwable?) {

                    }

                }
            )
        }

    }

    @SuppressLint("CheckResult")
    private fun startHeartBeat() {
        // Each call creates a new listener; stopHeartBeat calls TimerUtil.stop() with no argument
        // and does not name this listener.
        TimerUtil.start(1*1000,5*1000,HeartBeatTimerListener())
    }

    private fun stopHeartBeat() {
        TimerUtil.stop()
    }

    companion object {}

    override fun onJoinRoom(roomInfo: KRoomInfo) {
        startHeartBeat()
        // Releases the core before entering, so any earlier session is cleared. The room id is
        // passed as a string, and the uid is 0L if the login service is missing.
        ServiceManager.getService(IScaffoldService::class.java)?.core?.release()
        ServiceManager.getService(IScaffoldService::class.java)?.core?.let {
            it.enterRoom("${roomInfo.roomId}",ServiceManager.getService(IUserLoginInfoService::class.java)?.uid ?: 0L)
        }
        // Lifecycle observers are iterated directly, after the heartbeat and scaffold steps have
        // run.
        lifeCycleObserver.forEach {
            it.onJoinRoom(roomInfo)
        }
    }

    /**
     * Teardown runs in this order: stop the ping, leave the transmit room, release the core, stop
     * receiving delegate events, then notify observers.
     */
    override fun onLeaveRoom(roomId: Long) {
        stopHeartBeat()
        ServiceManager.getService(ITransmitService::class.java)?.leaveRoom()
        ServiceManager.getService(IScaffoldService::class.java)?.core?.release()
        delegate?.unRegisterRoomEvent(this)
        lifeCycleObserver.forEach {
            it.onLeaveRoom(roomId)
        }
    }

    override fun onRoomCreate(roomInfo: KRoomInfo) {
        lifeCycleObserver.forEach {
            it.onRoomCreate(roomInfo)
        }
    }

    override fun onRoomDismiss(roomId: Long) {
        lifeCycleObserver.forEach {
            it.onRoomDismiss(roomId)
        }
    }

    override fun registerRoomLifeCycle(listener: IRoomApiService.IRoomLifeCycle) {
        // ArrayList allows duplicates, so a listener added twice is called twice; remove drops
        // only one occurrence.
        lifeCycleObserver.add(listener)
    }

    override fun unRegisterRoomLifeCycle(listener: IRoomApiService.IRoomLifeCycle) {
        lifeCycleObserver.remove(listener)
    }

    override fun onMemberJoin(fellow: List<KMember>) {
        // Each event callback follows this pattern: take a snapshot of eventObserver, then call
        // the matching method on every listener in registration order.
        copy(eventObserver).forEach {
            it.onMemberJoin(fellow)
        }
    }

    override fun onMemberLeave(fellow: List<KMember>) {
        copy(eventObserver).forEach {
            it.onMemberLeave(fellow)
        }
    }

    override fun onMemberCount(count: Int) {
        copy(eventObserver).forEach {
            it.onMemberCount(count)
        }
    }

    override fun onTextChat(
        fellow: KMember,
        chat: String,
        chatProps: Map<String, String>?,
        extProps: Map<String, String>?
    ) {
        copy(eventObserver).forEach {
            it.onTextChat(fellow, chat, chatProps, extProps)
        }
    }

    override fun onRoleRemoved(role: String, admin: KMember, fellow: KMember) {
        copy(eventObserver).forEach {
            it.onRoleRemoved(role, admin, fellow)
        }
    }

    override fun onRoleAdded(role: String, admin: KMember, fellow: KMember) {
        copy(eventObserver).forEach {
            it.onRoleAdded(role, admin, fellow)
        }
    }

    override fun onMemberKicked(admin: KMember, fellow: KMember, reason: String) {
        copy(eventObserver).forEach {
            it.onMemberKicked(admin, fellow, reason)
        }
    }

    override fun onDeleteChatRoom(roomId: Long, fellow: KMember) {
        copy(eventObserver).forEach {
            it.onDeleteChatRoom(roomId, fellow)
        }
    }

    /**
     * The KRoom overload, fed by queryRoomAllInfo or by delegate events.
     */
    override fun onRoomInfo(room: KRoom) {
        copy(eventObserver).forEach {
            it.onRoomInfo(room)
        }
    }

    /**
     * The KRoomInfo overload, fed by queryRoomInfo or by delegate events.
     */
    override fun onRoomInfo(info: KRoomInfo) {
        copy(eventObserver).forEach {
            it.onRoomInfo(info)
        }
    }

    override fun onRoomAttrChangeNotify(action: String, isChange: Boolean, info: KRoomInfo) {
        copy(eventObserver).forEach {
            it.onRoomAttrChangeNotify(action, isChange, info)
        }
    }

    override fun registerRoomEvent(listener: IRoomApiService.IRoomEvent) {
        // Also used by joinTransmitRoom's delegate-side registration pattern; duplicates are kept
        // here too.
        eventObserver.add(listener)
    }

    override fun unRegisterRoomEvent(listener: IRoomApiService.IRoomEvent) {
        eventObserver.remove(listener)
    }

    /**
     * A shallow copy made at dispatch time, so changes to the list during callbacks affect only
     * later events.
     */
    private fun copy(list: ArrayList<IRoomApiService.IRoomEvent>): List<IRoomApiService.IRoomEvent> {
        val tmp = ArrayList<IRoomApiService.IRoomEvent>()
        tmp.addAll(list)
        return tmp
    }

}
