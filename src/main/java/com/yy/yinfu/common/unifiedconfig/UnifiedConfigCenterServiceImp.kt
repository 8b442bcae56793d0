/*
 * Fetches a key-to-JSON config map over HTTP and pushes parsed values into one BehaviorSubject per
 * key. queryBizConfig registers a subject on first request and replays the cached value for that
 * key. requestUnifiedConfig emits only values that are new or changed against the cache, then
 * replaces it. The subject map and cached result are shared by both paths.
 */
package com.yy.yinfu.common.unifiedconfig

import android.os.Build
import com.yy.yinfu.common.api.unifiedconfig.BaseBizConfig
import com.yy.yinfu.common.api.unifiedconfig.IUnifiedConfigCenterService
import com.yy.yinfu.http.HttpConfig
import com.yy.yinfu.utils.AppUtils
import com.yy.yinfu.utils.DeviceUtils
import com.yy.yinfu.utils.JsonUtils
import com.yy.yinfu.utils.NetworkUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.KLog
import tv.athena.util.StringUtils

@ServiceRegister
class UnifiedConfigCenterServiceImp : IUnifiedConfigCenterService {

    /**
     * Last result with code 0; null until then.
     */
    private var currentResult: UnifiedConfigResult? = null
    /**
     * Each wrapper keeps the class its key's JSON is parsed into.
     */
    private val behaviorSubjectMap = HashMap<String, SubjectWrapper<out BaseBizConfig>>()

    override fun requestUnifiedConfig(sid: Long, ssid: Long, uid: Long) {
        try {
            val headerMap = HashMap<String, String>()
            headerMap["sid"] = sid.toString()
            headerMap["ssid"] = ssid.toString()
            headerMap["uid"] = uid.toString()
            headerMap["Content-Type"] = "application/json;charset=utf-8"
            headerMap["Accept"] = "application/json;charset=utf-8"

            val cnfParams = HashMap<String, String>()
            cnfParams["bssCode"] = "YOUR_BSS_CODE"
            cnfParams["bssVersion"] = "0"
            cnfParams["bssMode"] = "all"
            cnfParams["version"] = AppUtils.getAppVersionNameWithoutSnapshot()
            cnfParams["client"] = "android"
            cnfParams["osVersion"] = DeviceUtils.getSDKVersionName()
            cnfParams["market"] = "unknow"
            cnfParams["net"] = NetworkUtils.getNetworkType().name
            cnfParams["isp"] = NetworkUtils.getNetworkOperatorName()
            cnfParams["model"] = Build.MODEL
            // Results are handled on the main thread, where the map and cache are updated.
            HttpConfig.createService("https://config-center.example/").create(UnifiedConfigApi::class.java)
                    .requestConfig(headerMap, cnfParams)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer<UnifiedConfigResult?> { result ->
                        KLog.i("UnifiedConfigCenterServiceImp", "requestUnifiedConfig success result = $result")
                        // A null result or nonzero code changes nothing.
                        if (result != null && result.code() == 0) {
                            // notify subscribers of keys that are new or whose value changed
                            result.data()?.let {
                                it.entries.forEach {
                                    // A key missing from the cache, or no cache yet, counts as
                                    // new; e.g. on the first response every returned key that has
                                    // a subject is emitted.
                                    if (null == currentResult?.data()?.get(it.key)) {
                                        behaviorSubjectMap.get(it.key)?.let { subWrapper ->
                                            sendOnNext(subWrapper, it)
                                        }
                                        return@forEach
                                    }
                                    // Raw strings are compared, so reformatted but equal JSON
                                    // still emits.
                                    if (currentResult?.data()?.get(it.key) != it.value) {
                                        behaviorSubjectMap.get(it.key)?.let { subWrapper ->
                                            sendOnNext(subWrapper, it)
                                        }
                                    }
                                }
                            }
                            // Replaced after emitting so the checks above compare with the
                            // previous result.
                            currentResult = result
                        }
                    }, ErrorConsumer)
        } catch (e: Throwable) {
            // Only errors while setting up the request land here; request failures go to
            // ErrorConsumer.
            KLog.e("UnifiedConfigCenterServiceImp", "requestUnifiedConfig  error=" + e)
        }
    }

    /**
     * Emits one key's value from a result with code 0; nothing if the key is absent.
     */
    private fun sendMessageByKey(key: String, result:UnifiedConfigResult?) {
        result?.run {
            code()?.run {
                if (this == 0 && !StringUtils.isEmpty(key)) {
                    result.data()?.forEach {
                        if (key == it.key) {
                            behaviorSubjectMap[key]?.let { subWrapper ->
                                sendOnNext(subWrapper, it)
                            }
                        }
                    }
                }
            }
        }
    }

    private fun <B> sendOnNext(subWrapper: SubjectWrapper<B>, entry: Map.Entry<String, String>) {
        // The subject keeps this parsed value as its latest for new observers.
        subWrapper.subject.onNext(JsonUtils.fromJson(entry.value, subWrapper.infoClass))
    }

    override fun <T : BaseBizConfig> queryBizConfig(key: String, classType: Class<T>): BehaviorSubject<T> {
        // Reused per key, so the class passed on later calls is ignored.
        val subject: BehaviorSubject<T> = if (behaviorSubjectMap.containsKey(key)) {
            behaviorSubjectMap[key]!!.subject as BehaviorSubject<T>
        } else {
            val newSubject = BehaviorSubject.create<T>()
            behaviorSubjectMap[key] = SubjectWrapper(classType, newSubject)
            // Replays any cached value at once; otherwise the subject stays empty until a request
            // emits it.
            sendMessageByKey(key, currentResult)
            newSubject
        }
        return subject
    }
}
