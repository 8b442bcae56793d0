package com.yy.platform.baseservice.messages;

import com.yy.platform.baseservice.marshal.PendingRequest;

public class TokenInfo extends PendingRequest {

    public String uri;
    public long delay;
    public String refreshToken;
    public String scope;

    @Override
    public void unmarshal(byte[] data) {
        super.unmarshal(data);
        // The field order here is the wire layout: uri, delay, refresh token, scope.
        uri = readString("UTF-8");
        delay = readLong();
        refreshToken = readString("UTF-8");
        scope = readString("UTF-8");
    }
}
