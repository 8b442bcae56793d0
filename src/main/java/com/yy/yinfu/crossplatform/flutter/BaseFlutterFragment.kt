/*
 * Hosts a Flutter view inside a fragment. The Flutter route and its data come from the fragment
 * arguments or, failing that, from the query of an ARouter raw URI. After the view is created, two
 * plugins are registered on its plugin registry: one is given nativeApisId and the other
 * thirdPartChannelId. Activity results, resume, stop and destroy are forwarded to these plugins,
 * and back presses pop the Flutter route.
 */
package com.yy.yinfu.crossplatform.flutter

import android.content.Intent
import android.graphics.Color
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.alibaba.android.arouter.launcher.ARouter
import com.yy.yinfu.arch.BaseFragment
import com.yy.yinfu.arch.permission.PermissionHelper
import com.yy.yinfu.crossplatform.R
import com.yy.yinfu.crossplatform.flutter.plugins.AndroidToFlutterPlugin
import com.yy.yinfu.crossplatform.flutter.plugins.FlutterToAndroidPlugin
import io.flutter.facade.Flutter
import io.flutter.view.FlutterView

/**
 * Flutter基类Fragment
 */


class BaseFlutterFragment : BaseFragment() {


    private var nativeApisId: String? = null
    private var thirdPartChannelId: String? = null
    private var flutterView: FlutterView? = null
    private var flutterToAndroidPlugin: FlutterToAndroidPlugin? = null
    private var androidToFlutterPlugin: AndroidToFlutterPlugin? = null
    private var routeData: String = ""
    private var route: String = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_base_flutter
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        nativeApisId = arguments?.get("nativeApisId")?.toString() ?: ""
        thirdPartChannelId = arguments?.get("thirdPartChannelId")?.toString() ?: ""
        routeData = arguments?.get("routeData")?.toString() ?: ""
        route = arguments?.get("route")?.toString() ?: ""
        // The URI fallback runs if either value is empty and then overwrites both. A route given
        // alone in the arguments is replaced by the URI's value, or by an empty string when the
        // URI lacks it.
        if (route.isNullOrEmpty() || routeData.isNullOrEmpty()) {
            val routeDataUri = arguments?.get(ARouter.RAW_URI)
            if (routeDataUri != null) {
                val uri = Uri.parse(routeDataUri.toString())
                route = uri.getQueryParameter("route") ?: ""
                routeData= uri.getQueryParameter("routeData") ?: ""

            }

        }
        // Decoding applies to both sources, so an argument value such as a%2Fb becomes a/b.
        route = Uri.decode(route)
        routeData =Uri.decode(routeData)
        // Returning here leaves flutterView and both plugins null, which the later callbacks
        // tolerate through safe calls.
        if (activity == null || lifecycle == null) return
        val itemRoot = view.findViewById(R.id.ly_flutter_root_view) as RelativeLayout
        // The initial route joins both parts with a slash, so route "home" and routeData "{}" give
        // "home/{}". An empty routeData leaves a trailing slash.
        flutterView = Flutter.createView(activity!!, lifecycle, "${route}/${routeData}")


        // A transparent surface format and background let the fragment's own layout show through
        // the Flutter view.
        flutterView?.holder?.setFormat(PixelFormat.TRANSPARENT)
        flutterView?.setBackgroundColor(Color.parseColor("#00000000"))

        val layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        )
        Log.i("BaseFlutterFragment", "route from = $route 、routeData from = $routeData")
        itemRoot.addView(flutterView, layoutParams)
        // Both plugins are built from the new view's plugin registry, so they can only be
        // registered after the view exists.
        flutterToAndroidPlugin = FlutterToAndroidPlugin.registerPlugin(flutterView!!.pluginRegistry, activity!!)
        flutterToAndroidPlugin?.registerNativeMethods(nativeApisId)
        androidToFlutterPlugin = AndroidToFlutterPlugin.registerPlugin(flutterView!!.pluginRegistry, activity!!)
        androidToFlutterPlugin?.registerThirdPartChannel(thirdPartChannelId)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        flutterToAndroidPlugin?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onResume() {
        super.onResume()

        androidToFlutterPlugin?.onResume()

    }

    override fun onStop() {
        super.onStop()

        androidToFlutterPlugin?.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The plugins are released after the base class's onDestroy. They stay null if
        // onViewCreated returned early.
        flutterToAndroidPlugin?.destroyPlugin()
        androidToFlutterPlugin?.destroyPlugin()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * 具备前进弹栈的路由栈，强制后退
     *
     * @return Boolean 代表是否消费
     */
    fun onBackPressed(): Boolean {
        // Returns true whenever a Flutter view exists, even if popRoute has nothing to pop.
        return if (flutterView != null) {
            flutterView?.popRoute()
            true
        } else false
    }


    companion object {
        fun newInstance(args: Bundle?): BaseFlutterFragment {
            var fragment = BaseFlutterFragment()
            // A null bundle leaves arguments unset, so onViewCreated falls back to empty strings
            // and finds no raw URI.
            args?.let { fragment.arguments = args }
            return fragment
        }
    }

}
