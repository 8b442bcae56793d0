/*
 * Base of outgoing chat messages. Each message holds a receiver, and a static table maps a
 * receiver class to the adapter that turns a message and its completion into a channel RPC. Lookup
 * uses the receiver's exact runtime class, so an adapter registered for a supertype or interface
 * is not found. Subclasses describe their content and prepare it, calling back once it is ready to
 * send.
 */
package com.yy.cim.services.chat;

import com.yy.cim.CIM;
import com.yy.cim._internals.chatsvc.RPCSendMessage;
import com.yy.cim.channel.Channel;
import com.yy.cim.id.Identifiable;
import com.yy.cim.shared.CodecManager;
import com.yy.cim.shared.MessageAdapt;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A chat message to one receiver. A message goes out as the RPC that the adapter registered for
 * its receiver's class makes of it.
 */
public abstract class ChatMessage implements CIM.Message {

    public interface PreparingCompletion {
        void onPrepareSuccess();
    }

    /**
     * Shared by all chat messages; codecs are keyed by an Integer data type and convert between
     * byte payloads and messages.
     */
    public static final CodecManager<Integer, byte[], ChatMessage> sharedCodecs = new CodecManager<>();

    private static final Map<Class<?>, MessageAdapt<Channel.RPC, CIM.Message, RPCSendMessage.Completion>> customAdapts = new ConcurrentHashMap<>();

    private Identifiable receiver;

    public static void registerCustomMsgAdapt(Class<?> receiverClass,
                                              MessageAdapt<Channel.RPC, CIM.Message, RPCSendMessage.Completion> adapt) {
        // Registering a second adapter for the same class replaces the first.
        customAdapts.put(receiverClass, adapt);
    }

    /** The adapter for the receiver's class, or null. */
    public static MessageAdapt<Channel.RPC, CIM.Message, RPCSendMessage.Completion> customMsgAdapt(Identifiable receiver) {
        // The null check keeps receiver.getClass() from throwing; a class with no registered
        // adapter also gives null.
        return receiver == null ? null : customAdapts.get(receiver.getClass());
    }

    public Identifiable getReceiver() {
        return receiver;
    }

    public void setReceiver(Identifiable receiver) {
        this.receiver = receiver;
    }

    public abstract String contentDescription();

    /** Gets the content ready to send (e.g. uploads it) and then tells the completion. */
    public abstract void prepare(PreparingCompletion completion);
}
