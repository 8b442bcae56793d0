package com.yy.platform.baseservice.messages;

import com.yy.platform.baseservice.marshal.PendingRequest;

public class TokenInfo extends PendingRequest {

    public String token;
    public long expiresAt;
    public String refreshToken;
    public String scope;

    @Override
    public void unmarshal(byte[] data) {
        super.unmarshal(data);
        // The field order here is the wire layout: token, expiry, refresh token, scope.
        token = readString("UTF-8");
        expiresAt = readLong();
        refreshToken = readString("UTF-8");
        scope = readString("UTF-8");
    }
}
