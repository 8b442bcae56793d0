/*
 * Keeps the user's owned flower count and the room's total flower count, and runs a timer that
 * periodically asks the server to grant flowers. Joining a room queries the flower config and
 * registers handlers for config-update unicasts and flower-send broadcasts; the query response
 * decides whether the timer starts. Each tick posts a FlowerMessageEvent of type 4, and every 60th
 * tick sends an add request, whose response can stop the timer. Leaving or dismissing the room
 * clears the timer. Every outcome is published as a FlowerMessageEvent through Sly, with types 1
 * (config or count update), 2 (add), 3 (send) and 5 (room total).
 */
package com.yy.yinfu.room.gift

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import com.yy.yinfu.room.api.entry.MessageType
import com.yy.yinfu.room.api.entry.RoomMessage
import com.yy.yinfu.room.api.foundation.IRoomApiService
import com.yy.yinfu.room.api.foundation.KRoomInfo
import com.yy.yinfu.room.api.gift.FlowerMessageEvent
import com.yy.yinfu.room.api.gift.IFlowerService
import com.yy.yinfu.svc.api.ITransmitService
import com.yy.yinfu.svc.api.MessageSvcReq
import com.yy.yinfu.svc.api.SvcBroadcast
import com.yy.yinfu.svc.api.SvcUnicast
import com.yy.yinfu.usercenter.api.IUserInfoService
import com.yy.yinfu.utils.ToastUtils
import com.yy.yinfu.utils.NetworkUtils
import io.reactivex.functions.Consumer
import proto.nano.Flower
import tv.athena.annotation.ServiceRegister
import tv.athena.core.service.ServiceManager
import tv.athena.core.sly.Sly
import tv.athena.klog.api.KLog

@ServiceRegister
class FlowerServiceImpl : IFlowerService {

    /**
     * Counts 0 to 59 between add requests; it is reset to 0 when it reaches 60 and by stopTimer.
     */
    private var elapsedTicks = 0
    private var ownedFlowerCount = 0
    /**
     * Int copy of the room total, returned by currentRoomFlowerNumber; the event of type 5 carries
     * the full Long.
     */
    private var roomTotalFlowerNum = 0

    /**
     * All timer posts go to this main-looper handler, so removeCallbacksAndMessages(null) on it
     * cancels every pending tick at once.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * One shared runnable, so each tick reschedules the same instance rather than creating new
     * ones.
     */
    private val timerTask = FlowerTimerTask()

    /**
     * Reschedules itself at the end of every run, so it keeps ticking until the handler's
     * callbacks are removed.
     */
    private inner class FlowerTimerTask : Runnable {
        override fun run() {
            // This counts ticks, not seconds. At 3000 ms per tick, 60 ticks send
            // an add request every 180 s, and the counter then restarts from 0.
            elapsedTicks++
            if (elapsedTicks == NOTIFY_ADD_FLOWER_REQ_TIME) {
                // The request is sent before the counter resets. On tick 60 the add request goes
                // out and the type 4 event then reports 0, not 60.
                addFlowerReq(LinkedHashMap())
                elapsedTicks = 0
            }
            val eventEntry = FlowerMessageEvent()
            eventEntry.type = 4
            eventEntry.elapsedTicks = elapsedTicks
            Sly.instance.postMessage(eventEntry)
            // Rescheduling happens even after an add request. If that response later says
            // timerStart is false, its removeCallbacksAndMessages cancels this pending tick.
            mainHandler.postDelayed(this, FLOWER_TIME_INTERVAL)
        }
    }

    /**
     * Without an IRoomApiService there are no lifecycle hooks, so no query, notification handler
     * or timer is ever started.
     */
    init {
        Sly.instance.subscribe(this)
        ServiceManager.getService(IRoomApiService::class.java)?.run {
            registerRoomLifeCycle(object : IRoomApiService.IRoomLifeCycle {
                // Each join calls registerNotifications, which re-queries the config and registers
                // both notification handlers.
                override fun onJoinRoom(room: KRoomInfo) = registerNotifications()
                override fun onLeaveRoom(timestamp: Long) = stopTimer()
                override fun onRoomDismiss(timestamp: Long) = stopTimer()
            })
        }
    }

