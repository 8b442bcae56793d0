/*
 * Uploads a byte payload with server and function names, a protocol type, a context, two string
 * maps and an acl, and decodes a reply carrying location details, a large payload and a message.
 * Either a ResponseCallback or a ResponseListener receives the outcome; notifyResult posts to the
 * handler and checks callback first, then indexedCallback. Status codes are described with
 * ErrorMessages.Status and transport results with ErrorMessages.Result.
 */
package com.yy.platform.baseservice.requests;

import android.os.Bundle;
import android.os.Handler;

import com.yy.platform.baseservice.ErrorMessages;
import com.yy.platform.baseservice.ResponseCallbacks.ResponseCallback;
import com.yy.platform.baseservice.ResponseCallbacks.ResponseListener;
import com.yy.platform.baseservice.marshal.PendingRequest;

import java.nio.ByteBuffer;
import java.util.Map;

public class UploadRequest extends BaseRequest<UploadRequest.UploadResponse> {
    private static final long APPID = 0x01L;
    private UploadParams extra;

    public UploadRequest(int method, UploadParams params, ResponseCallback<UploadResponse> callback,
            Bundle options, Handler handler) {
        super(APPID, method, callback, options, handler);
        this.extra = params;
    }

    /**
     * This form sets indexedCallback, whose calls also receive response.message.
     */
    public UploadRequest(int method, UploadParams params, ResponseListener<UploadResponse> callback,
                         Bundle options, Handler handler) {
        super(APPID, method, callback, options, handler);
        this.extra = params;
    }

    @Override
    public void unmarshal(byte[] data) {
        super.unmarshal(data);
        response = (UploadResponse) readMarshallable(UploadResponse.class);
    }

    @Override
    public byte[] serialize() {
        // Unlike the List, Probe and Profile requests, this class stores the result of
        // writeMarshallable in buffer before BaseRequest adds the method and options.
        buffer = writeMarshallable(extra);
        return super.serialize();
    }

    public int getResultCode() {
        return response.code;
    }

    @Override
    public void notifyResult(final int requestId, final int result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // If both callbacks are null, nothing is reported.
                if (callback != null) {
                    if (result == 1) {
                        int resultCode = getResultCode();
                        if (resultCode == 200) {
                            callback.onSuccess(requestId, response);
                        } else {
                            callback.onFail(requestId, result, resultCode,
                                    new Exception(ErrorMessages.Status.describe(resultCode)));
                        }
                    } else {
                        callback.onFail(requestId, result, -1,
                                new Exception(ErrorMessages.Result.describe(result)));
                    }
                } else if (indexedCallback != null) {
                    // Same rules as the callback path, but each call also passes response.message:
                    // result 1 with code 200 succeeds, and result 1 with, say, 403 fails with 403.
                    if (result == 1) {
                        int resultCode = getResultCode();
                        if (resultCode == 200) {
                            indexedCallback.onSuccess(requestId, response.message, response);
                        } else {
                            indexedCallback.onFail(requestId, response.message, result, resultCode,
                                    new Exception(ErrorMessages.Status.describe(resultCode)));
                        }
                    } else {
                        // When result is not 1 there may be no response, so a null response yields
                        // a null message instead of a dereference.
                        indexedCallback.onFail(requestId, response == null ? null : response.message, result, -1,
                                new Exception(ErrorMessages.Result.describe(result)));
                    }
                }
            }
        });
    }

    /**
     * Strings default to empty and data to an empty byte array until a constructor replaces them.
     */
    public static class UploadParams extends PendingRequest {

        private String context = "";
        private byte[] data = "".getBytes();
        private String serverName = "";
        private String funcName = "";
        private String protoType = "";
        private Map<String, String> extras;
        private Map<String, String> headers;
        private String acl = "";

        public UploadParams(String context, String serverName, String funcName, byte[] data,
                String protoType, Map<String, String> extras, Map<String, String> headers, String acl) {
            // Null strings become empty so writeTo can call getBytes on each; data and both maps
            // are kept as passed, including null.
            this.context = context == null ? "" : context;
            this.serverName = serverName == null ? "" : serverName;
            this.funcName = funcName == null ? "" : funcName;
            this.data = data;
            this.protoType = protoType == null ? "" : protoType;
            this.extras = extras;
            this.headers = headers;
            this.acl = acl == null ? "" : acl;
        }

        /**
         * In this short form, context, protoType and acl stay empty, and both maps stay null.
         */
        public UploadParams(String serverName, String funcName, byte[] data) {
            this.serverName = serverName == null ? "" : serverName;
            this.funcName = funcName == null ? "" : funcName;
            this.data = data;
        }

        @Override
        public void writeTo(ByteBuffer out) {
            super.writeTo(out);
            // The order on the wire is context, serverName, funcName, data through
            // writeLargeBytes, protoType, extras, headers, acl; every string goes out as
            // default-charset bytes.
            writeBytes(context.getBytes());
            writeBytes(serverName.getBytes());
            writeBytes(funcName.getBytes());
            writeLargeBytes(data);
            writeBytes(protoType.getBytes());
            writeMap(extras, String.class);
            writeMap(headers, String.class);
            writeBytes(acl.getBytes());
        }
    }

    public static class UploadResponse extends PendingRequest {

        public String name;
        public int code;
        public String url;
        public String etag;
        public String region;
        public String bucket;
        public byte[] payload;
        public Map<String, String> extras;
        public String message;

        @Override
        public void readFrom(ByteBuffer in) {
            super.readFrom(in);
            name = readString("UTF-8");
            code = readInt();
            url = readString("UTF-8");
            etag = readString("UTF-8");
            region = readString("UTF-8");
            bucket = readString("UTF-8");
            // payload is read with readLargeBytes, unlike the UTF-8 strings around it; the String
            // map and then message follow it.
            payload = readLargeBytes();
            extras = readMap(String.class, String.class);
            message = readString("UTF-8");
        }

    }

}
