// Stand-in for the login servers' user store: SMS codes, users by phone and by third-party
// token, their credits and their profiles. Shared by the login service and the API server.
// It starts with a few other users (some teachers, some online), their rooms (one asks for a
// password), follows, sing products, the song catalogue and a room's selected song, below in SEED_*.
package standin;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class Accounts {
    private final SecureRandom random = new SecureRandom();
    private final AtomicLong nextUid = new AtomicLong(100000);
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, Long> users = new ConcurrentHashMap<>();
    private final Map<Long, String> credits = new ConcurrentHashMap<>();
    final Map<Long, String> profiles = new ConcurrentHashMap<>();
    /** The config servers' key/values (a business config's value is JSON). */
    public final Map<String, String> configs = new ConcurrentHashMap<>(Map.of(
            "welcome", "{\"text\":\"欢迎来到K歌房\"}", "heartbeatSeconds", "60"));
    /** Share resources by type: the base link of a shared page. */
    final Map<String, String> shareResources = new ConcurrentHashMap<>(Map.of(
            "songShare", "http://www.app.example/share/song", "roomShare", "http://www.app.example/share/room"));
    /** The IM chat rooms by id (ChatRoomServer). */
    public final Map<Long, ChatRoomServer.Room> chatRooms = new ConcurrentHashMap<>();
    /** Who follows whom: a uid, and the uids it follows; and the rooms each uid follows. */
    final Map<Long, Set<Long>> follows = new ConcurrentHashMap<>();
    public final Map<Long, Set<Long>> followedRooms = new ConcurrentHashMap<>();
    /** The users who teach singing, and the other users who are online (the seeded ones are played by the stand-ins). */
    final Set<Long> teachers = ConcurrentHashMap.newKeySet();
    final Set<Long> online = ConcurrentHashMap.newKeySet();
    /** Sing products by id. */
    final Map<Long, Product> products = new ConcurrentHashMap<>();
    /** The mic seats and seat queue of each room by id (MikeServer). */
    public final Map<Long, MikeServer.Seats> mikeSeats = new ConcurrentHashMap<>();
    /** The flowers each user has, has been sent, and each room's members were sent in it (FlowerServer). */
    public final Map<Long, Integer> flowers = new ConcurrentHashMap<>();
    public final Map<Long, Long> flowersReceived = new ConcurrentHashMap<>(), roomFlowers = new ConcurrentHashMap<>();
    /** The labels rooms may carry, by id from 1. */
    final List<String> labels = List.of("流行", "民谣", "摇滚", "古风");
    /** The home screen's banners: links in the app. */
    final List<String> banners = List.of("yfmobile://yinfu/Search/SearchActivity", "yfmobile://yinfu/MySongFriend/MySongFriendActivity");

    /** The song catalogue by id, each room's selected songs (in the order they are to be sung) and its list's type (0: it plays on by itself, 1: it doesn't). */
    public final Map<Long, Song> songs = new ConcurrentHashMap<>();
    public final Map<Long, List<Pick>> songLists = new ConcurrentHashMap<>();
    public final Map<Long, Integer> songListTypes = new ConcurrentHashMap<>();
    /** How many songs of a room's list one user may have. */
    public static final int SONG_LIMIT = 2;

    /** A song of the catalogue: its two files (accompaniment and voice, seconds long) are on the CDN under its id. */
    public static final class Song {
        public final long id;
        public final String name, singer, uploader;
        public final int seconds;
        /** How often it was requested. */
        public volatile int demands;

        Song(long id, String name, String singer, String uploader, int seconds, int demands) {
            this.id = id;
            this.name = name;
            this.singer = singer;
            this.uploader = uploader;
            this.seconds = seconds;
            this.demands = demands;
        }
    }

    /** A song of a room's list, and who selected it. */
    public static final class Pick {
        public final long songId, uid;

        public Pick(long songId, long uid) {
            this.songId = songId;
            this.uid = uid;
        }
    }

    /** A song a user sang; its audio and cover are on the CDN under its id. */
    static final class Product {
        final long id, uid;
        final String name;
        volatile int flowers;

        Product(long id, long uid, String name, int flowers) {
            this.id = id;
            this.uid = uid;
            this.name = name;
            this.flowers = flowers;
        }
    }

    // uid, phone, nick, teacher, online
    private static final Object[][] SEED_USERS = {
            {10001L, "13800010001", "小明", false, true}, {10002L, "13800010002", "小红", true, true},
            {10003L, "13800010003", "王老师", true, false}, {10004L, "13800010004", "李老师", true, false},
            {10005L, "13800010005", "小刚", false, true}, {10006L, "13800010006", "小丽", false, false},
            {10007L, "13800010007", "阿杰", false, false}, {10008L, "13800010008", "大伟", false, false},
            {10009L, "13700000001", "房主小王", false, false}, {10010L, "13700000002", "阿强", false, false},
            {10011L, "13700000003", "小美", false, false}};
    // uid, the uids it follows, the rooms it follows
    private static final long[][][] SEED_FOLLOWS = {
            {{10001}, {10002, 10005, 10006}, {102, 103}}, {{10002}, {10001}, {}}, {{10006}, {10001}, {101}}};
    // id, owner, name, flowers
    private static final Object[][] SEED_PRODUCTS = {
            {1L, 10001L, "小幸运", 3}, {2L, 10001L, "晴天", 0}, {3L, 10001L, "后来", 8}, {4L, 10002L, "青花瓷", 1}};
    // id, name, singer, uploader, seconds, times requested
    private static final Object[][] SEED_SONGS = {
            {1001L, "小幸运", "田馥甄", "小明", 20, 12}, {1002L, "晴天", "周杰伦", "小红", 24, 30},
            {1003L, "后来", "刘若英", "小明", 18, 3}, {1004L, "青花瓷", "周杰伦", "阿杰", 22, 25},
            {1005L, "稻香", "周杰伦", "小刚", 20, 16}, {1006L, "演员", "薛之谦", "小丽", 26, 2},
            {1007L, "平凡之路", "朴树", "大伟", 24, 9}, {1008L, "光年之外", "邓紫棋", "小美", 20, 14}};
    // room, song, who selected it
    private static final long[][] SEED_PICKS = {{520001, 1004, 10010}};
    private static final int SEED_ROOMS = 12;
    // id, owner, name, bulletin, password (or null), a member besides the owner (or 0), mic mode
    private static final Object[][] SEED_OWN_ROOMS = {
            {520001L, 10009L, "周末K歌局", "欢迎来唱歌", null, 10010L, 1}, {520002L, 10009L, "私密歌房", "", "1234", 0L, 1},
            {520003L, 10009L, "多人麦房", "上麦一起唱", null, 10010L, 2}};
    private static final int SEED_FLOWERS = 3;
    // a room its owner closed: members can still enter it, and follow it
    private static final long SEED_CLOSED_ROOM = 108;

    public Accounts() {
        for (Object[] u : SEED_USERS) {
            long uid = (Long) u[0];
            users.put((String) u[1], uid);
            profiles.put(uid, "{\"uid\":" + uid + ",\"nick\":\"" + u[2] + "\",\"gender\":0,\"logo\":\"http://cdn.app.example/avatar/"
                    + uid + ".png\",\"city\":\"\"}");
            if ((Boolean) u[3]) {
                teachers.add(uid);
            }
            if ((Boolean) u[4]) {
                online.add(uid);
            }
            flowers.put(uid, SEED_FLOWERS);
        }
        for (long[][] f : SEED_FOLLOWS) {
            for (long followed : f[1]) {
                follows.computeIfAbsent(f[0][0], k -> ConcurrentHashMap.newKeySet()).add(followed);
            }
            for (long room : f[2]) {
                followedRooms.computeIfAbsent(f[0][0], k -> ConcurrentHashMap.newKeySet()).add(room);
            }
        }
        for (Object[] p : SEED_PRODUCTS) {
            products.put((Long) p[0], new Product((Long) p[0], (Long) p[1], (String) p[2], (Integer) p[3]));
        }
        for (Object[] t : SEED_SONGS) {
            songs.put((Long) t[0], new Song((Long) t[0], (String) t[1], (String) t[2], (String) t[3], (Integer) t[4], (Integer) t[5]));
        }
        for (long[] pick : SEED_PICKS) {
            songList(pick[0]).add(new Pick(pick[1], pick[2]));
        }
        for (int i = 1; i <= SEED_ROOMS; i++) {
            Object[] owner = SEED_USERS[(i - 1) % 8]; // the first eight users own one room each, 小明 and 小红 two
            room(100 + i, (Long) owner[0], owner[2] + "的歌房" + (i > 8 ? " " + i : ""), "欢迎来到歌房 " + (100 + i),
                    i % 3 == 0 ? 2 : 1);
        }
        for (Object[] r : SEED_OWN_ROOMS) {
            ChatRoomServer.Room room = room((Long) r[0], (Long) r[1], (String) r[2], (String) r[3], (Integer) r[6]);
            if (r[4] != null) {
                room.props.put("password", (String) r[4]);
            }
            if ((Long) r[5] != 0) {
                room.members.add((Long) r[5]);
            }
        }
    }

    /**
     * A room of owner (who is in it), opened an hour ago, kept as the chat-room server keeps it: its
     * name, description and bulletin, and the rest of the room's info (JSON) in its app extra.
     */
    private ChatRoomServer.Room room(long id, long owner, String name, String bulletin, int micMode) {
        ChatRoomServer.Room room = new ChatRoomServer.Room(id, owner);
        room.props.put("Name", name);
        room.props.put("Description", "一起来唱歌");
        room.props.put("Bulletin", bulletin);
        room.props.put("Extention", "{\"micMode\":" + micMode + ",\"status\":\"" + (id == SEED_CLOSED_ROOM ? "close" : "open") + "\",\"cover\":\"http://cdn.app.example/cover/" + id
                + ".png\",\"createTime\":\"" + (System.currentTimeMillis() / 1000 - 3600) + "\"}");
        room.members.add(owner);
        chatRooms.put(id, room);
        return room;
    }

    /** A room's info kept in its app extra (mic mode, cover...). */
    static JSONObject extra(ChatRoomServer.Room room) {
        try {
            return new JSONObject(room.props.getOrDefault("Extention", "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** The room's selected songs. */
    public List<Pick> songList(long roomId) {
        return songLists.computeIfAbsent(roomId, id -> new CopyOnWriteArrayList<>());
    }

    /** The user has an account. */
    boolean exists(long uid) {
        return users.containsValue(uid) || profiles.containsKey(uid);
    }

    /** The nick in uid's profile, or "". */
    String nick(long uid) {
        try {
            return new JSONObject(profiles.getOrDefault(uid, "{}")).optString("nick");
        } catch (JSONException e) {
            return "";
        }
    }

    /** 0 when a doesn't follow b, 1 when a does, 2 when they follow each other. */
    public int followState(long a, long b) {
        boolean ab = follows.getOrDefault(a, Set.of()).contains(b), ba = follows.getOrDefault(b, Set.of()).contains(a);
        return !ab ? 0 : ba ? 2 : 1;
    }

    /** The flowers uid has. */
    int flowers(long uid) {
        return flowers.getOrDefault(uid, 0);
    }

    /** The room uid owns, or null. */
    ChatRoomServer.Room roomOf(long uid) {
        return chatRooms.values().stream().filter(r -> r.owner == uid).min((x, y) -> Long.compare(x.id, y.id)).orElse(null);
    }

    /** A new code of length digits for phone; it replaces an earlier one. */
    String issueCode(String phone, int length) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++) {
            code.append(random.nextInt(10));
        }
        smsCodes.put(phone, code.toString());
        return code.toString();
    }

    /** True once for the code last issued to phone. */
    boolean useCode(String phone, String code) {
        return smsCodes.remove(phone, code);
    }

    /** The uid of a user key (a phone, or channel:token); negative when the user is new. */
    long user(String key) {
        long[] created = {0};
        long uid = users.computeIfAbsent(key, k -> created[0] = nextUid.incrementAndGet());
        return created[0] != 0 ? -uid : uid;
    }

    /** A new credit for uid, replacing the one before. */
    String newCredit(long uid) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        String credit = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        credits.put(uid, credit);
        return credit;
    }

    boolean checkCredit(long uid, String credit) {
        return credit.equals(credits.get(uid));
    }

    /**
     * The uid an OTP was made for (base64url of "uid:seconds:signature", the signature being
     * HMAC-SHA256 of "uid:seconds:" keyed with the uid's credit), or 0.
     */
    long uidOfOtp(String otp) {
        try {
            String[] parts = new String(Base64.getUrlDecoder().decode(otp), StandardCharsets.UTF_8).split(":");
            long uid = Long.parseLong(parts[0]);
            String credit = credits.get(uid);
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(credit.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal((parts[0] + ":" + parts[1] + ":").getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString().equals(parts[2]) ? uid : 0;
        } catch (Exception e) {
            return 0;
        }
    }
}
