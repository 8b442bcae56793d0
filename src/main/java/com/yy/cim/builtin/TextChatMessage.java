/*
 * A chat message that holds plain text, together with a codec that converts it to and from an
 * Im.TextMsg protobuf. performRegistering adds that codec to ChatMessage.sharedCodecs under data
 * type 0 and model class TextChatMessage. It must run before text messages are encoded or decoded
 * through that registry. The message needs no preparation, so prepare reports success at once.
 */
package com.yy.cim.builtin;

import com.google.protobuf.ByteString;
import com.yy.cim._internals.proto.Im;
import com.yy.cim.services.chat.ChatMessage;
import com.yy.cim.shared.CodecManager;
import com.yy.cim.shared.log.Log;

/**
 * 文本消息体。
 *
 */
public class TextChatMessage extends com.yy.cim.services.chat.ChatMessage {

    private String mText;

    /* Constructor */

    public TextChatMessage(String text) {
        mText = text;
    }

    /* Static */

    public static void performRegistering() {
        ChatMessage.sharedCodecs.register(
                new CodecManager.Codec<Integer, byte[], ChatMessage>() {
                    @Override
                    public ChatMessage decode(byte[] data) {
                        try {
                            Im.TextMsg textMsg = Im.TextMsg.newBuilder().mergeFrom(data).build();
                            // The text field's bytes are read as UTF-8. Malformed data logs a
                            // warning and makes decode return null.
                            return new TextChatMessage(textMsg.getText().toStringUtf8());
                        } catch (Throwable tr) {
                            Log.w("TextChatMessageFactory", "create: Failed parsing message - " + tr.getMessage());
                        }
                        return null;
                    }

                    @Override
                    public byte[] encode(ChatMessage model) {
                        try {
                            // The cast fails for any model that is not a TextChatMessage, and
                            // copyFromUtf8 fails on a null text. Both cases make encode return
                            // null instead of throwing.
                            TextChatMessage textMessage = (TextChatMessage) model;
                            Im.TextMsg textMsg = Im.TextMsg.newBuilder().setText(
                                    ByteString.copyFromUtf8(textMessage.getText())
                            ).build();
                            return textMsg.toByteArray();
                        } catch (Exception e) {
                            return null;
                        }
                    }

                    @Override
                    public Integer getDataType() {
                        // This is the registry key paired with TextChatMessage in getModelClass.
                        // Decoding picks this codec for data type 0.
                        return 0;
                    }

                    @Override
                    public Class<? extends ChatMessage> getModelClass() {
                        return TextChatMessage.class;
                    }

                    @Override
                    public String toString() {
                        return "TextChatMessageCodec";
                    }
                }
        );
    }

    /* Overridden from ChatMessage */

    @Override
    public String contentDescription() {
        return "Text{" + getText() + "}";
    }

    public String getText() {
        return mText;
    }

    @Override
    public void prepare(PreparingCompletion completion) {
        // Text needs no upload or other preparation, so success is reported synchronously on the
        // caller's thread.
        completion.onPrepareSuccess();
    }

    public void setText(String text) {
        mText = text;
    }
}
