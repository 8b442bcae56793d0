/*
 * Sends a text message to a chat room and reports the outcome through RPCSendMessage.Completion
 * callbacks instead of an ArgCompletion. getRequestBytes packs the signed-in user id, the text,
 * the room id and the app key into a PCS_TextChat2Req. The channel calls onError or onSuccess.
 * Both call mCompletion directly, without posting to the main queue. onError runs the callback on
 * the thread that delivered the error, and onSuccess runs it on the work queue after decoding the
 * shared PCS_CommonOperatorAuth2Res reply.
 */
package com.yy.cim.chatroom._internals.rpc;

import android.support.annotation.NonNull;

import com.yy.cim.CIM;
import com.yy.cim._internals.chatsvc.RPCSendMessage;
import com.yy.cim.channel.Channel;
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

public class RPCTextChat2Req implements Channel.RPC {
    public static final String TAG = "RPCTextChat2Req";
    private final Trace.Flow flow = new Trace.Flow();
    /**
     * Converted to Uint32 once, in the constructor, from the long passed in; getRequestBytes
     * reuses this same object.
     */
    private final Uint32 roomId;
    private final String chat;
    private final Map<String, String> chatProps;
    private final Map<String, String> extProps;
    private final RPCSendMessage.Completion mCompletion;

    public RPCTextChat2Req(long roomId, String chat, Map<String, String> chatProps, Map<String, String> extProps, RPCSendMessage.Completion completion) {
        this.roomId = Uint32.toUInt(roomId);
        this.chat = chat;
        this.chatProps = chatProps;
        this.extProps = extProps;
        this.mCompletion = completion;
    }

    @Override
    public long getLogId() {
        return flow.logId;
    }

    @Override
    public byte[] getRequestBytes() throws InvalidMeException {
        // The uid field needs the signed-in user's id, so packing stops here with
        // InvalidMeException if there is none.
        if (CIM.me() == null) {
            throw new InvalidMeException("me is null");
        }

        ChatRoomProto.PCS_TextChat2Req req = new ChatRoomProto.PCS_TextChat2Req();

        req.uid = Uint64.toUInt(CIM.me().getId());
        req.chat = chat;
        req.roomId = this.roomId;
        req.appKey = Uint32.toUInt(CIM.appId().longValue());

        // The packet is closed with endPack before its bytes are taken.
        Sender sender = new Sender(req);
        sender.endPack();
        return sender.getBytes();

    }

    @Override
    public String serviceName() {
        return "chatroom_textchat";
    }

    @Override
    public String functionName() {
        return "SendTextChat";
    }

    @Override
    public void onError(@NonNull CIM.Error error) {
        Log.e(TAG, flow.trace("sendTextRes err, errInfo:%s", error.toString()));
        // Called directly on the thread that delivered the error, not posted to the main queue.
        mCompletion.onMessageSendingFailed(error);
    }

    @Override
    public CIM.Error onSuccess(@NonNull final byte[] finalPayload) {
        // Decoding and the success or failure callback both run on the work queue; the returned
        // null carries no verdict.
        DispatchQueue.work.async(new Runnable() {
            @Override
            public void run() {
                ChatRoomProto.PCS_CommonOperatorAuth2Res res = new ChatRoomProto.PCS_CommonOperatorAuth2Res();
                new Receiver(finalPayload).unmarshallWrap2(res);

                Log.i(TAG, Trace.once().method("sendTextRes").msg("resCode:%d, roomId:%d", res.res.intValue(), res.roomId.longValue()));

                // res 0 calls onMessageSendingSucceed; any other code is logged again as an error
                // and reported as a failure.
                if (res.res.intValue() == 0) {
                    mCompletion.onMessageSendingSucceed();
                } else {
                    Log.e(TAG, Trace.once().method("sendTextRes err").msg("resCode:%d, roomId:%d", res.res.intValue(), res.roomId.longValue()));
                    // Unlike the other requests, this error has empty text and carries the decoded
                    // reply as its third argument, so the caller can inspect the code and room id.
                    CIM.Error error = new CIM.Error(res.res.intValue(), "", res);
                    mCompletion.onMessageSendingFailed(error);
                }
            }
        });
        return null;
    }
}
