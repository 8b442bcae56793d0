// Stand-in for the app's long-connection server (reached through the service SDK's channel):
// binds users, answers calls to the services registered with it, keeps broadcast subscriptions
// and pushes broadcasts, unicasts and forced unbinds. State is kept in memory.
package standin;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ServiceServer {
    /** A server-side service: answers a call of one of its functions. */
    public interface Service {
        Reply call(Session from, String func, byte[] payload, Map<String, String> headers);
    }

    public static final class Reply {
        final int code;
        final byte[] payload;
        final String message;

        public Reply(int code, byte[] payload, String message) {
            this.code = code;
            this.payload = payload;
            this.message = message;
        }

        public static Reply ok(byte[] payload) {
            return new Reply(200, payload, "ok");
        }
    }

    private static final int REQUEST = 1, RESPONSE = 3, NOTIFY = 4, STATUS = 5;
    private static final int UPLOAD = 1, PROFILE = 2, PROBE = 3, LIST = 5;

    private final ServerSocket socket;
    private final Map<String, Service> services = new ConcurrentHashMap<>();
    private final List<Session> sessions = new CopyOnWriteArrayList<>();

    /** Listens on this machine's loopback address; port 0 takes a free one. */
    public ServiceServer(int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::accept, "service-server");
        accept.setDaemon(true);
        accept.start();
        log("listening on " + socket.getLocalSocketAddress());
    }

    public int port() {
        return socket.getLocalPort();
    }

    /** A service of serverName; where several serve one name, a call goes to the next one that answers other than 404. */
    public void register(String serverName, Service service) {
        services.merge(serverName, service, (earlier, later) -> (from, func, payload, headers) -> {
            Reply reply = later.call(from, func, payload, headers);
            return reply.code == 404 ? earlier.call(from, func, payload, headers) : reply;
        });
    }

    static void log(String line) {
        System.err.println("[service-server] " + line);
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Session session = new Session(socket.accept());
                sessions.add(session);
                Thread reader = new Thread(session::read, "service-session");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    public void stop() throws IOException {
        socket.close();
        for (Session session : sessions) {
            session.close();
        }
    }

    /** Pushes to every session subscribed to the group. */
    public void broadcast(long groupType, long groupId, String serverName, String funcName, byte[] data) {
        for (Session session : sessions) {
            if (session.groups.contains(groupType + ":" + groupId)) {
                Packet p = new Packet().putLong(0).putInt(0).putLong(groupType).putLong(groupId)
                        .putString(serverName).putString(funcName).putString("protobuf").putBytes(data).putString("");
                session.notify(6, p);
            }
        }
    }

    /** Pushes to the sessions bound to uid. */
    public void unicast(long uid, String serverName, String funcName, byte[] data) {
        for (Session session : sessions) {
            if (session.uid == uid) {
                session.notify(7, new Packet().putLong(uid).putInt((int) (System.currentTimeMillis() / 1000))
                        .putString(serverName).putString(funcName).putString("protobuf").putBytes(data).putString(""));
            }
        }
    }

    /** Some app is bound to uid. */
    boolean bound(long uid) {
        return sessions.stream().anyMatch(session -> session.uid == uid);
    }

    /** Unbinds uid's sessions but keep (may be null) and tells them why. */
    public void forceUnbind(long uid, Session keep, int code, String reason) {
        for (Session session : sessions) {
            if (session != keep && session.uid == uid) {
                session.uid = 0;
                session.notify(4, new Packet().putLong(uid).putInt(code).putString(reason));
            }
        }
    }

    /** One connected app. */
    public final class Session {
        private final Socket connection;
        private final DataOutputStream out;
        volatile long uid;
        final Set<String> groups = ConcurrentHashMap.newKeySet();

        Session(Socket connection) throws IOException {
            this.connection = connection;
            this.out = new DataOutputStream(connection.getOutputStream());
            log("app connected from " + connection.getRemoteSocketAddress());
        }

        void close() throws IOException {
            connection.close();
        }

        private void read() {
            try (DataInputStream in = new DataInputStream(connection.getInputStream())) {
                while (true) {
                    byte[] frame = new byte[in.readInt()];
                    in.readFully(frame);
                    ByteBuffer body = ByteBuffer.wrap(frame, 1, frame.length - 1).slice().order(ByteOrder.LITTLE_ENDIAN);
                    if (frame[0] == REQUEST) {
                        request(body);
                    }
                }
            } catch (IOException | RuntimeException e) {
                log("app gone: " + e);
            } finally {
                sessions.remove(this);
            }
        }

        private void request(ByteBuffer in) {
            int app = in.getInt();
            if (app == UPLOAD) {
                String context = string(in), serverName = string(in), func = string(in);
                byte[] payload = new byte[in.getInt()];
                in.get(payload);
                string(in);
                readMap(in);
                Map<String, String> headers = readMap(in);
                string(in);
                int id = in.getInt();
                Service service = services.get(serverName);
                Reply reply = service == null ? new Reply(404, new byte[0], "no service " + serverName)
                        : service.call(this, func, payload, headers);
                log(serverName + "." + func + " from uid " + uid + " -> " + reply.code);
                respond(id, new Packet().putString(serverName).putInt(reply.code).putString("").putString("")
                        .putString("").putString("").putLargeBytes(reply.payload).putInt(0).putString(reply.message));
            } else if (app == PROFILE) {
                string(in);
                long bindUid = in.getLong();
                string(in);
                in.getLong();
                readMap(in);
                in.getInt();
                forceUnbind(bindUid, this, 1, "logged in on another device");
                uid = bindUid;
                log("bind uid " + uid);
                respond(in.getInt(), new Packet().putString("bind").putInt(200).putString("bound " + uid).putInt(0));
                send(STATUS, ByteBuffer.allocate(4).putInt(3).array());
            } else if (app == PROBE) {
                string(in);
                in.getLong();
                log("unbind uid " + uid);
                uid = 0;
                respond(in.getInt(), new Packet().putString("unbind").putInt(200).putString("unbound"));
                send(STATUS, ByteBuffer.allocate(4).putInt(2).array());
            } else if (app == LIST) {
                string(in);
                Set<String> items = new HashSet<>();
                for (int n = in.getInt(); n > 0; n--) {
                    items.add(in.getLong() + ":" + in.getLong());
                }
                boolean subscribe = in.get() == 1;
                if (subscribe) {
                    groups.addAll(items);
                } else {
                    groups.removeAll(items);
                }
                log((subscribe ? "subscribe " : "unsubscribe ") + items);
                respond(in.getInt(), new Packet().putString(subscribe ? "subscribe" : "unsubscribe").putInt(200));
            }
        }

        private void respond(int id, Packet body) {
            byte[] bytes = body.bytes();
            send(RESPONSE, ByteBuffer.allocate(8 + bytes.length).putInt(id).putInt(1).put(bytes).array());
        }

        void notify(long type, Packet body) {
            byte[] bytes = body.bytes();
            send(NOTIFY, ByteBuffer.allocate(8 + bytes.length).putLong(type).put(bytes).array());
        }

        private synchronized void send(int type, byte[] payload) {
            try {
                out.writeInt(payload.length + 1);
                out.writeByte(type);
                out.write(payload);
                out.flush();
            } catch (IOException e) {
                log("send failed: " + e);
            }
        }
    }

    private static String string(ByteBuffer in) {
        byte[] bytes = new byte[in.getShort() & 0xffff];
        in.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static Map<String, String> readMap(ByteBuffer in) {
        Map<String, String> map = new HashMap<>();
        for (int n = in.getInt(); n > 0; n--) {
            map.put(string(in), string(in));
        }
        return map;
    }

    /** A packet in the channel's layout (little-endian, 2-byte string lengths). */
    static final class Packet {
        private ByteBuffer buffer = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);

        private Packet ensure(int size) {
            if (buffer.remaining() < size) {
                ByteBuffer bigger = ByteBuffer.allocate(buffer.capacity() * 2 + size).order(ByteOrder.LITTLE_ENDIAN);
                buffer.flip();
                buffer = bigger.put(buffer);
            }
            return this;
        }

        Packet putInt(int value) {
            ensure(4).buffer.putInt(value);
            return this;
        }

        Packet putLong(long value) {
            ensure(8).buffer.putLong(value);
            return this;
        }

        Packet putBytes(byte[] value) {
            ensure(2 + value.length).buffer.putShort((short) value.length).put(value);
            return this;
        }

        Packet putLargeBytes(byte[] value) {
            ensure(4 + value.length).buffer.putInt(value.length).put(value);
            return this;
        }

        Packet putString(String value) {
            return putBytes(value.getBytes(StandardCharsets.UTF_8));
        }

        byte[] bytes() {
            byte[] out = new byte[buffer.position()];
            buffer.duplicate().flip().get(out);
            return out;
        }
    }
}
