package com.yy.platform.baseservice.messages;

import com.yy.platform.baseservice.marshal.NumberUtils;
import com.yy.platform.baseservice.marshal.PendingRequest;

public class AccountInfo extends PendingRequest {

    public long accountId;
    public long createdAt;
    public String nickname;
    public String avatarUrl;
    public String email;
    public byte[] avatarBytes;
    public String locale;

    @Override
    public void unmarshal(byte[] data) {
        super.unmarshal(data);
        accountId = readLong();
        // createdAt is read as an int and converted with NumberUtils.toLong. Reading it with
        // readLong would misalign the strings after it.
        createdAt = NumberUtils.toLong(readInt());
        nickname = readString("UTF-8");
        avatarUrl = readString("UTF-8");
        email = readString("UTF-8");
        // avatarBytes uses readBytes, not readLargeBytes.
        avatarBytes = readBytes();
        locale = readString("UTF-8");
    }
}
