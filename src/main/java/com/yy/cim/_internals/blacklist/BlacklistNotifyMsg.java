/*
 * An immutable CIM.Message value whose three public final fields are set once in the constructor
 * and read directly by whoever receives the push.
 */
package com.yy.cim._internals.blacklist;

import com.yy.cim.CIM;
import com.yy.cim.id.User;

/** A pushed change of a blacklist: initiator added (or removed) target. */
public class BlacklistNotifyMsg implements CIM.Message {
    public final boolean isAdding;
    public final User initiator;
    public final User target;

    public BlacklistNotifyMsg(boolean isAdding, User initiator, User target) {
        this.isAdding = isAdding;
        this.initiator = initiator;
        this.target = target;
    }
}
