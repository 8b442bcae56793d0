/*
 * Builds per-screen lookup tables of native methods and third-party passageways, so that Flutter
 * and web pages can reach native code by a string id. Creators registered under a key are asked
 * for fresh method and passageway maps each time a table is built; those entries are merged with
 * the caller's map and stored under a generated id. The to* methods build both tables and pass the
 * two ids to the opened page as string extras or fragment arguments. Pages later resolve the ids
 * with the get* methods and free the tables with the unRegister* methods. Creators must be
 * registered before a table is built, because later creators do not change tables that already
 * exist.
 */
package com.yy.yinfu.crossplatform

import android.net.Uri
import android.support.v4.app.Fragment

import com.alibaba.android.arouter.launcher.ARouter
import com.yy.yinfu.crossplatform.api.AbstractPassagewayCreator
import com.yy.yinfu.crossplatform.api.AbstractThirdPartPassageway
import com.yy.yinfu.crossplatform.api.ICrossPlatformPassagewayService
import com.yy.yinfu.crossplatform.api.INativeMethod
import com.yy.yinfu.crossplatform.cppassageway.CrossPlatformPassagewayRegistry
import com.yy.yinfu.crossplatform.flutter.BaseFlutterFragment

import org.jetbrains.anko.bundleOf

import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.KLog

/**
 * Module间跨平台API调用的公共服务接口
 */
@ServiceRegister
class CrossPlatformPassagewayService : ICrossPlatformPassagewayService {

    /**
     * Keyed by caller-chosen key; iteration follows insertion order, so later creators win on
     * duplicate names when tables are merged.
     */
    private val mGenerallyPassagewayCreator = mutableMapOf<String, AbstractPassagewayCreator>()

    /**
     *  key           value             key    value
     * id_原生方法     接口返回的map    方法名   该方法名对应的实现
     */
    private val mAllNativeMethodMaps = hashMapOf<String, Map<String, INativeMethod>?>()
    /**
     * Same layout as the native map above, id to (channel name to passageway).
     */
    private val mAllThirdPartChannels =
        hashMapOf<String, Map<String, AbstractThirdPartPassageway>?>()

    /**
     * Hands this instance to the registry as soon as it is constructed.
     */
    init {
        CrossPlatformPassagewayRegistry.register(this)
    }

    override fun toFlutterActivity(
        nativeMethods: Map<String, INativeMethod>?,
        thirdPartChannels: Map<String, AbstractThirdPartPassageway>?,
        route: String?,
        routeData: String?
    ) {
        // Both ids use the route as prefix; a null route yields the literal prefix "null".
        val nativeApisId = registerNativeMethods(nativeMethods, route)
        val thirdPartChannelId = registerThirdPartPassageway(thirdPartChannels, route)
        // routeData is URI-encoded, so the receiving page must decode it; null values become the
        // string "null".
        ARouter.getInstance()
            .build("/Flutter/FlutterActivity")
            .withString("route", "$route")
            .withString(
                "routeData",
                Uri.encode("$routeData")
            )
            .withString("nativeApisId", "$nativeApisId")
            .withString("thirdPartChannelId", "$thirdPartChannelId")
            .navigation()

        KLog.log(TAG, "toFlutterActivity")
    }

    override fun toFlutterFragment(
        nativeMethods: Map<String, INativeMethod>?,
        thirdPartChannels: Map<String, AbstractThirdPartPassageway>?,
        route: String?,
        routeData: String?
    ): Fragment {
        val nativeApisId = registerNativeMethods(nativeMethods, route)
        val thirdPartChannelId = registerThirdPartPassageway(thirdPartChannels, route)
        // Carries the same four values as toFlutterActivity, but as fragment arguments instead of
        // router extras.
        val args = bundleOf(
            "route" to "$route",
            "routeData" to Uri.encode("$routeData"),
            "nativeApisId" to "$nativeApisId",
            "thirdPartChannelId" to "$thirdPartChannelId"
        )
        val fragment = BaseFlutterFragment()
        fragment.arguments = args
        return fragment
    }

    override fun toWebActivity(
        url: String?,
        nativeMethods: Map<String, INativeMethod>?,
        thirdPartChannels: Map<String, AbstractThirdPartPassageway>?,
        from: String?
    ) {
        // The caller's from value, not a route, becomes the id prefix here.
        val nativeApisId = registerNativeMethods(nativeMethods, from)
        val thirdPartChannelId = registerThirdPartPassageway(thirdPartChannels, from)
        ARouter.getInstance()
            .build(Uri.parse("yfmobile://yinfu/WebPage/GenerallyWebActivity?url=${Uri.encode(url)}"))
            .withString("nativeApisId", "$nativeApisId")
            .withString("thirdPartChannelId", "$thirdPartChannelId")
            .navigation()
    }

