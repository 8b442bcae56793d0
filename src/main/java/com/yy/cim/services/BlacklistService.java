/*
 * Declares the blacklist service: registered listeners hear blocks and unblocks made by the
 * current user or by others, blackList returns the current list, and block and unblock report
 * their outcome through a CIM.Completion.
 */
package com.yy.cim.services;

import android.support.annotation.NonNull;

import com.yy.cim.CIM;
import com.yy.cim.id.Fellow;

import java.util.List;

/** The fellows the current user has blocked. */
public interface BlacklistService extends CIM.Service {

    /** Called on the main queue. */
    interface BlacklistListener {
        void onBlockFellow(Fellow fellow);

        void onUnblockFellow(Fellow fellow);

        /**
         * Carries the whole list rather than a single change.
         */
        void onUpdateBlacklist(List<Fellow> blacklist);

        void onBlockedByFellow(Fellow fellow);

        void onUnblockedByFellow(Fellow fellow);
    }

    void addListener(@NonNull BlacklistListener listener);

    void removeListener(@NonNull BlacklistListener listener);

    List<Fellow> blackList();

    void block(@NonNull Fellow fellow, @NonNull CIM.Completion completion);

    void unblock(@NonNull Fellow fellow, @NonNull CIM.Completion completion);
}
