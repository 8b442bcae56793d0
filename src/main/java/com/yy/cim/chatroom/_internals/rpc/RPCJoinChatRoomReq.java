/*
 * Joins a chat room through chatroom_auther and, once the server accepts, subscribes the client to
 * the room's broadcasts before reporting success. The two constructors pick where results go. The
 * password form sets bTwice and reports to completion. The other form leaves bTwice false and
 * reports to authCompletion, which can also receive a password challenge. After getRequestBytes,
 * the channel calls onError or onSuccess. A zero result leads to _subscribeBroadcast, whose
 * callback decides the final success or failure. Every outcome here is posted on the work queue.
 */
package com.yy.cim.chatroom._internals.rpc;

import android.support.annotation.NonNull;

import com.yy.cim.CIM;
import com.yy.cim._internals.PostFailure;
import com.yy.cim._internals.PostSuccess;
import com.yy.cim.channel.Channel;
import com.yy.cim.chatroom.Challenges;
import com.yy.cim.chatroom._internals.ChallengeImpl;
import com.yy.cim.chatroom._internals.packet.Receiver;
import com.yy.cim.chatroom._internals.packet.Sender;
import com.yy.cim.chatroom._internals.packet.Uint32;
import com.yy.cim.chatroom._internals.packet.Uint64;
import com.yy.cim.chatroom._internals.proto.ChatRoomProto;
import com.yy.cim.shared.DispatchQueue;
import com.yy.cim.shared.InvalidMeException;
import com.yy.cim.shared.log.Log;
import com.yy.cim.shared.log.trace.Trace;
import com.yy.platform.baseservice.YYServiceCore;
import com.yy.platform.baseservice.ResponseCallbacks;
import com.yy.platform.baseservice.subscribe.SubscriptionTarget;
import com.yy.platform.baseservice.requests.ListRequest.ListResponse;

import java.util.ArrayList;
import java.util.Map;

public class RPCJoinChatRoomReq implements Channel.RPC {
    public static final String TAG = "RPCJoinChatRoomReq";

    /**
     * Used only when bTwice is false. It is set only by the challenge-capable constructor and
     * stays null otherwise.
     */
    private Challenges.JoiningCompletion authCompletion = null;
    private final Trace.Flow flow = new Trace.Flow();
    private final int roomid;
    private final Map<String, String> joinProps;
    /**
     * Fixed at construction and read by every reporting branch. True sends outcomes to completion,
     * false sends them to authCompletion.
     */
    private boolean bTwice = false;
    private CIM.Completion completion = null;
    /**
     * Stays empty under the second constructor, so that form never adds a password entry.
     */
    private String password = "";

    public RPCJoinChatRoomReq(int roomid, String password, Map<String, String> props, CIM.Completion completion) {
        this.roomid = roomid;
        this.joinProps = props;
        this.password = password;
        this.completion = completion;
        bTwice = true;
    }

    public RPCJoinChatRoomReq(final int roomid, final Map<String, String> props, Challenges.JoiningCompletion completion) {
        this.roomid = roomid;
        this.joinProps = props;
        authCompletion = completion;
        bTwice = false;
    }

    @Override
    public long getLogId() {
        return flow.logId;
    }

    @Override
    public String serviceName() {
        return "chatroom_auther";
    }

    @Override
    public String functionName() {
        return "JoinChatRoom";
    }

    /**
     * Throws InvalidMeException when there is no current user. joinProps is assigned to the packet
     * as passed in, with the password put under "password" when one is given.
     */
    @Override
    public byte[] getRequestBytes() throws InvalidMeException {
        if (CIM.me() == null) {
            throw new InvalidMeException("me is null");
        }
        ChatRoomProto.PCS_JoinChatRoomReq joinChatRoomReq = new ChatRoomProto.PCS_JoinChatRoomReq();
        joinChatRoomReq.appkey = Uint32.toUInt(CIM.appId());
        joinChatRoomReq.roomid = Uint32.toUInt(roomid);
        joinChatRoomReq.uid    = Uint64.toUInt(CIM.me().getId());
        // The packet takes the same map instance, not a copy, so the password put below also lands
        // in the map the caller passed in.
        joinChatRoomReq.joinProps = joinProps;
        if (password != null && !password.equals("")) {
            joinChatRoomReq.joinProps.put("password", password);
        }

        Sender sender = new Sender(joinChatRoomReq);
        sender.endPack();
        return sender.getBytes();
    }

    @Override
    public void onError(@NonNull CIM.Error error) {
        Log.e(TAG, flow.trace("JoinChatRoomRes err, errInfo:%s", error.toString()));
        // Transport errors skip the broadcast subscription entirely and go to whichever completion
        // bTwice selects.
        if(!bTwice) {
            DispatchQueue.work.async(new PostFailure<>(authCompletion, error));
        }else{
            DispatchQueue.work.async(new PostFailure<>(completion, error));
        }
    }

