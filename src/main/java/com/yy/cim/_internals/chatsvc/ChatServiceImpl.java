/*
 * Sends a chat message in two stages: the message prepares itself, then the adapter registered for
 * its receiver turns it into an RPC that the Channel runs. Each outcome this code reports,
 * including a missing adapter, is posted to DispatchQueue.main rather than called on the current
 * thread. Opening the service does no work beyond reporting success.
 */
package com.yy.cim._internals.chatsvc;

import com.yy.cim.CIM;
import com.yy.cim._internals.PostFailure;
import com.yy.cim._internals.PostSuccess;
import com.yy.cim.channel.Channel;
import com.yy.cim.services.chat.ChatMessage;
import com.yy.cim.services.chat.ChatService;
import com.yy.cim.shared.DispatchQueue;
import com.yy.cim.shared.MessageAdapt;
import com.yy.cim.shared.ServiceProvider;
import com.yy.cim.shared.log.Log;
import com.yy.cim.shared.log.trace.Trace;

/**
 * Sends a chat message through the RPC that the adapter registered for its receiver's class makes
 * of it. The completion is called on the main queue.
 */
public class ChatServiceImpl implements ChatService {
    public static final String TAG = "ChatService";

    @Override
    public void send(final ChatMessage message, final CIM.Completion completion) {
        Log.i(TAG, Trace.once().method("send").info("to", message.getReceiver()).info("content", message.contentDescription()));
        message.prepare(new ChatMessage.PreparingCompletion() {
            @Override
            public void onPrepareSuccess() {
                // The adapter is chosen by the receiver, so a receiver with no registered adapter
                // cannot be sent to.
                MessageAdapt<Channel.RPC, CIM.Message, RPCSendMessage.Completion> adapt = ChatMessage.customMsgAdapt(message.getReceiver());
                if (adapt == null) {
                    // Failure 1001 carries the message itself and is reported without the Channel
                    // ever being used.
                    DispatchQueue.main.async(new PostFailure(completion,
                            new CIM.Error(1001, "No way to send a message to " + message.getReceiver(), message)));
                    return;
                }
                // transform combines the message and the inner completion into one RPC; the inner
                // completion only moves each result onto the main queue.
                ServiceProvider.get(Channel.class).run(adapt.transform(message, new RPCSendMessage.Completion() {
                    @Override
                    public void onMessageSendingSucceed() {
                        DispatchQueue.main.async(new PostSuccess(completion));
                    }

                    @Override
                    public void onMessageSendingFailed(CIM.Error error) {
                        DispatchQueue.main.async(new PostFailure(completion, error));
                    }
                }));
            }
        });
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
        return null;
    }

    @Override
    public void initService() {
    }

    @Override
    public void openService(CIM.Environment environment, CIM.Completion completion) {
        // There is nothing to open, but success is still posted to the main queue so that it
        // arrives like every other completion.
        DispatchQueue.main.async(new PostSuccess(completion));
    }

    @Override
    public void closeService() {
    }
}
