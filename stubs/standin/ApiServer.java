// Stand-in for the app's HTTP API servers: answers the API paths the app calls, the user known
// from the request's one-time password (__opt) or, on the home screen's paths, from its uid
// parameter; the config, feedback and push report servers' paths; the picture store; and the
// CDN's song files. State is kept in memory.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Answers one request per connection, one connection after another on a daemon thread: `accept`
 * reads the request, then tries the CDN song files and the picture store, and otherwise passes the
 * target and body to `handle`. `handle` routes the config, feedback and push paths to `service`,
 * tries the home-screen paths in `home`, and sends everything else to `user`, which needs the uid
 * from the `__opt` one-time password; the reply goes out as JSON with `Connection: close`. Unlike
 * an HTTP/1.1 server, it keeps no connection open for a second request.
 */
public final class ApiServer {
    private final ServerSocket server;
    private final Accounts accounts;
    /** The picture store's pictures, by path. */
    private final Map<String, byte[]> pictures = new HashMap<>();

    /** Listens on this machine's loopback address; port 0 takes a free one. */
    public ApiServer(int port, Accounts accounts) throws IOException {
        this.accounts = accounts;
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::accept, "api-server");
        accept.setDaemon(true);
        accept.start();
        ServiceServer.log("API server on " + url());
    }

    /** scheme://host:port, the value of the app's setting yinfu.api.server. */
    public String url() {
        return "http://127.0.0.1:" + server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }

    /** One request a connection: the request line, the headers and a body of Content-Length bytes (JSON). */
    private void accept() {
        while (!server.isClosed()) {
            try (Socket connection = server.accept()) {
                DataInputStream in = new DataInputStream(new BufferedInputStream(connection.getInputStream()));
                String[] request = line(in).split(" ");
                int length = 0;
                // Unlike an HTTP/1.1 server, which must also accept a chunked request body, this
                // loop takes a body's length only from `Content-Length`; any `Transfer-Encoding`
                // header is ignored and the body is read as 0 bytes.
                for (String header; !(header = line(in)).isEmpty(); ) {
                    if (header.toLowerCase().startsWith("content-length:")) {
                        length = Integer.parseInt(header.substring(15).trim());
                    }
                }
                byte[] body = new byte[length];
                in.readFully(body);
                OutputStream out = connection.getOutputStream();
                if (songFile(request[1], out) || picture(request[0], request[1], body, out)) {
                    continue;
                }
                String[] reply = handle(request[1], new String(body, StandardCharsets.UTF_8));
                byte[] bytes = reply[1].getBytes(StandardCharsets.UTF_8);
                head(out, reply[0], "application/json", bytes.length);
                out.write(bytes);
            } catch (IOException | RuntimeException e) {
                if (!server.isClosed()) {
                    ServiceServer.log("API request failed: " + e);
                }
            }
        }
    }

    /**
     * The CDN's song files, /song/ID/accompany.wav and /song/ID/voice.wav: a WAV file (8 kHz, 8-bit, mono) of a tone
     * as long as the song, sent at a network's pace; false for another path.
     */
    private boolean songFile(String path, OutputStream out) throws IOException {
        String[] parts = path.split("/");
        Accounts.Song song = parts.length == 4 && parts[1].equals("song") && parts[2].matches("\\d+")
                ? accounts.songs.get(Long.parseLong(parts[2])) : null;
        if (song == null || !parts[3].matches("(accompany|voice)\\.wav")) {
            return false;
        }
        int samples = song.seconds * 8000, hz = parts[3].startsWith("voice") ? 660 : 440;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
        for (int i = 0; i < samples; i++) {
            wav.put((byte) (128 + 40 * Math.sin(2 * Math.PI * hz * i / 8000)));
        }
        ServiceServer.log("HTTP " + path + " -> " + wav.capacity() + " bytes");
        head(out, "200 OK", "audio/wav", wav.capacity());
        // The file goes out in 8192-byte pieces with a 20 ms pause after each. For a 20-second
        // song: 160000 samples plus the 44-byte header make 160044 bytes, sent as 20 pieces (the
        // last one 4396 bytes) over about 0.4 s. No other connection is served while this runs.
        for (int at = 0; at < wav.capacity(); at += 8192) {
            out.write(wav.array(), at, Math.min(8192, wav.capacity() - at));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        return true;
    }

    /**
     * The picture store: POST /bs2/upload keeps the body as a picture and answers code 0 with its URL, where GET
     * gives it back; false for another request.
     */
    private boolean picture(String method, String path, byte[] body, OutputStream out) throws IOException {
        byte[] reply;
        String type = "image/jpeg";
        if (method.equals("POST") && path.equals("/bs2/upload")) {
            String kept = "/bs2/pic/" + (pictures.size() + 1) + ".jpg";
            pictures.put(kept, body);
            reply = ("{\"code\":0,\"url\":\"" + url() + kept + "\"}").getBytes(StandardCharsets.UTF_8);
            type = "application/json";
            ServiceServer.log("HTTP " + path + " " + body.length + " bytes -> " + url() + kept);
        } else if (method.equals("GET") && pictures.containsKey(path)) {
            reply = pictures.get(path);
        } else {
            return false;
        }
        head(out, "200 OK", type, reply.length);
        out.write(reply);
        return true;
    }

    /** A reply's status line and headers: its body, of that type and length, follows; the connection then closes. */
    private static void head(OutputStream out, String status, String type, int length) throws IOException {
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
    }

    /** A header line, without its CRLF. */
    private static String line(DataInputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != '\n'; ) {
            if (b < 0) {
                throw new IOException("connection closed");
            }
            line.write(b);
        }
        return line.toString("UTF-8").trim();
    }

    /** The status line and JSON body for a request target (path?query) and its body. */
    private String[] handle(String target, String body) throws IOException {
        Map<String, String> query = new HashMap<>();
        int mark = target.indexOf('?');
        String path = mark < 0 ? target : target.substring(0, mark);
        String raw = mark < 0 ? "" : target.substring(mark + 1);
        for (String pair : raw.isEmpty() ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            query.put(URLDecoder.decode(pair.substring(0, Math.max(eq, 0)), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        JSONObject reply;
        try {
            JSONObject posted = new JSONObject(body.isEmpty() ? "{}" : body);
            if (path.startsWith("/config/") || path.startsWith("/feedback/") || path.startsWith("/push/")) {
                reply = service(path, query, posted);
            } else if ((reply = home(path, query)) == null) {
                reply = user(path, accounts.uidOfOtp(query.getOrDefault("__opt", "")), new JSONObject(query.getOrDefault("data", "{}")));
            }
            if (reply == null) {
                return new String[] {"404 Not Found", "{}"};
            }
        } catch (JSONException e) {
            return new String[] {"400 Bad Request", "{}"};
        }
        ServiceServer.log("HTTP " + path + " " + query + " " + body + " -> " + reply);
        return new String[] {"200 OK", reply.toString()};
    }

    /** The paths that answer for the user of the request's one-time password; null for an unknown path. */
    private JSONObject user(String path, long uid, JSONObject data) throws JSONException, IOException {
        if (uid == 0) {
            return new JSONObject().put("rescode", 1).put("msg", "not logged in");
        } else if (path.endsWith("/internal/yfuser/getMyProfile.json")) {
            String profile = accounts.profiles.get(uid);
            return profile == null ? new JSONObject().put("rescode", 3).put("msg", "no profile")
                    : new JSONObject().put("rescode", 0).put("profile", profile);
        } else if (path.endsWith("/internal/yfuser/createProfile.json")) {
            String nick = URLDecoder.decode(data.optString("nick"), "UTF-8");
            if (nick.isEmpty()) {
                return new JSONObject().put("rescode", 5).put("msg", "a nick is needed");
            }
            String profile = new JSONObject().put("uid", uid).put("nick", nick).put("gender", data.optInt("gender"))
                    .put("logo", URLDecoder.decode(data.optString("logo"), "UTF-8")).put("city", data.optString("city")).toString();
            accounts.profiles.put(uid, profile);
            return new JSONObject().put("rescode", 0).put("profile", profile);
        } else if (path.endsWith("/internal/yffollow/batchQueryFollowStatus.json")) {
            JSONObject status = new JSONObject();
            JSONArray uids = data.getJSONArray("uidlist");
            for (int i = 0; i < uids.length(); i++) {
                status.put(String.valueOf(uids.getLong(i)), accounts.followState(uid, uids.getLong(i)));
            }
            return new JSONObject().put("rescode", 0).put("status", status);
        } else if (path.endsWith("/internal/yfuser/queryUserInfo.json")) {
            long ruid = data.optLong("ruid");
            String profile = accounts.profiles.get(ruid);
            // the room's cards read the user, the flowers sent to them and whether the asker follows them
            return profile == null ? new JSONObject().put("rescode", 3).put("msg", "no such user")
                    : new JSONObject().put("rescode", 0).put("info", profile)
                    .put("userInfo", new JSONObject(profile).put("flowerCount", accounts.flowersReceived.getOrDefault(ruid, 0L)))
                    .put("extra", new JSONObject().put("follow", String.valueOf(accounts.followState(uid, ruid))));
        } else if (path.endsWith("/internal/yfproduct/querySingProductList.json")) {
            List<Long> ids = accounts.products.values().stream().filter(p -> p.uid == data.optLong("uid"))
                    .map(p -> p.id).sorted().collect(Collectors.toList());
            int offset = data.optInt("offset"), end = Math.min(ids.size(), offset + data.optInt("limit", 10));
            return new JSONObject().put("rescode", 0).put("ids", new JSONArray(ids.subList(Math.min(offset, end), end)))
                    .put("isend", end >= ids.size() ? 1 : 0);
        } else if (path.endsWith("/internal/yfproduct/getSingProduct.json")) {
            Accounts.Product product = accounts.products.get(data.optLong("id"));
            return product == null ? new JSONObject().put("rescode", 3).put("msg", "no such product")
                    : new JSONObject().put("rescode", 0).put("product", new JSONObject().put("name", product.name)
                    .put("nick", accounts.nick(product.uid)).put("logo", "http://cdn.app.example/avatar/" + product.uid + ".png")
                    .put("coverurl", "http://cdn.app.example/cover/product/" + product.id + ".png")
                    .put("songurl", "http://cdn.app.example/song/" + product.id + ".mp3").put("flowers", product.flowers));
        } else if (path.endsWith("/internal/yfuser/getShareResource.json")) {
            String resource = accounts.shareResources.get(data.optString("type"));
            return resource == null ? new JSONObject().put("rescode", 4).put("msg", "no such resource")
                    : new JSONObject().put("rescode", 0).put("value", resource);
        }
        return null;
    }

    /**
     * The home screen's paths, for the user of the uid (or userid) parameter: rooms (the sidecar's
     * paging counts pages), follows, recommendations and the user search; the rooms' labels; null
     * for another path.
     */
    private JSONObject home(String path, Map<String, String> query) throws JSONException {
        String user = query.getOrDefault("uid", query.getOrDefault("userid", ""));
        long uid = user.matches("\\d+") ? Long.parseLong(user) : 0;
        int offset = Integer.parseInt(query.getOrDefault("offset", "0")), limit = Integer.parseInt(query.getOrDefault("limit", "10"));
        List<Long> rooms = accounts.chatRooms.keySet().stream().sorted().collect(Collectors.toList());
        if (path.endsWith("/internal/sidecar/getHomeList.json") || path.endsWith("/internal/sidecar/getSingList.json")) {
            JSONArray list = new JSONArray();
            for (long id : rooms.subList(Math.min(offset * limit, rooms.size()), Math.min((offset + 1) * limit, rooms.size()))) {
                ChatRoomServer.Room room = accounts.chatRooms.get(id);
                list.put(new JSONObject().put("roomid", id).put("title", room.props.get("Name"))
                        .put("cover", Accounts.extra(room).optString("cover")).put("roomMode", String.valueOf(Accounts.extra(room).optInt("micMode"))));
            }
            return path.endsWith("getSingList.json") ? new JSONObject().put("result", 0).put("detail", list)
                    : new JSONObject().put("result", 0).put("list", list).put("bannerList", new JSONArray(accounts.banners.stream()
                    .map(url -> Map.of("bannerUrl", url)).collect(Collectors.toList())));
        } else if (path.endsWith("/internal/yffollow/queryFollowsList.json")) {
            return page(users(uid, accounts.follows.getOrDefault(uid, Set.of())), offset, limit).put("rescode", 0);
        } else if (path.endsWith("/internal/yffollow/queryFollowRoomList.json")) {
            return page(rooms(accounts.followedRooms.getOrDefault(uid, Set.of())), offset, limit).put("result", 0);
        } else if (path.endsWith("/internal/yffollow/queryRecommendTeacherList.json")) {
            return page(users(uid, recommended(uid, true)), offset, limit).put("result", 0);
        } else if (path.endsWith("/internal/yffollow/queryFindList.json")) {
            String welcome = new JSONObject(accounts.configs.getOrDefault("welcome", "{}")).optString("text");
            return new JSONObject().put("result", 0)
                    .put("assistant", new JSONObject().put("msg", welcome).put("msgTime",
                            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())))
                    .put("followedusers", users(uid, accounts.follows.getOrDefault(uid, Set.of())))
                    .put("followedrooms", rooms(accounts.followedRooms.getOrDefault(uid, Set.of())))
                    .put("recomteachers", page(users(uid, recommended(uid, true)), 0, limit).get("records"))
                    .put("recomusers", users(uid, recommended(uid, false)));
        } else if (path.endsWith("/public/yfroom/getalllabel.json")) {
            JSONArray labels = new JSONArray();
            for (int i = 0; i < accounts.labels.size(); i++) {
                labels.put(new JSONObject().put("id", i + 1).put("name", accounts.labels.get(i)));
            }
            return new JSONObject().put("result", 0).put("labels", labels);
        } else if (path.endsWith("/public/yfroom/getshareroominfo.json")) {
            // a room's share card; a user's id as the room's stands for the room that user owns
            JSONObject data = new JSONObject(query.getOrDefault("data", "{}"));
            long id = data.optLong("roomid");
            ChatRoomServer.Room room = accounts.chatRooms.containsKey(id) ? accounts.chatRooms.get(id) : accounts.roomOf(id);
            if (room == null) {
                return new JSONObject().put("result", 1).put("errorinfo", "no room " + id);
            }
            Base64.Encoder base64 = Base64.getEncoder();
            return new JSONObject().put("result", 0).put("cover", Accounts.extra(room).optString("cover")).put("owuid", room.owner)
                    .put("name", base64.encodeToString(room.props.get("Name").getBytes(StandardCharsets.UTF_8)))
                    .put("bulletin", base64.encodeToString(room.props.getOrDefault("Bulletin", "").getBytes(StandardCharsets.UTF_8)))
                    .put("owavatar", "http://cdn.app.example/avatar/" + room.owner + ".png").put("onlinenum", room.members.size())
                    .put("uidname", accounts.nick(data.optLong("uid")))
                    .put("extrainfo", new JSONObject().put("shareurlprefix", accounts.shareResources.get("roomShare")));
        } else if (path.endsWith("/internal/yfuser/searchUser.json")) {
            String keyword = query.getOrDefault("keywords", "");
            JSONArray items = new JSONArray();
            for (long found : accounts.profiles.keySet().stream().sorted().collect(Collectors.toList())) {
                if (!keyword.isEmpty() && (accounts.nick(found).contains(keyword) || String.valueOf(found).equals(keyword))) {
                    items.put(new JSONObject().put("uid", found).put("nickname", accounts.nick(found))
                            .put("followStatus", accounts.followState(uid, found) == 0 ? 0 : 1));
                }
            }
            return new JSONObject().put("code", 0).put("keywords", new JSONArray(keyword.isEmpty() ? List.of() : List.of(keyword))).put("items", items);
        }
        return null;
    }

    /** Users (by uid, in uid order) as uid/nickname/followed rows for the user viewer. */
    private JSONArray users(long viewer, Set<Long> uids) throws JSONException {
        JSONArray rows = new JSONArray();
        for (long uid : uids.stream().sorted().collect(Collectors.toList())) {
            rows.put(new JSONObject().put("uid", String.valueOf(uid)).put("nickname", accounts.nick(uid))
                    .put("followed", String.valueOf(accounts.followState(viewer, uid))));
        }
        return rows;
    }

    private JSONArray rooms(Set<Long> ids) throws JSONException {
        JSONArray rows = new JSONArray();
        for (long id : ids.stream().sorted().collect(Collectors.toList())) {
            ChatRoomServer.Room room = accounts.chatRooms.get(id);
            rows.put(new JSONObject().put("roomid", String.valueOf(id)).put("title", room == null ? "" : room.props.get("Name")));
        }
        return rows;
    }

    /** The teachers (or the other users) that uid doesn't follow, but uid. */
    private Set<Long> recommended(long uid, boolean teachers) {
        return accounts.profiles.keySet().stream().filter(u -> u != uid && accounts.teachers.contains(u) == teachers
                && accounts.followState(uid, u) == 0).collect(Collectors.toSet());
    }

    /** The rows from offset, at most limit of them, with the next offset and isend 1 on the last page. */
    private static JSONObject page(JSONArray rows, int offset, int limit) throws JSONException {
        JSONArray records = new JSONArray();
        int end = Math.min(rows.length(), offset + limit);
        for (int i = offset; i < end; i++) {
            records.put(rows.get(i));
        }
        return new JSONObject().put("records", records).put("offset", Math.max(offset, end)).put("limit", limit)
                .put("isend", end >= rows.length() ? 1 : 0);
    }

    /** The config, feedback and push servers' paths; null for an unknown path. */
    private JSONObject service(String path, Map<String, String> query, JSONObject posted) throws JSONException {
        switch (path) {
            case "/config/getBizConfig":
                return new JSONObject().put("code", 0).put("data", new JSONObject(accounts.configs));
            case "/config/pull":
                String bssCode = posted.optString("bssCode", query.get("bssCode"));
                return bssCode == null ? new JSONObject().put("code", 2) : new JSONObject().put("code", 0).put("configs", new JSONObject(accounts.configs));
            case "/feedback/upload":
                return new JSONObject().put("code", posted.optString("content").isEmpty() || posted.optLong("uid") == 0 ? 1 : 0);
            case "/push/ReportThirdToken":
                JSONArray kept = new JSONArray();
                JSONArray tokens = posted.optJSONArray("thirdToken");
                for (int i = 0; tokens != null && i < tokens.length(); i++) {
                    kept.put(new JSONObject().put("type", tokens.getJSONObject(i).getInt("type")));
                }
                return new JSONObject().put("uid", accounts.uidOfOtp(posted.optString("ticket"))).put("thirdToken", kept);
            case "/push/ReportStatistics":
                return new JSONObject().put("uid", accounts.uidOfOtp(posted.optString("ticket")))
                        .put("pushMsgStat", posted.optJSONArray("pushMsgStat"));
            default:
                return null;
        }
    }
}
