/*
 * Packs a CreateChatRoom call for the chatroom_auther service and reports the new room back to the
 * caller. getRequestBytes puts subject under the Name key, then copies the caller's props using
 * each enum's name as the key, renaming AppExtra to "Extention". onSuccess decodes a
 * PCS_CommonOperatorAuth2Res on the work queue. It posts either a ChatRoom built from the returned
 * roomId or a CIM.Error to mCompletion on the main queue.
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
import com.yy.cim.id.ChatRoom;
import com.yy.cim.shared.DispatchQueue;
import com.yy.cim.shared.InvalidMeException;
import com.yy.cim.shared.log.Log;
import com.yy.cim.shared.log.trace.Trace;

import java.util.Map;

/**
 * 创建房间的消息处理
 */
public class RPCCreateChannelReq implements Channel.RPC {
    public static final String TAG = "RPCCreateChannelReq";

    /**
     * Gives this request one log id, which getLogId reports and onError's trace reuses.
     */
    private final Trace.Flow flow = new Trace.Flow();
    private final CIM.ArgCompletion<ChatRoom> mCompletion;
    private final String subject;
    /**
     * Optional extra room properties keyed by enum. When this is null, only the subject is sent.
     */
    private final Map<ChatRoomService.EBasicInfoType, String> props;

    public RPCCreateChannelReq(String subject, Map<ChatRoomService.EBasicInfoType, String> props,
                               CIM.ArgCompletion<ChatRoom> completion) {
        this.subject = subject;
        this.props = props;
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
        return "CreateChatRoom";
    }

    @Override
    public byte[] getRequestBytes() throws InvalidMeException {
        if (CIM.me() == null) {
            throw new InvalidMeException("me is null");
        }
        ChatRoomProto.PCS_CreateChatRoomReq createChatRoomReq = new ChatRoomProto.PCS_CreateChatRoomReq();
        createChatRoomReq.appKey = Uint32.toUInt(CIM.appId());
        // The creator is read from CIM.me(), which is why the null check above must come first.
        createChatRoomReq.uid = Uint64.toUInt(CIM.me().getId());
        // Name is put before the caller's props, so a Name entry in props is put afterwards under
        // this same key.
        createChatRoomReq.props.put(ChatRoomService.EBasicInfoType.Name.name(), subject);

        if (props != null) {
            for (Map.Entry<ChatRoomService.EBasicInfoType, String> entry : props.entrySet()) {
                String key = entry.getKey().name();
                // AppExtra goes out under the wire key "Extention". Every other enum is sent under
                // its own name(); for example, Bulletin stays "Bulletin".
                if (key.equals(ChatRoomService.EBasicInfoType.AppExtra.name())) {
                    key = "Extention";
                }
                createChatRoomReq.props.put(key, entry.getValue());
            }
        }

        Sender sender = new Sender(createChatRoomReq);
        sender.endPack();
        return sender.getBytes();
    }

    @Override
    public void onError(@NonNull CIM.Error error) {
        // Transport failures skip decoding and reach the caller with the channel's own error,
        // posted on the main queue.
        Log.e(TAG, flow.trace("CreateChatRoomRes err, errInfo:%s", error.toString()));
        DispatchQueue.main.async(new PostFailure<>(mCompletion, error));
    }

    @Override
    public CIM.Error onSuccess(@NonNull final byte[] finalPayload) {
        // The reply is decoded off the calling thread, and the method returns null at once. The
        // outcome arrives only through mCompletion.
        DispatchQueue.work.async(new Runnable() {
            @Override
            public void run() {
                final ChatRoomProto.PCS_CommonOperatorAuth2Res res = new ChatRoomProto.PCS_CommonOperatorAuth2Res();
                new Receiver(finalPayload).unmarshallWrap2(res);
                Log.i(TAG,
                        Trace.once().method("CreateChatRoomRes")
                                .msg("resCode:%d, roomId:%d", res.res.intValue(),
                                        res.roomId.longValue()));

                // A result of 0 yields a ChatRoom holding the roomId from the reply. Any other
                // value becomes CIM.Error(res, "service err").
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
