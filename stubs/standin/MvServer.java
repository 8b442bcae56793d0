// Stand-in for the MV service behind the long connection (svc_yf_mv; its PingReq is RoomServer's): each
// room's MV, computed from the room's selected list (Accounts.songList, its head sung next) and seats
// (MikeServer.onMic). The head's song is prepared (status 7) once its singer is on a seat with an app to sing on
// (the seeded users the stand-ins play sing nothing), plays (1; it leaves the list) for the song's seconds and
// ends (2, with the flowers the singer got meanwhile and a recording) or is stopped (3: switched, or its singer
// left the seats); a room whose list's type is 0 goes on to the next song by itself, one of type 1 once a seat
// changes. Each state is pushed to the room (MvSongsBroadCast), the prepare and the end to the singer too
// (MvSongsUniCast, with the session and the recording). The singer ends their song, the singer or the room's
// owner switches it; a saved recording becomes one of the singer's sing products.
package standin;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.yy.yinfu.svc.nano.Messagenotice;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import proto.nano.Mv;

public final class MvServer {
    private static final String SERVICE = "svc_yf_mv";
    private static final long ROOM_GROUP = 2147483688L;
    /** How long a singer gets ready, and how long an ended MV stays before the next. */
    static final long PREPARE_MS = 3000, GAP_MS = 3000;
    /** Results: 0 done; no such MV now; not the singer's (or the owner's) to do. */
    public static final int OK = 0, NO_MV = 1, NOT_ALLOWED = 2;

    /** A room's MV: its singer, song and state (0 none, 7 preparing, 1 playing, 2 ended, 3 stopped) since when. */
    private static final class Room {
        long uid, songId, since, flowersAtStart;
        int status;
        String session = "";
        /** Type 1 lists wait after an end until a seat changes: the seats then. */
        long[] held;
    }

    private final ServiceServer server;
    private final Accounts accounts;
    private final MikeServer mikes;
    private final Map<Long, Room> rooms = new ConcurrentHashMap<>();
    /** Recordings by id: their singer and song. */
    private final Map<Long, long[]> records = new ConcurrentHashMap<>();
    private long sessions, lastRecord;

