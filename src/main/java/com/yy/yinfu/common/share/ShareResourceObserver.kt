/*
 * Turns a JSON response stream into a single string callback. On a response with rescode 0 it
 * passes the "value" field as a string, and on a stream error it calls the block with an empty
 * string.
 */
package com.yy.yinfu.common.share

import com.google.gson.JsonObject
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import tv.athena.klog.api.KLog

class ShareResourceObserver(private val block: (resource: String) -> Unit) : Observer<JsonObject> {
    override fun onSubscribe(d: Disposable) {

    }

    override fun onNext(t: JsonObject) {
        this.handleResult(t)
    }

    /**
     * If rescode is missing or not 0, the block is not called, so the caller receives no callback
     * for that response.
     */
    private fun handleResult(result: JsonObject) {
        KLog.d("FollowService", "batchQueryFollowStatus onNext:$result")
        if (result.has("rescode")) {
            val rescode = result.get("rescode")
            if (rescode.asInt == 0) {
                val value = result.get("value")
                val resource=value.asString
                block(resource)
            }
        }
    }

    override fun onError(e: Throwable) {
        KLog.d("FollowService", "batchQueryFollowStatus onError:$e")
        block("")
    }

    override fun onComplete() {

    }
}
