/*
 * Decodes a uid as a long, an int code and a UTF-8 reason, in that order, after the parent
 * unmarshal.
 */
package com.yy.platform.baseservice.messages;

import com.yy.platform.baseservice.marshal.PendingRequest;

public class StatusInfo extends PendingRequest {

    public long uid;
    public int code;
    public String reason;

    @Override
    public void unmarshal(byte[] data) {
        super.unmarshal(data);
        uid = readLong();
        code = readInt();
        reason = readString("UTF-8");
    }
}
