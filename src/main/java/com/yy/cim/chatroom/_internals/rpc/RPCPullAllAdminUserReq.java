/*
 * Asks the chat room member service for a room's managers by role and returns them as a map from
 * role name to a list of Fellow. getRequestBytes packs the room id, app key and role into a
 * PCS_ChatRoomManagerReq. The channel then delivers either onError, which forwards the error, or
 * onSuccess. onSuccess decodes a PCS_ChatRoomManagerRes on the work queue and posts the map or a
 * failure to mCompletion on the main queue.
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

public class RPCPullAllAdminUserReq implements Channel.RPC {
    public static final String TAG = "RPCPullAllAdminUserReq";
    public static final String RESTAG = "RPCPullAllAdminUserRes";
    private final Trace.Flow flow = new Trace.Flow();
    private final CIM.ArgCompletion<Map<String, List<Fellow>>> mCompletion;
    private final int roomid;
    /**
     * Sent verbatim as the role filter; the reply is grouped by role key whatever value is sent.
     */
    private final String role;

    public RPCPullAllAdminUserReq(int roomid, String role, CIM.ArgCompletion<Map<String, List<Fellow>>> completion) {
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
        // The request is not built without a signed-in user, even though only the room id, app key
        // and role are packed.
        if (CIM.me() == null) {
            throw new InvalidMeException("me is null");
        }

        ChatRoomProto.PCS_ChatRoomManagerReq req = new ChatRoomProto.PCS_ChatRoomManagerReq();
        req.roomId = Uint32.toUInt(roomid);
        req.appkey = Uint32.toUInt(CIM.appId().longValue());
        req.role = role;

        // endPack closes the packet before its bytes are taken.
        Sender sender = new Sender(req);
        sender.endPack();
        return sender.getBytes();

    }

    @Override
    public String serviceName() {
        return "chatroom_smember";
    }

    @Override
    public String functionName() {
        return "GetChatRoomManager";
    }

    @Override
    public void onError(@NonNull CIM.Error error) {
        Log.e(TAG, flow.trace("RPCPullAllAdminUserRes err, errInfo:%s", error.toString()));
        // The transport error is logged with the flow trace and posted unchanged to the completion
        // on the main thread queue.
        DispatchQueue.main.async(new PostFailure(mCompletion, error));
    }

    @Override
    public CIM.Error onSuccess(@NonNull final byte[] finalPayload) {
        // The reply is parsed off the caller's thread on the work queue; the returned null carries
        // no verdict, since the outcome goes through mCompletion.
        DispatchQueue.work.async(new Runnable() {
            @Override
            public void run() {
                ChatRoomProto.PCS_ChatRoomManagerRes res = new ChatRoomProto.PCS_ChatRoomManagerRes();
                new Receiver(finalPayload).unmarshallWrap2(res);
                Log.i(TAG, Trace.once().method(RESTAG).msg("resCode:%d, admin size:%d", res.rescode.intValue(), res.admins.size()));
                // A rescode of 0 means success; for example, rescode 3 is reported as CIM.Error(3,
                // "service err").
                if (res.rescode.intValue() == 0) {
                    Map<String, List<Fellow>> allRoles = new HashMap<>();
                    // An empty admins map skips the loop, so the completion receives an empty map
                    // rather than null.
                    if (res.admins.size() > 0) {
                        // Each uid list is turned into Fellow objects in reply order; {m:[1,2]}
                        // becomes m → [Fellow(1), Fellow(2)].
                        for (Map.Entry<String, ArrayList<Uint64>> entry : res.admins.entrySet()) {
                            String roleType = entry.getKey();
                            List<Fellow> roleMembers = new ArrayList<>();

                            for (Uint64 uid : res.admins.get(roleType)) {
                                roleMembers.add(new Fellow(uid.longValue()));
                            }

                            allRoles.put(roleType, roleMembers);
                        }
                    }
                    // Posted on the main queue, like every other outcome of this request.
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
