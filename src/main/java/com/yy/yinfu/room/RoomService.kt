/*
 * Sets up the room module: it starts the CIM SDK with a log bridge to KLog, subscribes itself to
 * Sly messages and brings up the room helpers. A successful login event then opens a CIM session
 * for the logged-in user, and logout closes it. initialize is where CIM.init and the Sly
 * subscription happen, so login events reach this object only after it has run.
 */
package com.yy.yinfu.room

import android.app.Application
import android.util.Log
import com.yy.cim.CIM
import com.yy.cim.builtin.ServiceChannel
import com.yy.cim.id.Me
import com.yy.cim.shared.log.LogcatLogger
import com.yy.yinfu.login.api.IUserLoginInfoService
import com.yy.yinfu.login.api.base.LoginEvent
import com.yy.yinfu.room.api.IMessageBehaviorService
import com.yy.yinfu.room.api.IRoomService
import com.yy.yinfu.room.api.gift.IFlowerService
import com.yy.yinfu.room.hiido.HeartBeatReport
import tv.athena.annotation.MessageBinding
import tv.athena.annotation.ServiceRegister
import tv.athena.core.service.ServiceManager
import tv.athena.core.sly.Sly
import tv.athena.klog.api.KLog

@ServiceRegister
class RoomService : IRoomService {

    companion object {
        private const val DEV_APP_ID = 0L
        private const val PRODUCT_APP_ID = 0L
        private const val TAG = "RoomService"
    }

    /**
     * Routes each CIM log line to the KLog level of the same name. Any other level, such as
     * verbose, goes to debug, and a null message is logged as the text "null".
     */
    private class Logger : LogcatLogger("RoomService") {
        override fun log(lv: Int, msg: String?) {
            when (lv) {
                Log.DEBUG -> {
                    KLog.debug("RoomService", "${msg.toString()}")
                }
                Log.INFO -> {
                    KLog.info("RoomService", "${msg.toString()}")
                }
                Log.WARN -> {
                    KLog.warn("RoomService", "${msg.toString()}")
                }
                Log.ERROR -> {
                    KLog.error("RoomService", "${msg.toString()}")
                }
                else -> {
                    KLog.debug("RoomService", "${msg.toString()}")
                }
            }

        }
    }

    override fun initialize(app: Application, isDebug: Boolean) {
        // The debug flag only chooses which app id CIM is started with; the logger and the channel
        // are the same in both branches.
        if (isDebug) {
            CIM.init(app, DEV_APP_ID, Logger(), ServiceChannel(ServiceChannel.DelegateMode()))
        } else {
            CIM.init(app, PRODUCT_APP_ID, Logger(), ServiceChannel(ServiceChannel.DelegateMode()))
        }

        // 注册上层关注的事件
        Sly.instance.subscribe(this)
        // 初始化房间业务
        RoomServiceMgr.init()
        // This call is the first use of RoomKTVDirector, so its room-lifecycle listeners are
        // registered only from this point on.
        RoomKTVDirector.init()
        initService()
    }

    private fun initService() {
        // The looked-up service instances are not kept; only the lookups happen here.
        ServiceManager.instance.getService(IMessageBehaviorService::class.java)

        ServiceManager.instance.getService(IFlowerService::class.java)
        // 引用该对象以触发其初始化
        HeartBeatReport
    }

    override fun login(uid: Long) {
        // 长链测试环境
        val testEnv = listOf("test", "1", "shenzhen")
        val publicEnv = listOf("public", "shared", "china")
        val testEnv2 = listOf("test", "2", "shenzhen")

        // 设置当前用户信息
        val user = Me(uid, HashSet())
        // 选择需要的环境
        val property = CIM.Environment(
            testEnv2[0],
            testEnv2[1],
            testEnv2[2],
            CIM.Message.FetchStrategy.Continuously
        )

        // The completion only logs the outcome; a failure is not retried or reported any further.
        CIM.open(user, property, object : CIM.Completion {
            override fun onSuccess() {
                KLog.info("RoomService", "[Demo] login | Success")

            }

            override fun onFailed(err: CIM.Error) {
                KLog.error("RoomService", "[Demo] login | Failed: $err")
            }
        })
    }

    override fun logout() {
        CIM.close()
    }

    @MessageBinding
    fun loginEvent(event: LoginEvent) {
        when (event.key) {
            "logout" -> {
                //logout
            }
            "success" -> {
                //login success
                val service = ServiceManager.instance.getService(IUserLoginInfoService::class.java)
                // Without a login info service, this logs in as uid 0.
                login(service?.uid ?: 0)
            }
            "kictout" -> {
                //被踢下线
            }
        }

    }
}
