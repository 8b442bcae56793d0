/*
 * Holds a broadcast group's two longs and writes them, type first and then id, as 16 little-endian
 * bytes into the buffer of the packet that nests it.
 */
package com.yy.platform.baseservice.subscribe;

import com.yy.platform.baseservice.marshal.PendingRequest;

import java.nio.ByteBuffer;

/**
 * A broadcast group: its type and id.
 */
public class SubscriptionTarget extends PendingRequest {
    public long groupType;
    public long groupId;

    public SubscriptionTarget(long groupType, long groupId) {
        this.groupType = groupType;
        this.groupId = groupId;
    }

    @Override
    public void writeTo(ByteBuffer out) {
        super.writeTo(out);
        writeLong(groupType);
        writeLong(groupId);
    }
}
