/*
 * Connects a WebView's JavaScript calls to native handlers and sends native results and events
 * back into the page. The host first calls initNativeMethods and initThirdPartPassageways. Each
 * asks the passageway service for a set by id and registers a new set when the lookup comes back
 * empty. invoke dispatches by a "module_method" key, and replies return through invokeJsCallback,
 * while passageway events flow through notifyEventToWeb. Both outgoing paths post to a main-looper
 * Handler that loads a javascript: URL into a weakly held WebView, and onDestroy unregisters both
 * ids and drops that handler.
 */
package com.yy.yinfu.crossplatform.web

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.yy.yinfu.crossplatform.api.AbstractThirdPartPassageway
import com.yy.yinfu.crossplatform.api.CrossPlatformEvent
import com.yy.yinfu.crossplatform.api.ICrossPlatformPassagewayService
import com.yy.yinfu.crossplatform.api.INativeMethod
import com.yy.yinfu.crossplatform.api.ResultBuilder
import com.yy.yinfu.crossplatform.cppassageway.passageway.GenerallyLifecyclePassageway
import tv.athena.core.service.ServiceManager
import tv.athena.klog.api.KLog
import tv.athena.util.EmptyUtils
import java.lang.ref.WeakReference

/**
 * 该文件为交叉平台的对接前段的实现
 *
 * @param context  activity对象
 * @param webView  web对象
 */
public class WebJsBridge(context: Activity?, webView: WebView?) {

    /**
     * Handlers keyed "module_method"; while null or empty, invoke answers every call through the
     * not-found callback.
     */
    private var nativeMethods: Map<String, INativeMethod>? = null
    /**
     * Id passed to unRegisterNativeMethods in onDestroy; it is either the caller's id or the one
     * registered as a fallback.
     */
    private var nativeMethodsId: String? = null
    private var passagewayId: String? = null
    private var passageways: Map<String, AbstractThirdPartPassageway>? = null
    private var context: Activity? = null

    private var passagewayService: ICrossPlatformPassagewayService? = null

    private var handler: Handler? = null

    /**
     * Held weakly so the bridge does not keep the WebView alive; once it is collected, outgoing
     * scripts are dropped without error.
     */
    private var webViewHolder: WeakReference<WebView>? = null

    init {
        this.context = context
        webView?.let {
            webViewHolder = WeakReference(it)
        }
        // JavascriptInterface methods run off the UI thread, so every loadUrl is posted to this
        // main-looper handler.
        handler = Handler(Looper.getMainLooper())

        passagewayService = ServiceManager.getService(ICrossPlatformPassagewayService::class.java)
    }

    /**
     * When the lookup returns null or an empty map, a new set is registered under a null id and
     * read back, so nativeMethodsId always names the set actually held.
     */
    fun initNativeMethods(nativeMethodsIdIn: String?) {
        nativeMethods = passagewayService?.getNativeMethods(nativeMethodsIdIn)
        nativeMethodsId = nativeMethodsIdIn
        if (EmptyUtils.isEmpty(nativeMethods)){
            nativeMethodsId = passagewayService?.registerNativeMethods(null, "JavaScriptInterface")
            nativeMethods = passagewayService?.getNativeMethods(nativeMethodsId)
        }
    }

    /**
     * Same lookup-then-register fallback as initNativeMethods, followed by wiring every
     * passageway's events to the page.
     */
    fun initThirdPartPassageways(passagewayIdIn: String?) {
        passageways = passagewayService?.getThirdPartPassageway(passagewayIdIn)
        passagewayId = passagewayIdIn
        if (EmptyUtils.isEmpty(passageways)){
            passagewayId = passagewayService?.registerThirdPartPassageway(null, "JavaScriptInterface")
            passageways = passagewayService?.getThirdPartPassageway(passagewayId)
        }
        bindPassagewayListeners()
    }


    private fun bindPassagewayListeners(){
        passageways?.let { passagewayMap: Map<String, AbstractThirdPartPassageway> ->
            for((_, passageway) in passagewayMap){
                // The listener is set before initialize is called on each passageway, and each
                // event is wrapped by CrossPlatformEvent.create before it is sent to the page.
                passageway.setPassagewayListener(object : AbstractThirdPartPassageway.PassagewayListener{
                    override fun onEvent(type: String, data: Any) {
                        notifyEventToWeb(CrossPlatformEvent.create(type, data))
                    }
                })
                passageway.initialize("")
            }
        }
    }

