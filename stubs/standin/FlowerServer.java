// Stand-in for the flower service behind the long connection (svc_yf_flower): each user's flowers
// (kept in Accounts.flowers), one more for each add the app asks for as its timer runs, and sends,
// refused beyond what the sender has. A send in a room adds to the room's total and is broadcast
// to its members; a send for a sing product adds to the product's flowers. The sender's apps are
// told their count (FLowerConfigUpdate).
package standin;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.yy.yinfu.svc.nano.Messagenotice;

import java.util.HashMap;
import java.util.Map;

import proto.nano.Flower;

public final class FlowerServer {
    private static final String SERVICE = "svc_yf_flower";
    private static final long ROOM_GROUP = 2147483688L;
    private final ServiceServer server;
    private final Accounts accounts;

    public FlowerServer(ServiceServer server, Accounts accounts) {
        this.server = server;
        this.accounts = accounts;
        server.register(SERVICE, this::call);
    }

    private ServiceServer.Reply call(ServiceServer.Session from, String func, byte[] payload, Map<String, String> headers) {
        if (from.uid == 0) {
            return new ServiceServer.Reply(401, new byte[0], "not logged in");
        }
        try {
            switch (func) {
                case "FlowerCfgReq":
                    Flower.FLowerCfgRsp cfg = new Flower.FLowerCfgRsp();
                    cfg.flowerOwnedNum = accounts.flowers(from.uid);
                    cfg.timerStart = true;
                    cfg.roomTotalFlowerNum = accounts.roomFlowers.getOrDefault(Long.parseLong(headers.getOrDefault("roomId", "0")), 0L);
                    cfg.extraInfo = new HashMap<>();
                    return ok(cfg);
                case "FlowerAddReq":
                    Flower.FLowerAddRsp add = new Flower.FLowerAddRsp();
                    add.flowerOwnedNum = accounts.flowers.merge(from.uid, 1, Integer::sum);
                    add.timerStart = true;
                    add.extraInfo = new HashMap<>();
                    return ok(add);
                case "FlowerSendReq":
                    Flower.FlowerSendReq send = Flower.FlowerSendReq.parseFrom(payload);
                    return ok(send(from.uid, send.receiverUID, send.roomID, send.flowerNum, send.extraInfo == null ? null : send.extraInfo.get("productId")));
                default:
                    return new ServiceServer.Reply(404, new byte[0], "no function " + func);
            }
        } catch (InvalidProtocolBufferNanoException | NumberFormatException e) {
            return new ServiceServer.Reply(400, new byte[0], e.getMessage());
        }
    }

    /** from sends to num flowers in room roomId (0: none) or for a product (null: none), as the app of another user does. */
    public synchronized Flower.FLowerSendRsp send(long from, long to, long roomId, int num, String productId) {
        Flower.FLowerSendRsp rsp = new Flower.FLowerSendRsp();
        rsp.extraInfo = new HashMap<>();
        int owned = accounts.flowers(from);
        if (num <= 0 || num > owned || !accounts.exists(to)) {
            rsp.result = num > owned ? Flower.FLowerSendRsp.FAIL_FLOWER_SHORTAGE : Flower.FLowerSendRsp.OTHER_FAIL;
            rsp.flowerOwnedNum = owned;
            return rsp;
        }
        accounts.flowers.put(from, owned - num);
        accounts.flowersReceived.merge(to, (long) num, Long::sum);
        Accounts.Product product = productId == null ? null : accounts.products.get(Long.parseLong(productId));
        if (product != null) {
            product.flowers += num;
        }
        rsp.flowerOwnedNum = owned - num;
        Flower.FLowerConfigUpdate update = new Flower.FLowerConfigUpdate();
        update.flowerOwnedNum = owned - num;
        update.extraInfo = new HashMap<>();
        push(false, from, "FLowerConfigUpdate", update);
        if (roomId != 0) {
            Flower.FLowerSendBroadcast sent = new Flower.FLowerSendBroadcast();
            sent.senderUID = from;
            sent.senderNick = accounts.nick(from);
            sent.receiverUID = to;
            sent.receiverNick = accounts.nick(to);
            sent.flowerNum = num;
            sent.roomTotalFlowerNum = accounts.roomFlowers.merge(roomId, (long) num, Long::sum);
            sent.extraInfo = new HashMap<>();
            push(true, roomId, "FLowerSendBroadcast", sent);
        }
        ServiceServer.log("flowers: " + from + " sent " + to + " " + num + " in room " + roomId + ", has " + (owned - num));
        return rsp;
    }

    private void push(boolean toRoom, long id, String function, MessageNano data) {
        Messagenotice.SrvMessage message = new Messagenotice.SrvMessage();
        message.functionName = function;
        message.data = MessageNano.toByteArray(data);
        if (toRoom) {
            server.broadcast(ROOM_GROUP, id, SERVICE, "YFBroadCast", MessageNano.toByteArray(message));
        } else {
            server.unicast(id, SERVICE, "YFUniCast", MessageNano.toByteArray(message));
        }
    }

    private static ServiceServer.Reply ok(MessageNano reply) {
        return ServiceServer.Reply.ok(MessageNano.toByteArray(reply));
    }
}
