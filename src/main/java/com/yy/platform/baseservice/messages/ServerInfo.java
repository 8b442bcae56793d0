/*
 * Decodes a server status record after the parent unmarshal has run: two ints, then strings and
 * ints interleaved in one fixed order, ending with lbTime, apTime and no. Moving any read shifts
 * every later field, because each read starts where the previous one stopped.
 */
package com.yy.platform.baseservice.messages;

import com.yy.platform.baseservice.marshal.PendingRequest;

public class ServerInfo extends PendingRequest {

    public int code;
    public int said;
    public String lbIp;
    public int dnsTime;
    public String apIp;
    public String userIp;
    /**
     * lbTime holds -1 only until unmarshal runs; after that it holds whatever the data sent.
     */
    public int lbTime = -1;
    public int apTime;
    public int no;

    @Override
    public void unmarshal(byte[] data) {
        super.unmarshal(data);
        code = readInt();
        said = readInt();
        lbIp = readString("UTF-8");
        dnsTime = readInt();
        apIp = readString("UTF-8");
        userIp = readString("UTF-8");
        lbTime = readInt();
        apTime = readInt();
        no = readInt();
    }
}
