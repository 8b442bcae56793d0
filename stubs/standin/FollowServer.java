// Stand-in for the follow service behind the long connection (svc_yf_follow): follows and unfollows
// of users and of rooms (kept in Accounts), and sing-together invites, answers and room notices, each relayed to the other
// user as the unicast onInviteNotify. A seeded user who is online but has no app of their own is
// played by this stand-in: when someone accepts their invite, they go into their room and ask the
// invitee in.
package standin;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.yy.yinfu.room.nano.RoomFollow;
import com.yy.yinfu.svc.nano.Messagenotice;
import com.yy.yinfu.usercenter.follow.nano.Follow;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import proto.nano.Singing;

public final class FollowServer {
    private static final String SERVICE = "svc_yf_follow";
    private final ServiceServer server;
    private final Accounts accounts;

    public FollowServer(ServiceServer server, Accounts accounts) {
        this.server = server;
        this.accounts = accounts;
        server.register(SERVICE, this::call);
    }

    private ServiceServer.Reply call(ServiceServer.Session from, String func, byte[] payload, Map<String, String> headers) {
        try {
            switch (func) {
                case "OnFollowUserReq":
                    return follow(from.uid, Follow.FollowUserReq.parseFrom(payload));
                case "InviteUserReqSrvReq":
                    Singing.InviteUserReqSrvReq invite = Singing.InviteUserReqSrvReq.parseFrom(payload);
                    return ok(invite.type == 1 ? invite(from.uid, invite.inviteid) : answer(from.uid, invite.inviteid, invite.opt));
                case "FollowRoomReq":
                case "UnFollowRoomReq":
                case "BatchQryRoomFollowStatReq":
                    return room(from, func, payload);
                case "NotifyInviteUserSrvReq":
                    Singing.NotifyInviteUserSrvReq notify = Singing.NotifyInviteUserSrvReq.parseFrom(payload);
                    Singing.NotifyInviteUserSrvRsp rsp = new Singing.NotifyInviteUserSrvRsp();
                    rsp.status = online(notify.inviteid) ? 0 : 1;
                    push(notify.inviteid, 4, Map.of("uid", String.valueOf(from.uid), "roomid", String.valueOf(notify.roomid)));
                    return ok(rsp);
                default:
                    return new ServiceServer.Reply(404, new byte[0], "no function " + func);
            }
        } catch (InvalidProtocolBufferNanoException e) {
            return new ServiceServer.Reply(400, new byte[0], e.getMessage());
        }
    }

    /** The rooms uid follows. */
    private Set<Long> roomFollows(long uid) {
        return accounts.followedRooms.computeIfAbsent(uid, u -> ConcurrentHashMap.newKeySet());
    }

    /** The room follows: follow, unfollow, and whether rooms are followed. */
    private ServiceServer.Reply room(ServiceServer.Session from, String func, byte[] payload) throws InvalidProtocolBufferNanoException {
        if (from.uid == 0) {
            return new ServiceServer.Reply(401, new byte[0], "not logged in");
        } else if (func.equals("FollowRoomReq")) {
            long roomId = RoomFollow.FollowRoomReq.parseFrom(payload).roomId;
            RoomFollow.FollowRoomRsp rsp = new RoomFollow.FollowRoomRsp();
            rsp.result = accounts.chatRooms.containsKey(roomId) ? 0 : 1;
            if (rsp.result == 0) {
                roomFollows(from.uid).add(roomId);
            }
            return ok(rsp);
        } else if (func.equals("UnFollowRoomReq")) {
            RoomFollow.UnFollowRoomRsp rsp = new RoomFollow.UnFollowRoomRsp();
            rsp.result = roomFollows(from.uid).remove(RoomFollow.UnFollowRoomReq.parseFrom(payload).roomId) ? 0 : 1;
            return ok(rsp);
        }
        RoomFollow.BatchQryRoomFollowStatRsp rsp = new RoomFollow.BatchQryRoomFollowStatRsp();
        rsp.status = new HashMap<>();
        for (long roomId : RoomFollow.BatchQryRoomFollowStatReq.parseFrom(payload).roomIds) {
            rsp.status.put(roomId, roomFollows(from.uid).contains(roomId) ? 1 : 0);
        }
        return ok(rsp);
    }

    private static ServiceServer.Reply ok(MessageNano reply) {
        return ServiceServer.Reply.ok(MessageNano.toByteArray(reply));
    }

    /** opt 1 follows, 2 unfollows; the reply tells the state it left. Oneself and unknown users are refused. */
    private ServiceServer.Reply follow(long uid, Follow.FollowUserReq req) {
        if (uid == 0 || req.followid == uid || !accounts.exists(req.followid)) {
            return new ServiceServer.Reply(403, new byte[0], "can't follow " + req.followid);
        }
        Set<Long> followed = accounts.follows.computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet());
        if (req.opt == 1) {
            followed.add(req.followid);
        } else {
            followed.remove(req.followid);
        }
        Follow.FollowUserRsp rsp = new Follow.FollowUserRsp();
        rsp.optType = accounts.followState(uid, req.followid);
        return ok(rsp);
    }

    /** from invites to: status 2 when from has no room, 0 when to is offline, else 1 and to is told. */
    public Singing.InviteUserReqSrvRsp invite(long from, long to) {
        Singing.InviteUserReqSrvRsp rsp = new Singing.InviteUserReqSrvRsp();
        ChatRoomServer.Room room = accounts.roomOf(from);
        if (room == null) {
            rsp.status = 2;
        } else if (!online(to)) {
            rsp.status = 0;
        } else {
            rsp.status = 1;
            push(to, 1, Map.of("uid", String.valueOf(from), "nickname", accounts.nick(from),
                    "header", "http://cdn.app.example/avatar/" + from + ".png", "roomid", String.valueOf(room.id)));
        }
        return rsp;
    }

    /** to answers from's invite (opt 1 accepts): from is told; a played inviter goes into his room and asks to in. */
    private Singing.InviteUserReqSrvRsp answer(long to, long from, int opt) {
        ChatRoomServer.Room room = accounts.roomOf(from);
        Map<String, String> user = new HashMap<>(Map.of("uid", String.valueOf(to), "nickname", accounts.nick(to)));
        if (room != null) {
            user.put("roomid", String.valueOf(room.id));
        }
        push(from, opt == 1 ? 2 : 3, user);
        if (opt == 1 && room != null && !server.bound(from)) {
            push(to, 4, Map.of("uid", String.valueOf(from), "roomid", String.valueOf(room.id)));
        }
        return new Singing.InviteUserReqSrvRsp();
    }

    private boolean online(long uid) {
        return server.bound(uid) || accounts.online.contains(uid);
    }

    /** The unicast onInviteNotify of that type to uid's apps. */
    private void push(long uid, int type, Map<String, String> inviteUser) {
        Singing.InviteNotify notify = new Singing.InviteNotify();
        notify.type = type;
        notify.inviteUser = new HashMap<>(inviteUser);
        Messagenotice.SrvMessage message = new Messagenotice.SrvMessage();
        message.functionName = "onInviteNotify";
        message.data = MessageNano.toByteArray(notify);
        ServiceServer.log("onInviteNotify type " + type + " to uid " + uid + " " + inviteUser);
        server.unicast(uid, SERVICE, "YFUniCast", MessageNano.toByteArray(message));
    }
}
