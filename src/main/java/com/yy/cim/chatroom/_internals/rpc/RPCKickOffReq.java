/*
 * Asks chatroom_auther to remove a user from a room. The request names the current user as admin
 * and carries a secs value and a reason. getRequestBytes packs these fields. onError logs the
 * transport error and forwards it. onSuccess decodes the shared PCS_CommonOperatorAuth2Res on the
 * work queue, then posts a ChatRoom for the reply's roomId or a CIM.Error with its code to
 * mCompletion on the main queue.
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

public class RPCKickOffReq implements Channel.RPC {
    public static final String TAG = "RPCKickOffReq";
    public static final String RESTAG = "RPCKickOffRes";

    private final Trace.Flow flow = new Trace.Flow();
    private final int roomid;
    /**
     * The user being removed, taken from the constructor's deluid argument. The acting admin is
     * not stored here; it is read from CIM.me() at packing time.
     */
    private final long uid;
    /**
     * Passed through unchanged into the packet's secs field via Uint64.
     */
    private final long secs;
    /**
     * Copied into the packet as given, with no check here.
     */
    private String reason;
    private final CIM.ArgCompletion<ChatRoom> mCompletion;

    public RPCKickOffReq(long deluid, int roomid, long secs, String reason, CIM.ArgCompletion<ChatRoom> completion) {
        this.uid = deluid;
        this.roomid = roomid;
        this.secs = secs;
        this.reason = reason;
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
        return "KickOffUser";
    }

    @Override
    public byte[] getRequestBytes() throws InvalidMeException {
        if (CIM.me() == null) {
            throw new InvalidMeException("me is null");
        }

        ChatRoomProto.PCS_KickOffReq kickOffReq = new ChatRoomProto.PCS_KickOffReq();
        kickOffReq.appkey = Uint32.toUInt(CIM.appId());
        kickOffReq.roomid = Uint32.toUInt(roomid);
        // admin is always the current user and uid is the target given to the constructor, so the
        // two must not be swapped.
        kickOffReq.admin = Uint64.toUInt(CIM.me().getId());
        kickOffReq.uid = Uint64.toUInt(uid);
        kickOffReq.secs = Uint64.toUInt(secs);
        kickOffReq.reason = reason;

        Sender sender = new Sender(kickOffReq);
        sender.endPack();
        return sender.getBytes();
    }

    @Override
    public void onError(@NonNull CIM.Error error) {
        // The log is tagged with RESTAG and this request's flow id, then the transport error goes
        // unchanged to the caller on the main queue.
        Log.e(TAG, flow.trace(RESTAG + " err, errInfo:%s", error.toString()));

        DispatchQueue.main.async(new PostFailure<>(mCompletion, error));
    }

    @Override
    public CIM.Error onSuccess(@NonNull final byte[] finalPayload) {
        // The reply is decoded on the work queue, and onSuccess returns null at once. The result
        // arrives only through mCompletion.
        DispatchQueue.work.async(new Runnable() {
            @Override
            public void run() {
                final ChatRoomProto.PCS_CommonOperatorAuth2Res res = new ChatRoomProto.PCS_CommonOperatorAuth2Res();
                new Receiver(finalPayload).unmarshallWrap2(res);
                Log.i(TAG,
                        Trace.once().method(RESTAG)
                                .msg("resCode:%d, roomId:%d", res.res.intValue(),
                                        res.roomId.longValue()));

                // A result of 0 reports a ChatRoom built from the reply's roomId. Any other value
                // becomes CIM.Error(res, "service err").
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
