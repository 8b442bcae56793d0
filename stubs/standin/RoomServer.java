// Stand-in for the room's app services behind the long connection: the room follow service
// (svc_yf_follow: follow, unfollow, whether rooms are followed; follows kept in Accounts) and the
// room heartbeat of the MV service (svc_yf_mv PingReq: answered 0 while the user is in a room).
package standin;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.yy.yinfu.room.nano.Room;
import com.yy.yinfu.room.nano.RoomFollow;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class RoomServer {
    private final Accounts accounts;

    public RoomServer(ServiceServer server, Accounts accounts) {
        this.accounts = accounts;
        server.register("svc_yf_follow", this::follow);
        server.register("svc_yf_mv", this::mv);
    }

    private static ServiceServer.Reply ok(MessageNano reply) {
        return ServiceServer.Reply.ok(MessageNano.toByteArray(reply));
    }

    private Set<Long> follows(long uid) {
        return accounts.roomFollows.computeIfAbsent(uid, u -> ConcurrentHashMap.newKeySet());
    }

    private ServiceServer.Reply follow(ServiceServer.Session from, String func, byte[] payload, Map<String, String> headers) {
        try {
            if (from.uid == 0) {
                return new ServiceServer.Reply(401, new byte[0], "not logged in");
            } else if (func.equals("FollowRoomReq")) {
                long roomId = RoomFollow.FollowRoomReq.parseFrom(payload).roomId;
                RoomFollow.FollowRoomRsp rsp = new RoomFollow.FollowRoomRsp();
                rsp.result = accounts.chatRooms.containsKey(roomId) ? 0 : 1;
                if (rsp.result == 0) {
                    follows(from.uid).add(roomId);
                }
                return ok(rsp);
            } else if (func.equals("UnFollowRoomReq")) {
                RoomFollow.UnFollowRoomRsp rsp = new RoomFollow.UnFollowRoomRsp();
                rsp.result = follows(from.uid).remove(RoomFollow.UnFollowRoomReq.parseFrom(payload).roomId) ? 0 : 1;
                return ok(rsp);
            } else if (func.equals("BatchQryRoomFollowStatReq")) {
                RoomFollow.BatchQryRoomFollowStatRsp rsp = new RoomFollow.BatchQryRoomFollowStatRsp();
                rsp.status = new HashMap<>();
                for (long roomId : RoomFollow.BatchQryRoomFollowStatReq.parseFrom(payload).roomIds) {
                    rsp.status.put(roomId, follows(from.uid).contains(roomId) ? 1 : 0);
                }
                return ok(rsp);
            }
        } catch (InvalidProtocolBufferNanoException e) {
            return new ServiceServer.Reply(400, new byte[0], e.getMessage());
        }
        return new ServiceServer.Reply(404, new byte[0], "no function " + func);
    }

    private ServiceServer.Reply mv(ServiceServer.Session from, String func, byte[] payload, Map<String, String> headers) {
        if (!func.equals("PingReq")) {
            return new ServiceServer.Reply(404, new byte[0], "no function " + func);
        }
        Room.PingRsp rsp = new Room.PingRsp();
        rsp.result = accounts.chatRooms.values().stream().anyMatch(room -> room.members.contains(from.uid)) ? 0 : 1;
        return ok(rsp);
    }
}
