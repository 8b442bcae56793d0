/*
 * Builds a paged online-user query for a room, holding the room id, app key, page size num and
 * offset pos. It is sent under an empty service name and a numeric function name. Transport errors
 * are posted to mCompletion on the main queue, and a successful payload is decoded on the work
 * queue into a PCS_PullOnlineUserListRes.
 */
package com.yy.cim.chatroom._internals.rpc;

import android.support.annotation.NonNull;

import com.yy.cim.CIM;
import com.yy.cim._internals.PostFailure;
import com.yy.cim.channel.Channel;
import com.yy.cim.chatroom._internals.packet.Receiver;
import com.yy.cim.chatroom._internals.packet.Sender;
import com.yy.cim.chatroom._internals.packet.Uint32;
import com.yy.cim.chatroom._internals.proto.ChatRoomProto;
import com.yy.cim.id.ChatRoom;
import com.yy.cim.shared.DispatchQueue;
import com.yy.cim.shared.InvalidMeException;
import com.yy.cim.shared.log.Log;
import com.yy.cim.shared.log.trace.Trace;

public class RPCPullOnlineUserListReq implements Channel.RPC {
    public static final String TAG = "RPCPullOnlineUserListReq";
    public static final String RESTAG = "RPCPullOnlineUserListRes";
    private final Trace.Flow flow = new Trace.Flow();
    private final CIM.ArgCompletion<ChatRoom> mCompletion;
    private final int roomid;

    public int appkey;
    /**
     * num and pos are public and mutable, and are read only when getRequestBytes runs, so any
     * change made after construction but before packing is what gets sent.
     */
    public int num;
    public int pos;

    public RPCPullOnlineUserListReq(int roomid, int num, int pos, CIM.ArgCompletion<ChatRoom> completion) {
        this.roomid = roomid;

        this.num = num;
        this.pos = pos;

        this.mCompletion = completion;
    }

    @Override
    public long getLogId() {
        return flow.logId;
    }

    @Override
    public byte[] getRequestBytes() throws InvalidMeException {
        // Packing is refused when no user is signed in, although no user id is written into this
        // request.
        if (CIM.me() == null) {
            throw new InvalidMeException("me is null");
        }

        ChatRoomProto.PCS_PullOnlineUserListReq req = new ChatRoomProto.PCS_PullOnlineUserListReq();

        req.roomid = Uint32.toUInt(roomid);
        req.appkey = Uint32.toUInt(CIM.appId().longValue());

        // The page size and offset are packed as unsigned 32-bit fields after the room id and app
        // key.
        req.num = Uint32.toUInt(num);
        req.pos = Uint32.toUInt(pos);

        Sender sender = new Sender(req);
        sender.endPack();
        return sender.getBytes();
    }

    @Override
    public String serviceName() {
        // Empty service name, paired with a function name that is the decimal text of a number
        // rather than a word as in the other requests.
        return "";
    }

    @Override
    public String functionName() {
        return String.valueOf(3405517);
    }

    @Override
    public void onError(@NonNull CIM.Error error) {
        Log.e(TAG, flow.trace("RPCPullOnlineUserListRes err, errInfo:%s", error.toString()));
        // Transport errors are logged with the flow trace and passed unchanged to the completion
        // on the main queue.
        DispatchQueue.main.async(new PostFailure(mCompletion, error));
    }

    @Override
    public CIM.Error onSuccess(@NonNull final byte[] finalPayload) {
        // Decoding runs on the work queue; this method returns null immediately.
        DispatchQueue.work.async(new Runnable() {
            @Override
            public void run() {
                ChatRoomProto.PCS_PullOnlineUserListRes res = new ChatRoomProto.PCS_PullOnlineUserListRes();
                new Receiver(finalPayload).unmarshallWrap2(res);

            }
        });
        return null;
    }
}
