/*
 * Declares what the rest of the SDK needs from the transport: RPC describes one call and receives
 * its outcome, NotificationHandler receives pushes by function name, and StateChangedListener
 * hears of connects and disconnects.
 */
package com.yy.cim.channel;

import com.google.protobuf.InvalidProtocolBufferException;
import com.yy.cim.CIM;
import com.yy.cim.shared.InvalidEncodeException;
import com.yy.cim.shared.InvalidMeException;

/**
 * The SDK's transport: runs RPCs, reports the connection state and hands pushed notifications to
 * their handlers.
 */
public interface Channel extends CIM.Service {

    interface StateChangedListener {
        void onChannelConnected();

        void onChannelDisconnected();
    }

    /** Receives the pushes made to its function name. */
    interface NotificationHandler {
        String functionName();

        void onNotify(byte[] data);
    }

    /** One call: its service and function (an empty service goes to the proxy), request and reply. */
    interface RPC {
        String serviceName();

        String functionName();

        long getLogId();

        /**
         * May refuse to build a request by throwing InvalidMeException, as the blacklist RPCs do
         * when there is no current user.
         */
        byte[] getRequestBytes() throws InvalidMeException;

        void onError(CIM.Error error);

        /**
         * Returns a CIM.Error; the RPCs shown return null after reporting success.
         */
        CIM.Error onSuccess(byte[] payload) throws InvalidProtocolBufferException, InvalidEncodeException;
    }

    void run(RPC rpc);

    void addStateListener(StateChangedListener listener);

    void removeStateListener(StateChangedListener listener);

    void addNotificationHandler(NotificationHandler handler);

    void removeNotificationHandler(NotificationHandler handler);
}
