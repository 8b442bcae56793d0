package com.yy.platform.baseservice.messages;

import com.yy.platform.baseservice.marshal.PendingRequest;

public class AppConfig extends PendingRequest {

    public String appName;
    public long buildTime;
    public String versionName;
    public String channel;
    public int osType;
    public long sequence;
    public String iconUrl;
    public String packageName;
    public String signKey;
    public int minSdk;
    public int targetSdk;
    /**
     * flags is -1 until unmarshal runs. It is the last field read, after both SDK levels.
     */
    public int flags = -1;

    @Override
    public void unmarshal(byte[] data) {
        super.unmarshal(data);
        appName = readString("UTF-8");
        buildTime = readLong();
        versionName = readString("UTF-8");
        channel = readString("UTF-8");
        osType = readInt();
        // sequence is a long, unlike osType just before it. Mixing up their widths misaligns every
        // later read.
        sequence = readLong();
        iconUrl = readString("UTF-8");
        packageName = readString("UTF-8");
        signKey = readString("UTF-8");
        minSdk = readInt();
        targetSdk = readInt();
        flags = readInt();
    }
}
