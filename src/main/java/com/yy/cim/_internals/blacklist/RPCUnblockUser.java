/*
 * Reuses RPCBlockUser's flow, logging and completion handling, changing only the function name and
 * the request message it serializes.
 */
package com.yy.cim._internals.blacklist;

import com.yy.cim.CIM;
import com.yy.cim._internals.proto.BuddyOuterClass;
import com.yy.cim.id.Fellow;
import com.yy.cim.id.Me;
import com.yy.cim.shared.InvalidMeException;

/**
 * Removes the fellow from the current user's blacklist on the server, as RPCBlockUser adds one.
 */
class RPCUnblockUser extends RPCBlockUser {

    RPCUnblockUser(Fellow fellow, Me me, CIM.Completion completion) {
        super(fellow, me, completion);
    }

    @Override
    public String functionName() {
        return "RemoveBlacklist";
    }

    @Override
    public byte[] getRequestBytes() throws InvalidMeException {
        if (me == null) {
            throw new InvalidMeException("me is null");
        }
        // Same fields as the add request, except that the fellow's id goes into removedUid instead
        // of addedUid.
        return BuddyOuterClass.RemoveBlacklistRequest.newBuilder().setAppId(CIM.appId()).setLogId(flow.logId)
                .setSelfUid(me.getId()).setRemovedUid(fellow.getId()).build().toByteArray();
    }
}
