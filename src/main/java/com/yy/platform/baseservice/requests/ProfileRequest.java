/*
 * Sends a profile payload and decodes a reply with a name, a status code, a detail string and a
 * string map. ProfileParams carries uid, token, an optional one-time timestamp and flags;
 * unmarshal fills response, and notifyResult posts to the handler and reports success for code 200
 * or failure otherwise, with ErrorMessages.Common text.
 */
package com.yy.platform.baseservice.requests;

import android.os.Bundle;
import android.os.Handler;

import com.yy.platform.baseservice.ErrorMessages;
import com.yy.platform.baseservice.ResponseCallbacks.ResponseCallback;
import com.yy.platform.baseservice.marshal.PendingRequest;

import java.nio.ByteBuffer;
import java.util.Map;

public class ProfileRequest extends BaseRequest<ProfileRequest.ProfileResponse> {
    private static final long APPID = 0x02L;
    private ProfileParams extra;

    public ProfileRequest(int method, ProfileParams params, ResponseCallback<ProfileResponse> callback,
            Bundle options, Handler handler) {
        super(APPID, method, callback, options, handler);
        this.extra = params;
    }

    @Override
    public void unmarshal(byte[] data) {
        super.unmarshal(data);
        response = (ProfileResponse) readMarshallable(ProfileResponse.class);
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
                // result 1 with code 200 calls onSuccess; result 1 with, say, code 500 calls
                // onFail with 500; any other result calls onFail with code -1 and never reads
                // response.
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


    public static class ProfileParams extends PendingRequest {

        private long uid;
        private String text = "";
        private byte[] token;
        private long timestamp = 0;
        private Map<String, String> extras;
        private int flags;

        /**
         * flags keeps its default of 0 in this form, and extras stays null in both forms.
         */
        public ProfileParams(long uid, byte[] token) {
            this.uid = uid;
            this.token = token;
        }

        public ProfileParams(long uid, byte[] token, int flags) {
            this.uid = uid;
            this.token = token;
            this.flags = flags;
        }

        /**
         * Zero means unset, so only the first non-zero value sticks: setTimestampOnce(5) then (9)
         * leaves 5, while (0) then (7) leaves 7.
         */
        public void setTimestampOnce(long timestamp) {
            if (this.timestamp == 0) {
                this.timestamp = timestamp;
            }
        }

        @Override
        public void writeTo(ByteBuffer out) {
            super.writeTo(out);
            // text has no setter in this class and stays empty, but its slot stays in the layout
            // ahead of uid.
            writeBytes(text.getBytes());
            // After text the order is uid, token bytes, timestamp, extras map and flags; moving
            // one shifts every later field.
            writeLong(uid);
            writeBytes(token);
            writeLong(timestamp);
            writeMap(extras, String.class);
            writeInt(flags);
        }
    }

    public static class ProfileResponse extends PendingRequest {

        public String name;
        public int code;
        public String detail;
        public Map<String, String> extras;

        @Override
        public void readFrom(ByteBuffer in) {
            super.readFrom(in);
            name = readString("UTF-8");
            code = readInt();
            detail = readString("UTF-8");
            // The map is read last, with String keys and String values.
            extras = readMap(String.class, String.class);
        }

    }

}
