/*
 * Relays follow and unfollow results from the Sly message bus to the passageway's event listener
 * as JSON. The instance subscribes itself when built and unsubscribes in destoryPassageway, so
 * those two steps must stay paired. In between, each successful event while ready() holds becomes
 * one "-follow" event carrying sender, target, operation and status.
 */
package com.yy.yinfu.usercenter.ucpassageway.passageway

import com.yy.yinfu.crossplatform.api.AbstractThirdPartPassageway
import com.yy.yinfu.login.api.IUserLoginInfoService
import com.yy.yinfu.usercenter.api.event.FollowEvent
import com.yy.yinfu.usercenter.api.event.UnFollowEvent
import tv.athena.annotation.MessageBinding
import tv.athena.core.service.ServiceManager
import tv.athena.core.sly.Sly
import tv.athena.klog.api.KLog
import org.json.JSONObject

/**
 * @Describe 个人中心通道
 */
class UCGenerallyPassageway: AbstractThirdPartPassageway() {
    init {
        Sly.instance.subscribe(this)
    }

    @MessageBinding
    fun followEvent(event: FollowEvent) {
        // When ready() is false the event is only logged and then lost; it is not queued for
        // later.
        if (ready()) {
            // A non-zero code is dropped silently, so only successful follows reach the listener.
            if (event.code != 0) {
                return
            }
            val json = JSONObject()
            json.put("sendUid", ServiceManager.getService(IUserLoginInfoService::class.java)?.getUid())
            json.put("targetUid", event.uid)
            // Operation 1 marks a follow; the unfollow handler sends 2 under the same event name.
            json.put("operation", 1)
            json.put("status", event.status)
            eventListener?.invoke("${passagewayName()}-follow", json)
        } else {
            KLog.i(passagewayName(), "ready false")
        }
    }

    /**
     * This overload shares the name followEvent with the follow handler, and Kotlin chooses
     * between them by the event type.
     */
    @MessageBinding
    fun followEvent(event: UnFollowEvent) {
        if (ready()) {
            if (event.code != 0) {
                return
            }
            val json = JSONObject()
            json.put("sendUid", ServiceManager.getService(IUserLoginInfoService::class.java)?.getUid())
            json.put("targetUid", event.uid)
            json.put("operation", 2)
            json.put("status", event.status)
            eventListener?.invoke("${passagewayName()}-follow", json)
        } else {
            KLog.i(passagewayName(), "ready false")
        }
    }


    override fun destoryPassageway() {
        super.destoryPassageway()
        Sly.instance.unSubscribe(this)
    }

    override fun passagewayName(): String = "UCGenerallyPassageway"
}
