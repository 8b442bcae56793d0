/*
 * Builds the request that changes a chat room's basic info and reports the outcome through a
 * completion. getRequestBytes packs the app id, room id, the current user's id and the changed
 * properties into a PCS_UpdateChatRoomInfoReq. onSuccess decodes the reply on the work queue, and
 * onError logs the failure. Both hand the result to the main queue, so the completion runs there.
 */
package com.yy.cim.chatroom._internals.rpc;

import android.support.annotation.NonNull;

import com.yy.cim.CIM;
import com.yy.cim._internals.PostFailure;
import com.yy.cim._internals.PostSuccess;
import com.yy.cim.channel.Channel;
import com.yy.cim.chatroom.ChatRoomService;
import com.yy.cim.chatroom._internals.packet.Receiver;
import com.yy.cim.chatroom._internals.packet.Sender;
import com.yy.cim.chatroom._internals.packet.Uint32;
import com.yy.cim.chatroom._internals.packet.Uint64;
import com.yy.cim.chatroom._internals.proto.ChatRoomProto;
import com.yy.cim.shared.DispatchQueue;
import com.yy.cim.shared.InvalidMeException;
import com.yy.cim.shared.log.Log;
import com.yy.cim.shared.log.trace.Trace;

import java.util.Map;

public class RPCUpdateChatRoomInfoReq implements Channel.RPC {

    public static final String TAG = "RPCUpdateChatRoomInfoReq";
    public static final String RESTAG = "RPCUpdateChatRoomInfoRes";

    /**
     * Created once per instance, so getLogId and the error trace share one log id for this
     * request.
     */
    private final Trace.Flow flow = new Trace.Flow();

    private final CIM.Completion mCompletion;
    private final int roomid;
    /**
     * Keys are sent by enum name; an empty map still yields a valid request that carries no
     * properties.
     */
    public final Map<ChatRoomService.EBasicInfoType, String> props;

    public RPCUpdateChatRoomInfoReq(int roomid, Map<ChatRoomService.EBasicInfoType, String> props,
                                    CIM.Completion completion) {
        this.roomid = roomid;
        this.props = props;
        mCompletion = completion;
    }

    @Override
    public String functionName() {
        return "UpdateChatRoomInfo";
    }

    @Override
    public long getLogId() {
        return flow.logId;
    }

    @Override
    public byte[] getRequestBytes() throws InvalidMeException {
        // The current user supplies the uid field, so without one the call fails before any packet
        // is built.
        if (CIM.me() == null) {
            throw new InvalidMeException("me is null");
        }
        ChatRoomProto.PCS_UpdateChatRoomInfoReq req = new ChatRoomProto.PCS_UpdateChatRoomInfoReq();
        req.appkey = Uint32.toUInt(CIM.appId().longValue());
        req.roomid = Uint32.toUInt(roomid);
        req.uid = Uint64.toUInt(CIM.me().getId());
        for (Map.Entry<ChatRoomService.EBasicInfoType, String> entry : props.entrySet()) {
            // For example, {AppExtra → "x"} is sent as "Extention" → "x", while every other key
            // keeps its enum name unchanged.
            String prop = entry.getKey().name();
            // the server expects the app extra field under the key "Extention"
            if (prop.equals("AppExtra")) {
                prop = "Extention";
            }
            req.props.put(prop, entry.getValue());
        }
        // endPack is called before getBytes so the returned bytes hold the finished packet.
        Sender sender = new Sender(req);
        sender.endPack();
        return sender.getBytes();
    }

    @Override
    public void onError(@NonNull CIM.Error errInfo) {
        Log.e(TAG, flow.trace("RPCUpdateChatRoomInfoRes err, errInfo:%s", errInfo.toString()));
        // The failure is posted to the main queue so the completion is called there, as on the
        // success path.
        DispatchQueue.main.async(new PostFailure(mCompletion, errInfo));
    }

    @Override
    public CIM.Error onSuccess(@NonNull final byte[] finalPayload) {
        // Decoding is moved to the work queue and null is returned at once; the real outcome
        // arrives later through the completion.
        DispatchQueue.work.async(new Runnable() {
            @Override
            public void run() {
                ChatRoomProto.PCS_CommonOperatorAuth2Res res = new ChatRoomProto.PCS_CommonOperatorAuth2Res();
                new Receiver(finalPayload).unmarshallWrap2(res);
                Log.i(TAG, Trace.once().method(RESTAG).msg("resCode:%d, roomId:%d", res.res.intValue(),
                        res.roomId.longValue()));
                // Code 0 means success; any other code becomes a CIM.Error carrying that code,
                // e.g. res 3 gives Error(3, "service err").
                if (res.res.intValue() == 0) {
                    DispatchQueue.main.async(new PostSuccess(mCompletion));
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
