/*
 * Two callback shapes for channel answers: ResponseCallback gives the request id with a response
 * or codes, and ResponseListener adds a message text to each.
 */
package com.yy.platform.baseservice;

/**
 * Answers to a request sent on the channel. sdkRes is the transport result (1 when the server
 * answered), srvRes the server's code.
 */
public class ResponseCallbacks {
    public interface ResponseCallback<T> {
        void onSuccess(int requestId, T resp);

        /**
         * ChannelAdapter.Answer passes sdkRes and srvRes on unchanged.
         */
        void onFail(int requestId, int sdkRes, int srvRes, Exception e);
    }

    public interface ResponseListener<T> {
        void onSuccess(int requestId, String msg, T resp);

        void onFail(int requestId, String msg, int sdkRes, int srvRes, Exception e);
    }
}
