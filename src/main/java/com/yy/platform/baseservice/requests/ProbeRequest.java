/*
 * Sends a host and a long port, and decodes a reply with a name, a status code and a detail
 * string. unmarshal fills response, and notifyResult posts to the handler and maps result and
 * status code to callback outcomes, using ErrorMessages.Common for both kinds of error text.
 */
package com.yy.platform.baseservice.requests;

import android.os.Bundle;
import android.os.Handler;

import com.yy.platform.baseservice.ErrorMessages;
import com.yy.platform.baseservice.ResponseCallbacks.ResponseCallback;
import com.yy.platform.baseservice.marshal.PendingRequest;

import java.nio.ByteBuffer;

public class ProbeRequest extends BaseRequest<ProbeRequest.ProbeResponse> {
    private static final long APPID = 0x03L;
    private ProbeParams extra;

    public ProbeRequest(int method, ProbeParams params, ResponseCallback<ProbeResponse> callback,
            Bundle options, Handler handler) {
        super(APPID, method, callback, options, handler);
        this.extra = params;
    }

    @Override
    public void unmarshal(byte[] data) {
        super.unmarshal(data);
        response = (ProbeResponse) readMarshallable(ProbeResponse.class);
    }

    @Override
    public byte[] serialize() {
        writeMarshallable(extra);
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
                // With result 1, code 200 succeeds and any other code fails with that code; with
                // any other result, the code passed is -1 and the text describes result itself.
                if (result == 1) {
                    int resultCode = getResultCode();
                    if (resultCode == 200) {
                        callback.onSuccess(requestId, response);
                    } else {
                        callback.onFail(requestId, result, resultCode,
                                new Exception(ErrorMessages.Common.describe(resultCode)));
                    }
                } else {
                    callback.onFail(requestId, result, -1,
                            new Exception(ErrorMessages.Common.describe(result)));
                }
            }
        });
    }







    public static class ProbeParams extends PendingRequest {

        private String host;
        private long port;

        public ProbeParams(String host, long port) {
            // Mapping null to an empty string lets writeTo call host.getBytes without a null
            // check.
            this.host = host == null ? "" : host;
            this.port = port;
        }

        @Override
        public void writeTo(ByteBuffer out) {
            super.writeTo(out);
            // host is written as bytes, then port as a long; the reply is read back as name, code,
            // detail.
            writeBytes(host.getBytes());
            writeLong(port);
        }
    }

    public static class ProbeResponse extends PendingRequest {

        public String name;
        public int code;
        public String detail;

        @Override
        public void readFrom(ByteBuffer in) {
            super.readFrom(in);
            name = readString("UTF-8");
            code = readInt();
            detail = readString("UTF-8");
        }

    }

}
