/*
 * Describes one AddBlacklist call as a Channel.RPC: the names, log id and request bytes go out,
 * and the outcome comes back through onError or onSuccess, which hand it to the completion.
 */
package com.yy.cim._internals.blacklist;

import android.support.annotation.NonNull;

import com.yy.cim.CIM;
import com.yy.cim._internals.proto.BuddyOuterClass;
import com.yy.cim.channel.Channel;
import com.yy.cim.id.Fellow;
import com.yy.cim.id.Me;
import com.yy.cim.shared.InvalidMeException;
import com.yy.cim.shared.log.Log;
import com.yy.cim.shared.log.trace.Trace;

/**
 * Adds the fellow to the current user's blacklist on the server. The completion is called on the
 * channel's thread.
 */
class RPCBlockUser implements Channel.RPC {
    public static final String TAG = "RPCBlockUser";

    /**
     * One flow per call; its logId is both returned by getLogId and written into the request,
     * tying the log lines to this request.
     */
    final Trace.Flow flow = new Trace.Flow();
    /**
     * Package-private so that RPCUnblockUser can build its own request from the same fellow and
     * me.
     */
    final Fellow fellow;
    final Me me;
    private final CIM.Completion completion;

    RPCBlockUser(Fellow fellow, Me me, CIM.Completion completion) {
        this.fellow = fellow;
        this.me = me;
        this.completion = completion;
    }

    @Override
    public String serviceName() {
        return "";
    }

    @Override
    public String functionName() {
        return "AddBlacklist";
    }

    @Override
    public long getLogId() {
        return flow.logId;
    }

    @Override
    public byte[] getRequestBytes() throws InvalidMeException {
        // Without a current user no request can be built, so the exception is thrown before
        // anything is serialized.
        if (me == null) {
            throw new InvalidMeException("me is null");
        }
        return BuddyOuterClass.AddBlacklistRequest.newBuilder().setAppId(CIM.appId()).setLogId(flow.logId)
                .setSelfUid(me.getId()).setAddedUid(fellow.getId()).build().toByteArray();
    }

    @Override
    public void onError(@NonNull CIM.Error error) {
        Log.e(TAG, flow.trace(functionName() + " failed").info("fellow", fellow).info("error", error));
        completion.onFailed(error);
    }

    @Override
    public CIM.Error onSuccess(@NonNull byte[] payload) {
        // The payload is not read; success is reported at once and no error is returned.
        completion.onSuccess();
        return null;
    }
}
