/*
 * Groups the single-purpose callback interfaces the channel invokes: a token source per uid,
 * connection status, forced unbind, packet reports, broadcast and unicast pushes, and statistics
 * reports. Pushes carry the uid, server, function, proto type and data bytes. Several
 * IChannelListener types extend these interfaces, so one object serves both.
 */
package com.yy.platform.baseservice;

import java.util.Map;

/**
 * What the channel calls back: tokens, connection status, forced unbind, pushes and statistics.
 */
public class ChannelCallbacks {
    public interface TokenProvider {
        byte[] getToken(long uid);
    }

    public interface ChannelStatusListener {
        void OnStatus(int status);
    }

    public interface AuthNotifyListener {
        void onForceUnBind(long uid, int code, String reason);
    }

    public interface ReportPktApi {
        void reportPkt(int code, String pkt, String extra);
    }

    public interface BroadcastListener {
        void OnBroadCast(long uid, long groupType, long groupId, String serverName, String funcName, String protoType, byte[] data);
    }

    public interface UnicastListener {
        void OnUnicast(long uid, String serverName, String funcName, String protoType, byte[] data);
    }

    public interface HiidoStatisApi {
        void reportReturnCode(int scode, String uri, long time, String code);

        void reportCount(int scode, String uri, String name, long count);

        /**
         * Integer, long and string values arrive as separate maps keyed by name under one
         * namespace.
         */
        void reportStatisticContent(String nameSpace, Map<String, Integer> iNums, Map<String, Long> lVals, Map<String, String> sVals);
    }
}
