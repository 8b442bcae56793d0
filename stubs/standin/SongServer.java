// Stand-in for the song service behind the long connection (the song functions of svc_yf_mike): the
// song catalogue (hot songs, search, a song's info and files) and each room's selected list (request,
// delete, set top, its type), with the limit of songs one user may have in a list; kept in Accounts.
package standin;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import proto.nano.SongCli;
import proto.nano.SongDef;

public final class SongServer {
    private static final int PAGE = 10;
    private final Accounts accounts;

    public SongServer(ServiceServer server, Accounts accounts) {
        this.accounts = accounts;
        server.register("svc_yf_mike", this::call);
    }

    private synchronized ServiceServer.Reply call(ServiceServer.Session from, String func, byte[] payload, Map<String, String> headers) {
        try {
            switch (func) {
                case "GetHotSongReq":
                    SongCli.GetHotSongRsp hot = new SongCli.GetHotSongRsp();
                    hot.songs = accounts.songs.values().stream().sorted(Comparator.comparingInt((Accounts.Song s) -> -s.demands))
                            .limit(6).map(SongServer::info).toArray(SongCli.SongSimpleInfo[]::new);
                    return ok(hot);
                case "SearchSongReq":
                    return ok(search(SongCli.SearchSongReq.parseFrom(payload)));
                case "GetCliSongInfoReq":
                    SongCli.GetCliSongInfoRsp info = new SongCli.GetCliSongInfoRsp();
                    Accounts.Song song = accounts.songs.get(SongCli.GetCliSongInfoReq.parseFrom(payload).sid);
                    info.result = song == null ? 1 : 0;
                    info.song = song == null ? null : item(song);
                    return ok(info);
                case "GetSongListReq":
                    return ok(list(SongCli.GetSongListReq.parseFrom(payload).rid));
                case "DemandSongReq":
                    SongCli.DemandSongReq demand = SongCli.DemandSongReq.parseFrom(payload);
                    SongCli.DemandSongRsp demanded = new SongCli.DemandSongRsp();
                    demanded.result = demand(from.uid, demand.rid, demand.sid);
                    return ok(demanded);
                case "DeleteSongReq":
                    SongCli.DeleteSongReq delete = SongCli.DeleteSongReq.parseFrom(payload);
                    SongCli.DeleteSongRsp deleted = new SongCli.DeleteSongRsp();
                    deleted.result = at(delete.rid, delete.pos, delete.sid, delete.uid)
                            && (delete.uid == from.uid || owner(from.uid, delete.rid)) ? 0 : 1;
                    if (deleted.result == 0) {
                        accounts.songList(delete.rid).remove(delete.pos);
                    }
                    return ok(deleted);
                case "SetSongTopReq":
                    SongCli.SetSongTopReq top = SongCli.SetSongTopReq.parseFrom(payload);
                    SongCli.SetSongTopRsp topped = new SongCli.SetSongTopRsp();
                    topped.result = owner(from.uid, top.rid) && at(top.rid, top.pos, top.sid, -1) ? 0 : 1;
                    if (topped.result == 0) {
                        List<Accounts.Pick> picks = accounts.songList(top.rid);
                        picks.add(0, picks.remove(top.pos));
                    }
                    return ok(topped);
                case "SetSongListTypeReq":
                    SongCli.SetSongListTypeReq type = SongCli.SetSongListTypeReq.parseFrom(payload);
                    SongCli.SetSongListTypeRsp typed = new SongCli.SetSongListTypeRsp();
                    typed.result = owner(from.uid, type.rid) ? 0 : 1;
                    if (typed.result == 0) {
                        accounts.songListTypes.put(type.rid, type.type);
                    }
                    return ok(typed);
                default:
                    return new ServiceServer.Reply(404, new byte[0], "no function " + func);
            }
        } catch (InvalidProtocolBufferNanoException e) {
            return new ServiceServer.Reply(400, new byte[0], e.getMessage());
        }
    }