    public MvServer(ServiceServer server, Accounts accounts, MikeServer mikes) {
        this.server = server;
        this.accounts = accounts;
        this.mikes = mikes;
        server.register(SERVICE, this::call);
        Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "mv-server");
            t.setDaemon(true);
            return t;
        }).scheduleWithFixedDelay(this::tick, 200, 200, TimeUnit.MILLISECONDS);
    }

    private Room room(long roomId) {
        return rooms.computeIfAbsent(roomId, id -> new Room());
    }

    private ServiceServer.Reply call(ServiceServer.Session from, String func, byte[] payload, Map<String, String> headers) {
        try {
            switch (func) {
                case "MvEndReq":
                    Mv.MvEndReq end = Mv.MvEndReq.parseFrom(payload);
                    Mv.MvEndRsp ended = new Mv.MvEndRsp();
                    ended.result = end(end.roomId, from.uid, end.id, end.sessionId);
                    return ok(ended);
                case "MvSwitchSongReq":
                    Mv.MvSwitchSongReq switchSong = Mv.MvSwitchSongReq.parseFrom(payload);
                    Mv.MvSwitchSongRsp switched = new Mv.MvSwitchSongRsp();
                    switched.result = switchSong(switchSong.roomId, from.uid, switchSong.id);
                    return ok(switched);
                case "MvSaveRecordReq":
                    Mv.MvSaveRecordRsp saved = new Mv.MvSaveRecordRsp();
                    saved.result = save(from.uid, Mv.MvSaveRecordReq.parseFrom(payload).recordId);
                    return ok(saved);
                case "MvGetPlayingInfoReq":
                    return ok(playing(Mv.MvPlayingInfoReq.parseFrom(payload).roomId));
                default:
                    return new ServiceServer.Reply(404, new byte[0], "no function " + func);
            }
        } catch (InvalidProtocolBufferNanoException e) {
            return new ServiceServer.Reply(400, new byte[0], e.getMessage());
        }
    }

    /** The room's MV as the app shows it: 0 nobody, 1 preparing, 2 playing, 3 ended. */
    private synchronized Mv.MvPlayingInfoRsp playing(long roomId) {
        Room room = room(roomId);
        Mv.MvPlayingInfoRsp rsp = new Mv.MvPlayingInfoRsp();
        rsp.uid = room.uid;
        rsp.id = room.songId;
        rsp.status = room.status == 7 ? 1 : room.status == 1 ? 2 : room.status == 0 ? 0 : 3;
        rsp.flowerNum = flowers(room);
        return rsp;
    }

    /** uid ends their playing song songId of the session. */
    private synchronized int end(long roomId, long uid, long songId, String session) {
        Room room = room(roomId);
        if (room.status != 1 || room.songId != songId) {
            return NO_MV;
        } else if (room.uid != uid || !room.session.equals(session)) {
            return NOT_ALLOWED;
        }
        end(roomId, room);
        return OK;
    }

    /** The singer or the room's owner switches the song songId (prepared or playing) for the next. */
    private synchronized int switchSong(long roomId, long uid, long songId) {
        Room room = room(roomId);
        ChatRoomServer.Room chatRoom = accounts.chatRooms.get(roomId);
        if (room.status != 7 && room.status != 1 || room.songId != songId) {
            return NO_MV;
        } else if (room.uid != uid && (chatRoom == null || chatRoom.owner != uid)) {
            return NOT_ALLOWED;
        }
        stop(roomId, room);
        return OK;
    }

    /** uid keeps their recording: it becomes one of their sing products. */
    private synchronized int save(long uid, long recordId) {
        long[] record = records.get(recordId);
        if (record == null || record[0] != uid) {
            return NOT_ALLOWED;
        }
        records.remove(recordId);
        long id = accounts.products.keySet().stream().mapToLong(Long::longValue).max().orElse(0) + 1;
        accounts.products.put(id, new Accounts.Product(id, uid, accounts.songs.get(record[1]).name, 0));
        return OK;
    }

    /** Moves each room's MV on as time, its list and its seats say. */
    private synchronized void tick() {
        long now = System.currentTimeMillis();
        for (Map.Entry<Long, List<Accounts.Pick>> list : accounts.songLists.entrySet()) {
            long roomId = list.getKey();
            Room room = room(roomId);
            if ((room.status == 7 || room.status == 1) && !mikes.onMic(roomId, room.uid)) {
                stop(roomId, room);
            } else if (room.status == 7 && now - room.since >= PREPARE_MS) {
                list.getValue().removeIf(p -> p.songId == room.songId && p.uid == room.uid);
                room.flowersAtStart = accounts.flowersReceived.getOrDefault(room.uid, 0L);
                change(roomId, room, 1);
            } else if (room.status == 1 && now - room.since >= accounts.songs.get(room.songId).seconds * 1000L) {
                end(roomId, room);
            } else if ((room.status == 2 || room.status == 3) && now - room.since >= GAP_MS) {
                room.status = 0;
            } else if (room.status == 0 && !list.getValue().isEmpty()
                    && (room.held == null || !Arrays.equals(room.held, accounts.mikeSeats.get(roomId).uid))) {
                Accounts.Pick next = list.getValue().get(0);
                if (mikes.onMic(roomId, next.uid) && server.bound(next.uid)) {
                    room.held = null;
                    room.uid = next.uid;
                    room.songId = next.songId;
                    room.session = roomId + "-" + next.songId + "-" + ++sessions;
                    change(roomId, room, 7);
                    tell(room, 0);
                }
            }
        }
    }

    private void end(long roomId, Room room) {
        long recordId = ++lastRecord;
        records.put(recordId, new long[] {room.uid, room.songId});
        room.held = accounts.songListTypes.getOrDefault(roomId, 0) == 1 ? accounts.mikeSeats.get(roomId).uid.clone() : null;
        change(roomId, room, 2);
        tell(room, recordId);
    }

    private void stop(long roomId, Room room) {
        room.held = null;
        change(roomId, room, 3);
    }

    /** The flowers the singer got since the song started playing. */
    private long flowers(Room room) {
        return room.status == 1 || room.status == 2 ? accounts.flowersReceived.getOrDefault(room.uid, 0L) - room.flowersAtStart : 0;
    }

    /** The MV is in status now: the room is told. */
    private void change(long roomId, Room room, int status) {
        room.status = status;
        room.since = System.currentTimeMillis();
        Mv.MvSongsBroadCast cast = new Mv.MvSongsBroadCast();
        cast.uid = room.uid;
        cast.id = room.songId;
        cast.status = status;
        cast.flowerNum = flowers(room);
        ServiceServer.log("MvSongsBroadCast room " + roomId + " song " + room.songId + " of " + room.uid + " status " + status);
        push(ROOM_GROUP, roomId, "MvSongsBroadCast", cast);
    }

    /** The singer is told the MV's state, with its session and its recording (0: none). */
    private void tell(Room room, long recordId) {
        Mv.MvSongsUniCast cast = new Mv.MvSongsUniCast();
        cast.uid = room.uid;
        cast.id = room.songId;
        cast.sessionId = room.session;
        cast.recordId = recordId;
        cast.status = room.status;
        push(0, room.uid, "MvSongsUniCast", cast);
    }

    /** A push under the app's function name: to the room's group (groupType), or to a user (0). */
    private void push(long groupType, long id, String function, MessageNano data) {
        Messagenotice.SrvMessage message = new Messagenotice.SrvMessage();
        message.functionName = function;
        message.data = MessageNano.toByteArray(data);
        if (groupType != 0) {
            server.broadcast(groupType, id, SERVICE, "YFBroadCast", MessageNano.toByteArray(message));
        } else {
            server.unicast(id, SERVICE, "YFUniCast", MessageNano.toByteArray(message));
        }
    }

    private static ServiceServer.Reply ok(MessageNano reply) {
        return ServiceServer.Reply.ok(MessageNano.toByteArray(reply));
    }
}
