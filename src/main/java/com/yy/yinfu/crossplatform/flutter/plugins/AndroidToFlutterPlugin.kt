/*
 * Bridges Android-side passageways to Flutter over an event channel. registerPlugin creates the
 * plugin and makes it the channel's stream handler, and registerThirdPartChannel loads a
 * name-to-passageway map from the passageway service. Flutter's onListen and onCancel are then
 * passed on to every passageway in that map, and each passageway gets an EventSinkAdapter around
 * the current sink so it can push events. Lifecycle calls reach only the passageway stored under
 * "ActLifecyclePassageway". registerThirdPartChannel must run before Flutter listens, or no
 * passageway receives a listener; destroyPlugin unregisters the id and drops all state.
 */
package com.yy.yinfu.crossplatform.flutter.plugins

import android.app.Activity
import com.yy.yinfu.crossplatform.api.AbstractThirdPartPassageway
import com.yy.yinfu.crossplatform.api.ICrossPlatformPassagewayService
import com.yy.yinfu.crossplatform.cppassageway.passageway.GenerallyLifecyclePassageway
import io.flutter.app.FlutterPluginRegistry
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.EventChannel.EventSink
import io.flutter.plugin.common.EventChannel.StreamHandler
import tv.athena.core.service.ServiceManager
import tv.athena.klog.api.KLog
import tv.athena.util.EmptyUtils

/**
 * <pre>
 *
 * desc   :android回调给flutter
 *
</pre> */
class AndroidToFlutterPlugin(private var context: Activity?) : StreamHandler {

    /**
     * Filled by registerThirdPartChannel and null before that and after destroyPlugin; while null,
     * listen, cancel and lifecycle calls do nothing.
     */
    private var passageways: Map<String, AbstractThirdPartPassageway>? = null
    /**
     * Either the caller's id or one issued by the service; destroyPlugin unregisters by it.
     */
    private var passagewayId: String? = null
    /**
     * Sink of the current Flutter listener, kept so that a later onListen can close it.
     */
    private var eventSink: EventSink? = null

    companion object {
        const val TAG = "AndroidToFlutterPlugin"
        private const val ChannelsNativeToFlutter = "com.yy.yinfu.crossplatform.flutter/native_to_flutter"

        /**
         * 注册插件
         */
        fun registerPlugin(flutterPluginRegistry: FlutterPluginRegistry?, context: Activity?): AndroidToFlutterPlugin? {
            // Without a registry no channel is made and callers get null instead of a plugin.
            if (flutterPluginRegistry == null) return null

            val plugin = AndroidToFlutterPlugin(context)
            val eventChannel = EventChannel(flutterPluginRegistry
                    .registrarFor(ChannelsNativeToFlutter)
                    .messenger(),
                    ChannelsNativeToFlutter
            )

            eventChannel.setStreamHandler(plugin)
            return plugin
        }
    }

    /**
     * 注册当前插件需要负责接收的三方通道
     */
    fun registerThirdPartChannel(id: String?) {
        val passagewayService =
                ServiceManager.getService(ICrossPlatformPassagewayService::class.java)
        passageways = passagewayService?.getThirdPartPassageway(id)
        passagewayId = id
        // An unknown id, a null service or an empty map falls back to registering a new passageway
        // set under this plugin's name and reloading the map by the returned id.
        if (EmptyUtils.isEmpty(passageways)) {
            passagewayId =
                    passagewayService?.registerThirdPartPassageway(null, "AndroidToFlutterPlugin")
            passageways = passagewayService?.getThirdPartPassageway(passagewayId)
        }
    }

    /**
     * 执行插件销毁任务
     */
    fun destroyPlugin() {
        ServiceManager.getService(ICrossPlatformPassagewayService::class.java)
                ?.unRegisterThirdPartPassageway(passagewayId)

        eventSink = null
        passageways = null
        passagewayId = null
        context = null
    }

    override fun onCancel(arguments: Any?) {
        KLog.d(TAG, "onCancel = $arguments")
        passageways?.values?.forEach {
            it?.onCancel(arguments)
        }
    }

    override fun onListen(arguments: Any?, events: EventSink?) {
        KLog.d(TAG, "onListen = $arguments,size=${passageways?.size}")

        // A repeated onListen ends the previous stream before replacing the sink, so the earlier
        // subscriber sees end of stream.
        eventSink?.endOfStream()
        eventSink = events

        passageways?.values?.forEach {
            // The listener is set before onListen, so a passageway that emits during onListen
            // already has a sink to write to.
            it?.setListener(EventSinkAdapter(events, arguments))
            it?.onListen(arguments)
        }
    }

    /**
     * 代表生命周期的回调-onResume
     */
    fun onResume() {
        val lifecyclePassageway = getPassagewayByName<GenerallyLifecyclePassageway>("ActLifecyclePassageway")
        lifecyclePassageway?.onResume()
    }

    /**
     * 代表生命周期的回调-onStop
     */
    fun onStop() {
        val lifecyclePassageway = getPassagewayByName<GenerallyLifecyclePassageway>("ActLifecyclePassageway")
        lifecyclePassageway?.onStop()
    }

    /**
     * 通过名字获取三方通道
     */
    fun <T : AbstractThirdPartPassageway> getPassagewayByName(name: String): T? {
        // The cast is unchecked, so a mismatched T is not caught here; an unknown name or an
        // unregistered map gives null.
        return passageways?.get(name) as T?
    }
}
