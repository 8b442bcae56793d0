/*
 * Declares the listener types handed to IChannel. The status, broadcast, unicast and token types
 * only extend ChannelCallbacks interfaces, so the channel can take them unwrapped.
 * AuthNotifyListener, IReportPktApi and IServiceHiidoMetricsStatisApi have their own method names,
 * and YYServiceCore's adapter bridges them.
 */
package com.yy.platform.baseservice;

import java.util.Map;

/**
 * The listeners of IChannel; those shaped like the channel's own callbacks are those callbacks.
 */
public interface IChannelListener {
    interface ChannelStatusListener extends ChannelCallbacks.ChannelStatusListener {
    }

    interface IServiceBroadcastNotify extends ChannelCallbacks.BroadcastListener {
    }

    interface IServiceUnicastNotify extends ChannelCallbacks.UnicastListener {
    }

    interface TokenProvider extends ChannelCallbacks.TokenProvider {
    }

    interface AuthNotifyListener {
        void OnForceOut(long uid, int code, String msg);
    }

    interface IReportPktApi {
        void reportPktError(int retCode, String errMsg, String monitorName);
    }

    interface IServiceHiidoMetricsStatisApi {
        void reportCount(int scode, String uri, String countName, long count);

        void reportReturnCode(int scode, String uri, long timeConsumption, String code);

        /**
         * Receives the namespace and maps of
         * ChannelCallbacks.HiidoStatisApi.reportStatisticContent unchanged.
         */
        void reportStatisticContentTemporary(String act, Map<String, Integer> metric, Map<String, Long> elapsedtime, Map<String, String> dimension);
    }
}
