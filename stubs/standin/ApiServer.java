// Stand-in for the app's HTTP API servers: answers the API paths the app calls, the user known
// from the request's one-time password (__opt). State is kept in memory.
package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class ApiServer {
    private final ServerSocket server;
    private final Accounts accounts;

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

    /** One request a connection: the request line and headers of a GET are read, the body is JSON. */
    private void accept() {
        while (!server.isClosed()) {
            try (Socket connection = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
                String target = in.readLine().split(" ")[1];
                while (!in.readLine().isEmpty()) {
                    // headers
                }
                String[] reply = handle(target);
                byte[] body = reply[1].getBytes(StandardCharsets.UTF_8);
                OutputStream out = connection.getOutputStream();
                out.write(("HTTP/1.1 " + reply[0] + "\r\nContent-Type: application/json\r\nContent-Length: " + body.length
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(body);
            } catch (IOException | RuntimeException e) {
                if (!server.isClosed()) {
                    ServiceServer.log("API request failed: " + e);
                }
            }
        }
    }

    /** The status line and JSON body for a request target (path?query). */
    private String[] handle(String target) throws IOException {
        Map<String, String> query = new HashMap<>();
        int mark = target.indexOf('?');
        String path = mark < 0 ? target : target.substring(0, mark);
        String raw = mark < 0 ? "" : target.substring(mark + 1);
        for (String pair : raw.isEmpty() ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            query.put(URLDecoder.decode(pair.substring(0, Math.max(eq, 0)), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        long uid = accounts.uidOfOtp(query.getOrDefault("__opt", ""));
        JSONObject reply;
        try {
            JSONObject data = new JSONObject(query.getOrDefault("data", "{}"));
            if (uid == 0) {
                reply = new JSONObject().put("rescode", 1).put("msg", "not logged in");
            } else if (path.endsWith("/internal/yfuser/getMyProfile.json")) {
                String profile = accounts.profiles.get(uid);
                reply = profile == null ? new JSONObject().put("rescode", 3).put("msg", "no profile")
                        : new JSONObject().put("rescode", 0).put("profile", profile);
            } else if (path.endsWith("/internal/yfuser/createProfile.json")) {
                String nick = URLDecoder.decode(data.optString("nick"), "UTF-8");
                if (nick.isEmpty()) {
                    reply = new JSONObject().put("rescode", 5).put("msg", "a nick is needed");
                } else {
                    String profile = new JSONObject().put("uid", uid).put("nick", nick).put("gender", data.optInt("gender"))
                            .put("logo", URLDecoder.decode(data.optString("logo"), "UTF-8")).put("city", data.optString("city")).toString();
                    accounts.profiles.put(uid, profile);
                    reply = new JSONObject().put("rescode", 0).put("profile", profile);
                }
            } else {
                return new String[] {"404 Not Found", "{}"};
            }
        } catch (JSONException e) {
            return new String[] {"400 Bad Request", "{}"};
        }
        ServiceServer.log("HTTP " + path + " uid " + uid + " -> " + reply);
        return new String[] {"200 OK", reply.toString()};
    }
}
