/*
 * Fetches one page of the users online in a chat room and returns them as a list of Fellow.
 * getRequestBytes packs the room id, app key, page size num and offset pos into the same
 * PCS_PullOnlineUserListReq type used by RPCPullOnlineUserListReq, but the packet is sent to a
 * named service and function. onSuccess decodes the reply on the work queue and posts either the
 * member list or an error to mCompletion on the main queue. onError forwards transport errors the
 * same way.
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
import com.yy.cim.id.Fellow;
import com.yy.cim.shared.DispatchQueue;
import com.yy.cim.shared.InvalidMeException;
import com.yy.cim.shared.log.Log;
import com.yy.cim.shared.log.trace.Trace;

import java.util.LinkedList;
import java.util.List;

public class RPCPullOnlineUserReq implements Channel.RPC {
    public static final String TAG = "RPCPullOnlineUserReq";
    public static final String RESTAG = "RPCPullOnlineUserRes";
    private final Trace.Flow flow = new Trace.Flow();
    private final CIM.ArgCompletion<List<Fellow>> mCompletion;
    private final int roomid;
    private final int num;
    /**
     * Unlike the public fields of RPCPullOnlineUserListReq, num and pos are final, so the page
     * requested is fixed at construction.
     */
    private final int pos;

    public RPCPullOnlineUserReq(int roomid, int num, int pos, CIM.ArgCompletion<List<Fellow>> completion) {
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
        // A signed-in user is required before packing, even though no user id goes into the
        // packet.
        if (CIM.me() == null) {
            throw new InvalidMeException("me is null");
        }

        ChatRoomProto.PCS_PullOnlineUserListReq req = new ChatRoomProto.PCS_PullOnlineUserListReq();
        req.roomid = Uint32.toUInt(roomid);
        req.appkey = Uint32.toUInt(CIM.appId().longValue());
        // num is the number of users asked for and pos the starting offset, both sent as unsigned
        // 32-bit values.
        req.num = Uint32.toUInt(num);
        req.pos = Uint32.toUInt(pos);

        Sender sender = new Sender(req);
        sender.endPack();
        return sender.getBytes();

    }

    @Override
    public String serviceName() {
        return "os_chan_online_query_test_d";
    }

    @Override
    public String functionName() {
        return "GetUserList";
    }

    @Override
    public void onError(@NonNull CIM.Error error) {
        Log.e(TAG, flow.trace("RPCPullOnlineUserRes err, errInfo:%s", error.toString()));
        // Logged with the flow trace and forwarded unchanged on the main queue.
        DispatchQueue.main.async(new PostFailure(mCompletion, error));
    }

    @Override
    public CIM.Error onSuccess(@NonNull final byte[] finalPayload) {
        // The reply is decoded on the work queue and the method returns null at once; the caller
        // hears only through mCompletion.
        DispatchQueue.work.async(new Runnable() {
            @Override
            public void run() {
                ChatRoomProto.PCS_PullOnlineUserListRes res = new ChatRoomProto.PCS_PullOnlineUserListRes();
                new Receiver(finalPayload).unmarshallWrap2(res);
                Log.i(TAG, Trace.once().method(RESTAG).msg("resCode:%d, member size:%d", res.rescode.intValue(), res.users.size()));
                // rescode 0 is success; any other code, for example 2, is reported as CIM.Error(2,
                // "service err").
                if (res.rescode.intValue() == 0) {
                    // Users are kept in reply order. For example, users [5, 6] becomes [Fellow(5),
                    // Fellow(6)], and an empty users list gives an empty, non-null list.
                    List<Fellow> members = new LinkedList<>();
                    if (res.users.size() > 0) {
                        for (Uint64 uid : res.users) {
                            members.add(new Fellow(uid.longValue()));
                        }
                    }
                    DispatchQueue.main.async(new PostSuccess(mCompletion, members));
                } else {
                    DispatchQueue.main.async(new PostFailure(mCompletion,
                            new CIM.Error(res.rescode.intValue(), "service err")));
                }

            }
        });
        return null;
    }
}
