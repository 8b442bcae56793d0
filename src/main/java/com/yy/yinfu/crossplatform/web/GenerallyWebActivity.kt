/*
 * Builds a WebView in code, enables JavaScript and exposes a WebJsBridge to the page as
 * JavaScriptInterface. The bridge is set up with the native-method and passageway ids from the
 * intent. It receives resume, stop and destroy after the activity's own handling.
 */
package com.yy.yinfu.crossplatform.web

import android.os.Bundle
import android.webkit.WebView
import com.alibaba.android.arouter.facade.annotation.Route
import com.yy.yinfu.arch.BaseActivity

/**
 * A web page (the "url" extra) with the native methods and passageways of its ids, reached from the
 * page's script through WebJsBridge.
 */
@Route(path = "/WebPage/GenerallyWebActivity")
class GenerallyWebActivity : BaseActivity() {
    private var bridge: WebJsBridge? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        setContentView(webView)
        webView.settings.javaScriptEnabled = true
        bridge = WebJsBridge(this, webView).apply {
            initNativeMethods(intent.getStringExtra("nativeApisId"))
            initThirdPartPassageways(intent.getStringExtra("thirdPartChannelId"))
        }
        // The bridge is added before loadUrl, so the page's script finds JavaScriptInterface from
        // its first load.
        webView.addJavascriptInterface(bridge!!, "JavaScriptInterface")
        // A missing url extra opens about:blank instead.
        webView.loadUrl(intent.getStringExtra("url") ?: "about:blank")
    }

    override fun onResume() {
        super.onResume()
        bridge?.onResume()
    }

    override fun onStop() {
        super.onStop()
        bridge?.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        bridge?.onDestroy()
    }
}
