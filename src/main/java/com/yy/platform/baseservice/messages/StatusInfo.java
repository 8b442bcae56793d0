package com.yy.platform.baseservice.messages;

import com.yy.platform.baseservice.marshal.PendingRequest;

public class StatusInfo extends PendingRequest {

    public long statusId;
    public int statusCode;
    public String statusText;

    @Override
    public void unmarshal(byte[] data) {
        // The base header is consumed first. The three fields follow in this fixed order.
        super.unmarshal(data);
        statusId = readLong();
        statusCode = readInt();
        statusText = readString("UTF-8");
    }
}
