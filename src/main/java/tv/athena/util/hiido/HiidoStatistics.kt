/*
 * Thin pass-through to the Hiido SDK singleton: each method forwards its arguments unchanged, with
 * no buffering or filtering. RpcTracer feeds reportReturnCode with measured call durations.
 */
package tv.athena.util.hiido

import com.yy.hiidostatis.api.HiidoSDK

/**
 * Metrics for the Hiido statistics SDK, under a business code (scode).
 */
object HiidoStatistics {

    /**
     * Adds count under countName for the given scode and uri.
     */
    fun reportCount(scode: Int, uri: String, countName: String, count: Long) {
        HiidoSDK.instance().reportCount(scode, uri, countName, count)
    }

    /**
     * timeConsumption is a duration in milliseconds when it comes from RpcTracer, and code is the
     * outcome label passed to end.
     */
    fun reportReturnCode(scode: Int, uri: String, timeConsumption: Long, code: String) {
        HiidoSDK.instance().reportReturnCode(scode, uri, timeConsumption, code)
    }

    /**
     * Sends one event act with three maps: counted metrics, elapsed times and string dimensions.
     */
    fun reportStatisticContentTemporary(act: String, metric: Map<String, Int>, elapsedtime: Map<String, Long>,
                                        dimension: Map<String, String>) {
        HiidoSDK.instance().reportStatisticContentTemporary(act, metric, elapsedtime, dimension)
    }
}
