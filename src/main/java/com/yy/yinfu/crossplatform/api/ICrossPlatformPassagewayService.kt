package com.yy.yinfu.crossplatform.api

/**
 * Opens the cross-platform (Flutter, web) pages with the native methods and passageways they may use.
 */
interface ICrossPlatformPassagewayService {
    fun toFlutterActivity(
        nativeMethods: Map<String, INativeMethod>?,
        thirdPartChannels: Map<String, AbstractThirdPartPassageway>?,
        route: String?,
        routeData: String?
    )
}
