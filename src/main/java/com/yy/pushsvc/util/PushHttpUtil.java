/*
 * Sends one blocking POST through a single shared OkHttpClient and returns the status code and the
 * whole body text. Error statuses come back as results, and only transport failures throw
 * IOException.
 */
package com.yy.pushsvc.util;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts a report to the push server and gives its status and body.
 */
public class PushHttpUtil {
    private static final OkHttpClient client = new OkHttpClient();

    public static class PushHttpResp {
        public int statusCode;
        public String result;
    }

    /**
     * A JSON body to url, over HTTPS or, with useHttps false, plain HTTP. The setting
     * yinfu.api.server (scheme://host:port), when given, points the push server at that one server.
     */
    public static PushHttpResp post(String url, String body, boolean useHttps) throws IOException {
        // With useHttps false, only a leading "https:" is swapped, so a URL already on http stays
        // as it is; HttpUrl.get throws on a malformed URL.
        HttpUrl target = HttpUrl.get(useHttps ? url : url.replaceFirst("^https:", "http:"));
        String server = System.getProperty("yinfu.api.server");
        if (server != null) {
            HttpUrl to = HttpUrl.get(server);
            target = target.newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build();
        }
        Request request = new Request.Builder().url(target).post(RequestBody.create(MediaType.get("application/json"), body)).build();
        // try-with-resources closes the response after its body has been read in full.
        try (Response response = client.newCall(request).execute()) {
            PushHttpResp resp = new PushHttpResp();
            resp.statusCode = response.code();
            resp.result = response.body().string();
            return resp;
        }
    }
}
