package com.yy.platform.baseservice.messages;

import com.yy.platform.baseservice.marshal.PendingRequest;

public class ChannelConfig extends PendingRequest {

    public String name;
    public int widthLimit;
    public int heightLimit;
    public int bitrate;
    public int frameRate;
    public int quality;
    public int codec;
    public String url;
    public String region;
    /**
     * priority stays -1 only until unmarshal overwrites it from the data.
     */
    public int priority = -1;
    public int retries;
    public long updatedAt;

    @Override
    public void unmarshal(byte[] data) {
        super.unmarshal(data);
        name = readString("UTF-8");
        // Six ints follow the name in a fixed order. Inserting one would move url, region and
        // every field after them.
        widthLimit = readInt();
        heightLimit = readInt();
        bitrate = readInt();
        frameRate = readInt();
        quality = readInt();
        codec = readInt();
        url = readString("UTF-8");
        region = readString("UTF-8");
        priority = readInt();
        retries = readInt();
        updatedAt = readLong();
    }
}