    private fun registerNotifications() {
        // The config query starts or stops the timer and sets both counts. The handlers below then
        // keep them updated from server pushes.
        queryFlowerCfgReq(LinkedHashMap())

        ServiceManager.getService(ITransmitService::class.java)?.run {
            registerServiceNotification("FLowerConfigUpdate", object : ITransmitService.IServiceNotificationHandler {

                override fun onHandleUnicastMessage(rsp: SvcUnicast): Boolean {
                    when (rsp.cmd) {
                        "FLowerConfigUpdate" -> {
                            // Only the FLowerConfigUpdate command is parsed. Every unicast still
                            // returns true.
                            val fLowerConfigUpdate = Flower.FLowerConfigUpdate.parseFrom(rsp.data)
                            KLog.d(TAG, "FLowerConfigUpdate is recevice")
                            // The pushed count overwrites any local or earlier value, and the same
                            // type 1 event as a config query is raised.
                            this@FlowerServiceImpl.ownedFlowerCount = fLowerConfigUpdate.flowerOwnedNum.toInt()
                            val eventEntry = FlowerMessageEvent()
                            eventEntry.type = 1//送鲜花个数变更通知
                            eventEntry.result = 0
                            Sly.instance.postMessage(eventEntry)
                        }
                    }
                    return true
                }
            })
        }

        val transmitService = ServiceManager.getService(ITransmitService::class.java)
        transmitService?.registerServiceNotification("FLowerSendBroadcast", object : ITransmitService.IServiceNotificationHandler {
            override fun onHandleBroadcastMessage(rsp: SvcBroadcast): Boolean {
                when (rsp.getServiceId()) {
                    "FLowerSendBroadcast" -> {
                        val fLowerSendBroadcast = Flower.FLowerSendBroadcast.parseFrom(rsp.getData())
                        KLog.d(TAG, fLowerSendBroadcast.toString())

                        // The chat message is posted only once the user info lookup returns
                        // non-null. If that lookup fails, the flower message is dropped while the
                        // room total below is still updated.
                        RoomMessage.Builder().let {
                            it.setType(MessageType.Flower)

                            it.setUid(fLowerSendBroadcast.senderUID)
                            it.props["flowerReceiverUid"] = fLowerSendBroadcast.receiverUID.toString()
                            val sendNick = fLowerSendBroadcast.senderNick
                            it.setName(sendNick)

                            val svc = ServiceManager.getService(IUserInfoService::class.java)
                            // it.uid is the sender UID set just above, so the avatar looked up is
                            // the sender's.
                            svc?.getUserInfo(it.uid) { info ->
                                if (info != null) {
                                    it.props["userPortraitKey"] = info.avatarUrl.orEmpty()
                                    it.props["FlowerReceiverKey"] = fLowerSendBroadcast.receiverNick
                                    it.props["FlowerNumberKey"] = fLowerSendBroadcast.flowerNum.toString()
                                    Sly.instance.postMessage(it)
                                }
                            }
                        }
                        // This runs right away, without waiting for the user info callback, so the
                        // room total can update before the chat message appears.
                        this@FlowerServiceImpl.notifyRoomTotalFlowerNum(fLowerSendBroadcast.roomTotalFlowerNum)
                    }
                }
                return true
            }
        })
    }

