/*
 * Fetches the users who hold a role in a chat room and returns them as a map from role name to a
 * list of Fellow. getRequestBytes packs the room id, app key and role string. The channel sends
 * the packet to the service and function named here, then calls onError or onSuccess. onSuccess
 * decodes the reply on the work queue and posts either the map or an error to mCompletion on the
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
import com.yy.cim.id.Fellow;
import com.yy.cim.shared.DispatchQueue;
import com.yy.cim.shared.InvalidMeException;
import com.yy.cim.shared.log.Log;
import com.yy.cim.shared.log.trace.Trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RPCPullAdminUserReq implements Channel.RPC {
    public static final String TAG = "RPCPullAdminUserReq";
    public static final String RESTAG = "RPCPullAdminUserRes";
    private final Trace.Flow flow = new Trace.Flow();
    private final CIM.ArgCompletion<Map<String, List<Fellow>>> mCompletion;
    private final int roomid;
    /**
     * The role string is copied verbatim into the request. The reply is still keyed by role, so
     * the result is a map even for a single role.
     */
    private final String role;

    public RPCPullAdminUserReq(int roomid, String role, CIM.ArgCompletion<Map<String, List<Fellow>>> completion) {
        this.roomid = roomid;
        this.role = role;
        this.mCompletion = completion;
    }

    @Override
    public long getLogId() {
        return flow.logId;
    }

    @Override
    public byte[] getRequestBytes() throws InvalidMeException {
        // The user id is not packed, yet the request still refuses to build when no user is signed
        // in.
        if (CIM.me() == null) {
            throw new InvalidMeException("me is null");
        }

        ChatRoomProto.PCS_PullAdminUserReq req = new ChatRoomProto.PCS_PullAdminUserReq();
        req.roomId = Uint32.toUInt(roomid);
        req.appkey = Uint32.toUInt(CIM.appId().longValue());
        req.role = role;

        // The packet is closed with endPack before getBytes reads it.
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
        return "GetRolerList";
    }

    @Override
    public void onError(@NonNull CIM.Error error) {
        Log.e(TAG, flow.trace("RPCPullAdminUserRes err, errInfo:%s", error.toString()));
        // Transport errors are logged with this request's trace and forwarded unchanged on the
        // main queue.
        DispatchQueue.main.async(new PostFailure(mCompletion, error));
    }

    @Override
    public CIM.Error onSuccess(@NonNull final byte[] finalPayload) {
        // Decoding moves to the work queue and the method returns null at once; the result reaches
        // the caller only through mCompletion.
        DispatchQueue.work.async(new Runnable() {
            @Override
            public void run() {
                ChatRoomProto.PCS_PullAdminUserRes res = new ChatRoomProto.PCS_PullAdminUserRes();
                new Receiver(finalPayload).unmarshallWrap2(res);
                Log.i(TAG, Trace.once().method(RESTAG).msg("resCode:%d, admin size:%d", res.rescode.intValue(), res.admins.size()));
                // rescode 0 is success. Any other value becomes a CIM.Error with that code and the
                // text "service err".
                if (res.rescode.intValue() == 0) {
                    // A success with no admins still delivers an empty, non-null map.
                    Map<String, List<Fellow>> allRoles = new HashMap<>();
                    if (res.admins.size() > 0) {
                        // Each role key becomes a list of Fellow in reply order. For example,
                        // {r1:[7], r2:[8,9]} gives r1 → [Fellow(7)] and r2 → [Fellow(8),
                        // Fellow(9)].
                        for (Map.Entry<String, ArrayList<Uint64>> entry : res.admins.entrySet()) {
                            String roleType = entry.getKey();
                            List<Fellow> roleMembers = new ArrayList<>();

                            for (Uint64 uid : res.admins.get(roleType)) {
                                roleMembers.add(new Fellow(uid.longValue()));
                            }

                            allRoles.put(roleType, roleMembers);
                        }
                    }
                    // The newly built HashMap is handed to the completion on the main queue.
                    DispatchQueue.main.async(new PostSuccess(mCompletion, allRoles));
                } else {
                    DispatchQueue.main.async(new PostFailure(mCompletion,
                            new CIM.Error(res.rescode.intValue(), "service err")));
                }
            }
        });
        return null;
    }
}
