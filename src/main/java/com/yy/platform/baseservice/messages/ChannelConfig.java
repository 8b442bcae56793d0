package com.yy.platform.baseservice.messages;

import com.yy.platform.baseservice.marshal.PendingRequest;

public class ChannelConfig extends PendingRequest {

    public String uri;
    public int said;
    public int no;
    public int successCode;
    public int successNum;
    public int failCode;
    public int failNum;
    public String apIp;
    public String region;
    /**
     * disorderCode stays -1 only until unmarshal overwrites it from the data.
     */
    public int disorderCode = -1;
    public int disorderNum;
    public long uid;

    @Override
    public void unmarshal(byte[] data) {
        super.unmarshal(data);
        uri = readString("UTF-8");
        // Six ints follow the uri in a fixed order. Inserting one would move apIp, region and
        // every field after them.
        said = readInt();
        no = readInt();
        successCode = readInt();
        successNum = readInt();
        failCode = readInt();
        failNum = readInt();
        apIp = readString("UTF-8");
        region = readString("UTF-8");
        disorderCode = readInt();
        disorderNum = readInt();
        uid = readLong();
    }
}
