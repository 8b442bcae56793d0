package com.yy.platform.baseservice.messages;

import com.yy.platform.baseservice.marshal.PendingRequest;

public class AppConfig extends PendingRequest {

    public String uri;
    public long rtt;
    public String code;
    public String traceId;
    public int said;
    public long uid;
    public String serviceName;
    public String functionName;
    public String signKey;
    public int serverCode;
    public int clientCode;
    /**
     * no is -1 until unmarshal runs. It is the last field read, after both codes.
     */
    public int no = -1;

    @Override
    public void unmarshal(byte[] data) {
        super.unmarshal(data);
        uri = readString("UTF-8");
        rtt = readLong();
        code = readString("UTF-8");
        traceId = readString("UTF-8");
        said = readInt();
        // uid is a long, unlike said just before it. Mixing up their widths misaligns every
        // later read.
        uid = readLong();
        serviceName = readString("UTF-8");
        functionName = readString("UTF-8");
        signKey = readString("UTF-8");
        serverCode = readInt();
        clientCode = readInt();
        no = readInt();
    }
}
