/*
 * Turns pulled blacklist-added and blacklist-removed notifications into BlacklistNotifyMsg objects
 * for the message queue. getActions declares the two actions, and parse picks the add or the
 * remove decoder by action. Each decoder reads the protobuf request from the chat content and
 * resolves both uids into users through UserService. A failure while decoding or resolving is
 * logged and produces null instead of an exception.
 */
package com.yy.cim._internals.blacklist;

import com.yy.cim.CIM;
import com.yy.cim._internals.mq.MQService;
import com.yy.cim._internals.proto.BuddyOuterClass;
import com.yy.cim._internals.proto.Im;
import com.yy.cim._internals.proto.Pull;
import com.yy.cim.services.UserService;
import com.yy.cim.shared.log.Log;
import com.yy.cim.shared.log.trace.Trace;

import java.util.Arrays;
import java.util.List;

import junit.framework.Assert;

public class MQBlacklistNtfyMsgParser implements MQService.MsgParser {
    public static final String TAG = "MQBlacklistNtfyMsgParser";

    private BlacklistNotifyMsg parseBlacklistAddMsg(Pull.Msg msg) {
        // The assertion sits outside the try, so a mismatched action throws rather than returning
        // null.
        Assert.assertEquals(
                Im.Action.kNotifyBlacklistAddedRequest,
                msg.getAction());

        BuddyOuterClass.NotifyBlacklistAddedRequest request;
        try {
            BuddyOuterClass.NotifyBlacklistAddedRequest.Builder builder = BuddyOuterClass.NotifyBlacklistAddedRequest.newBuilder();
            // mergeFrom throws on malformed bytes; the catch below handles that along with
            // failures in acquireUser.
            builder.mergeFrom(msg.getChatContent());
            request = builder.build();
            // true marks an addition; the initiator comes first and the blocked user second, which
            // is the order processNotificationMessage reads them in.
            return new BlacklistNotifyMsg(
                    true,
                    CIM.getService(UserService.class).acquireUser(request.getInitiateUid()),
                    CIM.getService(UserService.class).acquireUser(request.getAddedUid())
            );
        } catch (Throwable ex) {
            Log.e(TAG, Trace.once("Failed parsing Blacklist AddMsg")
                    .info("action", msg.getAction())
                    .info("seqId", msg.getSeqId())
                    .info("exception", ex.getMessage()));
            // The log carries the action, the seqId and the exception message for tracing the bad
            // message.
            return null;
        }
    }

    private BlacklistNotifyMsg parseBlacklistRemoveMsg(Pull.Msg msg) {
        Assert.assertEquals(
                Im.Action.kNotifyBlacklistRemovedRequest,
                msg.getAction());
        BuddyOuterClass.NotifyBlacklistRemovedRequest request;
        try {
            BuddyOuterClass.NotifyBlacklistRemovedRequest.Builder builder = BuddyOuterClass.NotifyBlacklistRemovedRequest.newBuilder();
            builder.mergeFrom(msg.getChatContent());
            request = builder.build();
            // false marks a removal; the second user is the one taken off the initiator's list.
            return new BlacklistNotifyMsg(
                    false,
                    CIM.getService(UserService.class).acquireUser(request.getInitiateUid()),
                    CIM.getService(UserService.class).acquireUser(request.getRemovedUid())
            );
        } catch (Throwable ex) {
            Log.e(TAG, Trace.once("Failed parsing Blacklist RemoveMsg")
                    .info("action", msg.getAction())
                    .info("seqId", msg.getSeqId())
                    .info("exception", ex.getMessage()));
            return null;
        }
    }

    @Override
    public List<Im.Action> getActions() {
        // These two actions are the only ones parse knows how to decode.
        return Arrays.asList(
                Im.Action.kNotifyBlacklistAddedRequest,
                Im.Action.kNotifyBlacklistRemovedRequest);
    }

    @Override
    public CIM.Message parse(Pull.Msg msg) {
        // Every action other than the added one goes to the remove decoder, whose assertion
        // rejects anything that is not the removed action.
        if (msg.getAction() == Im.Action.kNotifyBlacklistAddedRequest) {
            return parseBlacklistAddMsg(msg);
        } else {
            return parseBlacklistRemoveMsg(msg);
        }
    }

    @Override
    public String toString() {
        return "MQSNotificationMsgParser";
    }
}
