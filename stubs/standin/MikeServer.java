// Stand-in for the mike (mic seat) functions of svc_yf_mike behind the long connection: each room's
// seats 0..3 (a user with a state: 0 on the mic, 4 mic closed, 8 banned; or empty, 1, or locked,
// 2) and its queue for a seat, kept in Accounts.mikeSeats; taking, leaving and queueing, the
// owner's and admins' seat changes and invitations; a user who leaves the room leaves their seat. Every change is broadcast to the room's
// members as MikeListNotify; a user taken off the mic by another is told with QuitMikeRsp.
package standin;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.yy.yinfu.svc.nano.Messagenotice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import proto.nano.MikeCli;

public final class MikeServer {
    private static final String SERVICE = "svc_yf_mike";
    private static final long ROOM_GROUP = 2147483688L;
    /** Results: 0 done; refused as the seat is taken, locked, the user not in the room or not allowed, the state not as asked. */
    public static final int OK = 0, TAKEN = 1, LOCKED = 2, NOT_MEMBER = 3, NOT_ALLOWED = 4, STALE = 5;
    private static final int QUEUE = 9999;

    /** A room's seats and queue. */
    public static final class Seats {
        final long[] uid = new long[4];
        final int[] stat = {1, 1, 1, 1};
        final List<Long> queue = new ArrayList<>();
    }

    private final ServiceServer server;
    private final Accounts accounts;

    public MikeServer(ServiceServer server, Accounts accounts) {
        this.server = server;
        this.accounts = accounts;
        server.register(SERVICE, this::call);
    }

    private Seats seats(long roomId) {
        return accounts.mikeSeats.computeIfAbsent(roomId, id -> new Seats());
    }

    /** uid holds one of the room's seats 0..3 (the singer's condition). */
    public synchronized boolean onMic(long roomId, long uid) {
        return seatOf(seats(roomId), uid) >= 0;
    }

    private static int seatOf(Seats seats, long uid) {
        for (int pos = 0; pos < 4; pos++) {
            if (uid != 0 && seats.uid[pos] == uid) {
                return pos;
            }
        }
        return -1;
    }

    private boolean manages(ChatRoomServer.Room room, long uid) {
        return room.owner == uid || room.roles.getOrDefault("admin", Collections.emptySet()).contains(uid);
    }

    private ServiceServer.Reply call(ServiceServer.Session from, String func, byte[] payload, Map<String, String> headers) {
        try {
            switch (func) {
                case "GetTokenReq":
                    MikeCli.GetTokenReq token = MikeCli.GetTokenReq.parseFrom(payload);
                    MikeCli.GetTokenRsp tokenRsp = new MikeCli.GetTokenRsp();
                    tokenRsp.token = token.rid + ":" + from.uid + ":" + token.time;
                    return ok(tokenRsp);
                case "GainMikeReq":
                    MikeCli.GainMikeReq gain = MikeCli.GainMikeReq.parseFrom(payload);
                    MikeCli.GainMikeRsp gainRsp = new MikeCli.GainMikeRsp();
                    gainRsp.result = gain(gain.rid, from.uid, gain.pos);
                    gainRsp.pos = gain.pos;
                    return ok(gainRsp);
                case "QuitMikeReq":
                    MikeCli.QuitMikeReq quit = MikeCli.QuitMikeReq.parseFrom(payload);
                    MikeCli.QuitMikeRsp quitRsp = new MikeCli.QuitMikeRsp();
                    quitRsp.result = quit(quit.rid, from.uid, quit.pos);
                    return ok(quitRsp);
                case "ChangeMikeStatReq":
                    MikeCli.ChangeMikeStatReq change = MikeCli.ChangeMikeStatReq.parseFrom(payload);
                    MikeCli.ChangeMikeStatRsp changeRsp = new MikeCli.ChangeMikeStatRsp();
                    changeRsp.result = change(change.rid, from.uid, change.uid, change.pos, change.stat, change.statNow);
                    changeRsp.pos = change.pos;
                    changeRsp.stat = change.stat;
                    return ok(changeRsp);
                case "ChangePrepMikeReq":
                    MikeCli.ChangePrepMikeReq prep = MikeCli.ChangePrepMikeReq.parseFrom(payload);
                    MikeCli.ChangePrepMikeRsp prepRsp = new MikeCli.ChangePrepMikeRsp();
                    prepRsp.result = leaveQueue(prep.rid, from.uid, prep.uid);
                    return ok(prepRsp);
                case "GetMikeListReq":
                    MikeCli.GetMikeListRsp list = new MikeCli.GetMikeListRsp();
                    synchronized (this) {
                        Seats seats = seats(MikeCli.GetMikeListReq.parseFrom(payload).rid);
                        list.mikes = mikes(seats);
                        list.prepMikes = queue(seats);
                    }
                    return ok(list);
                case "InviteMikeReq":
                    MikeCli.InviteMikeReq invite = MikeCli.InviteMikeReq.parseFrom(payload);
                    MikeCli.InviteMikeRsp inviteRsp = new MikeCli.InviteMikeRsp();
                    inviteRsp.result = invite(invite.rid, from.uid, invite.uid, invite.pos);
                    return ok(inviteRsp);
                default:
                    return new ServiceServer.Reply(404, new byte[0], "no function " + func);
            }
        } catch (InvalidProtocolBufferNanoException e) {
            return new ServiceServer.Reply(400, new byte[0], e.getMessage());
        }
    }