    /**
     * Runs only after the server has accepted the join. The caller's success depends on this
     * subscription, so a failed subscription turns an accepted join into a failure.
     */
    private void _subscribeBroadcast() {
        // 订阅聊天室的三类广播
        SubscriptionTarget subscriptionTarget = new SubscriptionTarget(0x80000000L, roomid);
        // All three targets carry the same room id and differ only in their first value. They are
        // sent together in one subscribeBroadcast call.
        SubscriptionTarget broadcasts = new SubscriptionTarget(0x80000001L, roomid);
        SubscriptionTarget alliveBroadcasts = new SubscriptionTarget(0x80000002L, roomid);
        ArrayList<SubscriptionTarget> targets = new ArrayList<>();
        targets.add(subscriptionTarget);
        targets.add(broadcasts);
        targets.add(alliveBroadcasts);
        YYServiceCore.getInstance().subscribeBroadcast(targets, new ResponseCallbacks.ResponseCallback<ListResponse>() {
            @Override
            public void onSuccess(int requestId, ListResponse listResponse) {
                // Only the log uses listResponse.code. Success is reported whatever that code is,
                // as long as this callback runs.
                Log.i(TAG,
                        Trace.once().method("subscribeBroadcast success")
                                .msg("resCode:%d, roomId:%d", listResponse.code,
                                        roomid));

                if(!bTwice){
                    DispatchQueue.work.async(new PostSuccess<>(authCompletion));
                }else{
                    DispatchQueue.work.async(new PostSuccess<>(completion));
                }
            }

            @Override
            public void onFail(int requestId, int sdkRes, int srvRes, Exception e) {
                Log.e(TAG,
                        Trace.once().method("subscribeBroadcast failed")
                                .msg("sdkResCode:%d, srvResCode:%d, roomId:%d", sdkRes, srvRes,
                                        roomid));

                // The caller's error carries srvRes. The sdkRes value and the exception only reach
                // the log.
                if(!bTwice){
                    DispatchQueue.work.async(new PostFailure<>(authCompletion, new CIM.Error(srvRes, "service err")));
                }else{
                    DispatchQueue.work.async(new PostFailure<>(completion, new CIM.Error(srvRes, "service err")));
                }
            }
        });
    }

    @Override
    public CIM.Error onSuccess(@NonNull final byte[] finalPayload) {
        DispatchQueue.work.async(new Runnable() {
            @Override
            public void run() {
                final ChatRoomProto.PCS_CommonOperatorAuth2Res res = new ChatRoomProto.PCS_CommonOperatorAuth2Res();
                new Receiver(finalPayload).unmarshallWrap2(res);
                Log.i(TAG,
                        Trace.once().method("JoinChatRoomRes")
                                .msg("resCode:%d, roomId:%d", res.res.intValue(),
                                        res.roomId.longValue()));

                // A result of 0 does not finish the join yet. Success waits for the broadcast
                // subscription.
                if (res.res.intValue() == 0) {
                    _subscribeBroadcast();
                } else {
                    // In the challenge form (bTwice false), result 0x0bbe is not reported as a
                    // failure. Instead, authCompletion receives a PasswordImpl for the reply's
                    // roomId. In the password form, the same code is an ordinary failure.
                    if(res.res.intValue() == 0x0bbe){
                        if (!bTwice){
                            final ChallengeImpl.PasswordImpl passwordImpl = new ChallengeImpl.PasswordImpl(res.roomId.longValue());
                            DispatchQueue.work.async(new Runnable() {
                                @Override
                                public void run() {
                                    // When authCompletion is null, the challenge is dropped and
                                    // nothing is reported.
                                    if (authCompletion != null) {
                                        authCompletion.onReceiveChallenge(passwordImpl);
                                    }
                                }
                            });

                        }else {
                            DispatchQueue.work.async(new PostFailure<>(completion, new CIM.Error(res.res.intValue(), "service err")));
                        }
                    }else {
                        // Any other non-zero code is a plain failure carrying that code and
                        // "service err", sent to the completion that bTwice selects.
                        if(!bTwice){
                            DispatchQueue.work.async(new PostFailure<>(authCompletion, new CIM.Error(res.res.intValue(), "service err")));
                        }
                        else {
                            DispatchQueue.work.async(new PostFailure<>(completion, new CIM.Error(res.res.intValue(), "service err")));
                        }
                    }
                }
            }
        });

        // Null is returned before any decoding happens. Every result, including the challenge,
        // arrives later through the completions.
        return null;
    }
}
