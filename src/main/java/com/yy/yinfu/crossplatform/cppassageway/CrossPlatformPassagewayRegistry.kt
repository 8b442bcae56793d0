/*
 * Registers a creator under the id "generally" that gives the passageway service the app's native
 * methods and third-party passageways, each as a map from name to handler. Every call to a create
 * method builds new handler objects, so two maps from separate calls never share a handler
 * instance. These handlers reach the service only once register has been called with it.
 */
package com.yy.yinfu.crossplatform.cppassageway

import com.yy.yinfu.crossplatform.api.AbstractNativeMethod
import com.yy.yinfu.crossplatform.api.AbstractPassagewayCreator
import com.yy.yinfu.crossplatform.api.AbstractThirdPartPassageway
import com.yy.yinfu.crossplatform.api.ICrossPlatformPassagewayService
import com.yy.yinfu.crossplatform.api.INativeMethod
import com.yy.yinfu.crossplatform.cppassageway.handlers.GetEnvMethod
import com.yy.yinfu.crossplatform.cppassageway.handlers.GetOtpMethod
import com.yy.yinfu.crossplatform.cppassageway.handlers.GetUserInfoMethod
import com.yy.yinfu.crossplatform.cppassageway.handlers.HiidoReportEventMethod
import com.yy.yinfu.crossplatform.cppassageway.handlers.Log4FlutterMethod
import com.yy.yinfu.crossplatform.cppassageway.handlers.UpdateUserBaseInfoMethod
import com.yy.yinfu.crossplatform.cppassageway.nativeui.NativeGoto
import com.yy.yinfu.crossplatform.cppassageway.nativeui.OpenImagePicker
import com.yy.yinfu.crossplatform.cppassageway.nativeui.ShowShareDialog
import com.yy.yinfu.crossplatform.cppassageway.nativeui.ToastApi
import com.yy.yinfu.crossplatform.cppassageway.passageway.GenerallyLifecyclePassageway
import com.yy.yinfu.crossplatform.cppassageway.passageway.GenerallyThirdPartPassageway
import com.yy.yinfu.room.flower.SendFlower4Flutter
import com.yy.yinfu.usercenter.ucpassageway.data.FollowNativeMethod
import com.yy.yinfu.usercenter.ucpassageway.passageway.UCGenerallyPassageway

/**
 * Gives the passageway service the app's own native methods and passageways, for every page.
 */
object CrossPlatformPassagewayRegistry {
    fun register(service: ICrossPlatformPassagewayService) {
        service.registerCreator("generally", object : AbstractPassagewayCreator() {
            // Each method is keyed as moduleName, an underscore, then methodName; for example,
            // module "a" and method "b" give "a_b". associateBy keeps the last entry for a
            // repeated key, so two handlers with the same pair would leave only the later one in
            // the map.
            override fun createNativeMethods(): Map<String, INativeMethod> =
                listOf<AbstractNativeMethod>(GetEnvMethod(), GetOtpMethod(), GetUserInfoMethod(), HiidoReportEventMethod(),
                    Log4FlutterMethod(), UpdateUserBaseInfoMethod(), NativeGoto(), OpenImagePicker(), ShowShareDialog(),
                    ToastApi(), FollowNativeMethod(), SendFlower4Flutter()).associateBy { "${it.moduleName()}_${it.methodName()}" }

            // Keyed by passagewayName; as with the methods, a repeated name keeps only the last
            // passageway in the list.
            override fun createThirdPartPassageways(): Map<String, AbstractThirdPartPassageway> =
                listOf(GenerallyLifecyclePassageway(), GenerallyThirdPartPassageway(), UCGenerallyPassageway()).associateBy { it.passagewayName() }
        })
    }
}
