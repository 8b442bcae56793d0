/*
 * Checks ITransmitService, taken from ServiceManager, against StandIns.server. A request reaches a
 * handler registered there under its service name, and the reply comes back parsed. A broadcast
 * reaches a notification handler only while the room is joined, and a request to an unknown
 * service fails through both the callback and the Observable form. Each test calls connected()
 * before it sends or joins, and every result is awaited with waitFor; subscriptions are awaited
 * through the service's own log lines, checked with logged.
 */
package com.yy.yinfu.svc

import com.yy.yinfu.StandIns
import com.yy.yinfu.StandIns.connected
import com.yy.yinfu.StandIns.waitFor
import com.yy.yinfu.svc.api.ITransmitService
import com.yy.yinfu.svc.api.MessageSvcReq
import com.yy.yinfu.svc.api.MessageSvcRsp
import com.yy.yinfu.svc.api.SvcBroadcast
import com.yy.yinfu.svc.api.TransmitException
import com.yy.yinfu.svc.nano.Messagenotice.SrvMessage
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.ServiceServer
import tv.athena.core.service.ServiceManager

/** Through the app's own start: App starts the channel, the native stand-in carries it to the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class TransmitServiceTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startStandIns() {
            StandIns.server
        }
    }

    /**
     * Looked up as each test instance is built, after the class hook has read StandIns.server.
     */
    private val transmit = ServiceManager.getService(ITransmitService::class.java)!!

    private fun message(name: String, bytes: ByteArray) = SrvMessage().apply { functionName = name; data = bytes }

    private fun logged(text: String) = StandIns.logged("TransmitService", text)

    @Test
    fun requestGoesToTheServerAndItsReplyComesBack() {
        var headers: Map<String, String> = emptyMap()
        // The handler keeps the request's headers and answers with the function name
        // func/asked-name and the data reversed: Echo and ping give Echo/ping, and 1,2,3 gives
        // 3,2,1.
        StandIns.server.register("svc_echo") { _, func, payload, h ->
            headers = h
            val asked = SrvMessage.parseFrom(payload)
            ServiceServer.Reply.ok(SrvMessage.toByteArray(message("$func/${asked.functionName}", asked.data.reversedArray())))
        }
        connected()
        var reply: MessageSvcRsp<SrvMessage>? = null
        transmit.sendRequest(MessageSvcReq("svc_echo", "Echo", message("ping", byteArrayOf(1, 2, 3)), SrvMessage::class.java),
            object : ITransmitService.ITransmitMessageCallback<SrvMessage> {
                override fun onSuccess(rsp: MessageSvcRsp<SrvMessage>) {
                    reply = rsp
                }

                // Throwing here leaves reply null, so the test can't pass on a failure.
                override fun onFail(errCode: Int, errMsg: String) = throw AssertionError(errMsg)
            })
        waitFor("reply") { reply != null }
        assertEquals("Echo/ping", reply!!.parsedBody.functionName)
        assertArrayEquals(byteArrayOf(3, 2, 1), reply!!.parsedBody.data)
        // No room has been joined in this test, and the roomId header reads 0.
        assertEquals("Android", headers["platform"])
        assertEquals("0", headers["roomId"])
    }

    @Test
    fun broadcastReachesTheHandlerOnlyWhileTheRoomIsJoined() {
        val got = mutableListOf<ByteArray>()
        // Registered under the name onGift, which each broadcast message below carries as its
        // function name.
        transmit.registerServiceNotification("onGift", object : ITransmitService.IServiceNotificationHandler {
            override fun onHandleBroadcastMessage(rsp: SvcBroadcast): Boolean = got.add(rsp.getData())
        })
        connected()
        transmit.joinRoom(77)
        // The broadcast is sent only once the subscription to group 77 is logged, or it could go
        // out before the handler can get it.
        waitFor("subscription") { logged("subscribe onSuccess groupType = 2147483688, groupId = 77") }
        StandIns.server.broadcast(2147483688, 77, "svc_yf_room", "YFBroadCast", SrvMessage.toByteArray(message("onGift", byteArrayOf(9))))
        waitFor("broadcast") { got.size == 1 }
        assertArrayEquals(byteArrayOf(9), got[0])

        transmit.leaveRoom()
        waitFor("unsubscription") { logged("unSubscribe onSuccess groupType = 2147483688, groupId = 77") }
        // The broadcast to group 0 is sent after the one to 77; got[1] must be its 7, so the 8
        // sent to the left room was not handled before it.
        StandIns.server.broadcast(2147483688, 77, "svc_yf_room", "YFBroadCast", SrvMessage.toByteArray(message("onGift", byteArrayOf(8))))
        StandIns.server.broadcast(2147483688, 0, "svc_yf_room", "YFBroadCast", SrvMessage.toByteArray(message("onGift", byteArrayOf(7))))
        waitFor("broadcast to group 0") { got.size == 2 }
        assertArrayEquals(byteArrayOf(7), got[1])
        // Removed so the handler doesn't outlive the test.
        transmit.unRegisterServiceNotification("onGift")
    }

    @Test
    fun failedRequestReachesOnFailAndEndsTheObservable() {
        connected()
        var failure: String? = null
        val req = MessageSvcReq("svc_missing", "Nothing", message("x", byteArrayOf()), SrvMessage::class.java)
        transmit.sendRequest(req, object : ITransmitService.ITransmitMessageCallback<SrvMessage> {
            override fun onSuccess(rsp: MessageSvcRsp<SrvMessage>) = throw AssertionError("no such service")

            override fun onFail(errCode: Int, errMsg: String) {
                failure = errMsg
            }
        })
        waitFor("failure") { failure != null }
        // The failure text carries serCode=404 for the unknown service; assertTrue shows that text
        // when it doesn't.
        assertTrue(failure, failure!!.contains("serCode=404"))

        // The form without a callback returns an Observable; test() subscribes to it, and its
        // error must be a TransmitException.
        val observer = transmit.sendRequest(MessageSvcReq("svc_missing", "Nothing", message("x", byteArrayOf()), SrvMessage::class.java)).test()
        waitFor("observable error") { observer.errorCount() > 0 }
        observer.assertError(TransmitException::class.java)
    }
}
