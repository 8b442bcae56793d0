/*
 * Builds a configuration request whose extra payload is a ConfigParams carrying an option type and
 * two string maps. The constructor routes the given map by option type, and serialize writes that
 * payload before BaseRequest adds the method and options.
 */
package com.yy.platform.baseservice.requests;

import android.os.Bundle;
import android.os.Handler;

import com.yy.platform.baseservice.ResponseCallbacks.ResponseCallback;
import com.yy.platform.baseservice.marshal.PendingRequest;

import java.nio.ByteBuffer;
import java.util.Map;

public class ConfigRequest extends BaseRequest<ConfigRequest.ConfigResponse> {

    private static final long APPID = 0x0dL;

    private ConfigParams options;

    public ConfigRequest(int method, ResponseCallback<ConfigResponse> callback,
                         Bundle options, Handler handler, int optionType, Map<String, String> attributes) {
        super(APPID, method, callback, options, handler);

        this.options = new ConfigParams(optionType);
        // option type 1 fills the first map, type 2 the second
        if (optionType == 1) {
            this.options.attributes = attributes;
        } else if (optionType == 2) {
            this.options.metadata = attributes;
        }
    }

    @Override
    public byte[] serialize() {
        writeMarshallable(options);
        return super.serialize();
    }

    @Override
    public void notifyResult(int requestId, int result) {

    }

    protected static class ConfigParams extends PendingRequest {

        private int type;
        private Map<String, String> attributes;
        private Map<String, String> metadata;

        protected ConfigParams(int type) {
            this.type = type;
        }

        @Override
        public void writeTo(ByteBuffer out) {
            super.writeTo(out);
            // type is written first, then attributes, then metadata; a map that was never set goes
            // to writeMap as null.
            writeInt(type);
            writeMap(attributes, String.class);
            writeMap(metadata, String.class);
        }
    }

    protected static class ConfigResponse extends PendingRequest {
        public ConfigResponse() {
        }

        @Override
        public void readFrom(ByteBuffer in) {
            super.readFrom(in);
        }
    }

    public static final class ConfigMarker {}

}
