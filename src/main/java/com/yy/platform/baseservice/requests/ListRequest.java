/*
 * Sends a named list of SubscriptionTarget items with a kind byte, and decodes a reply holding a
 * name and a status code. unmarshal reads the reply into response; notifyResult later posts to the
 * handler and turns result and status code into success or failure on callback, with error text
 * from ErrorMessages.Status and ErrorMessages.Result.
 */
package com.yy.platform.baseservice.requests;

import android.os.Bundle;
import android.os.Handler;

import com.yy.platform.baseservice.ErrorMessages;
import com.yy.platform.baseservice.ResponseCallbacks.ResponseCallback;
import com.yy.platform.baseservice.subscribe.SubscriptionTarget;
import com.yy.platform.baseservice.marshal.PendingRequest;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class ListRequest extends BaseRequest<ListRequest.ListResponse> {
    private static final long APPID = 0x05L;
    private ListParams extra;

    public ListRequest(int method, ListParams params, ResponseCallback<ListResponse> callback,
            Bundle options, Handler handler) {
        super(APPID, method, callback, options, handler);
        this.extra = params;
    }

    @Override
    public void unmarshal(byte[] data) {
        super.unmarshal(data);
        response = (ListResponse) readMarshallable(ListResponse.class);
    }

    @Override
    public byte[] serialize() {
        writeMarshallable(extra);
        return super.serialize();
    }

    /**
     * Reads response.code, so the value is only meaningful after unmarshal has set response.
     */
    public int getResultCode() {
        return response.code;
    }

    @Override
    public void notifyResult(final int requestId, final int result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // result 1 means a reply arrived and its code decides: 200 calls onSuccess, while,
                // say, 404 calls onFail(requestId, 1, 404, ...). Any other result skips response
                // entirely and reports -1 as the code.
                if (result == 1) {
                    int resultCode = getResultCode();
                    if (resultCode == 200) {
                        callback.onSuccess(requestId, response);
                    } else {
                        callback.onFail(requestId, result, resultCode,
                                new Exception(ErrorMessages.Status.describe(resultCode)));
                    }
                } else {
                    callback.onFail(requestId, result, -1, new Exception(ErrorMessages.Result.describe(result)));
                }
            }
        });

    }


    public static class ListParams extends PendingRequest {

        private String title;
        private ArrayList<SubscriptionTarget> items;
        private byte kind;

        public ListParams(String name, ArrayList<SubscriptionTarget> items, byte kind) {
            this.title = name;
            this.items = items;
            this.kind = kind;
        }

        @Override
        public void writeTo(ByteBuffer out) {
            super.writeTo(out);
            // title goes out as raw bytes from getBytes in the platform default charset, ahead of
            // the items and the kind byte.
            writeBytes(title.getBytes());
            writeCollection(items, SubscriptionTarget.class);
            writeByte(kind);
        }
    }

    public static class ListResponse extends PendingRequest {

        public String name;
        public int code;

        @Override
        public void readFrom(ByteBuffer in) {
            super.readFrom(in);
            name = readString("UTF-8");
            code = readInt();
        }

    }

}
