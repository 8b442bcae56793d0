/*
 * Sends DismissChatRoom for one room to chatroom_auther on behalf of the current user and relays
 * the answer. The request packs the app id, the room id and the user's id. A transport failure
 * goes straight to mCompletion. A reply is decoded on the work queue, and its result code chooses
 * between a ChatRoom for the reply's roomId and a CIM.Error. Every outcome is posted on the main
 * queue.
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

/**
 * 解散房间的消息处理
 */
public class RPCDismissChatRoomReq implements Channel.RPC {
    public static final String TAG = "RPCDismissChatRoom";

    private final Trace.Flow flow = new Trace.Flow();
    private final CIM.ArgCompletion<ChatRoom> mCompletion;
    /**
     * The room to dismiss, packed through Uint32 together with the app id.
     */
    private final int roomid;

    public RPCDismissChatRoomReq(int roomid, CIM.ArgCompletion<ChatRoom> completion) {
        this.roomid = roomid;
        mCompletion = completion;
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
        return "DismissChatRoom";
    }

    @Override
    public byte[] getRequestBytes() throws InvalidMeException {
        if (CIM.me() == null) {
            throw new InvalidMeException("me is null");
        }

        ChatRoomProto.PCS_DismissChatRoomReq dismissChatRoomReq = new ChatRoomProto.PCS_DismissChatRoomReq();
        dismissChatRoomReq.appkey = Uint32.toUInt(CIM.appId());
        dismissChatRoomReq.roomid = Uint32.toUInt(roomid);
        // The dismissing user is always the current user. No other uid can be passed in.
        dismissChatRoomReq.uid = Uint64.toUInt(CIM.me().getId());

        Sender sender = new Sender(dismissChatRoomReq);
        sender.endPack();
        return sender.getBytes();
    }

    @Override
    public void onError(@NonNull CIM.Error error) {
        // Log lines for this request use the "deleteChatRoom" label rather than the class name, so
        // search for that label when tracing a dismiss.
        Log.e(TAG, flow.trace("deleteChatRoom res err, errInfo:%s", error.toString()));
        DispatchQueue.main.async(new PostFailure<>(mCompletion, error));
    }

    @Override
    public CIM.Error onSuccess(@NonNull final byte[] finalPayload) {
        // Decoding runs on the work queue, and the method returns null without waiting. The result
        // reaches the caller only through mCompletion.
        DispatchQueue.work.async(new Runnable() {
            @Override
            public void run() {
                final ChatRoomProto.PCS_CommonOperatorAuth2Res res = new ChatRoomProto.PCS_CommonOperatorAuth2Res();
                new Receiver(finalPayload).unmarshallWrap2(res);
                Log.i(TAG,
                        Trace.once().method("deleteChatRoom res")
                                .msg("resCode:%d, roomId:%d", res.res.intValue(),
                                        res.roomId.longValue()));

                // A result of 0 reports a ChatRoom built from the roomId the reply carries, not
                // from the roomid field. Any other code becomes a CIM.Error with "service err".
                if (res.res.intValue() == 0) {
                    DispatchQueue.main.async(new PostSuccess<>(mCompletion, new ChatRoom(res.roomId.longValue())));
                } else {
                    DispatchQueue.main.async(new PostFailure<>(mCompletion, new CIM.Error(res.res.intValue(), "service err")));
                }
            }
        });

        return null;
    }
}
