/*
 * Decodes one message by running the parent unmarshal first and then reading each field in
 * declaration order, so the read sequence is the wire layout. Strings are read as UTF-8, and
 * createdAt is read with readInt and then widened through NumberUtils.toLong.
 */
package com.yy.platform.baseservice.messages;

import com.yy.platform.baseservice.marshal.NumberUtils;
import com.yy.platform.baseservice.marshal.PendingRequest;

public class AccountInfo extends PendingRequest {

    public long uid;
    public long createdAt;
    public String serverName;
    public String funcName;
    public String protoType;
    public byte[] message;
    public String locale;

    @Override
    public void unmarshal(byte[] data) {
        super.unmarshal(data);
        uid = readLong();
        // createdAt takes a readInt slot, not a readLong slot, even though the field is a long.
        createdAt = NumberUtils.toLong(readInt());
        serverName = readString("UTF-8");
        funcName = readString("UTF-8");
        protoType = readString("UTF-8");
        // message uses readBytes, not readLargeBytes.
        message = readBytes();
        locale = readString("UTF-8");
    }
}
