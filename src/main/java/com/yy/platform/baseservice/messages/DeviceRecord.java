package com.yy.platform.baseservice.messages;

import com.yy.platform.baseservice.marshal.PendingRequest;

public class DeviceRecord extends PendingRequest {

    public int said;
    public long uid;
    public String serviceName;
    public String functionName;
    public String traceId;
    public int delay;
    public int clientCode;
    /**
     * no is -1 until unmarshal replaces it with the last int in the data.
     */
    public int no = -1;

    @Override
    public void unmarshal(byte[] data) {
        super.unmarshal(data);
        said = readInt();
        // uid is the only long, and it sits between said and the strings.
        uid = readLong();
        serviceName = readString("UTF-8");
        functionName = readString("UTF-8");
        traceId = readString("UTF-8");
        delay = readInt();
        clientCode = readInt();
        no = readInt();
    }
}
