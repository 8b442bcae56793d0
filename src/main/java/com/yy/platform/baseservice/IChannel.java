/*
 * Adds to IRPCChannel's requests the setters for statistics, packet reports, default headers and
 * route args, token supply and forced logout, plus register and unregister pairs for unicast and
 * broadcast listeners. YYServiceCore's adapter forwards each call to the underlying channel and
 * wraps listener types whose method names differ.
 */
package com.yy.platform.baseservice;

import java.util.Map;

/**
 * The channel as YYServiceCore.init hands it out.
 */
public interface IChannel extends IRPCChannel {
    void setHiidoMetricsApi(IChannelListener.IServiceHiidoMetricsStatisApi api);

    void setReportPktApi(IChannelListener.IReportPktApi api);

    void setDefaultHeaders(Map<String, String> headers);

    void setDefaultRouteArgs(Map<String, String> args);

    void setTokenProvider(IChannelListener.TokenProvider provider);

    void setForceUnBindListener(IChannelListener.AuthNotifyListener listener);

    void registUnicastListener(IChannelListener.IServiceUnicastNotify listener);

    void unregistUnicastListener(IChannelListener.IServiceUnicastNotify listener);

    void registBroadcastListener(IChannelListener.IServiceBroadcastNotify listener);

    void unregistBroadcastListener(IChannelListener.IServiceBroadcastNotify listener);
}
