/*
 * Declares the channel's requests: bind with a uid and token, unbind, a generic RPC with options,
 * and broadcast subscribe and unsubscribe for a list of groups. Each request reports through an
 * RPCCallback. The callback receives the request id and then either a typed response or the
 * transport code, server code and exception.
 */
package com.yy.platform.baseservice;

import android.os.Bundle;

import com.yy.platform.baseservice.task.BindTask;
import com.yy.platform.baseservice.task.BroadSubOrUnSubTask;
import com.yy.platform.baseservice.task.RPCTask;
import com.yy.platform.baseservice.task.UnBindTask;
import com.yy.platform.baseservice.utils.UserGroupType;

import java.util.ArrayList;

/**
 * The requests of the channel, answered on the main thread.
 */
public interface IRPCChannel {
    interface RPCCallback<T> {
        void onSuccess(int requestId, T response);

        /**
         * When the channel does not send a request, YYServiceCore's adapter calls this with
         * requestId -1, sdkCode NOT_SENT and serCode -1.
         */
        void onFail(int requestId, int sdkCode, int serCode, Exception e);
    }

    void bind(long uid, byte[] token, RPCCallback<BindTask.ResponseParam> callback);

    void unBind(RPCCallback<UnBindTask.ResponseParam> callback);

    void rpcCall(RPCTask.RequestParam param, Bundle options, RPCCallback<RPCTask.ResponseParam> callback);

    void subscribeBroadcast(ArrayList<UserGroupType> groups, RPCCallback<BroadSubOrUnSubTask.ResponseParam> callback);

    void unSubscribeBroadcast(ArrayList<UserGroupType> groups, RPCCallback<BroadSubOrUnSubTask.ResponseParam> callback);
}
