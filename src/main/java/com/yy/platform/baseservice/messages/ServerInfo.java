package com.yy.platform.baseservice.messages;

import com.yy.platform.baseservice.marshal.PendingRequest;

public class ServerInfo extends PendingRequest {

    public int code;
    public int result;
    public String message;
    public int count;
    public String title;
    public String link;
    /**
     * level holds -1 only until unmarshal runs; after that it holds whatever the data sent.
     */
    public int level = -1;
    public int rank;
    public int size;

    @Override
    public void unmarshal(byte[] data) {
        super.unmarshal(data);
        // The read order must match the sender's layout exactly.
        code = readInt();
        result = readInt();
        message = readString("UTF-8");
        count = readInt();
        title = readString("UTF-8");
        link = readString("UTF-8");
        level = readInt();
        rank = readInt();
        size = readInt();
    }
}
