// Stand-in for the app's HTTP API servers: answers the API paths the app calls, the user known
// from the request's one-time password (__opt), and the config, feedback and push report servers'
// paths. State is kept in memory.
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

    /** One request a connection: the request line, the headers and a body of Content-Length bytes (JSON). */
    private void accept() {
        while (!server.isClosed()) {
            try (Socket connection = server.accept()) {
                DataInputStream in = new DataInputStream(new BufferedInputStream(connection.getInputStream()));
                String[] request = line(in).split(" ");
                int length = 0;
                for (String header; !(header = line(in)).isEmpty(); ) {
                    if (header.toLowerCase().startsWith("content-length:")) {
                        length = Integer.parseInt(header.substring(15).trim());
                    }
                }
                byte[] body = new byte[length];
                in.readFully(body);
                String[] reply = handle(request[1], new String(body, StandardCharsets.UTF_8));
                byte[] bytes = reply[1].getBytes(StandardCharsets.UTF_8);
                OutputStream out = connection.getOutputStream();
                out.write(("HTTP/1.1 " + reply[0] + "\r\nContent-Type: application/json\r\nContent-Length: " + bytes.length
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(bytes);
            } catch (IOException | RuntimeException e) {
                if (!server.isClosed()) {
                    ServiceServer.log("API request failed: " + e);
                }
            }
        }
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
            } else {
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
        } else if (path.endsWith("/internal/yfuser/queryUserInfo.json")) {
            String profile = accounts.profiles.get(data.optLong("ruid"));
            return profile == null ? new JSONObject().put("rescode", 3).put("msg", "no profile")
                    : new JSONObject().put("rescode", 0).put("info", profile);
        } else if (path.endsWith("/internal/yfuser/getShareResource.json")) {
            String resource = accounts.shareResources.get(data.optString("type"));
            return resource == null ? new JSONObject().put("rescode", 4).put("msg", "no such resource")
                    : new JSONObject().put("rescode", 0).put("value", resource);
        }
        return null;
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
