/*
 * Pairs a config subject with the class used to parse each JSON value pushed into it.
 */
package com.yy.yinfu.common.unifiedconfig

import io.reactivex.subjects.BehaviorSubject

internal class SubjectWrapper<T>(infoClass: Class<T>,
                        behaviorSubject: BehaviorSubject<T>) {
    val infoClass: Class<T> = infoClass
    val subject: BehaviorSubject<T> = behaviorSubject
}
