/*
 * requestUnifiedConfig asks for fresh configs for the given ids; each BehaviorSubject from
 * queryBizConfig gives a new subscriber the latest value at once.
 */
package com.yy.yinfu.common.api.unifiedconfig

import io.reactivex.subjects.BehaviorSubject

/**
 * The unified config center: business configs by key, each new value pushed to its subject.
 */
interface IUnifiedConfigCenterService {
    fun requestUnifiedConfig(sid: Long, ssid: Long, uid: Long)

    fun <T : BaseBizConfig> queryBizConfig(key: String, classType: Class<T>): BehaviorSubject<T>
}
