/*
 * Sends a request to leave a chat room and reports the result through an ArgCompletion of
 * ChatRoom. The channel first calls getRequestBytes, which packs the app key, room id and
 * signed-in user id. It routes the packet by serviceName and functionName, then calls either
 * onError or onSuccess. onSuccess decodes the reply on the work queue. A zero result code first
 * starts removal of the room's broadcast subscriptions and then posts a ChatRoom built from the
 * returned room id to the main queue; any other code is posted as a failure.
 */
package com.yy.cim.chatroom._internals.rpc;

import android.support.annotation.NonNull;

import com.yy.cim.CIM;
import com.yy.cim._internals.PostFailure;
import com.yy.cim._internals.PostSuccess;
import com.yy.cim.channel.Channel;
import com.yy.cim.chatroom._internals.packet.Receiver;
import com.yy.cim.chatroom._internals.packet.Sender;
import com.yy.cim.chatroom._internals.packet.Uint32;
import com.yy.cim.chatroom._internals.packet.Uint64;
import com.yy.cim.chatroom._internals.proto.ChatRoomProto;
import com.yy.cim.id.ChatRoom;
import com.yy.cim.shared.DispatchQueue;
import com.yy.cim.shared.InvalidMeException;
import com.yy.cim.shared.log.Log;
import com.yy.cim.shared.log.trace.Trace;
import com.yy.platform.baseservice.YYServiceCore;
import com.yy.platform.baseservice.ResponseCallbacks;
import com.yy.platform.baseservice.requests.ListRequest;
import com.yy.platform.baseservice.subscribe.SubscriptionTarget;

import java.util.ArrayList;

public class RPCLeaveChatRoomReq implements Channel.RPC {
    public static final String TAG = "RPCLeaveChatRoomReq";
    public static final String RESTAG = "RPCLeaveChatRoomRes";
    /**
     * Trace flow created per request; getLogId returns its logId, and onError writes its error log
     * through the same flow.
     */
    private final Trace.Flow flow = new Trace.Flow();
    private final CIM.ArgCompletion<ChatRoom> mCompletion;
    /**
     * Kept as an int and used twice: packed as the unsigned room id of the request, and reused as
     * the key of every subscription target removed after a successful leave.
     */
    private final int roomid;

    public RPCLeaveChatRoomReq(int roomid, CIM.ArgCompletion<ChatRoom> completion) {
        this.roomid = roomid;
        this.mCompletion = completion;
    }

    @Override
    public long getLogId() {
        return flow.logId;
    }

    @Override
    public byte[] getRequestBytes() throws InvalidMeException {
        // The uid field needs the signed-in user's id, so a missing user aborts with
        // InvalidMeException before any packet is built.
        if (CIM.me() == null) {
            throw new InvalidMeException("me is null");
        }

        ChatRoomProto.PCS_LeaveChatRoomReq leaveChatRoomReq = new ChatRoomProto.PCS_LeaveChatRoomReq();
        leaveChatRoomReq.appkey = Uint32.toUInt(CIM.appId().longValue());
        leaveChatRoomReq.roomid = Uint32.toUInt(roomid);
        leaveChatRoomReq.uid = Uint64.toUInt(CIM.me().getId());

        // The packet is closed with endPack before its bytes are read with getBytes.
        Sender sender = new Sender(leaveChatRoomReq);
        sender.endPack();
        return sender.getBytes();
    }

    @Override
    public String serviceName() {
        return "chatroom_auther";
    }

    @Override
    public String functionName() {
        return "LeaveChatRoom";
    }

    @Override
    public void onError(@NonNull CIM.Error error) {
        Log.e(TAG, flow.trace("RPCLeaveChatRoomRes err, errInfo:%s", error.toString()));
        // Transport errors are logged with the flow trace and passed unchanged to the completion,
        // posted on the main queue.
        DispatchQueue.main.async(new PostFailure(mCompletion, error));
    }

    @Override
    public CIM.Error onSuccess(@NonNull final byte[] finalPayload) {
        // Decoding runs on the work queue and this method returns at once, so the caller only
        // hears the outcome later through mCompletion on the main queue.
        DispatchQueue.work.async(new Runnable() {
            @Override
            public void run() {
                // The reply is decoded as the shared PCS_CommonOperatorAuth2Res type: res holds
                // the result code and roomId echoes the room.
                ChatRoomProto.PCS_CommonOperatorAuth2Res res = new ChatRoomProto.PCS_CommonOperatorAuth2Res();
                new Receiver(finalPayload).unmarshallWrap2(res);

                Log.i(TAG, Trace.once().method(RESTAG)
                        .msg("resCode:%d, roomId:%d", res.res.intValue(), res.roomId.longValue()));

                // Result code 0 means success. For example, res 0 with roomId 42 yields
                // ChatRoom(42), while res 5 yields CIM.Error(5, "service err").
                if (res.res.intValue() == 0) {

                    // The unsubscribe call is started before success is posted but is not awaited.
                    // Its outcome is only logged, so the completion reports success even if
                    // unsubscribing fails.
                    _unsubscribeBroadcast();

                    DispatchQueue.main.async(new PostSuccess(mCompletion, new ChatRoom(res.roomId.longValue())));
                } else {
                    DispatchQueue.main.async(new PostFailure(mCompletion,
                            new CIM.Error(res.res.intValue(), "service err")));
                }
            }
        });
        return null;
    }

    /**
     * Builds one SubscriptionTarget per group, each keyed by the same roomid, and removes all
     * three in a single unSubscribeBroadcast call.
     */
    private void _unsubscribeBroadcast() {
        // the three broadcast groups of this room
        SubscriptionTarget channel = new SubscriptionTarget(2147483648L, roomid);
        SubscriptionTarget broadcastQueryResRouter = new SubscriptionTarget(2147483649L, roomid);
        SubscriptionTarget broadcastRegisterResRouter = new SubscriptionTarget(2147483650L, roomid);
        ArrayList<SubscriptionTarget> list = new ArrayList<>();
        list.add(channel);
        list.add(broadcastQueryResRouter);
        list.add(broadcastRegisterResRouter);

        // Neither callback touches mCompletion; they only log the SDK and server codes, or the
        // response code, together with the room id.
        YYServiceCore.getInstance().unSubscribeBroadcast(list,
                new ResponseCallbacks.ResponseCallback<ListRequest.ListResponse>() {
                    @Override
                    public void onFail(int requestId, int sdkResCode, int srvResCode, Exception e) {
                        Log.i(TAG, Trace.once().method("unSubscribeBroadcast failed")
                                .msg("sdkResCode:%d, srvResCode:%d, roomId:%d", sdkResCode, srvResCode, roomid));
                    }

                    @Override
                    public void onSuccess(int requestId, ListRequest.ListResponse response) {
                        Log.i(TAG, Trace.once().method("unSubscribeBroadcast success")
                                .msg("resCode:%d, roomId:%d", response.code, roomid));
                    }
                });
    }
}
