package com.yy.platform.baseservice.messages;

import com.yy.platform.baseservice.marshal.PendingRequest;

public class DeviceRecord extends PendingRequest {

    public int type;
    public long deviceTime;
    public String model;
    public String brand;
    public String osVersion;
    public int width;
    public int height;
    /**
     * density is -1 until unmarshal replaces it with the last int in the data.
     */
    public int density = -1;

    @Override
    public void unmarshal(byte[] data) {
        super.unmarshal(data);
        type = readInt();
        // deviceTime is the only long, and it sits between type and the strings.
        deviceTime = readLong();
        model = readString("UTF-8");
        brand = readString("UTF-8");
        osVersion = readString("UTF-8");
        width = readInt();
        height = readInt();
        density = readInt();
    }
}
