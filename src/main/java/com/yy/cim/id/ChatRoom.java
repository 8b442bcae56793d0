/*
 * Immutable holder of a chat room id; equals, hashCode and toString all derive from that one long,
 * so instances work as hash keys.
 */
package com.yy.cim.id;

/** A chat room; two are equal when their ids are. */
public final class ChatRoom implements Identifiable {
    private final long mId;

    public ChatRoom(long id) {
        mId = id;
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ChatRoom && ((ChatRoom) obj).mId == mId;
    }

    @Override
    public int hashCode() {
        // Long's hash folds the high 32 bits into the low ones, so equal ids always give equal
        // hashes.
        return Long.valueOf(mId).hashCode();
    }

    @Override
    public String toString() {
        return "ChatRoom{id=" + mId + "}";
    }
}
