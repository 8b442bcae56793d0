/*
 * Dispatches Flutter method-channel calls to native methods. registerPlugin makes the plugin the
 * handler of the flutter_to_native channel, and registerNativeMethods loads a name-to-method map
 * from the passageway service. onMethodCall looks up call.method in that map and runs the method
 * with the activity, the arguments as a string and a MethodResultAdapter around Flutter's result.
 * Activity results are forwarded to every registered method. After destroyPlugin clears the map,
 * every call is answered with notImplemented.
 */
package com.yy.yinfu.crossplatform.flutter.plugins

import android.app.Activity
import android.content.Intent
import com.yy.yinfu.crossplatform.api.ICrossPlatformPassagewayService
import com.yy.yinfu.crossplatform.api.INativeMethod
import io.flutter.app.FlutterPluginRegistry
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import tv.athena.core.service.ServiceManager
import tv.athena.klog.api.KLog
import tv.athena.util.EmptyUtils

/**
 * <pre>
 *
 * desc   :flutter调android
 *
</pre> */
class FlutterToAndroidPlugin(private var context: Activity?) : MethodChannel.MethodCallHandler {

    /**
     * Keyed by the Flutter method name; null until registerNativeMethods runs and again after
     * destroyPlugin.
     */
    private var nativeMethods: Map<String, INativeMethod>? = null
    /**
     * Id passed to unRegisterNativeMethods when the plugin is destroyed.
     */
    private var registeredId: String? = null

    companion object {
        const val TAG = "FlutterToAndroidPlugin"
        private const val ChannelsFlutterToNative = "com.yy.yinfu.crossplatform.flutter/flutter_to_native"

        /**
         * 注册插件
         */
        fun registerPlugin(flutterPluginRegistry: FlutterPluginRegistry, context: Activity?): FlutterToAndroidPlugin {
            val plugin = FlutterToAndroidPlugin(context)
            val methodChannel = MethodChannel(flutterPluginRegistry
                    .registrarFor(ChannelsFlutterToNative)
                    .messenger(),
                    ChannelsFlutterToNative
            )

            methodChannel.setMethodCallHandler(plugin)
            return plugin
        }
    }

    /**
     * 注册当前插件需要负责接收的native方法
     */
    fun registerNativeMethods(id: String?) {
        val passagewayService = ServiceManager.getService(ICrossPlatformPassagewayService::class.java)
        nativeMethods = passagewayService?.getNativeMethods(id)
        registeredId = id

        // When the given id yields no methods, a new set is registered under TAG with a null id
        // and loaded by the id the service returns.
        if (EmptyUtils.isEmpty(nativeMethods)) {
            registeredId = passagewayService?.registerNativeMethods(null, TAG)
            nativeMethods = passagewayService?.getNativeMethods(registeredId)
        }
    }

    /**
     * 执行插件销毁任务
     */
    fun destroyPlugin() {
        ServiceManager.getService(ICrossPlatformPassagewayService::class.java)
                ?.unRegisterNativeMethods(registeredId)

        nativeMethods = null
        registeredId = null
        context = null
    }

    override fun onMethodCall(call: MethodCall?, result: MethodChannel.Result?) {
        //当前未注册相关methodChannel，返回默认错误
        if (call == null || EmptyUtils.isEmpty(call.method) ||
                nativeMethods == null || !nativeMethods!!.containsKey(call.method)) {
            // A null call, an empty method name, a missing map or an unknown name all end in
            // notImplemented, so Flutter still gets a reply.
            KLog.d(TAG, "onMethodCall m=${call?.method},args=${call?.arguments},size=${nativeMethods?.size}")
            result?.notImplemented()
            return
        }

        //具有相关的实现，直接执行method方法
        try {
            KLog.d(TAG, "onMethodCall m=${call.method},args=${call.arguments}")
            // Arguments arrive as the toString of whatever Flutter sent, and null stays null; the
            // method must answer through the adapter itself.
            nativeMethods?.get(call.method)?.exec(context, call.arguments?.toString(),
                    MethodResultAdapter(result)
            )
        } catch (e: Throwable) {
            KLog.e(TAG, "exec ${call.method} method error = ${e.message}")
            // Only exceptions thrown synchronously by exec are caught; Flutter receives error code
            // "1" with the exception message as details.
            result?.error("1", "exec ${call.method} method error", e.message)
        }
    }

    /**
     * 代表activity的回调-onActivityResult
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        nativeMethods?.values?.forEach {
            // Every method receives every activity result, so each one must check requestCode
            // itself.
            it?.onActivityResult(context, requestCode, resultCode, data)
        }
    }
}
