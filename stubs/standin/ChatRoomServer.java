// Stand-in for the IM SDK's servers behind the long connection: the chat-room services
// (chatroom_auther, chatroom_sinfo, chatroom_smember, chatroom_textchat, os_chan_online_query_test_d)
// and the blacklist calls of the IM proxy service. Rooms (kept in Accounts), members, roles and
// blacklists live in memory; room events are broadcast to the room's group in the chat-room packet
// format, blacklist changes are pushed to both users' message queues.
package standin;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.yy.cim._internals.proto.BuddyOuterClass;
import com.yy.cim._internals.proto.Im;
import com.yy.cim._internals.proto.Pull;
import com.yy.cim.chatroom._internals.packet.Marshallable;
import com.yy.cim.chatroom._internals.packet.Pack;
import com.yy.cim.chatroom._internals.packet.Receiver;
import com.yy.cim.chatroom._internals.packet.Sender;
import com.yy.cim.chatroom._internals.packet.Uint16;
import com.yy.cim.chatroom._internals.packet.Uint32;
import com.yy.cim.chatroom._internals.packet.Uint64;
import com.yy.cim.chatroom._internals.proto.ChatRoomProto;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class ChatRoomServer {
    /** A room: a "password" prop makes a join without that password get the password challenge. */
    public static final class Room {
        public final long id;
        public final long owner;
        public final Map<String, String> props = new ConcurrentHashMap<>();
        final Set<Long> members = new LinkedHashSet<>();
        final Map<String, Set<Long>> roles = new HashMap<>();
        final Map<Long, Long> bannedUntil = new HashMap<>();

        Room(long id, long owner) {
            this.id = id;
            this.owner = owner;
            roles.put("owner", new HashSet<>(Collections.singleton(owner)));
        }
    }

    /** Result codes; PASSWORD is the one the SDK turns into a password challenge. */
    public static final int OK = 0, NO_ROOM = 1, NOT_ALLOWED = 2, NOT_MEMBER = 3, BANNED = 4, PASSWORD = 0x0bbe;
    private static final long ROOM_GROUP = 0x80000000L;
    private static final String PROXY = "svc_shenzhen_cim_test_2_proxy", PROXY_FUNC = "cim.proto.ProxyService.";

    private final ServiceServer server;
    private final Accounts accounts;
    private final Map<Long, Room> rooms;
    private final Map<Long, Set<Long>> blacklists = new HashMap<>();
    private final AtomicLong nextRoom = new AtomicLong(1000);
    private final AtomicLong nextSeq = new AtomicLong();
    /** Told of each member who leaves a room or is kicked out of it: the room's id and the uid. */
    private final List<java.util.function.BiConsumer<Long, Long>> leaves = new java.util.concurrent.CopyOnWriteArrayList<>();

    public ChatRoomServer(ServiceServer server, Accounts accounts) {
        this.server = server;
        this.accounts = accounts;
        this.rooms = accounts.chatRooms;
        for (String name : new String[]{"chatroom_auther", "chatroom_sinfo", "chatroom_smember", "chatroom_textchat", "os_chan_online_query_test_d"}) {
            server.register(name, this::room);
        }
        server.register(PROXY, this::proxy);
    }

    private static <T extends Marshallable> T read(byte[] payload, T request) {
        new Receiver(payload).unmarshallWrap(request);
        return request;
    }

    private static ChatRoomProto.PCS_CommonOperatorAuth2Res result(int res, Uint32 roomId) {
        ChatRoomProto.PCS_CommonOperatorAuth2Res reply = new ChatRoomProto.PCS_CommonOperatorAuth2Res();
        reply.res = Uint32.toUInt(res);
        reply.roomId = roomId;
        return reply;
    }

    private static ArrayList<Uint64> uids(Collection<Long> uids) {
        ArrayList<Uint64> list = new ArrayList<>();
        for (long uid : uids) {
            list.add(Uint64.toUInt(uid));
        }
        return list;
    }

    private void broadcast(long roomId, Marshallable message) {
        Sender sender = new Sender(message);
        sender.endPack();
        server.broadcast(ROOM_GROUP, roomId, "chatroom", "ChatRoomBroadcast", sender.getBytes());
    }

    /** Tells the room who came and went, and how many are in it now. */
    private void membersChanged(Room room, List<Long> joined, List<Long> left) {
        ChatRoomProto.PCS_ChatRoomUserBc users = new ChatRoomProto.PCS_ChatRoomUserBc();
        users.roomId = Uint32.toUInt(room.id);
        users.joinUsers = uids(joined);
        users.leaveUsers = uids(left);
        if (!joined.isEmpty() || !left.isEmpty()) {
            broadcast(room.id, users);
        }
        ChatRoomProto.PCS_PushChatRoomUserCountBC count = new ChatRoomProto.PCS_PushChatRoomUserCountBC();
        count.topsid = users.roomId;
        count.totalCount = Uint32.toUInt(room.members.size());
        broadcast(room.id, count);
    }

    private static boolean manages(Room room, long uid) {
        return uid == room.owner || room.roles.getOrDefault("admin", Collections.emptySet()).contains(uid);
    }

    /**
     * The app's info of a room (its app extra) makes it private (requirement 2, with a password to
     * join) or public (1): the join password follows it, and the extra keeps no password.
     */
    private static void privacy(Room room) {
        if (!room.props.containsKey("Extention")) {
            return;
        }
        org.json.JSONObject extra = Accounts.extra(room);
        String password = extra.optString("password");
        if (extra.optInt("requirement", 1) == 1) {
            room.props.remove("password");
        } else if (!password.isEmpty()) {
            room.props.put("password", password);
        }
        extra.remove("password");
        room.props.put("Extention", extra.toString());
    }

    /** left hears of each member who leaves a room, or is kicked out of it. */
    public void onLeave(java.util.function.BiConsumer<Long, Long> left) {
        leaves.add(left);
    }

    /** uid joins the room (as a user joining from another device does). */
    public synchronized int join(long roomId, long uid, String password) {
        Room room = rooms.get(roomId);
        if (room == null) {
            return NO_ROOM;
        }
        String wanted = room.props.get("password");
        if (wanted != null && !wanted.isEmpty() && !wanted.equals(password)) {
            return PASSWORD;
        }
        if (room.bannedUntil.getOrDefault(uid, 0L) > System.currentTimeMillis()) {
            return BANNED;
        }
        if (room.members.add(uid)) {
            membersChanged(room, Collections.singletonList(uid), Collections.<Long>emptyList());
        }
        return OK;
    }

    /** admin kicks uid out of the room, who may not come back for secs seconds. */
    public synchronized int kick(long roomId, long admin, long uid, long secs, String reason) {
        Room room = rooms.get(roomId);
        int res = room == null ? NO_ROOM : !manages(room, admin) || uid == room.owner ? NOT_ALLOWED
                : !room.members.remove(uid) ? NOT_MEMBER : OK;
        if (res == OK) {
            room.bannedUntil.put(uid, System.currentTimeMillis() + secs * 1000);
            ChatRoomProto.PCS_KickOffUserBc bc = new ChatRoomProto.PCS_KickOffUserBc();
            bc.topsid = Uint32.toUInt(roomId);
            bc.admin = Uint64.toUInt(admin);
            bc.tuids = uids(Collections.singletonList(uid));
            bc.mSecs = Uint64.toUInt(secs);
            bc.mReason = reason;
            bc.type = Uint16.toUInt(0);
            broadcast(room.id, bc);
            membersChanged(room, Collections.<Long>emptyList(), Collections.<Long>emptyList());
            leaves.forEach(left -> left.accept(roomId, uid));
        }
        return res;
    }

    /** The room's owner kicks uid out (as the owner does from another device). */
    public int kickByOwner(long roomId, long uid) {
        Room room = rooms.get(roomId);
        return room == null ? NO_ROOM : kick(roomId, room.owner, uid, 0, "kicked out by the owner");
    }

    /**
     * uid, a member of the room, says text there (as the app on another device does): the app's
     * chat text is a JSON object of the sender's uid, nick and the words. False if uid is not in it.
     */
    public synchronized boolean say(long roomId, long uid, String text) {
        Room room = rooms.get(roomId);
        if (room == null || !room.members.contains(uid)) {
            return false;
        }
        String profile = accounts.profiles.get(uid);
        ChatRoomProto.PCS_TextChatBc bc = new ChatRoomProto.PCS_TextChatBc();
        bc.roomId = Uint32.toUInt(roomId);
        bc.uid = Uint64.toUInt(uid);
        try {
            bc.chat = new org.json.JSONObject().put("nickUid", String.valueOf(uid))
                    .put("nick", profile == null ? String.valueOf(uid) : new org.json.JSONObject(profile).optString("nick"))
                    .put("body", text).toString();
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        broadcast(room.id, bc);
        return true;
    }

    private synchronized ServiceServer.Reply room(ServiceServer.Session from, String func, byte[] payload, Map<String, String> headers) {
        Marshallable reply;
        if (func.equals("CreateChatRoom")) {
            ChatRoomProto.PCS_CreateChatRoomReq q = read(payload, new ChatRoomProto.PCS_CreateChatRoomReq());
            Room room = new Room(nextRoom.incrementAndGet(), q.uid.longValue());
            room.props.putAll(q.props);
            privacy(room);
            rooms.put(room.id, room);
            reply = result(OK, Uint32.toUInt(room.id));
        } else if (func.equals("DismissChatRoom")) {
            ChatRoomProto.PCS_DismissChatRoomReq q = read(payload, new ChatRoomProto.PCS_DismissChatRoomReq());
            Room room = rooms.get(q.roomid.longValue());
            int res = room == null ? NO_ROOM : room.owner != q.uid.longValue() ? NOT_ALLOWED : OK;
            if (res == OK) {
                rooms.remove(room.id);
                ChatRoomProto.PCS_DismissChatRoomBc bc = new ChatRoomProto.PCS_DismissChatRoomBc();
                bc.roomid = q.roomid;
                bc.uid = q.uid;
                broadcast(room.id, bc);
            }
            reply = result(res, q.roomid);
        } else if (func.equals("JoinChatRoom")) {
            ChatRoomProto.PCS_JoinChatRoomReq q = read(payload, new ChatRoomProto.PCS_JoinChatRoomReq());
            reply = result(join(q.roomid.longValue(), q.uid.longValue(), q.joinProps.get("password")), q.roomid);
        } else if (func.equals("LeaveChatRoom")) {
            ChatRoomProto.PCS_LeaveChatRoomReq q = read(payload, new ChatRoomProto.PCS_LeaveChatRoomReq());
            Room room = rooms.get(q.roomid.longValue());
            int res = room == null ? NO_ROOM : !room.members.remove(q.uid.longValue()) ? NOT_MEMBER : OK;
            if (res == OK) {
                membersChanged(room, Collections.<Long>emptyList(), Collections.singletonList(q.uid.longValue()));
                leaves.forEach(left -> left.accept(room.id, q.uid.longValue()));
            }
            reply = result(res, q.roomid);
        } else if (func.equals("KickOffUser")) {
            ChatRoomProto.PCS_KickOffReq q = read(payload, new ChatRoomProto.PCS_KickOffReq());
            reply = result(kick(q.roomid.longValue(), q.admin.longValue(), q.uid.longValue(), q.secs.longValue(), q.reason), q.roomid);
        } else if (func.equals("UpdateChatRoomInfo")) {
            ChatRoomProto.PCS_UpdateChatRoomInfoReq q = read(payload, new ChatRoomProto.PCS_UpdateChatRoomInfoReq());
            Room room = rooms.get(q.roomid.longValue());
            int res = room == null ? NO_ROOM : !manages(room, q.uid.longValue()) ? NOT_ALLOWED : OK;
            if (res == OK) {
                room.props.putAll(q.props);
                privacy(room);
                if (q.props.containsKey("Extention")) {
                    q.props.put("Extention", room.props.get("Extention"));
                }
                ChatRoomProto.PCS_UpdateChatRoomInfoBc bc = new ChatRoomProto.PCS_UpdateChatRoomInfoBc();
                bc.roomid = q.roomid;
                bc.props = q.props;
                broadcast(room.id, bc);
            }
            reply = result(res, q.roomid);
        } else if (func.equals("UpdateRoler")) {
            ChatRoomProto.PCS_UpdateChatRoomRolerReq q = read(payload, new ChatRoomProto.PCS_UpdateChatRoomRolerReq());
            Room room = rooms.get(q.roomid.longValue());
            int res = room == null ? NO_ROOM : !manages(room, q.admin.longValue()) ? NOT_ALLOWED : OK;
            if (res == OK) {
                Set<Long> holders = room.roles.computeIfAbsent(q.roler, role -> new HashSet<>());
                if (q.op.intValue() == ChatRoomProto.ChatRoomOpEnum.ADD.ordinal()) {
                    holders.add(q.uid.longValue());
                } else {
                    holders.remove(q.uid.longValue());
                }
                ChatRoomProto.PCS_UpdateChatRoomRolerBc bc = new ChatRoomProto.PCS_UpdateChatRoomRolerBc();
                bc.roomid = q.roomid;
                bc.admin = q.admin;
                bc.uid = q.uid;
                bc.op = q.op;
                bc.roler = q.roler;
                broadcast(room.id, bc);
            }
            reply = result(res, q.roomid);
        } else if (func.equals("GetChatRoomInfo")) {
            ChatRoomProto.PCS_ChatRoomInfoReq q = read(payload, new ChatRoomProto.PCS_ChatRoomInfoReq());
            Room room = rooms.get(q.roomId.longValue());
            ChatRoomProto.PCS_ChatRoomInfoRes res = new ChatRoomProto.PCS_ChatRoomInfoRes();
            res.rescode = Uint32.toUInt(room == null ? NO_ROOM : OK);
            res.roomId = q.roomId;
            if (room != null) {
                res.props.putAll(room.props);
                res.props.remove("password");
            }
            reply = res;
        } else if (func.equals("GetChatRoomManager") || func.equals("GetRolerList")) {
            // both ask for the role members (their requests and replies have one layout);
            // GetRolerList only for those in the room
            ChatRoomProto.PCS_ChatRoomManagerReq q = read(payload, new ChatRoomProto.PCS_ChatRoomManagerReq());
            Room room = rooms.get(q.roomId.longValue());
            Map<String, ArrayList<Uint64>> admins = new HashMap<>();
            for (Map.Entry<String, Set<Long>> role : room == null ? Collections.<String, Set<Long>>emptyMap().entrySet() : room.roles.entrySet()) {
                Set<Long> holders = new TreeSet<>(role.getValue());
                if (func.equals("GetRolerList")) {
                    holders.retainAll(room.members);
                }
                if (q.role.equals("all") || q.role.equals(role.getKey())) {
                    admins.put(role.getKey(), uids(holders));
                }
            }
            ChatRoomProto.PCS_ChatRoomManagerRes res = new ChatRoomProto.PCS_ChatRoomManagerRes();
            res.rescode = Uint32.toUInt(room == null ? NO_ROOM : OK);
            res.admins = admins;
            reply = res;
        } else if (func.equals("GetUserList")) {
            ChatRoomProto.PCS_PullOnlineUserListReq q = read(payload, new ChatRoomProto.PCS_PullOnlineUserListReq());
            Room room = rooms.get(q.roomid.longValue());
            List<Long> members = room == null ? Collections.<Long>emptyList() : new ArrayList<>(room.members);
            int start = Math.min(q.pos.intValue(), members.size());
            ChatRoomProto.PCS_PullOnlineUserListRes res = new ChatRoomProto.PCS_PullOnlineUserListRes();
            res.rescode = Uint32.toUInt(room == null ? NO_ROOM : OK);
            res.users = uids(members.subList(start, Math.min(members.size(), start + q.num.intValue())));
            reply = res;
        } else if (func.equals("SendTextChat")) {
            ChatRoomProto.PCS_TextChat2Req q = read(payload, new ChatRoomProto.PCS_TextChat2Req());
            Room room = rooms.get(q.roomId.longValue());
            int res = room == null ? NO_ROOM : !room.members.contains(q.uid.longValue()) ? NOT_MEMBER : OK;
            if (res == OK) {
                ChatRoomProto.PCS_TextChatBc bc = new ChatRoomProto.PCS_TextChatBc();
                bc.roomId = q.roomId;
                bc.uid = q.uid;
                bc.chat = q.chat;
                broadcast(room.id, bc);
            }
            reply = result(res, q.roomId);
        } else {
            return new ServiceServer.Reply(404, new byte[0], "no function " + func);
        }
        Pack out = new Pack();
        reply.marshall(out);
        return ServiceServer.Reply.ok(out.bytes());
    }

    private Set<Long> blacklist(long uid) {
        return blacklists.computeIfAbsent(uid, u -> new TreeSet<>());
    }

    /** Pushes a blacklist notice to the message queues of the users. */
    private void notice(Im.Action action, ByteString content, long... uids) {
        byte[] msg = Pull.Msg.newBuilder().setAction(action).setChatContent(content)
                .setSeqId(nextSeq.incrementAndGet()).setTimestamp(System.currentTimeMillis()).build().toByteArray();
        for (long uid : uids) {
            server.unicast(uid, "service_api_gateway", "MQPush", msg);
        }
    }

    /** uid blocks target (as a user blocking from another device does); false if target can't be. */
    public synchronized boolean block(long uid, long target) {
        if (target <= 0 || target == uid) {
            return false;
        }
        if (blacklist(uid).add(target)) {
            notice(Im.Action.kNotifyBlacklistAddedRequest, BuddyOuterClass.NotifyBlacklistAddedRequest.newBuilder()
                    .setInitiateUid(uid).setAddedUid(target).build().toByteString(), uid, target);
        }
        return true;
    }

    private synchronized ServiceServer.Reply proxy(ServiceServer.Session from, String func, byte[] payload, Map<String, String> headers) {
        try {
            if (func.equals(PROXY_FUNC + "GetBlacklist")) {
                BuddyOuterClass.GetBlacklistRequest q = BuddyOuterClass.GetBlacklistRequest.parseFrom(payload);
                return ServiceServer.Reply.ok(BuddyOuterClass.GetBlacklistResponse.newBuilder()
                        .addAllUids(blacklist(q.getSelfUid())).build().toByteArray());
            } else if (func.equals(PROXY_FUNC + "AddBlacklist")) {
                BuddyOuterClass.AddBlacklistRequest q = BuddyOuterClass.AddBlacklistRequest.parseFrom(payload);
                return block(q.getSelfUid(), q.getAddedUid()) ? ServiceServer.Reply.ok(new byte[0])
                        : new ServiceServer.Reply(400, new byte[0], "cannot block " + q.getAddedUid());
            } else if (func.equals(PROXY_FUNC + "RemoveBlacklist")) {
                BuddyOuterClass.RemoveBlacklistRequest q = BuddyOuterClass.RemoveBlacklistRequest.parseFrom(payload);
                if (blacklist(q.getSelfUid()).remove(q.getRemovedUid())) {
                    notice(Im.Action.kNotifyBlacklistRemovedRequest, BuddyOuterClass.NotifyBlacklistRemovedRequest.newBuilder()
                            .setInitiateUid(q.getSelfUid()).setRemovedUid(q.getRemovedUid()).build().toByteString(), q.getSelfUid(), q.getRemovedUid());
                }
                return ServiceServer.Reply.ok(new byte[0]);
            }
        } catch (InvalidProtocolBufferException e) {
            return new ServiceServer.Reply(400, new byte[0], e.getMessage());
        }
        return new ServiceServer.Reply(404, new byte[0], "no function " + func);
    }
}
