/*
 * Downloads a task's files one after another, with blocking OkHttp calls inside an Observable.
 * Nothing runs until someone subscribes, and the work happens on the subscriber's thread. Each
 * task emits a start state, then progress states spread over all its URLs, then a done state. Any
 * HTTP or IO failure ends the stream through onError. All requests share one client, whose
 * interceptor can send them to another server.
 */
package com.yy.yinfu.http.download.api

import io.reactivex.Observable
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException

/**
 * Downloads files over HTTP into a folder, telling the state as it goes.
 */
object SimpleDownloadMgr {
    /** The setting yinfu.api.server (scheme://host:port), when given, points every host at that one server. */
    private val client = OkHttpClient.Builder().addInterceptor { chain ->
        val server = System.getProperty("yinfu.api.server")?.let { HttpUrl.get(it) }
        // When the property is set, only the scheme, host and port change; the path and query
        // stay. A value that HttpUrl.get cannot parse throws.
        chain.proceed(if (server == null) chain.request() else chain.request().newBuilder()
            .url(chain.request().url().newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build()).build())
    }.build()

    /** The file name a URL is kept under: its last path segment. */
    fun getFileName(url: String): String = url.substringBefore('?').substringAfterLast('/')

    /** Downloads urls into dir (into dir/id when inIdDir), one task with the id. */
    fun download(id: String, dir: String, inIdDir: Boolean, vararg urls: String): Observable<StateInfo> =
        Observable.create { emitter ->
            val target = if (inIdDir) File(dir, id) else File(dir)
            target.mkdirs()
            emitter.onNext(StateInfo(id, 0, 0f))
            urls.forEachIndexed { index, url ->
                client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    val body = response.body()
                    if (!response.isSuccessful || body == null) {
                        // A non-2xx status or a missing body fails the whole task, and later URLs
                        // are not fetched.
                        throw IOException("download $url: HTTP ${response.code()}")
                    }
                    // contentLength is -1 when the server sends no length, and this file's share
                    // of the progress then stays 0.
                    val total = body.contentLength()
                    var done = 0L
                    // Any existing file with that name is overwritten.
                    File(target, getFileName(url)).outputStream().use { out ->
                        val buffer = ByteArray(8192)
                        body.byteStream().use { input ->
                            for (read in generateSequence { input.read(buffer) }.takeWhile { it >= 0 }) {
                                out.write(buffer, 0, read)
                                done += read
                                // E.g. the second of 3 URLs, half done, gives (1 + 0.5) / 3 = 0.5.
                                val part = if (total > 0) done.toFloat() / total else 0f
                                emitter.onNext(StateInfo(id, 1, (index + part) / urls.size))
                            }
                        }
                    }
                }
            }
            emitter.onNext(StateInfo(id, 2, 1f))
            emitter.onComplete()
        }
}