    /**
     * The first registration for a key is kept; a later creator with the same key is silently
     * ignored.
     */
    override fun registerCreator(key: String, creator: AbstractPassagewayCreator) {
        if (!mGenerallyPassagewayCreator.containsKey(key)) {
            mGenerallyPassagewayCreator[key] = creator
        }
    }

    override fun unRegisterCreator(key: String) {
        if (mGenerallyPassagewayCreator.containsKey(key)) {
            mGenerallyPassagewayCreator.remove(key)
        }
    }

    /**
     * Calls every creator each time, so each table gets newly created method instances.
     */
    private fun collectNativeMethods(): Map<String, INativeMethod> {
        val methods = hashMapOf<String, INativeMethod>()
        mGenerallyPassagewayCreator.forEach {
            methods.putAll(it.value.createNativeMethods())
        }
        return methods
    }

    private fun collectThirdPartChannels(): Map<String, AbstractThirdPartPassageway> {
        val passageway = hashMapOf<String, AbstractThirdPartPassageway>()
        mGenerallyPassagewayCreator.forEach {
            passageway.putAll(it.value.createThirdPartPassageways())
        }
        return passageway
    }

    override fun registerNativeMethods(
        map: Map<String, INativeMethod>?,
        prefix: String?
    ): String? {
        val methods = hashMapOf<String, INativeMethod>()
        map?.let {
            methods.putAll(map)
        }
        // Merged after the caller's map, so a creator method replaces a caller method with the
        // same name.
        methods.putAll(collectNativeMethods())
        // Id is prefix, underscore, and the merged map's hashCode, e.g. prefix "home" with hash 42
        // gives "home_42". Two tables with equal contents and prefix get the same id, and the
        // later one replaces the earlier entry.
        val id = prefix + "_" + methods.hashCode().toString()
        mAllNativeMethodMaps[id] = methods
        KLog.log(TAG, "registerNativeMethods id=$id,s=${methods.size}")
        return id
    }

    override fun unRegisterNativeMethods(id: String?) {
        id?.let {
            if (mAllNativeMethodMaps.containsKey(id)) {
                val methodMap = mAllNativeMethodMaps.remove(id)
                methodMap?.run {
                    // Every stored method is released before the table is dropped, so a table
                    // should be unregistered only once its page no longer calls it.
                    this.forEach {
                        it.value.release()
                    }
                }
                KLog.log(TAG, "unRegisterNativeMethods id=$id")
            } else {
                KLog.log(TAG, "unRegisterNativeMethods not found id=$id")
            }
        }
    }

    /**
     * Returns null for a null or empty id, and also for an unknown id, which is additionally
     * logged.
     */
    override fun getNativeMethods(id: String?): Map<String, INativeMethod>? {
        if (id.isNullOrEmpty()) {
            return null
        }
        return if (mAllNativeMethodMaps.containsKey(id)) {
            mAllNativeMethodMaps[id]
        } else {
            KLog.log(TAG, "getNativeMethods not found id=$id")
            null
        }
    }

    override fun registerThirdPartPassageway(
        map: Map<String, AbstractThirdPartPassageway>?,
        prefix: String?
    ): String? {
        val channels = hashMapOf<String, AbstractThirdPartPassageway>()
        map?.let {
            channels.putAll(map)
        }
        // Same merge order and id scheme as registerNativeMethods: creator passageways override
        // caller entries with equal names.
        channels.putAll(collectThirdPartChannels())
        val id = prefix + "_" + channels.hashCode().toString()
        mAllThirdPartChannels[id] = channels
        KLog.log(TAG, "registerThirdPartPassageway id=$id,c=${channels.size}")
        return id
    }

    /**
     * A null id is ignored, and an unknown id is only logged; a known id has each of its
     * passageways released.
     */
    override fun unRegisterThirdPartPassageway(id: String?) {
        id?.let {
            if (mAllThirdPartChannels.containsKey(id)) {
                val channels = mAllThirdPartChannels.remove(id)
                channels?.run {
                    this.forEach {
                        it.value.release()
                    }
                }
                KLog.log(TAG, "unRegisterThirdPartPassageway id=$id,${channels?.size}")
            } else {
                KLog.log(TAG, "unRegisterThirdPartPassageway not found id=$id")
            }
        }
    }

    /**
     * Mirrors getNativeMethods for passageway tables.
     */
    override fun getThirdPartPassageway(id: String?): Map<String, AbstractThirdPartPassageway>? {
        if (id.isNullOrEmpty()) {
            return null
        }
        return if (mAllThirdPartChannels.containsKey(id)) {
            mAllThirdPartChannels[id]
        } else {
            KLog.log(TAG, "getThirdPartPassageway not found id=$id")
            null
        }
    }

    companion object {
        const val TAG = "CommonApiService"
    }
}
