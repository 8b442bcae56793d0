/*
 * Wraps the channel's upload types for calls of a server's functions. RequestParam passes every
 * argument unchanged to UploadParams, and ResponseParam copies an upload response's fields into
 * final fields when it is built.
 */
package com.yy.platform.baseservice.task;

import com.yy.platform.baseservice.requests.UploadRequest;

import java.util.Map;

public class RPCTask {
    /** A call of a server's function: sent as the channel's upload request. */
    public static class RequestParam extends UploadRequest.UploadParams {
        public RequestParam(String context, String serverName, String funcName, byte[] payload, String protoType,
                            Map<String, String> extras, Map<String, String> headers, String acl) {
            super(context, serverName, funcName, payload, protoType, extras, headers, acl);
        }
    }

    public static class ResponseParam {
        public final String name;
        public final int code;
        public final String url;
        public final String etag;
        public final String region;
        public final byte[] payload;
        public final Map<String, String> extras;

        public ResponseParam(UploadRequest.UploadResponse response) {
            name = response.name;
            code = response.code;
            url = response.url;
            etag = response.etag;
            region = response.region;
            // payload and extras refer to the response's own array and map, so changing them also
            // changes what the response holds.
            payload = response.payload;
            extras = response.extras;
        }
    }
}