    /**
     * js 调原生接口
     */
    @JavascriptInterface
    public fun invoke(module: String, method: String, parameters: String, callback: String): String {

        try {
            KLog.info("JavaScriptInterface", "module %s name %s params %s callback %s", module, method, parameters, callback)
            /*
            注册进来的信息模块名_接口名，对应具体的 native 实现函数
            * */
            val methodName = module + "_" + method
            // A blank module or method takes the not-found branch even if a key such as "_x"
            // exists in the map.
            if (!EmptyUtils.isEmpty(module) && !EmptyUtils.isEmpty(method) && !EmptyUtils.isEmpty(nativeMethods) && nativeMethods!!.containsKey(methodName)) {
                // A blank callback name yields a null callback, so the native method runs but
                // nothing is sent back.
                nativeMethods!![methodName]?.invoke(context, parameters, createJsCallback(callback))
            }else {
                KLog.error("JavaScriptInterface", "invoke module size= ${nativeMethods?.size}")
                //执行回调
                invokeJsCallback(callback, ResultBuilder.build("1", "not found ${module}_${method} method", "").toString())
            }
        } catch (e: Throwable) {
            KLog.error("JavaScriptInterface", "invoke module = $module, name = $method, parameters = $parameters, error happen", e)
            //执行回调
            invokeJsCallback(callback, ResultBuilder.build("1", "exec ${module}_${method} method error", e.message).toString())
        }

        // The return value is always empty; results reach the page only through the named
        // callback.
        return ""
    }

    private fun createJsCallback(callbackName: String?): INativeMethod.ICallBackResult? {

        return if (!callbackName.isNullOrEmpty()) object: INativeMethod.ICallBackResult {
            override fun onResult(data: Any?) {
                invokeJsCallback(callbackName, data?.toString())
            }

            override fun onResult(errorCode: String, msg: String, data: Any?) {
                invokeJsCallback(callbackName, ResultBuilder.build(errorCode, msg, data).toString())
            }

        } else null

    }

    private fun invokeJsCallback(callbackName: String, jsonParam: String?) {
        handler?.post(object : Runnable{

            override fun run() {
                webViewHolder?.let {
                    try {
                        val webView = it.get()

                        var url = "javascript:try{window.YYApiCore.invokeWebMethod('%s',%s)}catch(e){if(console)console.log(e)}"
                        // Only the callback name is escaped; jsonParam is inserted as-is and must
                        // already be a JS expression, and a null jsonParam becomes the literal
                        // null.
                        url = String.format(url, escapeJsString(callbackName), jsonParam)

                        if (null != webView) {
                            webView.loadUrl(url)
                        }
                    } catch (e: Throwable) {
                        KLog.error("JavaScriptInterface", "invokeJSCallback error", e)
                    }
                }

            }
        })
    }



    /**
     * Builds a string that is safe inside single quotes, e.g. a'b becomes a\'b and a newline
     * becomes \n.
     */
    private fun escapeJsString(value: String): String {
        val sb = StringBuilder(value.length + 16)
        for (c in value) {
            when (c) {
                '\\' -> sb.append("\\\\")
                '\'' -> sb.append("\\'")
                '"' -> sb.append("\\\"")
                '\n' -> sb.append("\\n")
                '\r' -> sb.append("\\r")
                '\u2028' -> sb.append("\\u2028")
                '\u2029' -> sb.append("\\u2029")
                else -> if (c < ' ' || c == '<' || c == '>' || c == '%') {
                    sb.append(String.format("\\u%04x", c.toInt()))
                } else {
                    sb.append(c)
                }
            }
        }
        return sb.toString()
    }

    private fun notifyEventToWeb(event: String?){
        handler?.post(object : Runnable{

            override fun run() {
                webViewHolder?.let {
                    try {
                        val webView = it.get()

                        var url = "javascript:try{window.nativeEvent(%s)}catch(e){if(console)console.log(e)}"
                        // The event string is passed unescaped as the argument to
                        // window.nativeEvent, so it must be a valid JS expression.
                        url = String.format(url, event)

                        if (null != webView) {
                            webView.loadUrl(url)
                        }
                    } catch (e: Throwable) {
                        KLog.error("JavaScriptInterface", "notifyEventToWeb args=$event error", e)
                    }
                }

            }
        })
    }

    fun onResume(){
        // Does nothing when passageways are uninitialised or no entry has this name.
        getPassagewayByName<GenerallyLifecyclePassageway>("ActLifecyclePassageway")?.onResume()
    }

    fun onStop(){
        getPassagewayByName<GenerallyLifecyclePassageway>("ActLifecyclePassageway")?.onStop()
    }

    /**
     * The cast is unchecked, so an entry of another type fails only where the caller uses it as T.
     */
    public fun <T: AbstractThirdPartPassageway> getPassagewayByName(name: String): T?{
        @Suppress("UNCHECKED_CAST")
        return passageways?.get(name) as T?
    }

    fun onDestroy() {
        // Clearing first makes runnables that are already queued find no WebView and skip loading.
        webViewHolder?.clear()

        passagewayService?.unRegisterNativeMethods(nativeMethodsId)
        nativeMethods = null
        nativeMethodsId = null

        passagewayService?.unRegisterThirdPartPassageway(passagewayId)
        passagewayId = null
        passageways = null

        // With the handler gone, later callbacks and events are silently ignored through the safe
        // calls.
        handler = null
        context = null
    }
}
