/*
 * Opens Flutter and web pages with the native methods and passageways they may call, and holds
 * those maps under ids: each register call returns an id that the matching get and unRegister
 * calls take later.
 */
package com.yy.yinfu.crossplatform.api

import android.support.v4.app.Fragment

/**
 * Opens the cross-platform (Flutter, web) pages and keeps, under an id each, the native methods
 * and passageways a page may use; the creators registered here add the app's own to every set.
 */
interface ICrossPlatformPassagewayService {
    fun toFlutterActivity(
        nativeMethods: Map<String, INativeMethod>?,
        thirdPartChannels: Map<String, AbstractThirdPartPassageway>?,
        route: String?,
        routeData: String?
    )

    /**
     * Unlike toFlutterActivity, returns the page as a Fragment for the caller to place.
     */
    fun toFlutterFragment(
        nativeMethods: Map<String, INativeMethod>?,
        thirdPartChannels: Map<String, AbstractThirdPartPassageway>?,
        route: String?,
        routeData: String?
    ): Fragment

    fun toWebActivity(
        url: String?,
        nativeMethods: Map<String, INativeMethod>?,
        thirdPartChannels: Map<String, AbstractThirdPartPassageway>?,
        from: String?
    )

    /**
     * Each creator is kept under its key until unRegisterCreator removes it.
     */
    fun registerCreator(key: String, creator: AbstractPassagewayCreator)

    fun unRegisterCreator(key: String)

    /**
     * Returns the id to pass to getNativeMethods and unRegisterNativeMethods; the map and the
     * prefix may both be null.
     */
    fun registerNativeMethods(map: Map<String, INativeMethod>?, prefix: String?): String?

    fun unRegisterNativeMethods(id: String?)

    fun getNativeMethods(id: String?): Map<String, INativeMethod>?

    fun registerThirdPartPassageway(map: Map<String, AbstractThirdPartPassageway>?, prefix: String?): String?

    fun unRegisterThirdPartPassageway(id: String?)

    fun getThirdPartPassageway(id: String?): Map<String, AbstractThirdPartPassageway>?
}
