/*
 * Builds the request that grants or revokes an admin role for a user in a chat room and reports
 * the outcome through a completion. getRequestBytes packs the app id, room id, the current user as
 * admin, the target uid, the operation and the role into a PCS_UpdateChatRoomRolerReq. onSuccess
 * decodes the reply on the work queue, onError logs the failure, and both post the result to the
 * main queue.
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

public class RPCUpdateChatRoomRoleReq implements Channel.RPC {

    public static final String TAG = "RPCUpdateChatRoomRolerReq";
    public static final String RESTAG = "RPCUpdateChatRoomRolerRess";

    /**
     * One flow per request; getLogId exposes its id so that the channel's logs and this error
     * trace line match.
     */
    private final Trace.Flow flow = new Trace.Flow();

    /**
     * On success it receives a ChatRoom built from the room id that the server sends back.
     */
    private final CIM.ArgCompletion<ChatRoom> mCompletion;
    private final long roomid;
    private final long uid;
    private final ChatRoomProto.ChatRoomOpEnum op;
    private final ChatRoomProto.AdminRoleTypeEnum roler;


    public RPCUpdateChatRoomRoleReq(final long roomid, final long uid, ChatRoomProto.AdminRoleTypeEnum adminType,
                                    ChatRoomProto.ChatRoomOpEnum opType,
                                    CIM.ArgCompletion<ChatRoom> completion) {
        this.roomid = roomid;
        this.uid = uid;
        op = opType;
        roler = adminType;
        mCompletion = completion;
    }

    @Override
    public String functionName() {
        return "UpdateRoler";
    }

    @Override
    public long getLogId() {
        return flow.logId;
    }

    @Override
    public byte[] getRequestBytes() throws InvalidMeException {
        // The current user is sent as the admin performing the change, so the call fails early
        // without one.
        if (CIM.me() == null) {
            throw new InvalidMeException("me is null");
        }
        ChatRoomProto.PCS_UpdateChatRoomRolerReq req = new ChatRoomProto.PCS_UpdateChatRoomRolerReq();
        req.appkey = Uint32.toUInt(CIM.appId().longValue());
        req.roomid = Uint32.toUInt(roomid);
        req.admin = Uint64.toUInt(CIM.me().getId());
        req.uid = Uint64.toUInt(uid);
        // op travels as its enum position (the first constant gives 0), while roler uses its own
        // code, so reordering ChatRoomOpEnum constants changes what the server receives.
        req.op = Uint32.toUInt(op.ordinal());
        req.roler = roler.getCode();
        Sender sender = new Sender(req);
        sender.endPack();
        return sender.getBytes();
    }

    @Override
    public void onError(@NonNull CIM.Error errInfo) {
        Log.e(TAG, flow.trace("RPCUpdateChatRoomRolerRess err, errInfo:%s", errInfo.toString()));
        DispatchQueue.main.async(new PostFailure(mCompletion, errInfo));
    }

    @Override
    public CIM.Error onSuccess(@NonNull final byte[] finalPayload) {
        // Decoding runs on the work queue and null is returned right away; the result reaches the
        // caller only through the completion.
        DispatchQueue.work.async(new Runnable() {
            @Override
            public void run() {
                ChatRoomProto.PCS_CommonOperatorAuth2Res res = new ChatRoomProto.PCS_CommonOperatorAuth2Res();
                new Receiver(finalPayload).unmarshallWrap2(res);
                Log.i(TAG, Trace.once().method(RESTAG).msg("resCode:%d, roomId:%d", res.res.intValue(),
                        res.roomId.longValue()));
                // Code 0 yields a ChatRoom built from the reply's roomId; any other code becomes
                // CIM.Error(code, "service err").
                if (res.res.intValue() == 0) {
                    DispatchQueue.main.async(new PostSuccess(mCompletion, new ChatRoom(res.roomId.longValue())));
                } else {
                    DispatchQueue.main.async(
                            new PostFailure(mCompletion, new CIM.Error(res.res.intValue(), "service err")));
                }
            }
        });
        return null;
    }

    @Override
    public String serviceName() {
        return "chatroom_auther";
    }
}
