/*
 * Receives the Channel's MQPush notifications, decodes each one as a Pull.Msg, picks a parser by
 * its action and delivers the resulting message to every subscriber that accepts it. Parsers and
 * subscribers are kept in concurrent collections, so they can be registered while pushes arrive.
 * openService hooks the service into the Channel and closeService unhooks it.
 */
package com.yy.cim._internals.mq;

import com.google.protobuf.InvalidProtocolBufferException;
import com.yy.cim.CIM;
import com.yy.cim._internals.PostSuccess;
import com.yy.cim._internals.proto.Im;
import com.yy.cim._internals.proto.Pull;
import com.yy.cim.channel.Channel;
import com.yy.cim.services.UserService;
import com.yy.cim.shared.DispatchQueue;
import com.yy.cim.shared.log.Log;
import com.yy.cim.shared.log.trace.Trace;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The user's message queue: each pushed Pull.Msg is parsed by the parser registered for its
 * action, and the message goes to every subscriber that wants it.
 */
public class MQService implements CIM.Service, Channel.NotificationHandler {
    public static final String TAG = "MQService";

    public interface MQSubscriber {
        void onReceiveMessage(CIM.Message msg);

        boolean shouldReceiveMessage(CIM.Message msg);
    }

    public interface MsgParser {
        List<Im.Action> getActions();

        CIM.Message parse(Pull.Msg msg);
    }

    /**
     * One parser per action: registering a second parser for the same action replaces the first.
     */
    private final Map<Im.Action, MsgParser> parsers = new ConcurrentHashMap<>();
    /**
     * Copy-on-write, so onNotify iterates over a snapshot and a subscriber may add or remove
     * subscribers while it is being delivered to; adding the same subscriber twice has no effect.
     */
    private final Set<MQSubscriber> subscribers = new CopyOnWriteArraySet<>();

    public void registerMsgParser(MsgParser parser) {
        for (Im.Action action : parser.getActions()) {
            parsers.put(action, parser);
        }
    }

    public void addSubscriber(MQSubscriber subscriber) {
        subscribers.add(subscriber);
    }

    public void removeSubscriber(MQSubscriber subscriber) {
        subscribers.remove(subscriber);
    }

    @Override
    public String functionName() {
        return "MQPush";
    }

    @Override
    public void onNotify(byte[] data) {
        Pull.Msg msg;
        try {
            msg = Pull.Msg.parseFrom(data);
        } catch (InvalidProtocolBufferException e) {
            Log.e(TAG, Trace.once("Failed parsing pushed message").info("exception", e.getMessage()));
            return;
        }
        MsgParser parser = parsers.get(msg.getAction());
        // A message is dropped both when no parser handles the action and when the parser returns
        // null, but in either case the push is logged first.
        CIM.Message message = parser == null ? null : parser.parse(msg);
        Log.i(TAG, Trace.once().method("onNotify").info("action", msg.getAction()).info("seqId", msg.getSeqId()).info("parser", parser));
        if (message == null) {
            return;
        }
        for (MQSubscriber subscriber : subscribers) {
            // Each subscriber filters for itself, so one message can reach several subscribers or
            // none.
            if (subscriber.shouldReceiveMessage(message)) {
                subscriber.onReceiveMessage(message);
            }
        }
    }

    @Override
    public Class[] staticDependencies() {
        return new Class[]{Channel.class};
    }

    @Override
    public Class[] plantingDynamicDependencies() {
        return null;
    }

    @Override
    public Class[] inherentDynamicDependencies() {
        return new Class[]{UserService.class};
    }

    @Override
    public void initService() {
    }

    @Override
    public void openService(CIM.Environment environment, CIM.Completion completion) {
        // The handler is registered before success is posted, so pushes can arrive as soon as the
        // open completes.
        CIM.getService(Channel.class).addNotificationHandler(this);
        DispatchQueue.main.async(new PostSuccess(completion));
    }

    @Override
    public void closeService() {
        CIM.getService(Channel.class).removeNotificationHandler(this);
    }
}
