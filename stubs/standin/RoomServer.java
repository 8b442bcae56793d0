// Stand-in for the room's app services behind the long connection: the room heartbeat of the MV
// service (svc_yf_mv PingReq: answered 0 while the user is in a room).
package standin;

import com.google.protobuf.nano.MessageNano;
import com.yy.yinfu.room.nano.Room;

import java.util.Map;

public final class RoomServer {
    private final Accounts accounts;

    public RoomServer(ServiceServer server, Accounts accounts) {
        this.accounts = accounts;
        server.register("svc_yf_mv", this::mv);
    }

    private static ServiceServer.Reply ok(MessageNano reply) {
        return ServiceServer.Reply.ok(MessageNano.toByteArray(reply));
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
