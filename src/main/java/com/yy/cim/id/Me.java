/*
 * Represents the signed-in user: a fixed uid, a mutable tag set, and listeners notified when the
 * tags are replaced. Equality and hashing go by uid alone, so Me matches any User with the same
 * id.
 */
package com.yy.cim.id;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashSet;
import java.util.Set;

/**
 * 标识CIM的主人
 */
public final class Me implements User {

    private final long mUid;
    /**
     * A HashSet, so adding the same listener twice registers it once and the notification order is
     * unspecified.
     */
    private final Set<Listener> mListeners = new HashSet<>();
    private Set<String> mTags;

    public Me(long uid) {
        this(uid, null);
    }

    public Me(long uid, @Nullable Set<String> tags) {
        mUid = uid;
        // A null tags argument becomes an empty set, so getTags never returns null; a non-null set
        // is kept as passed, not copied.
        mTags = tags == null ? new HashSet<String>() : tags;
    }

    public void addMeListener(Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof User)) return false;
        return mUid == ((User) obj).getId();
    }

    @Override
    public long getId() {
        return mUid;
    }

    @NonNull
    public Set<String> getTags() {
        return mTags;
    }

    @Override
    public int hashCode() {
        return Long.valueOf(mUid).hashCode();
    }

    public void removeMeListener(Listener listener) {
        mListeners.remove(listener);
    }

    public void setTags(@NonNull Set<String> tags) {
        // The set is replaced, not merged, and each listener receives the new set itself.
        mTags = tags;

        // A copy is walked, so a listener may add or remove listeners from inside onTagsChanged.
        for (Listener listener : new HashSet<>(mListeners)) {
            listener.onTagsChanged(tags);
        }
    }

    @Override
    public String toString() {
        return "Me{uid=" + mUid + ", tags=" + mTags + '}';
    }

    /**
     * Called from setTags on the caller's thread with the set that was just stored.
     */
    public interface Listener {
        void onTagsChanged(Set<String> tags);
    }
}
