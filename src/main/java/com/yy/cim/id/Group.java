/*
 * Holds a group's id, fixed at construction, and prints it as Group{id=…}.
 */
package com.yy.cim.id;

public final class Group implements Identifiable {
    private final long mId;

    public Group(long id) {
        mId = id;
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public String toString() {
        return "Group{id=" + mId + "}";
    }
}
