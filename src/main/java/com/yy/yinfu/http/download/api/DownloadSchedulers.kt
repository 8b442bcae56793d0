/*
 * Hands out RxJava's io scheduler, the thread pool meant for blocking work.
 */
package com.yy.yinfu.http.download.api

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

/** Where downloads run. */
object DownloadSchedulers {
    fun scheduler(): Scheduler = Schedulers.io()
}