    /** uid, a member of the room, takes the free seat pos, or (pos 9999) joins the queue (as another member's app does). */
    public synchronized int gain(long roomId, long uid, int pos) {
        ChatRoomServer.Room room = accounts.chatRooms.get(roomId);
        Seats seats = seats(roomId);
        if (room == null || !room.members.contains(uid)) {
            return NOT_MEMBER;
        } else if (pos == QUEUE) {
            if (seatOf(seats, uid) < 0 && !seats.queue.contains(uid)) {
                seats.queue.add(uid);
            }
        } else if (pos < 0 || pos > 3 || seats.uid[pos] != 0 || seatOf(seats, uid) >= 0) {
            return TAKEN;
        } else if (seats.stat[pos] == 2) {
            return LOCKED;
        } else {
            seats.uid[pos] = uid;
            seats.stat[pos] = 0;
            seats.queue.remove(uid);
        }
        changed(roomId, uid, uid, 1);
        return OK;
    }

    /** uid left the room: their seat and place in the queue go too. */
    public synchronized void left(long roomId, long uid) {
        Seats seats = seats(roomId);
        int pos = seatOf(seats, uid);
        if (pos >= 0 || seats.queue.remove(uid)) {
            if (pos >= 0) {
                seats.uid[pos] = 0;
                seats.stat[pos] = 1;
            }
            changed(roomId, uid, uid, 2);
        }
    }

    private synchronized int quit(long roomId, long uid, int pos) {
        Seats seats = seats(roomId);
        if (pos < 0 || pos > 3 || uid == 0 || seats.uid[pos] != uid) {
            return NOT_ALLOWED;
        }
        seats.uid[pos] = 0;
        seats.stat[pos] = 1;
        changed(roomId, uid, uid, 2);
        return OK;
    }

    /**
     * by sets the seat at pos to stat from statNow: its user closes or opens their own mic (4 / 0);
     * the owner or an admin also locks or unlocks an empty seat (2 / 1), bans or unbans a user (8 /
     * 0) and takes a user off (1), who is told.
     */
    private synchronized int change(long roomId, long by, long uid, int pos, int stat, int statNow) {
        ChatRoomServer.Room room = accounts.chatRooms.get(roomId);
        Seats seats = seats(roomId);
        if (room == null || pos < 0 || pos > 3) {
            return NOT_ALLOWED;
        } else if (seats.stat[pos] != statNow) {
            return STALE;
        }
        boolean own = by != 0 && seats.uid[pos] == by && (stat == 0 || stat == 4) && statNow != 8;
        if (!own && !manages(room, by)) {
            return NOT_ALLOWED;
        }
        long user = seats.uid[pos];
        if ((stat == 2 || stat == 1 && statNow == 2) && user != 0 || (stat == 0 || stat == 4 || stat == 8) && user == 0) {
            return NOT_ALLOWED;
        }
        seats.stat[pos] = stat;
        if (stat == 1) {
            seats.uid[pos] = 0;
        }
        if (stat == 1 && user != 0) {
            MikeCli.QuitMikeRsp told = new MikeCli.QuitMikeRsp();
            push(false, user, "QuitMikeRsp", told);
        }
        changed(roomId, user, by, stat == 1 && user != 0 ? 3 : 4);
        return OK;
    }

    private synchronized int leaveQueue(long roomId, long by, long uid) {
        ChatRoomServer.Room room = accounts.chatRooms.get(roomId);
        if (room == null || by != uid && !manages(room, by)) {
            return NOT_ALLOWED;
        }
        seats(roomId).queue.remove(uid);
        changed(roomId, uid, by, 2);
        return OK;
    }

    /** The owner or an admin invites uid, a member of the room, to the seat at pos: uid is told. */
    private synchronized int invite(long roomId, long by, long uid, int pos) {
        ChatRoomServer.Room room = accounts.chatRooms.get(roomId);
        if (room == null || !manages(room, by)) {
            return NOT_ALLOWED;
        } else if (!room.members.contains(uid)) {
            return NOT_MEMBER;
        }
        MikeCli.InviteMikeNotify notify = new MikeCli.InviteMikeNotify();
        notify.uid = by;
        notify.rid = roomId;
        notify.pos = pos;
        push(false, uid, "InviteMikeNotify", notify);
        return OK;
    }

    private MikeCli.MikeItem[] mikes(Seats seats) {
        MikeCli.MikeItem[] items = new MikeCli.MikeItem[4];
        for (int pos = 0; pos < 4; pos++) {
            items[pos] = item(seats.uid[pos], pos, seats.stat[pos]);
        }
        return items;
    }

    private MikeCli.MikeItem[] queue(Seats seats) {
        MikeCli.MikeItem[] items = new MikeCli.MikeItem[seats.queue.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = item(seats.queue.get(i), QUEUE, 0);
        }
        return items;
    }

    private static MikeCli.MikeItem item(long uid, int pos, int stat) {
        MikeCli.MikeItem item = new MikeCli.MikeItem();
        item.data = new MikeCli.MikeData();
        item.data.uid = uid;
        item.data.pos = pos;
        item.data.stat = stat;
        item.logo = uid == 0 ? "" : "http://cdn.app.example/avatar/" + uid + ".png";
        return item;
    }

    /** Tells the room's members the seats now, after opt (1 took a seat, 2 left, 3 taken off, 4 state changed) on uid by optUid. */
    private void changed(long roomId, long uid, long optUid, int opt) {
        MikeCli.MikeListNotify notify = new MikeCli.MikeListNotify();
        notify.uid = uid;
        notify.optUid = optUid;
        notify.opt = opt;
        notify.mikes = mikes(seats(roomId));
        notify.prepMikes = queue(seats(roomId));
        ServiceServer.log("MikeListNotify room " + roomId + " opt " + opt + " uid " + uid + " by " + optUid);
        push(true, roomId, "MikeListNotify", notify);
    }

    /** A push under the app's function name: to the room's group, or to a user. */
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