    private static ServiceServer.Reply ok(MessageNano reply) {
        return ServiceServer.Reply.ok(MessageNano.toByteArray(reply));
    }

    private static SongCli.SongSimpleInfo info(Accounts.Song song) {
        SongCli.SongSimpleInfo info = new SongCli.SongSimpleInfo();
        info.id = song.id;
        info.name = song.name;
        info.singer = song.singer;
        info.uploader = song.uploader;
        return info;
    }

    /** The song with its files on the CDN (the HTTP stand-in serves them). */
    private static SongDef.SongItem item(Accounts.Song song) {
        SongDef.SongItem item = new SongDef.SongItem();
        item.id = song.id;
        item.name = song.name;
        item.singer = song.singer;
        item.uploader = song.uploader;
        item.accompaniment = "http://cdn.app.example/song/" + song.id + "/accompany.wav";
        item.voice = "http://cdn.app.example/song/" + song.id + "/voice.wav";
        return item;
    }

    /** The songs whose name or singer holds the keywords, a page from index; the reply's index starts the next page, 0 after the last. */
    private SongCli.SearchSongRsp search(SongCli.SearchSongReq req) {
        List<Accounts.Song> found = accounts.songs.values().stream().filter(s -> !req.keyWords.isEmpty()
                && (s.name.contains(req.keyWords) || s.singer.contains(req.keyWords))).sorted(Comparator.comparingLong(s -> s.id))
                .collect(Collectors.toList());
        int from = (int) Math.min(req.index, found.size()), to = Math.min(found.size(), from + PAGE);
        SongCli.SearchSongRsp rsp = new SongCli.SearchSongRsp();
        rsp.songs = found.subList(from, to).stream().map(SongServer::info).toArray(SongCli.SongSimpleInfo[]::new);
        rsp.index = to < found.size() ? to : 0;
        return rsp;
    }

    private SongCli.GetSongListRsp list(long roomId) {
        SongCli.GetSongListRsp rsp = new SongCli.GetSongListRsp();
        rsp.type = accounts.songListTypes.getOrDefault(roomId, 0);
        rsp.maxSize = Accounts.SONG_LIMIT;
        rsp.songs = accounts.songList(roomId).stream().map(pick -> {
            SongCli.SongListItem item = new SongCli.SongListItem();
            item.sid = pick.songId;
            item.uid = pick.uid;
            item.name = accounts.songs.get(pick.songId).name;
            item.singer = accounts.songs.get(pick.songId).singer;
            item.nick = accounts.nick(pick.uid);
            return item;
        }).toArray(SongCli.SongListItem[]::new);
        return rsp;
    }

    /** 0: the song is at the end of the room's list; 1: no such song or room, or uid is not in it; 2: uid has it already; 1001: uid has as many as one may. */
    private int demand(long uid, long roomId, long songId) {
        ChatRoomServer.Room room = accounts.chatRooms.get(roomId);
        Accounts.Song song = accounts.songs.get(songId);
        List<Accounts.Pick> picks = accounts.songList(roomId);
        if (room == null || song == null || !room.members.contains(uid)) {
            return 1;
        } else if (picks.stream().anyMatch(p -> p.uid == uid && p.songId == songId)) {
            return 2;
        } else if (picks.stream().filter(p -> p.uid == uid).count() >= Accounts.SONG_LIMIT) {
            return 1001;
        }
        picks.add(new Accounts.Pick(songId, uid));
        song.demands++;
        return 0;
    }

    private boolean owner(long uid, long roomId) {
        ChatRoomServer.Room room = accounts.chatRooms.get(roomId);
        return room != null && room.owner == uid;
    }

    /** The room's list has songId (selected by uid, or anyone for -1) at pos. */
    private boolean at(long roomId, int pos, long songId, long uid) {
        List<Accounts.Pick> picks = accounts.songList(roomId);
        return pos >= 0 && pos < picks.size() && picks.get(pos).songId == songId && (uid == -1 || picks.get(pos).uid == uid);
    }
}
