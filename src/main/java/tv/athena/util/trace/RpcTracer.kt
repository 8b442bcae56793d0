/*
 * Pairs a begin and an end under one trace id and reports the elapsed time, with the uri given at
 * begin, to Hiido as a return code.
 */
package tv.athena.util.trace

import tv.athena.util.hiido.HiidoStatistics
import java.util.concurrent.ConcurrentHashMap

/**
 * Times calls: end reports the time since the begin of the same trace id as a return code.
 */
object RpcTracer {
    /**
     * Maps a trace id to its uri and start time in milliseconds; the concurrent map lets begin and
     * end run on different threads.
     */
    private val traces = ConcurrentHashMap<String, Pair<String, Long>>()

    fun begin(scode: Int, uri: String, traceId: String) {
        traces[traceId] = uri to System.currentTimeMillis()
    }

    fun end(scode: Int, traceId: String, code: String) {
        // An end with no earlier begin, or a second end for the same id, reports nothing. For
        // example, begin at 1000 ms and end at 1250 ms reports 250.
        val (uri, start) = traces.remove(traceId) ?: return
        HiidoStatistics.reportReturnCode(scode, uri, System.currentTimeMillis() - start, code)
    }
}
