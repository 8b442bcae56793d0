/*
 * Takes raw broadcast packets from YYServiceCore, picks a parser by the packet's uri and fans the
 * decoded message out to every subscriber. initService fills the parser set. openService registers
 * a listener and then reports success on the main queue. closeService unregisters that same
 * listener, so it relies on openService having run first. Packet handling runs on the work queue,
 * which is where both sets are iterated.
 */
package com.yy.cim.chatroom._internals.broadcast;

import com.yy.cim.CIM;
import com.yy.cim._internals.PostSuccess;
import com.yy.cim.channel.Channel;
import com.yy.cim.chatroom._internals.packet.Marshallable;
import com.yy.cim.chatroom._internals.packet.Receiver;
import com.yy.cim.services.UserService;
import com.yy.cim.shared.DispatchQueue;
import com.yy.platform.baseservice.YYServiceCore;
import com.yy.platform.baseservice.ChannelCallbacks;

import java.util.HashSet;
import java.util.Set;

public class BroadCastService implements CIM.Service{
	public static final String TAG = "BroadCastService";
    /**
     * Assigned by openService and handed to unregistBroadcastListener by closeService; it is null
     * before openService runs.
     */
    private ChannelCallbacks.BroadcastListener broadcastHandler;

    /**
     * HashSet gives no iteration order, so if two parsers claimed one uri, which of them handles
     * the packet would not be defined.
     */
    private final Set<BroadCastParse> parses = new HashSet<BroadCastParse>();
    private final Set<BroadCastDistribute> subscribes = new HashSet<BroadCastDistribute>();

    public void addParse(BroadCastParse p) {
        parses.add(p);
    }

    public void removeParse(BroadCastParse p) {
        parses.remove(p);
    }

    public void addSubscribe(BroadCastDistribute s) {
        subscribes.add(s);
    }

    public void removeSubscribe(BroadCastDistribute s) {
        subscribes.remove(s);
    }

    interface BroadCastParse {
        boolean shouldReceive(int uri);
        Marshallable parseBroadCastMsg(byte[] body);
    }

    public interface BroadCastDistribute {
        void distribute(Marshallable msg);
    }

    @Override
    public void closeService() {
        YYServiceCore.getInstance().unregistBroadcastListener(broadcastHandler);
    }

    @Override
    public Class[] inherentDynamicDependencies() {
        return new Class[] { UserService.class };
    }

    @Override
    public void initService() {
    	addParse(new BroadCastMsg.KickOffUserBc());
    	addParse(new BroadCastMsg.ChatRoomUserBc());
    	addParse(new BroadCastMsg.ChatRoomUserCountBC());
    	addParse(new BroadCastMsg.UpdateChatRoomInfoBc());
    	addParse(new BroadCastMsg.TextChatBc());
    	addParse(new BroadCastMsg.UpdateChatRoomRolerBc());
    	addParse(new BroadCastMsg.DismissChatRoomBc());
    }

    /**
     * Hands one decoded message to every subscriber in turn on the calling thread; with no
     * subscribers the message is dropped.
     */
    public void onBroadCast(Marshallable msg){
        for (BroadCastDistribute distribute : subscribes) {
            distribute.distribute(msg);
        }
    }

    @Override
    public void openService(CIM.Environment env, final CIM.Completion completion) {
        broadcastHandler = new ChannelCallbacks.BroadcastListener() {
            @Override
            public void OnBroadCast(long topSid, long subSid, long mediaId,
                                    String tag, String cid, String pushType,
                                    final byte[] body) {
                // Parsing moves off the callback thread onto the work queue; body is final so the
                // Runnable can capture it.
                DispatchQueue.work.async(new Runnable() {
                    @Override
                    public void run() {
                    	// Only the header is read here, to learn the uri; the chosen parser reads
                    	// the whole packet again. If body is 10 bytes or shorter, parseHeader only
                    	// logs and the uri is whatever the Header already holds.
                    	Receiver header = new Receiver(body);
                        header.parseHeader();
                        for (BroadCastParse p : parses) {
                        	if (p.shouldReceive(header.getUri().intValue())) {
                        		Marshallable msg = p.parseBroadCastMsg(body);
                        		onBroadCast(msg);
                        		// Stops at the first match; a packet that no parser claims is
                        		// discarded without notice.
                        		break;
                        	}
                        }
                    }
                });
            }
        };
        YYServiceCore.getInstance().registBroadcastListener(broadcastHandler);
        // Success is posted only after the listener is registered.
        DispatchQueue.main.async(new PostSuccess(completion));
    }

    @Override
    public Class[] plantingDynamicDependencies() {
        return null;
    }
    
    @Override
    public Class[] staticDependencies() {
        return new Class[] { Channel.class };
    }
}
