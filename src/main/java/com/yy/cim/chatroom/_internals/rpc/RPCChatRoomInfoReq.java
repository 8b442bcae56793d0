/*
 * Builds the GetChatRoomInfo call to the chatroom_sinfo service for one room and turns the reply
 * into a ChatRoomInfo. The channel first asks getRequestBytes for the packed PCS_ChatRoomInfoReq,
 * then calls either onError or onSuccess. onSuccess decodes the reply on the work queue, reads the
 * room's fields from its props map and posts either the info or a failure to mCompletion on the
 * main queue. Each instance keeps its own Trace.Flow, so getLogId and the error log line share one
 * log id.
 */
package com.yy.cim.chatroom._internals.rpc;

import android.support.annotation.NonNull;

import com.yy.cim.CIM;
import com.yy.cim._internals.PostFailure;
import com.yy.cim._internals.PostSuccess;
import com.yy.cim.channel.Channel;
import com.yy.cim.chatroom.ChatRoomInfo;
import com.yy.cim.chatroom.ChatRoomService;
import com.yy.cim.chatroom._internals.packet.Receiver;
import com.yy.cim.chatroom._internals.packet.Sender;
import com.yy.cim.chatroom._internals.packet.Uint32;
import com.yy.cim.chatroom._internals.proto.ChatRoomProto;
import com.yy.cim.shared.DispatchQueue;
import com.yy.cim.shared.InvalidMeException;
import com.yy.cim.shared.log.Log;
import com.yy.cim.shared.log.trace.Trace;

public class RPCChatRoomInfoReq implements Channel.RPC {
    public static final String TAG = "RPCChatRoomInfoReq";
    public static final String RESTAG = "RPCChatRoomInfoRes";

    /**
     * Created once per request. Its logId is what getLogId reports and what onError tags its log
     * line with, which ties a failure back to the request that caused it.
     */
    private final Trace.Flow flow = new Trace.Flow();
    private final int roomid;

    /**
     * Receives either the room info or an error. In this class every outcome, transport or server,
     * is posted to it on the main queue.
     */
    private final CIM.ArgCompletion<ChatRoomInfo> mCompletion;

    public RPCChatRoomInfoReq(int roomid, CIM.ArgCompletion<ChatRoomInfo> completion){
        this.roomid = roomid;
        mCompletion = completion;
    }

    @Override
    public String serviceName() {
        return "chatroom_sinfo";
    }

    @Override
    public String functionName() {
        return "GetChatRoomInfo";
    }

    @Override
    public long getLogId() {
        return flow.logId;
    }

    @Override
    public byte[] getRequestBytes() throws InvalidMeException {
        // With no current user, packing stops before any packet is built, and the caller sees
        // InvalidMeException instead of request bytes.
        if (CIM.me() == null) {
            throw new InvalidMeException("me is null");
        }

        ChatRoomProto.PCS_ChatRoomInfoReq chatRoomInfoReq = new ChatRoomProto.PCS_ChatRoomInfoReq();
        chatRoomInfoReq.appkey = Uint32.toUInt(CIM.appId());
        chatRoomInfoReq.roomId = Uint32.toUInt(roomid);

        final Sender sender = new Sender(chatRoomInfoReq);
        sender.endPack();
        return sender.getBytes();
    }

    @Override
    public void onError(@NonNull CIM.Error error) {
        // The transport error is logged under RESTAG with this request's flow id, then handed
        // unchanged to the caller.
        Log.e(TAG, flow.trace(RESTAG + " err, errInfo:%s", error.toString()));

        DispatchQueue.main.async(new PostFailure(mCompletion, error));
    }

    @Override
    public CIM.Error onSuccess(@NonNull final byte[] finalPayload) {
        // Decoding and mapping run on the work queue, so onSuccess returns at once. The result
        // reaches the caller later, only through mCompletion.
        DispatchQueue.work.async(new Runnable() {
            @Override
            public void run() {
                ChatRoomProto.PCS_ChatRoomInfoRes res = new ChatRoomProto.PCS_ChatRoomInfoRes();
                new Receiver(finalPayload).unmarshallWrap2(res);
                Log.i(TAG,
                        Trace.once().method(RESTAG)
                                .msg("resCode:%d, roomId:%d", res.rescode.intValue(),
                                        res.roomId.longValue()));

                // A rescode of 0 means success. Any other value becomes a CIM.Error that carries
                // that code and the fixed text "service err".
                if (res.rescode.intValue() == 0) {
                    // Every field defaults to the empty string, so a reply that lacks a key still
                    // yields a ChatRoomInfo. For example, props holding only Name and MaxUser give
                    // (name, "", "", max, "").
                    String name = "";
                    String description = "";
                    String bulletin = "";
                    String max = "";
                    String extra = "";
                    if (res.props.containsKey(ChatRoomService.EBasicInfoType.Name.name())) {
                        name = res.props.get(ChatRoomService.EBasicInfoType.Name.name());
                    }

                    if (res.props.containsKey(ChatRoomService.EBasicInfoType.Description.name())) {
                        description = res.props.get(ChatRoomService.EBasicInfoType.Description.name());
                    }

                    if (res.props.containsKey(ChatRoomService.EBasicInfoType.Bulletin.name())) {
                        bulletin = res.props.get(ChatRoomService.EBasicInfoType.Bulletin.name());
                    }

                    // MaxUser stays a string here and is copied as sent, without parsing.
                    if (res.props.containsKey(ChatRoomService.EBasicInfoType.MaxUser.name())) {
                        max = res.props.get(ChatRoomService.EBasicInfoType.MaxUser.name());
                    }

                    // The extra data is read from the literal key "Extention", which is the key
                    // RPCCreateChannelReq writes AppExtra under.
                    if (res.props.containsKey("Extention")) {
                        extra = res.props.get("Extention");
                    }
                    ChatRoomInfo  roomInfo = new ChatRoomInfo(name, description, bulletin, max, extra);

                    DispatchQueue.main.async(new PostSuccess<>(mCompletion, roomInfo));
                } else {
                    DispatchQueue.main.async(new PostFailure<>(mCompletion, new CIM.Error(res.rescode.intValue(), "service err")));
                }
            }
        });

        // The null return carries no error. A server failure is reported through mCompletion
        // instead.
        return null;
    }
}
