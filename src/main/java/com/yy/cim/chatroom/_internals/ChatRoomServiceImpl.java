/*
 * Implements ChatRoomService by turning each call into an RPC request that runs on the Channel
 * service from the work queue, with the caller's completion passed into that request. As a
 * BroadCastService subscriber it receives pushed packets in distribute, picks their type by URI
 * and fans them out to the registered listeners on the main queue. It also tracks which rooms were
 * joined successfully so that it can send a fresh join for each one after the channel reconnects.
 * openService sets up the broadcast subscription, the channel state listener and the text message
 * adapter, and closeService removes the first two.
 */
package com.yy.cim.chatroom._internals;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.yy.cim.CIM;
import com.yy.cim._internals.PostFailure;
import com.yy.cim._internals.PostSuccess;
import com.yy.cim._internals.chatsvc.RPCSendMessage;
import com.yy.cim.builtin.TextChatMessage;
import com.yy.cim.channel.Channel;
import com.yy.cim.chatroom.Challenges;
import com.yy.cim.chatroom.ChatRoomInfo;
import com.yy.cim.chatroom.ChatRoomService;
import com.yy.cim.chatroom._internals.broadcast.BroadCastService;
import com.yy.cim.chatroom._internals.packet.Marshallable;
import com.yy.cim.chatroom._internals.packet.Uint64;
import com.yy.cim.chatroom._internals.proto.ChatRoomProto;
import com.yy.cim.chatroom._internals.rpc.RPCChatRoomInfoReq;
import com.yy.cim.chatroom._internals.rpc.RPCCreateChannelReq;
import com.yy.cim.chatroom._internals.rpc.RPCDismissChatRoomReq;
import com.yy.cim.chatroom._internals.rpc.RPCJoinChatRoomReq;
import com.yy.cim.chatroom._internals.rpc.RPCKickOffReq;
import com.yy.cim.chatroom._internals.rpc.RPCLeaveChatRoomReq;
import com.yy.cim.chatroom._internals.rpc.RPCPullAdminUserReq;
import com.yy.cim.chatroom._internals.rpc.RPCPullAllAdminUserReq;
import com.yy.cim.chatroom._internals.rpc.RPCPullOnlineUserReq;
import com.yy.cim.chatroom._internals.rpc.RPCTextChat2Req;
import com.yy.cim.chatroom._internals.rpc.RPCUpdateChatRoomInfoReq;
import com.yy.cim.chatroom._internals.rpc.RPCUpdateChatRoomRoleReq;
import com.yy.cim.id.ChatRoom;
import com.yy.cim.id.Fellow;
import com.yy.cim.services.UserService;
import com.yy.cim.services.chat.ChatMessage;
import com.yy.cim.shared.DispatchQueue;
import com.yy.cim.shared.MessageAdapt;
import com.yy.cim.shared.ServiceProvider;
import com.yy.cim.shared.log.Log;
import com.yy.cim.shared.log.trace.Trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChatRoomServiceImpl implements ChatRoomService, BroadCastService.BroadCastDistribute {
    /**
     * Rooms whose join succeeded: join's onSuccess adds to the set, leave removes from it, and
     * _rejoinChatRoom reads it after a reconnect; duplicates collapse according to ChatRoom
     * equality.
     */
    private final Set<ChatRoom> chatRooms = new HashSet<>();
    private final Set<ChatRoomChangeListener> listeners = new HashSet<>();
    public static final String TAG = "ChatRoomService";
    /**
     * Kept in a field so that closeService can remove the same instance that openService added.
     */
    private Channel.StateChangedListener channelStateListener;

    @Override
    public void addListener(@NonNull ChatRoomChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(@NonNull ChatRoomChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * 群组流水推送处理.
     */
    @Override
    public void distribute(final Marshallable marshallable) {
        // Each case casts the packet to the broadcast type matching its URI and posts listener
        // notification to the main queue; a URI with no case is ignored.
        switch(marshallable.getUri()) {
            case 3421389:
                final ChatRoomProto.PCS_PushChatRoomUserCountBC countBc = (ChatRoomProto.PCS_PushChatRoomUserCountBC)marshallable;
                DispatchQueue.main.async(new Runnable() {
                    @Override
                    public void run() {
                        // The room is rebuilt from the packet's topsid, and the count is narrowed
                        // to int before it is delivered.
                        ChatRoom chatRoom = new ChatRoom(countBc.topsid.longValue());
                        for (final ChatRoomChangeListener listener : listeners) {

                            listener.onMemberCount(chatRoom, countBc.totalCount.intValue());

                        }
                    }
                });
                break;
            /**
             * 群成员进出
             */

            case 3423949:
                final ChatRoomProto.PCS_ChatRoomUserBc userBc = (ChatRoomProto.PCS_ChatRoomUserBc)marshallable;
                DispatchQueue.main.async(new Runnable() {
                    @Override
                    public void run() {
                        for (final ChatRoomChangeListener listener : listeners) {

                            // One packet reports either joins or leaves, not both: when joinUsers
                            // is non-empty, leaveUsers is not read. For example, joinUsers [5, 7]
                            // gives onMemberJoin with fellows 5 and 7 and no leave callback. The
                            // list is rebuilt for every listener.
                            if(userBc.joinUsers.size()>0){
                                List<Fellow>list=new ArrayList<>();
                                for(Uint64 id:userBc.joinUsers){
                                    list.add(new Fellow(id.longValue()));
                                }
                                listener.onMemberJoin(new ChatRoom(userBc.roomId.longValue()), list);

                            }else if(userBc.leaveUsers.size()>0){
                                List<Fellow>list=new ArrayList<>();
                                for(Uint64 id:userBc.leaveUsers){
                                    list.add(new Fellow(id.longValue()));
                                }
                                listener.onMemberLeave(new ChatRoom(userBc.roomId.longValue()), list);
                            }
                        }
                    }
                });
                break;

            case 773837:
                final ChatRoomProto.PCS_TextChatBc textBc = (ChatRoomProto.PCS_TextChatBc)marshallable;
                DispatchQueue.main.async(new Runnable() {
                    @Override
                    public void run() {
                        ChatRoom chatRoom = new ChatRoom(textBc.roomId.longValue());
                        for (final ChatRoomChangeListener listener : listeners) {
                            // The packet's chatProps are passed as the query map and extProps as
                            // the extendInfo map.
                            listener.onTextChat(chatRoom,new Fellow(textBc.uid.longValue()),
                                    textBc.chat,textBc.chatProps,textBc.extProps);

                        }
                    }
                });
                break;
            case 271053:
                final ChatRoomProto.PCS_KickOffUserBc kickBc=(ChatRoomProto.PCS_KickOffUserBc)marshallable;
                DispatchQueue.main.async(new Runnable() {
                    @Override
                    public void run() {
                        ChatRoom chatRoom=new ChatRoom(kickBc.topsid.longValue());
                        Fellow admin=new Fellow(kickBc.admin.longValue());
                        // Only the first id in tuids is reported as the kicked fellow, so the
                        // packet's list is expected to hold at least one id; admin becomes the
                        // operator.
                        Fellow kicked=new Fellow(kickBc.tuids.get(0).longValue());
                        for (ChatRoomChangeListener listener:listeners){
                            listener.onMemberKicked(chatRoom,admin,kicked,kickBc.mReason);
                        }
                    }
                });
                break;
            case 270541:
                final ChatRoomProto.PCS_UpdateChatRoomInfoBc infoBc=(ChatRoomProto.PCS_UpdateChatRoomInfoBc)marshallable;
                DispatchQueue.main.async(new Runnable() {
                    @Override
                    public void run() {
                        final ChatRoom chatRoom=new ChatRoom(infoBc.roomid.longValue());
                        // The map is built once and the same instance goes to every listener.
                        final Map<EBasicInfoType, String> map = new HashMap<EBasicInfoType, String>();
                        for (Map.Entry<String, String> entry : infoBc.props.entrySet()) {
                            // The server key "Extention" becomes AppExtra. Any other key must
                            // equal an EBasicInfoType name; a key with no such name is skipped.
                            String key = entry.getKey().equals("Extention") ? "AppExtra" : entry.getKey();
                            try {
                                map.put(EBasicInfoType.valueOf(key), entry.getValue());
                            } catch (IllegalArgumentException ignored) {
                            }
                        }
                        for (ChatRoomChangeListener listener:listeners){
                            listener.onBasicInfoChanged(chatRoom, map);
                        }

                    }
                });
                break;
            case 270797:
                final ChatRoomProto.PCS_UpdateChatRoomRolerBc roleBc=(ChatRoomProto.PCS_UpdateChatRoomRolerBc)marshallable;
                DispatchQueue.main.async(new Runnable() {
                    @Override
                    public void run() {
                        ChatRoom roleChatRoom=new ChatRoom(roleBc.roomid.longValue());
                        for (ChatRoomChangeListener listener:listeners){
                            // op is used as an ordinal into ChatRoomOpEnum's declared order: ADD
                            // notifies onRoleAdded, REMOVE notifies onRoleRemoved, and any other
                            // constant notifies nothing. admin is reported as the operator and uid
                            // as the affected fellow.
                            if(ChatRoomProto.ChatRoomOpEnum.values()[roleBc.op.intValue()]==ChatRoomProto.ChatRoomOpEnum.ADD){
                                listener.onRoleAdded(roleChatRoom,roleBc.roler,new Fellow(roleBc.admin.longValue()),new Fellow(roleBc.uid.longValue()));
                            }else if(ChatRoomProto.ChatRoomOpEnum.values()[roleBc.op.intValue()]==ChatRoomProto.ChatRoomOpEnum.REMOVE){
                                listener.onRoleRemoved(roleChatRoom,roleBc.roler,new Fellow(roleBc.admin.longValue()),new Fellow(roleBc.uid.longValue()));
                            }
                        }
                    }
                });
                break;
            case 270285:
                final ChatRoomProto.PCS_DismissChatRoomBc  dismissBc=(ChatRoomProto.PCS_DismissChatRoomBc)marshallable;
                DispatchQueue.main.async(new Runnable() {
                    @Override
                    public void run() {
                        ChatRoom chatRoom=new ChatRoom(dismissBc.roomid.longValue());
                        for (ChatRoomChangeListener listener:listeners){
                            // The packet's uid is reported as the fellow who deleted the room.
                            listener.onDeleteChatRoom(chatRoom,new Fellow(dismissBc.uid.longValue()));
                        }
                    }
                });
                break;

        }
    }

    @Override
    public Class[] staticDependencies() {
        // Channel is required because every operation and the reconnect rejoin run their requests
        // through it.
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
        // Subscribing routes pushed chat-room packets into distribute; closeService removes the
        // subscription.
        CIM.getService(BroadCastService.class).addSubscribe(this);

        // On reconnect the rejoin is posted to the work queue, so the joins are sent there rather
        // than on the thread that delivers the channel callback; a disconnect is only logged.
        channelStateListener = new Channel.StateChangedListener() {
            @Override
            public void onChannelConnected() {
                DispatchQueue.work.async(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "service channel reconnected");
                        _onChannelConnected();
                    }
                });
            }

            @Override
            public void onChannelDisconnected() {
                Log.i(TAG, "service channel disconnected");
            }
        };
        CIM.getService(Channel.class).addStateListener(channelStateListener);

        // Messages whose receiver is a ChatRoom are sent as RPCTextChat2Req with null query and
        // extend maps. The cast means such a message must be a TextChatMessage, otherwise a
        // ClassCastException is thrown.
        ChatMessage.registerCustomMsgAdapt(ChatRoom.class, new MessageAdapt<Channel.RPC, CIM.Message, RPCSendMessage.Completion>() {
            @Override
            public Channel.RPC transform(CIM.Message message, RPCSendMessage.Completion transferCompletion) {
                TextChatMessage textMessage = (TextChatMessage) message;
                return new RPCTextChat2Req(textMessage.getReceiver().getId(), textMessage.getText(), null, null, transferCompletion);
            }
        });
        // Success is posted on the main queue after all registrations are in place, and
        // openService itself does not block.
        DispatchQueue.main.async(new PostSuccess(completion));
    }

    @Override
    public void closeService() {
        CIM.getService(BroadCastService.class).removeSubscribe(this);
        CIM.getService(Channel.class).removeStateListener(channelStateListener);
    }

    @Override
    public void createChatRoom(@NonNull final String subject,
                               @Nullable final Map<EBasicInfoType, String> props,
                               @NonNull final CIM.ArgCompletion<ChatRoom> completion) {
        Log.i(TAG, Trace.once("createChatRoom subject:%s", subject));
        DispatchQueue.work.async(new Runnable() {
            @Override
            public void run() {
                // The caller's completion is handed to the request unchanged, so it is not
                // re-posted to the main queue here, unlike in join.
                ServiceProvider.get(Channel.class).run(new RPCCreateChannelReq(subject, props, completion));
            }
        });
    }

    @Override
    public void deleteChatRoom(@NonNull final ChatRoom chatRoom, @NonNull final CIM.ArgCompletion<ChatRoom> completion) {
        Log.i(TAG, Trace.once("deleteChatRoom chatRoom: %s", chatRoom.getId()));
        DispatchQueue.work.async(new Runnable() {
            @Override
            public void run() {
                // The room id is narrowed from long to int with Long.intValue, so only its low 32
                // bits are sent; for example, id 4294967297 becomes 1. The other room requests
                // that build their id this way are narrowed in the same manner.
                ServiceProvider.get(Channel.class).run(new RPCDismissChatRoomReq(new Long(chatRoom.getId()).intValue(), completion));

            }
        });
    }

    @Override
    public void join(@NonNull final ChatRoom chatRoom,
                     @NonNull final Challenges.JoiningCompletion completion) {
        Log.i(TAG, Trace.once("join chatRoom: %s", chatRoom.getId()));
        DispatchQueue.work.async(new Runnable() {
            @Override
            public void run() {
                // The caller's completion is wrapped so that failure, both kinds of challenge, and
                // success all reach the caller on the main queue; the request carries an empty
                // props map.
                ServiceProvider.get(Channel.class).run(new RPCJoinChatRoomReq(
                        new Long(chatRoom.getId()).intValue(), new HashMap<String, String>(),
                        new Challenges.JoiningCompletion() {
                            @Override
                            public void onFailed(final CIM.Error error) {
                                DispatchQueue.main.async(new PostFailure(completion, error));
                            }

                            @Override
                            public void onReceiveChallenge(final Challenges.AppChallenge challenge) {
                                DispatchQueue.main.async(new Runnable() {
                                    @Override
                                    public void run() {
                                        completion.onReceiveChallenge(challenge);
                                    }
                                });

                            }

                            @Override
                            public void onReceiveChallenge(final Challenges.Password challenge) {
                                DispatchQueue.main.async(new Runnable() {
                                    @Override
                                    public void run() {
                                        completion.onReceiveChallenge(challenge);
                                    }
                                });
                            }

                            @Override
                            public void onSuccess() {
                                // The room is recorded before success is posted, so a reconnect
                                // that happens after this point will rejoin it.
                                addChatRoom(chatRoom);
                                DispatchQueue.main.async(new PostSuccess(completion));
                            }
                        }
                ));

            }
        });

    }

    @Override
    public void respondChallenge(@NonNull final Challenges.Challenge challenge, @Nullable final String response,
                                 @NonNull final CIM.Completion completion) {
        Log.i(TAG, Trace.once("respondChallenge"));
        DispatchQueue.work.async(new Runnable() {
            @Override
            public void run() {
                // Only password challenges send a request. Any other challenge fails at once.
                if(challenge instanceof ChallengeImpl.PasswordImpl ){
                    // The room id comes from the challenge itself, cast from long to int.
                    ChallengeImpl.PasswordImpl passwordChallenge= (ChallengeImpl.PasswordImpl) challenge;
                    // The password reply is a new join request that carries the challenge's room
                    // id and the password given in response; its result is told on the main queue.
                    ServiceProvider.get(Channel.class).run(new RPCJoinChatRoomReq((int)passwordChallenge.getRoomId(),
                            response, new HashMap<String, String>(), new CIM.Completion() {
                                @Override
                                public void onSuccess() {
                                    DispatchQueue.main.async(new PostSuccess(completion));
                                }

                                @Override
                                public void onFailed(CIM.Error error) {
                                    DispatchQueue.main.async(new PostFailure(completion, error));
                                }
                            }));
                } else {
                    DispatchQueue.main.async(new PostFailure(completion, new CIM.Error(-1, "unsupported challenge")));
                }
            }
        });

    }

    @Override
    public void leave(@NonNull final ChatRoom chatRoom, @Nullable final CIM.ArgCompletion<ChatRoom> completion) {
        Log.i(TAG, Trace.once("leave chatRoom: %s", chatRoom.getId()));
        DispatchQueue.work.async(new Runnable() {
            @Override
            public void run() {
                // The room is dropped from the rejoin set before the leave request is sent, so it
                // is not rejoined after a reconnect even if the leave request fails.
                removeChatRoom(chatRoom);
                ServiceProvider.get(Channel.class).run(new RPCLeaveChatRoomReq(new Long(chatRoom.getId()).intValue(), completion));

            }
        });

    }

    /**
     * Sent as the fixed time argument of every kick request.
     */
    private static final int kickTimeSec = 10;

    @Override
    public void kick(@NonNull final ChatRoom chatRoom,
                     @NonNull final Fellow targetFellow,
                     @Nullable final String reason,
                     @NonNull final CIM.ArgCompletion<ChatRoom> completion) {
        Log.i(TAG, Trace.once("kick id:%s fellow:%s extrainfo:%s", chatRoom.getId(), targetFellow.getId(), reason));
        DispatchQueue.work.async(new Runnable() {
            @Override
            public void run() {
                // The target's id is passed as is, and the room id is narrowed to int.
                ServiceProvider.get(Channel.class).run(new RPCKickOffReq(targetFellow.getId(), new Long(chatRoom.getId()).intValue(), kickTimeSec, reason, completion));
            }
        });

    }

    @Override
    public void changeBasicInfo(@NonNull final ChatRoom chatRoom,
                                @NonNull final Map<EBasicInfoType, String> propInfo,
                                @Nullable final CIM.Completion completion) {
        Log.i(TAG, Trace.once("changeBasicInfo id:%s", chatRoom.getId()));
        DispatchQueue.work.async(new Runnable() {
            @Override
            public void run() {
                ServiceProvider.get(Channel.class).run(new RPCUpdateChatRoomInfoReq(new Long(chatRoom.getId()).intValue(), propInfo, completion));

            }
        });
    }

    @Override
    public void fetchMembers(@NonNull final ChatRoom chatRoom, @NonNull final int num, @NonNull final int offset, @NonNull final CIM.ArgCompletion<List<Fellow>> completion) {
        Log.i(TAG, Trace.once("fetchMembers id:%s num:%s pos:%s", chatRoom.getId(), num, offset));
        DispatchQueue.work.async(new Runnable() {
            @Override
            public void run() {
                ServiceProvider.get(Channel.class).run(new RPCPullOnlineUserReq(new Long(chatRoom.getId()).intValue(),
                        num, offset, completion));

            }
        });


    }

    @Override
    public void addRole(@NonNull final ChatRoom chatRoom, @NonNull final Fellow fellow, @NonNull final String role, @NonNull final CIM.ArgCompletion<ChatRoom> completion) {
        Log.i(TAG, Trace.once("addRole id:%s fellow:%s role:%s", chatRoom.getId(), fellow.getId(), role));
        DispatchQueue.work.async(new Runnable() {
            @Override
            public void run() {
                // The role string is wrapped in AdminRoleTypeEnum and sent with the ADD operation;
                // unlike most requests here, the room id is passed without the int conversion.
                ServiceProvider.get(Channel.class).run(new RPCUpdateChatRoomRoleReq(chatRoom.getId(), fellow.getId(), new ChatRoomProto.AdminRoleTypeEnum(role), ChatRoomProto.ChatRoomOpEnum.ADD, completion));
            }
        });

    }

    @Override
    public void removeRole(@NonNull final ChatRoom chatRoom, @NonNull final Fellow fellow, @NonNull final String role, @NonNull final CIM.ArgCompletion<ChatRoom> completion) {
        Log.i(TAG, Trace.once("removeRole id:%s fellow:%s role:%s", chatRoom.getId(), fellow.getId(), role));
        DispatchQueue.work.async(new Runnable() {
            @Override
            public void run() {
                // Same request as addRole, but with the REMOVE operation.
                ServiceProvider.get(Channel.class).run(new RPCUpdateChatRoomRoleReq(chatRoom.getId(), fellow.getId(), new ChatRoomProto.AdminRoleTypeEnum(role), ChatRoomProto.ChatRoomOpEnum.REMOVE, completion));
            }
        });

    }

    @Override
    public void fetchRoleMembers(@NonNull final ChatRoom chatRoom, @NonNull final boolean haveOnLine,
                                 @NonNull final CIM.ArgCompletion<Map<String, List<Fellow>>> completion) {
        Log.i(TAG, Trace.once("fetch all roler Members id:%s, online:%s", chatRoom.getId(), haveOnLine));
        // True sends RPCPullAdminUserReq from the work queue; false sends RPCPullAllAdminUserReq
        // directly on the calling thread. Both ask for role "all".
        if (haveOnLine) {
            DispatchQueue.work.async(new Runnable() {
                @Override
                public void run() {

                    ServiceProvider.get(Channel.class).run(new RPCPullAdminUserReq(new Long(chatRoom.getId()).intValue(), "all", completion));
                }
            });

        } else {
            ServiceProvider.get(Channel.class).run(new RPCPullAllAdminUserReq(new Long(chatRoom.getId()).intValue(), "all", completion));
        }
    }

    @Override
    public void fetchBasicInfo(@NonNull final ChatRoom chatRoom, @NonNull final CIM.ArgCompletion<ChatRoomInfo> completion) {
        Log.i(TAG, Trace.once("fetchBasicInfo id:%s", chatRoom.getId()));
        DispatchQueue.work.async(new Runnable() {
            @Override
            public void run() {
                ServiceProvider.get(Channel.class).run(new RPCChatRoomInfoReq(new Long(chatRoom.getId()).intValue(), completion));

            }
        });

    }


    /**
     * channel在成功连接之后调用
     */
    private void _onChannelConnected() {
        _rejoinChatRoom();
    }

    /**
     * 重新加入聊天室
     */
    private void _rejoinChatRoom() {
        // Each tracked room gets a new join with empty props and a null completion, so the outcome
        // of a rejoin is not reported and does not change chatRooms.
        if(chatRooms.size() > 0) {
            for(ChatRoom chatRoom: chatRooms) {
                Log.i(TAG, String.format("rejoin chatRoom after channel connected, roomId:%d", chatRoom.getId()));
                ServiceProvider.get(Channel.class).run(new RPCJoinChatRoomReq((int)chatRoom.getId(), new HashMap<String, String>(), null));
            }
        }
    }
    /**
     * Called from join's onSuccess, which runs on the request's callback thread rather than on the
     * main queue.
     */
    public void addChatRoom(ChatRoom chatRoom) {
        chatRooms.add(chatRoom);
    }
    /**
     * Called from leave on the work queue before the leave request is sent.
     */
    public void removeChatRoom(ChatRoom chatRoom) {
        chatRooms.remove(chatRoom);
    }
}
