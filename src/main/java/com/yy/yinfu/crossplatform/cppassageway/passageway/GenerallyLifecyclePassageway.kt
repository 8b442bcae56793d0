/*
 * Forwards the host's resume and stop calls to the registered event listener as named events with
 * an empty payload, or logs an error when ready() is false.
 */
package com.yy.yinfu.crossplatform.cppassageway.passageway

import com.yy.yinfu.crossplatform.api.AbstractThirdPartPassageway
import tv.athena.klog.api.KLog

class GenerallyLifecyclePassageway(  ) : AbstractThirdPartPassageway() {

    fun onResume() {
        if (ready()) {
            // With the name below, the event key is "ActLifecyclePassageway-onResume".
            eventListener?.invoke("${passagewayName()}-onResume", "")

        } else {
            KLog.e(passagewayName(), "onResume ready false")
        }
    }

    fun onStop() {
        if (ready()) {
            eventListener?.invoke("${passagewayName()}-onStop", "")

        } else {
            KLog.e(passagewayName(), "onStop ready false")
        }
    }

    override fun passagewayName(): String {
        return "ActLifecyclePassageway"
    }
}
