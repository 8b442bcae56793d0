/*
 * Exposes flower sending as a native method that Flutter calls by module "data" and name
 * "SendFlower4Flutter". It parses the JSON argument into a Flower.FlowerSendReq, sends it through
 * ITransmitService as a "svc_yf_flower" request, and hands the response to SendFlowerConsumer with
 * the caller's callback.
 */
package com.yy.yinfu.room.flower

import android.annotation.SuppressLint
import android.app.Activity
import com.yy.yinfu.crossplatform.api.AbstractNativeMethod
import com.yy.yinfu.crossplatform.api.INativeMethod
import com.yy.yinfu.svc.api.ITransmitService
import com.yy.yinfu.svc.api.MessageSvcReq
import org.json.JSONObject
import proto.nano.Flower
import tv.athena.core.service.ServiceManager

/**
 * send flower from flutter
 */
class SendFlower4Flutter : AbstractNativeMethod() {

    @SuppressLint("CheckResult")
    override fun onMethodCall(activity: Activity?, data: String?, callBackResult: INativeMethod.ICallBackResult?) {
        // With null data nothing is sent and the callback is never invoked.
        data?.let {
            val jsonObj = JSONObject(it)
            val extraInfo = mutableMapOf<String, String>()
            val req = Flower.FlowerSendReq().also { req ->
                req.roomID = 0
                req.sendtoShow = jsonObj.optInt("sendtoShow", 0)
                req.receiverUID = jsonObj.optLong("receiverUID", 0)
                req.receiverShowID = jsonObj.optLong("receiverShowID", 0)
                req.flowerNum = jsonObj.optInt("flowerNum", 1)
                req.extraInfo = extraInfo
            }
            val msgReq = MessageSvcReq(
                    "svc_yf_flower",
                    "FlowerSendReq",
                    req, Flower.FLowerSendRsp::class.java)
            // If ITransmitService is not registered, the !! throws instead of reporting back to
            // Flutter.
            ServiceManager.getService(ITransmitService::class.java)?.sendRequest(msgReq)!!
                    .subscribe(SendFlowerConsumer(callBackResult), ErrorConsumer)
        }
    }

    override fun methodName(): String {
        return "SendFlower4Flutter"
    }

    override fun moduleName(): String {
        return "data"
    }
}
