/*
 * Relays login events from the Sly message bus to the registered event listener as a JSON object
 * under the key "GenerallyThirdPartPassageway-login". The instance subscribes when constructed and
 * unsubscribes only in destoryPassageway.
 */
package com.yy.yinfu.crossplatform.cppassageway.passageway

import com.yy.yinfu.crossplatform.api.AbstractThirdPartPassageway
import com.yy.yinfu.login.api.IUserLoginInfoService
import com.yy.yinfu.login.api.base.LoginEvent
import org.json.JSONObject
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly
import tv.athena.core.service.ServiceManager
import tv.athena.klog.api.KLog

class GenerallyThirdPartPassageway(  ) : AbstractThirdPartPassageway() {

    init {
        Sly.instance.subscribe(this)
    }

    @MessageBinding
    fun loginEventListener(event: LoginEvent) {
        if (ready()) {

           val passthroughObj  =JSONObject()
            passthroughObj.put("loginEvent",event.key)

            // For any other key, the object carries only loginEvent.
            if ((event.key=="userInfoChanged" || event.key=="success")){
               val userBaseInfo =   ServiceManager.getService(IUserLoginInfoService::class.java)?.userBaseInfo
                // If the service or its base info is null, JSONObject.put with null removes the
                // key, so userBaseInfo is then absent.
                passthroughObj.put("userBaseInfo",  userBaseInfo?.jsonString)
            }
            eventListener?.invoke("${passagewayName()}-login",passthroughObj )

        } else {
            KLog.e(passagewayName(),"ready false")
        }
    }


    override fun destoryPassageway() {
        super.destoryPassageway()
        // Unsubscribing stops later login events from reaching this instance.
        Sly.instance.unSubscribe(this)
    }

    override fun passagewayName(): String {
        return "GenerallyThirdPartPassageway"
    }
}
