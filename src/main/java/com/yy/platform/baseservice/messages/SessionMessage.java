/*
 * Decodes a session message after the parent unmarshal: longs around one int-width userId, three
 * UTF-8 strings, a byte payload and a final signature string. userId comes from readInt widened by
 * NumberUtils.toLong, so its slot matches readInt, not readLong like the ids beside it.
 */
package com.yy.platform.baseservice.messages;

import com.yy.platform.baseservice.marshal.NumberUtils;
import com.yy.platform.baseservice.marshal.PendingRequest;

public class SessionMessage extends PendingRequest {

    public long sessionId;
    public long userId;
    public long groupType;
    public long groupId;
    public String serverName;
    public String funcName;
    public String protoType;
    public byte[] payload;
    public String signature;

    @Override
    public void unmarshal(byte[] data) {
        super.unmarshal(data);
        sessionId = readLong();
        userId = NumberUtils.toLong(readInt());
        groupType = readLong();
        groupId = readLong();
        serverName = readString("UTF-8");
        funcName = readString("UTF-8");
        protoType = readString("UTF-8");
        payload = readBytes();
        signature = readString("UTF-8");
    }
}