    /**
     * Clears every pending post on mainHandler, not only timerTask. The counter restarts from 0 at
     * the next start.
     */
    private fun stopTimer() {
        elapsedTicks = 0
        mainHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Requires ITransmitService to be registered, because the !! on the returned future throws
     * otherwise. A nonzero result or a transport error is only logged: no event is sent, and the
     * timer and counts stay as they were.
     */
    @SuppressLint("CheckResult")
    override fun queryFlowerCfgReq(extraInfo: Map<String, String>) {
        val flowerCfgReq = Flower.FlowerCfgReq()
        flowerCfgReq.extraInfo = extraInfo
        val req = MessageSvcReq(
                "svc_yf_flower",
                "FlowerCfgReq",
                flowerCfgReq,
                Flower.FLowerCfgRsp::class.java)

        val future = ServiceManager.getService(ITransmitService::class.java)?.sendRequest(req)
        future!!.subscribe(Consumer { rsp ->
            KLog.d(TAG, "queryFlowerCfgReq result = ${rsp.parsedBody.result}, flowerCount  = ${rsp.parsedBody.flowerOwnedNum}, timerStart = ${rsp.parsedBody.timerStart} , extraInfo = ${rsp.parsedBody.extraInfo}")
            if (rsp.parsedBody.result == 0) {
                ownedFlowerCount = rsp.parsedBody.flowerOwnedNum.toInt()

                val eventEntry = FlowerMessageEvent()
                eventEntry.type = 1
                eventEntry.result = 0
                Sly.instance.postMessage(eventEntry)

                // With timerStart true, the first tick runs 3000 ms after the response.
                if (rsp.parsedBody.timerStart) {
                    mainHandler.postDelayed(timerTask, FLOWER_TIME_INTERVAL)
                } else {
                    // With timerStart false, any ticking timer is cancelled. The counts from this
                    // response are still applied.
                    mainHandler.removeCallbacksAndMessages(null)
                }
                notifyRoomTotalFlowerNum(rsp.parsedBody.roomTotalFlowerNum)
            }
        }, Consumer<Throwable> { KLog.d(TAG, "queryFlowerCfgReq error = $it") })
    }

    /**
     * Called from both the config response and each send broadcast, so the last one to arrive sets
     * the stored total.
     */
    private fun notifyRoomTotalFlowerNum(roomTotalFlowerNum: Long) {
        this@FlowerServiceImpl.roomTotalFlowerNum = roomTotalFlowerNum.toInt()
        val eventEntry = FlowerMessageEvent()
        eventEntry.type = 5
        eventEntry.roomTotalFlowerNum = roomTotalFlowerNum
        Sly.instance.postMessage(eventEntry)
    }

    /**
     * Sent with an empty map by every 60th timer tick. On result 0 it sets the owned count and
     * posts type 2. This response can only stop the timer, never start it.
     */
    @SuppressLint("CheckResult")
    override fun addFlowerReq(extraInfo: Map<String, String>) {
        val flowerAddReq = Flower.FlowerAddReq()
        flowerAddReq.extraInfo = extraInfo
        val req = MessageSvcReq(
                "svc_yf_flower",
                "FlowerAddReq",
                flowerAddReq,
                Flower.FLowerAddRsp::class.java)

        val future = ServiceManager.getService(ITransmitService::class.java)?.sendRequest(req)
        future!!.subscribe(Consumer { rsp ->
            KLog.d(TAG, "addFlowerReq result = ${rsp.parsedBody.result}, flowerCount  = ${rsp.parsedBody.flowerOwnedNum}, timerStart = ${rsp.parsedBody.timerStart} , extraInfo = ${rsp.parsedBody.extraInfo}")

            if (rsp.parsedBody.result == 0) {
                ownedFlowerCount = rsp.parsedBody.flowerOwnedNum.toInt()

                val eventEntry = FlowerMessageEvent()
                eventEntry.type = 2
                eventEntry.result = 0
                Sly.instance.postMessage(eventEntry)

                if (!rsp.parsedBody.timerStart) {
                    mainHandler.removeCallbacksAndMessages(null)
                }
            }
        }, Consumer<Throwable> { KLog.d(TAG, "addFlowerReq error = $it") })
    }

    /**
     * Sends one flower with sendtoShow and receiverShowID set to 0, using the current room's ID.
     * The !! on roomId throws if no IRoomApiService is registered.
     */
    override fun sendFlowerToCurrentChannel(receiverUID: Long) {
        KLog.d(TAG, receiverUID.toString())
        val roomId = ServiceManager.getService(IRoomApiService::class.java)?.getCurrentRoomId()
        val extra: Map<String, String> = LinkedHashMap()
        // The send goes through the IFlowerService registered in ServiceManager, not through a
        // direct call on this instance.
        ServiceManager.getService(IFlowerService::class.java)?.sendFlowerReq(roomId!!, 0, receiverUID, 0, 1, extra)
    }

    /**
     * Room ID and flower fields are copied into a FlowerSendReq, and the outcome is reported as a
     * type 3 event.
     */
    @SuppressLint("CheckResult")
    override fun sendFlowerReq(roomID: Long, sendtoShow: Int, receiverUID: Long, receiverShowID: Long, flowerNum: Int, extraInfo: Map<String, String>) {
        // Without a network, a toast is shown and nothing is sent, so no type 3 event follows.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.show("你的网络不行了，请检查下自己的网络！")
            return
        }
        val flowerSendReq = Flower.FlowerSendReq()
        // The room ID is narrowed to Int for the request field.
        flowerSendReq.roomID = roomID.toInt()
        flowerSendReq.sendtoShow = sendtoShow
        flowerSendReq.receiverUID = receiverUID
        flowerSendReq.receiverShowID = receiverShowID
        flowerSendReq.flowerNum = flowerNum
        flowerSendReq.extraInfo = extraInfo
        val req = MessageSvcReq(
                "svc_yf_flower",
                "FlowerSendReq",
                flowerSendReq,
                Flower.FLowerSendRsp::class.java)

        val future = ServiceManager.getService(ITransmitService::class.java)?.sendRequest(req)
        future!!.subscribe(Consumer { rsp ->
            KLog.d(TAG, "sendFlowerReq result = ${rsp.parsedBody.result}, flowerCount  = ${rsp.parsedBody.flowerOwnedNum} , extraInfo = ${rsp.parsedBody.extraInfo}")
            // On result 0 the owned count is updated and type 3 is posted with result 0. On any
            // other result, type 3 is posted with result 1 and the count stays the same. A
            // transport error is only logged and posts no event.
            if (rsp.parsedBody.result == 0) {
                ownedFlowerCount = rsp.parsedBody.flowerOwnedNum.toInt()

                val eventEntry = FlowerMessageEvent()
                eventEntry.type = 3
                eventEntry.result = 0
                Sly.instance.postMessage(eventEntry)
            } else {
                val eventEntry = FlowerMessageEvent()
                eventEntry.type = 3
                eventEntry.result = 1
                Sly.instance.postMessage(eventEntry)
            }
        }, Consumer<Throwable> { KLog.d(TAG, "sendFlowerReq error = $it") })
    }

    override fun flowerCount(): Int {
        return ownedFlowerCount
    }

    /**
     * Changes only the local value. The next config, add or send response, or a config push,
     * overwrites it.
     */
    override fun updateFlowerCount(number: Int) {
        ownedFlowerCount = number
    }

    /**
     * Returns the value last set by notifyRoomTotalFlowerNum, or 0 before any config response or
     * broadcast.
     */
    override fun currentRoomFlowerNumber(): Int {
        return roomTotalFlowerNum
    }

    companion object {
        const val TAG = "FlowerServiceImpl"

        // tick interval of the flower timer, 3000ms
        const val FLOWER_TIME_INTERVAL: Long = 3000

        // timer ticks before an add-flower request is sent
        const val NOTIFY_ADD_FLOWER_REQ_TIME = 60
    }
}
