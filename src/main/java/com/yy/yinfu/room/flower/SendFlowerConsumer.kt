/*
 * Turns a flower send response into the page's callback: the result number as text for the code,
 * the response message, and a JSON body holding flowerOwnedNum. With a null callback the answer is
 * dropped.
 */
package com.yy.yinfu.room.flower

import com.yy.yinfu.crossplatform.api.INativeMethod
import com.yy.yinfu.crossplatform.api.ResultBuilder
import com.yy.yinfu.svc.api.MessageSvcRsp
import io.reactivex.functions.Consumer
import org.json.JSONObject
import proto.nano.Flower

/**
 * Answers the page's flower send: the server's result as the code ("0" sent, "1" too few
 * flowers), with the flowers the user has left.
 */
class SendFlowerConsumer(private val callBackResult: INativeMethod.ICallBackResult?) : Consumer<MessageSvcRsp<Flower.FLowerSendRsp>> {
    override fun accept(rsp: MessageSvcRsp<Flower.FLowerSendRsp>) {
        callBackResult?.onResult(ResultBuilder.build(rsp.parsedBody.result.toString(), rsp.msg,
            JSONObject().put("flowerOwnedNum", rsp.parsedBody.flowerOwnedNum)))
    }
}
