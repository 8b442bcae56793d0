/*
 * Identifies another user by uid and holds a string property map for that user. Equality and
 * hashing use only the uid.
 */
package com.yy.cim.id;

import java.util.HashMap;

public final class Fellow implements User {

    private HashMap<String, String> props = new HashMap<>();

    private final long mUid;

    public Fellow(long uid) {
        mUid = uid;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Any User counts as equal when the ids match, so Fellow(5) equals a Me with uid 5;
        // hashCode uses the same uid.
        if (!(obj instanceof User)) return false;

        return mUid == ((User) obj).getId();
    }

    @Override
    public long getId() {
        return mUid;
    }

    public String getProps(String key) {
        // A null or unknown key gives "" rather than null.
        return key != null && props.containsKey(key) ? props.get(key) : "";
    }

    @Override
    public int hashCode() {
        return Long.valueOf(mUid).hashCode();
    }

    public void setProps(String key, String value) {
        // Pairs with a null key or null value are dropped, so stored values are never null.
        if (key != null && value != null) {
            props.put(key, value);
        }
    }

    @Override
    public String toString() {
        return "Fellow{uid=" + mUid + "}";
    }
}
