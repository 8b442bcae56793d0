// Stand-in for the login servers' user store: SMS codes, users by phone and by third-party
// token, their credits and their profiles. Shared by the login service and the API server.
package standin;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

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
            "songShare", "http://www.app.example/share/song"));
    /** The IM chat rooms by id (ChatRoomServer). */
    public final Map<Long, ChatRoomServer.Room> chatRooms = new ConcurrentHashMap<>();
    /** The rooms each user follows (RoomServer). */
    public final Map<Long, Set<Long>> roomFollows = new ConcurrentHashMap<>();

    // Three users with profiles (100001 to 100003): the owner and a singer in the rooms the servers
    // start with, 520001, open, and 520002, which asks joiners for its password 1234; and a user
    // who is in no room yet.
    {
        long owner = seedUser("13700000001", "房主小王");
        long singer = seedUser("13700000002", "阿杰");
        seedUser("13700000003", "小美");
        seedRoom(520001, owner, "周末K歌局", "欢迎来唱歌", null).members.add(singer);
        seedRoom(520002, owner, "私密歌房", "", "1234");
    }

    private long seedUser(String phone, String nick) {
        long uid = Math.abs(user(phone));
        profiles.put(uid, "{\"uid\":" + uid + ",\"nick\":\"" + nick + "\",\"gender\":0,\"logo\":\"\",\"city\":\"\"}");
        return uid;
    }

    /** A room of owner (who is in it), single mic, open for an hour. */
    private ChatRoomServer.Room seedRoom(long id, long owner, String name, String bulletin, String password) {
        ChatRoomServer.Room room = new ChatRoomServer.Room(id, owner);
        room.props.put("Name", name);
        room.props.put("Bulletin", bulletin);
        room.props.put("Extention", "{\"micMode\":1,\"status\":\"open\",\"createTime\":\""
                + (System.currentTimeMillis() / 1000 - 3600) + "\"}");
        if (password != null) {
            room.props.put("password", password);
        }
        room.members.add(owner);
        chatRooms.put(id, room);
        return room;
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
