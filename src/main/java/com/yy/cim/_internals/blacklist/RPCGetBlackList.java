/*
 * Fetches the local user's whole blacklist over the Channel. getRequestBytes builds a
 * GetBlacklistRequest from the app id, the flow's log id and the user's uid. onSuccess decodes the
 * response on the work queue, resolves each uid through UserService, keeps only Fellow results and
 * posts the list to the main queue. Transport errors and decoding errors both reach the completion
 * as failures on the main queue.
 */
package com.yy.cim._internals.blacklist;

import android.support.annotation.NonNull;

import com.yy.cim.CIM;
import com.yy.cim._internals.PostFailure;
import com.yy.cim._internals.PostSuccess;
import com.yy.cim._internals.proto.BuddyOuterClass;
import com.yy.cim.channel.Channel;
import com.yy.cim.id.Fellow;
import com.yy.cim.id.Me;
import com.yy.cim.id.User;
import com.yy.cim.services.UserService;
import com.yy.cim.shared.DispatchQueue;
import com.yy.cim.shared.InvalidMeException;
import com.yy.cim.shared.log.Log;
import com.yy.cim.shared.log.trace.Trace;

import java.util.ArrayList;
import java.util.List;

public class RPCGetBlackList implements Channel.RPC {
    public static final String TAG = "RPCGetBlackList";

    /**
     * One flow per RPC instance: its logId is sent in the request, returned by getLogId and
     * attached to every log line, which ties them together.
     */
    private final Trace.Flow flow = new Trace.Flow();
    private final Me me;
    private final CIM.ArgCompletion<List<Fellow>> completion;

    RPCGetBlackList(Me me, CIM.ArgCompletion<List<Fellow>> completion) {
        this.me = me;
        this.completion = completion;
    }

    @Override
    public String functionName() {
        return "GetBlacklist";
    }

    @Override
    public long getLogId() {
        return flow.logId;
    }

    @Override
    public byte[] getRequestBytes() throws InvalidMeException {
        // A missing user stops the call before any request is built.
        if (me == null) {
            throw new InvalidMeException("me is null");
        }
        BuddyOuterClass.GetBlacklistRequest.Builder builder = BuddyOuterClass.GetBlacklistRequest.newBuilder();
        builder.setAppId(CIM.appId())
                .setLogId(flow.logId)
                .setSelfUid(me.getId());
        BuddyOuterClass.GetBlacklistRequest request = builder.build();
        Log.d(TAG, flow.trace().info("req", request));
        return request.toByteArray();
    }

    @Override
    public void onError(@NonNull CIM.Error error) {
        DispatchQueue.main.async(new PostFailure(completion, error));
    }

    @Override
    public CIM.Error onSuccess(final @NonNull byte[] payload) {
        // Decoding is deferred to the work queue and null is returned at once, so decoding errors
        // reach the caller through the completion, not through this return value.
        DispatchQueue.work.async(new Runnable() {
            @Override
            public void run() {
                BuddyOuterClass.GetBlacklistResponse resp;
                try {
                    BuddyOuterClass.GetBlacklistResponse.Builder builder = BuddyOuterClass.GetBlacklistResponse.newBuilder();
                    builder.mergeFrom(payload);
                    resp = builder.build();

                    List<Fellow> data = new ArrayList<Fellow>();
                    // Uids that resolve to a non-Fellow user are dropped; for example, uids 1, 2
                    // and 3, where 2 resolves to some other User type, give a list of two fellows.
                    for (long uid : resp.getUidsList()) {
                        User user = CIM.getService(UserService.class).acquireUser(uid);
                        if (user instanceof Fellow) {
                            data.add((Fellow) user);
                        }
                    }
                    DispatchQueue.main.async(new PostSuccess(completion, data));
                } catch (Throwable ex) {
                    Log.e(TAG, flow.trace("Exception")
                            .info("uid", me.getId())
                            .info("exception", ex));
                    // Any exception is wrapped in one error with code 2000, with the cause
                    // attached.
                    CIM.Error error = new CIM.Error(2000, "Protocol exceptions", ex);
                    DispatchQueue.main.async(new PostFailure(completion, error));
                }
            }
        });
        return null;
    }

    @Override
    public String serviceName() {
        return "";
    }
}
