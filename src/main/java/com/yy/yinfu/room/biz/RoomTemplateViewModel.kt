/*
 * Exposes the room header's state as LiveData: the online count and room info come from the room
 * callbacks, the room's flower total from the bus, and the follow state and results from the
 * follow service. It subscribes to Sly when built and unsubscribes when destroyed, so
 * onFlowerMessage is delivered only between the two. Reads of the current room go to
 * IRoomApiService on each call, so they see whichever room is current then.
 */
package com.yy.yinfu.room.biz

import android.app.Application
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.support.v4.app.FragmentActivity
import com.yy.yinfu.login.api.IUserLoginInfoService
import com.yy.yinfu.room.api.follow.IRoomFollowService
import com.yy.yinfu.room.api.foundation.IRoomApiService
import com.yy.yinfu.room.api.foundation.KRoomInfo
import com.yy.yinfu.room.api.gift.FlowerMessageEvent
import tv.athena.annotation.MessageBinding
import tv.athena.core.service.ServiceManager
import tv.athena.core.sly.Sly

/**
 * The room's info shown on top of a template: the room, its members online, its flowers and
 * whether the user follows it.
 */
class RoomTemplateViewModel(app: Application) : RoomLifeCycleViewModel(app) {
    private val followResult = MutableLiveData<Int>()
    private val onlineCount = MutableLiveData<Int>()
    private val flowerCount = MutableLiveData<Long>()
    private val roomInfo = MutableLiveData<KRoomInfo>()
    private val followed = MutableLiveData<Boolean>()

    init {
        Sly.instance.subscribe(this)
    }

    private fun rooms() = ServiceManager.getService(IRoomApiService::class.java)

    fun followResult(): LiveData<Int> = followResult

    fun onlineCount(): LiveData<Int> = onlineCount

    fun flowerCount(): LiveData<Long> = flowerCount

    fun roomInfo(): LiveData<KRoomInfo> = roomInfo

    fun followed(): LiveData<Boolean> = followed

    fun currentRoomInfo(): KRoomInfo? = rooms()?.currentRoom

    /**
     * A count that was already pushed wins. Before that it asks the room service, so a memberCount
     * of 12 gives 12; with no service or no status it gives 0.
     */
    fun getOnlineNum(): Int = onlineCount.value ?: rooms()?.run { getRoomStatus(currentRoomId)?.memberCount } ?: 0

    /** An open room is live; its timer runs from the room's creation. */
    fun isLive(): Boolean = currentRoomInfo()?.status == "open"

    /** Anyone but the owner may follow a room. */
    fun canFollow(): Boolean =
        currentRoomInfo()?.owuid != ServiceManager.getService(IUserLoginInfoService::class.java)?.uid

    /** Asks whether the user follows the room; followed() tells. */
    fun follow(roomId: Long) {
        ServiceManager.getService(IRoomFollowService::class.java)?.queryFollowStatus(roomId) { followed.value = it }
    }

    /** Follows the current room (or unfollows it); followResult() tells the result code. */
    fun subscribe(follow: Boolean) {
        // Does nothing without a current-room service or a follow service; only follow reports
        // back, through followResult.
        val roomId = rooms()?.currentRoomId ?: return
        val service = ServiceManager.getService(IRoomFollowService::class.java) ?: return
        if (follow) {
            service.follow(roomId) { code, _ -> followResult.value = code }
        } else {
            service.unFollow(roomId)
        }
    }

    /** Minimizes the room and closes its screen. */
    fun closeRoom(activity: FragmentActivity) {
        closeRoom()
        activity.finish()
    }

    override fun onMemberCount(count: Int) {
        // These are set with value, not postValue, so the callbacks must come on the main thread.
        onlineCount.value = count
    }

    override fun onRoomInfo(info: KRoomInfo) {
        roomInfo.value = info
    }

    /** The room's flowers, as the flower service tells them (type 5). */
    @MessageBinding
    fun onFlowerMessage(event: FlowerMessageEvent) {
        if (event.type == 5) {
            flowerCount.value = event.roomTotalFlowerNum
        }
    }

    override fun onViewModelDestroy() {
        super.onViewModelDestroy()
        Sly.instance.unSubscribe(this)
    }
}
